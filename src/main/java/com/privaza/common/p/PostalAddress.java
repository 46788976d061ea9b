/*
 * Holds a postal address as named string fields with a LatLng, plus separate latitude and
 * longtitude values that only their own setters change. It mirrors AddressRecord: getFullAddress
 * composes the same one-line text, and the AddressRecord constructor copies each field through
 * that class's getters, which hand back a null id or title as the empty string.
 */
package com.privaza.common.p;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.LatLngUtils;
import com.google.android.gms.maps.model.LatLng;

public class PostalAddress
{
 String id,
       title,
       full_name,

       premise,
       sublocality_level_2,
       landmark,
       route,
       sublocality_level_1,
       locality,
       state,
       country,
       postal_code;

 LatLng latLng;
 /**
  * Independent of latLng: no constructor or setter here keeps the two in step.
  */
 Double latitude, longtitude;

 public String getCountry() { return country; }

 public String getFullAddress() {
   // Skips the landmark when it equals the route ignoring case; for example route and landmark
   // both "Main Rd" put only one "Main Rd" into the joined array.
   if(route!=null && landmark!=null && route.equalsIgnoreCase(landmark))
   { return AppUtils.join(new String[]{premise,route,sublocality_level_2,sublocality_level_1,locality,state,country,postal_code}); }
   else
   { return AppUtils.join(new String[]{premise,route,sublocality_level_2,landmark,sublocality_level_1,locality,state,country,postal_code}); }
 }

 public String getFullName() { return full_name; }

 public String getId() { return id; }

 public String getLandmark() { return landmark; }

 public LatLng getLatLng() { return latLng; }
 public Double getLatitude() { return latitude; }
 public String getLocality() { return locality; }

 public Double getLongtitude() { return longtitude; }
 public String getPostal_code() { return postal_code; }
 public String getPremise() { return premise; }
 public String getRoute() { return route; }
 public String getState() { return state; }
 public String getSublocalityLevel_1() { return sublocality_level_1; }
 public String getSublocalityLevel_2() { return sublocality_level_2; }
 public String getTitle() { return title; }

 public void setCountry(String country) { this.country = country; }
 public void setFullName(String fullName) { this.full_name = fullName; }
 public void setId(String id) { this.id = id; }
 public void setLandmark(String landmark) { this.landmark = landmark; }
 public void setLatLng(LatLng latLng) { this.latLng = latLng; }
 public void setLatitude(Double latitude) { this.latitude = latitude; }
 public void setLocality(String locality) { this.locality = locality; }
 public void setLongtitude(Double longtitude) { this.longtitude = longtitude; }
 public void setPostalCode(String postal_code) { this.postal_code = postal_code; }
 public void setPremise(String premise) { this.premise = premise; }
 public void setRoute(String route) { this.route = route; }
 public void setState(String state) { this.state = state; }
 public void setSublocalityLevel_1(String sublocality_level_1) { this.sublocality_level_1 = sublocality_level_1; }
 public void setSublocalityLevel_2(String sublocality_level_2) { this.sublocality_level_2 = sublocality_level_2; }
 public void setTitle(String title) { this.title = title; }

	public PostalAddress() { }


  public PostalAddress(String position, String premise, String subLocality, String landmark, String locality, String state, String country, String pin){
    // Null, empty or text that does not split into two numbers leaves latLng at (0, 0) rather than
    // null.
    latLng = LatLngUtils.parseLatLng(position);

    this.premise = premise;
    this.sublocality_level_2 = subLocality;
    this.landmark = landmark;
    this.locality = locality;

    this.state = state;
    this.country = country;
    this.postal_code = pin;
  }

  /**
   * Only the position is set; every text field stays null until its setter runs.
   */
  public PostalAddress(LatLng latLng){this.latLng = latLng;}

  public PostalAddress(AddressRecord a)
  {
    this.id = a.getID();
    this.title= a.getTitle();
    // Receives the source's composed address rather than its full name.
    full_name = a.getFullAddress();
    // AddressRecord.getLatLng never returns null; it falls back to (0, 0) when neither loc nor pos
    // gives a coordinate.
    latLng = a.getLatLng();

    premise = a.getPremise();
    landmark = a.getLandmark();
    route = a.getRoute();
    sublocality_level_2 = a.getSublocalityLevel_2();
    sublocality_level_1 = a.getSublocalityLevel_1();
    locality = a.getLocality();
    state = a.getState();
    country = a.getCountry();
    postal_code = a.getPostalCode();

  }
}
