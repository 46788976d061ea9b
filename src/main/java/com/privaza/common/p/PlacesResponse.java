/*
 * Holds a status string and an array of place results, each with an id, title and vicinity, read
 * through getters only.
 */
package com.privaza.common.p;

public class PlacesResponse
{
  String status;
  private PlaceResult[] results;

  public String getStatus() { return status; }

  public PlaceResult[] getResults()
  {
    return results;
  }


  public class PlaceResult
  {
    String vicinity;
    String id;

    String title;

    public String getId()
    {
      return id;
    }

    public String getTitle()
    {
      return title;
    }

    public String getVicinity()
    {
      return vicinity;
    }
  }
}
