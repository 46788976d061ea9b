/*
 * Read-only holder for an autocomplete reply: a status string plus an array of predictions, each
 * with a description and a place id.
 */
package com.privaza.common.places2;

public class AutocompleteResponse {

String status;
	
	Prediction[] predictions;
	
	public Prediction[] getPredictions() {
		return predictions;
	}
	
	public String getStatus() {
		return status;
	}

public class Prediction {
		
		String description;
		String place_id;
		
		public String getDescription() {
			return description;
		}
		
		public String getPlace_id() {
			return place_id;
		}
	}
}
