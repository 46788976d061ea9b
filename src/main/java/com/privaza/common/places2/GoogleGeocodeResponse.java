/*
 * Mirrors the JSON of a Google reverse geocode reply so that a binder matching by field name can
 * fill it. The snake_case field names must match the reply's keys exactly, because renaming one
 * leaves that field empty.
 */
package com.privaza.common.places2;

/**
 * Reply of Google's reverse geocode (geocode/json?latlng=). Unlike GeocodeResponse it holds an
 * array of results.
 */
public class GoogleGeocodeResponse {
	/**
	 * Kept as text and not checked here; results stays null when the reply has no results key.
	 */
	String status;
	GoogleGeocodeResult[] results;

	public String getStatus() {
		return status;
	}
	public GoogleGeocodeResult[] getResults() {
		return results;
	}

	public static class GoogleGeocodeResult
	{
		GoogleGeocodeAddressComponent[] address_components;
		String formatted_address;
		GoogleGeometry geometry;

		public GoogleGeocodeAddressComponent[] getAddress_components() {
			return address_components;
		}
		public String getFormatted_address() {
			return formatted_address;
		}
		public GoogleGeometry getGeometry() {
			return geometry;
		}

		public static class GoogleGeocodeAddressComponent
		{
			String long_name;
			/**
			 * short_name has no getter, so only long_name and types can be read.
			 */
			String short_name;
			String[] types;
			public String getLong_name() {
				return long_name;
			}
			public String[] getTypes() {
				return types;
			}
		}

		public static class GoogleGeometry
		{
			GoogleLocation location;
			public GoogleLocation getLocation() {
				return location;
			}
		}

		public static class GoogleLocation
		{
			/**
			 * lat and lng are in degrees and stay 0 when the key is absent.
			 */
			double lat;
			double lng;
			public double getLat() {
				return lat;
			}
			public double getLng() {
				return lng;
			}
		}
	}
}
