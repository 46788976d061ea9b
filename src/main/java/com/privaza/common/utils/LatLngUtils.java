/*
 * Parses "lat,lng" text into a LatLng, trimming each part; null, empty or unparseable text, or
 * fewer than two parts, gives (0, 0), and parts past the second are ignored.
 */
package com.privaza.common.utils;

import com.google.android.gms.maps.model.LatLng;

public final class LatLngUtils
{
public static final LatLng parseLatLng(String input)
 {
   LatLng temp = new LatLng(0,0);

   if(input!=null && input.length()>0)
    {
     try
      {
       String[] parts = input.split(",");
       temp = new LatLng(Double.parseDouble(parts[0].trim()),Double.parseDouble(parts[1].trim()));
      }
     catch(Exception e) { }
    }
   return temp;
 }
}
