/*
 * Holds one saved address as public string fields plus a position kept twice: as "lat,lng" text in
 * pos and, from most constructors, as a two-entry loc array. getFullAddress joins the parts into
 * one line, and getLatLng rebuilds a coordinate from loc or pos. The PostalAddress constructor
 * here and PostalAddress's own AddressRecord constructor copy the same fields between the two
 * classes.
 */
package com.privaza.common.p;

import android.location.Location;

import com.privaza.common.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;

public class AddressRecord
{
  public String pos;
  /**
   * getLatLng reads this before pos, and only when it has exactly two entries: latitude, then
   * longitude.
   */
  public double[] loc;

  /**
   * setType writes only "h" or "f"; getType maps "h" to history and anything else, null included,
   * to favourite.
   */
  String ty;

  public String _id;
  public String t;

  public String fa,
         p,
         s2,
         lm,
         r,
         s1,
         l,
         s,
         c,
         pin;

  public String getCountry()   { return c; }

  public String getFullAddress()
	{
    // The landmark is dropped when it equals the route ignoring case, so the same text is not
    // joined twice; both must be non-null for the check.
    if(r!=null && lm!=null && r.equalsIgnoreCase(lm))
    { return AppUtils.join(new String[]{p,r,s2,s1,l,s,c,pin}); }
    else
    { return AppUtils.join(new String[]{p,r,s2,lm,s1,l,s,c,pin}); }
	}

  public String getFullName()
  { return fa; }

  public String getID()
  { return _id==null? "" : _id; }

  public String getLandmark()
  { return lm; }

  public LatLng getLatLng()
  {
    if(loc!=null && loc.length==2)
    {
     return new LatLng(loc[0], loc[1]);
    }
    else
    try {
      // The limit of 2 keeps further commas in the second part, so "1,2,3" fails to parse; a null
      // pos or a bad number throws, is swallowed, and falls through to (0, 0).
      String[] lat_lng = pos.split(",", 2);

      if (lat_lng.length == 2)
        return new LatLng(Double.parseDouble(lat_lng[0]), Double.parseDouble(lat_lng[1]));
    }
    catch (Exception e) { }
    return new LatLng(0, 0);
  }

  public String getLocality()
  { return l; }

  public String getPostalCode()
  { return pin; }

  public String getPremise()
  { return p; }

  public String getRoute()
  { return r; }

  public String getState()
  { return s; }

  public String getSublocalityLevel_1()
  { return s1; }

  public String getSublocalityLevel_2()
  { return s2; }

  public String getTitle()
  { return (t==null)? "" : t; }

  public String getType()
  { return (ty!=null && ty.equalsIgnoreCase("h"))?"history":"favourite"; }

  public void setFullName(String fullName)
  { this.fa = fullName; }

  public void setID(String id)
  { this._id = id; }

  public void setLandmark(String landmark)
  { this.lm = landmark; }

  /**
   * Only pos is written and loc is left as it was; getLatLng reads loc first, so a record already
   * holding a two-entry loc keeps returning that.
   */
  public void setLatLng(LatLng latlng)
  { if(latlng!=null) { pos = latlng.latitude+","+latlng.longitude; } }

  public void setPremise(String premise)
  { this.p = premise; }

  public void setSublocalityLevel2(String value)
  { this.s2 = value; }

  public void setTitle(String newTitle)
  { t = newTitle; }

  public void setType(String type)
  { if(type==null) { type=""; }
    // Matching ignores case, so "H" or "History" also become "h"; a null type was turned into ""
    // above and becomes "f".
    if(type.equalsIgnoreCase("h") || type.equalsIgnoreCase("his") || type.equalsIgnoreCase("history") )
    {this.ty = "h";  }
    else {this.ty = "f"; }
  }

  public AddressRecord() { }

  public AddressRecord(Location location)
  {
    pos = location.getLatitude() + "," + location.getLongitude();
    loc   = new double[2];
    loc[0] = location.getLatitude();
    loc[1] = location.getLongitude();
  }

  public AddressRecord(String position, String premise, String subLocality, String landmark, String locality, String state, String country, String pin)
  {
    // loc stays null here, so getLatLng parses this text; route and sublocality level 1 stay null.
    pos = position;

    this.p = premise;
    this.s2 = subLocality;
    this.lm = landmark;
    this.l = locality;

    this.s = state;
    this.c = country;
    this.pin = pin;
  }

	public AddressRecord(LatLng latlng, String premise, String subLocality2,
      String subLocality1, String route, String landmark, String locality,
      String state, String country, String pin)
  {
    pos = latlng.latitude + "," + latlng.longitude;

    loc   = new double[2];
    loc[0] = latlng.latitude;
    loc[1] = latlng.longitude;

    this.p = premise;
    this.s2 = subLocality2;
    this.s1 = subLocality1;

    this.r = route;

    this.lm = landmark;
    this.l = locality;

    this.s = state;
    this.c = country;
    this.pin = pin;
  }

  public AddressRecord(PostalAddress a)
  {
    this._id = a.getId();
    this.t= a.getTitle();
    // Takes the source's composed address, not its full name, so getFullName on the copy returns
    // that joined text.
    fa = a.getFullAddress();
    pos = a.getLatLng().latitude+","+a.getLatLng().longitude;

    loc   = new double[2];
    loc[0] = a.getLatLng().latitude;
    loc[1] = a.getLatLng().longitude;

    p = a.getPremise();
    lm = a.getLandmark();
    r = a.getRoute();
    s2 = a.getSublocalityLevel_2();
    s1 = a.getSublocalityLevel_1();
    l = a.getLocality();
    s = a.getState();
    c = a.getCountry();
    pin = a.getPostal_code();
  }
}
