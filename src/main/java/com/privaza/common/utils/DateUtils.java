/*
 * Parses, compares, shifts and reformats date strings by trying each pattern in
 * DateFormats.PATTERNS in order with strict parsing, so the first pattern that parses the text
 * wins and pattern order decides ambiguous input. Parse helpers return null, 0 or -1 on failure,
 * while formatting helpers mostly hand the input back unchanged. Other helpers format the current
 * time, convert UTC timestamps, describe a minute count in words and name the weekday.
 */
package com.privaza.common.utils;

import com.privaza.common.j.DateFormats;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public final class DateUtils
{	
/*-------------------------------------------------------
Date arithmetic and comparison
*/
public static final String addDays(String dateStr, int days)
{ for(int i=0; i<DateFormats.PATTERNS.length; i++)
   { try
      {
       // The result is formatted with the same pattern that parsed it, so the output keeps the
       // input's layout; negative days move backwards.
       SimpleDateFormat sdf = new SimpleDateFormat(DateFormats.PATTERNS[i]);
       // Strict mode makes out-of-range fields such as a 13th month fail and move on to the next
       // pattern instead of rolling over.
       sdf.setLenient(false);
       Date date = sdf.parse(dateStr);
       Calendar cal = Calendar.getInstance();
       cal.setTime(date);
       cal.add(Calendar.DATE, days);
       return sdf.format(cal.getTime());
      }
     catch (ParseException e) { }
   }
  return dateStr;
}

public static final int compareDateStrings(String dateStr1, String dateStr2)
{ return compareDates(parseDate(dateStr1), parseDate(dateStr2)); }

// Returns -5 when either date is missing.
public static final int compareDates(Date date1, Date date2)
{
  if(date1!=null && date2!=null)
   {
    if(date1.equals(date2)) { return 0; }
    if(date1.before(date2)) { return -1; }
    if(date1.after(date2)) { return 1; }
   }
  return -5;
}

/*-------------------------------------------------------
Calendar and Date
*/
public static final Calendar parseCalendar(String date)
{
	// Null when the text matches no pattern, because toCalendar passes null through.
	return toCalendar(parseDate(date));
}

public static final Calendar toCalendar(Date date)
{ if(date==null) { return null; }
  Calendar result = Calendar.getInstance();
  result.setTime(date);
  return result;
}

public static final String formatNow(String fmt)
{ try
   {
     Calendar now = Calendar.getInstance();
     // An invalid fmt makes this constructor throw, which yields the empty string.
     SimpleDateFormat simpleDateFormat = new SimpleDateFormat(fmt);
     return simpleDateFormat.format(now.getTime());
   }
  catch (Exception e) { return ""; }
}

public static final String currentDateTime()
{ return formatNow("dd/MM/yyyy, hh:mm:ss a"); }



/*------------------------------------------------------------
Date parsing with list of formats.
*/
public static final Date parseDate(String dateStr)
{
 if(dateStr!=null)
  { for(int i=0; i<DateFormats.PATTERNS.length; i++)
     { try
        {
         String format = DateFormats.PATTERNS[i];
         SimpleDateFormat sdf = new SimpleDateFormat(format);
         sdf.setLenient(false);
         // Returns on the first pattern that parses, so an earlier pattern shadows later ones for
         // text both accept.
         return sdf.parse(dateStr);
        }
       catch (ParseException e) { }
     }
  }
 return null;
}

public static final String reformatDate(String dateStr, String outputPattern)
{ if(dateStr!=null && dateStr.length()>0)
   { for(int i=0; i<DateFormats.PATTERNS.length; i++)
     { try
        {
          String pattern       = DateFormats.PATTERNS[i];
          SimpleDateFormat parser = new SimpleDateFormat(pattern); parser.setLenient(false);
          SimpleDateFormat out = new SimpleDateFormat(outputPattern); out.setLenient(false);
          // Any failure, including an invalid outputPattern, moves on to the next pattern; if none
          // succeeds, or the text is null or empty, the input is returned as is.
          return out.format(parser.parse(dateStr));
        }
       catch (Exception e) { }
     }
   }
  return dateStr;
}


public static final long toMillis(String dateStr)
{
  Calendar temp = parseCalendar(dateStr);
  if(temp!=null) { return temp.getTimeInMillis(); }
  // 0 stands for unparseable text, which a caller cannot tell from a date exactly at the epoch.
  return 0;
}

public static final long millisBetween(String dateStr1, String dateStr2)
{
   Date date1 = parseDate(dateStr1);
   Date date2 = parseDate(dateStr2);

   return millisBetweenDates(date1,date2);
}

public static final long millisBetweenDates(Date date1, Date date2)
{
   if(date1!=null && date2!=null)
    {
     // The result is the absolute gap: dates 1000 and 4000 ms apart in either order give 3000; -1
     // marks a missing date.
     long diff = date1.getTime() - date2.getTime();
     if(diff<0) { return diff * -1; }
     else
      {
       return diff;
      }
    }
   else
    {
     return -1;
    }
}

public static final long millisSince(String inputDate)
{
  long result = -1;
  // Text of four characters or fewer is not parsed and gives -1.
  if(inputDate!=null && inputDate.length()>4)
   {
    for(int i=0; i<DateFormats.PATTERNS.length; i++)
     {
       try
        {
         String pattern       = DateFormats.PATTERNS[i];
         SimpleDateFormat parser = new SimpleDateFormat(pattern); parser.setLenient(false);
         Date parsedDate      = parser.parse(inputDate);

         Date now = new Date();
         // Future dates give a positive distance too, so the result does not say which side of now
         // the date lies.
         long diff = now.getTime() - parsedDate.getTime();
         if(diff<0) { return diff * -1; }
         else
          {
           return diff;
          }
        }
       catch (Exception ex) { }
     }
   }
  return result;
}

/*------------------------------------------------------------
Date Text helpers
*/
public static final String formatDate(String inputDate)
{ if(inputDate==null) { inputDate=""; }
  return reformatDate(inputDate,"dd-MM-yyyy");
}

public static final String formatTime(String inputDate)
{ if(inputDate==null) { inputDate=""; }
  return reformatDate(inputDate,"hh:mm a");
}

public static final String formatUtcTimestamp(String utcTimeStr)
{ return convertUtcToFormat(utcTimeStr, "dd-MM-yyyy, hh:mm:ss a"); }

public static final String convertUtcToFormat(String utcDate, String targetFormat)
{
 String reformattedStr = "";
 if(utcDate!=null && utcDate.length()>0)
  {
   // Seeded with the input so a parse failure returns the original text; null or empty input
   // returns "".
   reformattedStr = utcDate;
   SimpleDateFormat targetFormatObj = new SimpleDateFormat(targetFormat);

   try
    {
     // Expects ISO text with milliseconds and a literal Z, read as UTC; the target formatter uses
     // the default time zone, so the output is local time.
     SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
     utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

     Date date      = utcFormat.parse(utcDate);
     reformattedStr = targetFormatObj.format(date);
	}
   catch(Exception e) { e.printStackTrace(); }
  }
 return reformattedStr;
}

public static final String toTime12h(String time)
{
 if(time!=null)
  { SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a");
    // Null becomes the empty string and text no pattern parses comes back unchanged; toTime24h
    // below works the same with a 24-hour output.
    for(int i=0; i<DateFormats.PATTERNS.length; i++)
     { try
        {
         String format = DateFormats.PATTERNS[i];
         SimpleDateFormat sdf = new SimpleDateFormat(format);
         sdf.setLenient(false);
         return outputFormat.format(sdf.parse(time));
        }
       catch (ParseException e) { }
     }
  }
 else
  {
   time = "";
  }
 return time;
}

public static final String toTime24h(String time)
{
 if(time!=null)
  { SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm");
    for(int i=0; i<DateFormats.PATTERNS.length; i++)
     { try
        {
         String format = DateFormats.PATTERNS[i];
         SimpleDateFormat sdf = new SimpleDateFormat(format);
         sdf.setLenient(false);
         return outputFormat.format(sdf.parse(time));
        }
       catch (ParseException e) { }
     }
  }
 else
  {
   time = "";
  }
 return time;
}

public static final String formatDuration(long minutes, String hourWord, String minuteWord)
{
   String output  = "";
   // Example: 125 minutes with "hour" and "minute" gives "2 hours 5 minutes"; 60 gives "1 hour"; 0
   // gives "0 minutes", since the plural s is added for any count other than one.
   long hours = minutes / 60;
   long mins  = minutes % 60;

   if(hours>0)
    {
     output = hours + " " + hourWord + "s";
     if(hours==1) { output = hours + " " + hourWord; }
     if(mins>0)
      { if(mins==1)
          {output += " " + mins + " " + minuteWord; }
        else
          { output += " " + mins + " " + minuteWord + "s"; }
       }
    }
   else
    {
     if(mins==1)
      {output = mins + " " + minuteWord; }
     else
      { output = mins + " " + minuteWord + "s"; }
     }

    return output;
}

public static final String getDayOfWeek(String date)
{
  // Returns "" when the text matches no pattern.
  return dayName(parseCalendar(date));
}


public static final String dayName(Calendar c)
{
   // Slot 0 is padding because Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday.
   String[] dayNames =
    { "",
      "Sunday",
      "Monday",
      "Tuesday",
      "Wednesday",
      "Thursday",
      "Friday",
      "Saturday"
    };

  if(c!=null)
  {
    int index = c.get(Calendar.DAY_OF_WEEK);
    return dayNames[index];
  }

 return "";
}





}
