/*
 * Read-only holder for a geocoding reply: a status and one result that nests address components, a
 * formatted address and a geometry whose location holds latitude and longitude, both 0.0 if never
 * filled.
 */
package com.privaza.common.places2;

public class GeocodeResponse {
	GeocodeResult result;
	String status;
	
	public GeocodeResult getResult() {
		return result;
	}
	public String getStatus() {
		return status;
	}
	
	
	/**
	 * Inner (non-static) class, so creating one directly needs an existing GeocodeResponse, as in
	 * response.new GeocodeResult().
	 */
	public class GeocodeResult
	{
		AddressComponent[] address_components;
		public AddressComponent[] getAddress_components() {
			return address_components;
		}
		String formatted_address;
		public String getFormatted_address() {
			return formatted_address;
		}
		Geometry geometry;
		public Geometry getGeometry() {
			return geometry;
		}
		
		public class Geometry {
			Coordinates location;

			public Coordinates getLocation() {
				return location;
			}
		}
		
		public class Coordinates
		{
			double lat;
			double lng;
			public double getLat() {
				return lat;
			}
			public double getLng() {
				return lng;
			}
		}
		
		public class AddressComponent
		{
			String long_name;
			String short_name;
			String[] types;
			public String getLong_name() {
				return long_name;
			}
			public String[] getTypes() {
				return types;
			}
		}
	}
}
