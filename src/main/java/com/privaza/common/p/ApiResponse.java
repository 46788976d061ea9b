/*
 * Holds a response's code, message, already-present flag and availability number; getCode replaces
 * a null code with "" and keeps it.
 */
package com.privaza.common.p;

public class ApiResponse
{
	String code, msg;
  boolean alreadyPresent;
	double latestAvailability;
	
	public String getCode()
	{
		if(code==null) { code=""; }
		return code;
	}
	
	public double getLatestAvailability()
	{
		return latestAvailability;
	}

  public String getMessage()
	{ return msg; }

  public boolean isAlreadyPresent(){ return alreadyPresent; }

	public void setCode(String c)
	{ code = c; }

	
	
}
