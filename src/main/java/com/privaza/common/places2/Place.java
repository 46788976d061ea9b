/*
 * Pairs a resolved place (full address, id and map coordinates) with the raw search reply it came
 * from. The reply is a tree of inner classes: a SearchResponse holds MetaInfo and ViewItem
 * entries, each ViewItem holds ResultItem hits, and each hit points to a Location with its
 * address, display point, reference ids and a MapView box. Every nested class is non-static, so
 * creating one requires an enclosing Place, as in place.new Location(). No method derives one part
 * from another: the flat fields and the tree are set independently.
 */
package com.privaza.common.places2;

import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class Place {

	/**
	 * Whole search reply behind this place; null until setResponse is called, and stored by
	 * reference, so later edits to the passed tree show through here.
	 */
	private SearchResponse Response;
	private String fullAddress;
	private String id;
	/**
	 * Set independently of any DisplayPosition in the reply tree, so the two can hold different
	 * points.
	 */
	private LatLng latLng;
	
	public String getFullAddress() {
		return fullAddress;
	}
	
	public String getId() {
		return id;
	}
	
	public LatLng getLatLng() {
		return latLng;
	}
	
	public SearchResponse getResponse() {
		return Response;
	}
	
	public void setFullAddress(String fullAddress) {
		this.fullAddress = fullAddress;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setLatLng(LatLng latLng) {
		this.latLng = latLng;
	}

	public void setResponse(SearchResponse Response) {
		this.Response = Response;
	}
	
	/**
	 * Root of the reply tree; the getters hand back the stored objects themselves, so changing the
	 * returned list changes this response.
	 */
	public class SearchResponse {
		/**
		 * Fields share their type's name; inside expressions such a name means the field, while in
		 * declarations it still names the type.
		 */
		private MetaInfo MetaInfo;
		/**
		 * Null when never set, so callers must check before iterating.
		 */
		private List<ViewItem> View;

		public MetaInfo getMetaInfo() {
			return MetaInfo;
		}
		
		public List<ViewItem> getView() {
			return View;
		}
		
		public void setMetaInfo(MetaInfo MetaInfo) {
			this.MetaInfo = MetaInfo;
		}
		
		public void setView(List<ViewItem> View) {
			this.View = View;
		}
		
	}
	
	/**
	 * Apart from Building, which is private, every field is public and can be read or written
	 * without the accessors, so the setters are not the only way values change.
	 */
	public final class Address {

		/**
		 * Elements may be any object, and the list given to the setter is stored as is.
		 */
		public List<Object> AdditionalData;
		private String Building;
		public String City;
		public String Country;
		public String County;
		public String District;
		public String Label;
		public String PostalCode;
		public String State;
		public String Subdistrict;

		public List<Object> getAdditionalData() {
			return AdditionalData;
		}

		public String getBuilding() {
			return Building;
		}

		public String getCity() {
			return City;
		}

		public String getCountry() {
			return Country;
		}

		public String getCounty() {
			return County;
		}

		public String getDistrict() {
			return District;
		}

		public String getLabel() {
			return Label;
		}

		public String getPostalCode() {
			return PostalCode;
		}

		public String getState() {
			return State;
		}

		public String getSubdistrict() {
			return Subdistrict;
		}

		public void setAdditionalData(List<Object> AdditionalData) {
			this.AdditionalData = AdditionalData;
		}

		public void setBuilding(String Building) {
			this.Building = Building;
		}

		public void setCity(String City) {
			this.City = City;
		}

		public void setCountry(String Country) {
			this.Country = Country;
		}

		public void setCounty(String County) {
			this.County = County;
		}

		public void setDistrict(String District) {
			this.District = District;
		}

		public void setLabel(String Label) {
			this.Label = Label;
		}

		public void setPostalCode(String PostalCode) {
			this.PostalCode = PostalCode;
		}

		public void setState(String State) {
			this.State = State;
		}

		public void setSubdistrict(String Subdistrict) {
			this.Subdistrict = Subdistrict;
		}

	}

	/**
	 * Lower-right corner of a MapView; unlike TopLeft its fields are public. Both coordinates read
	 * 0.0 when unset.
	 */
	public class BottomRight {

		public double Latitude;
		public double Longitude;

		public double getLatitude() {
			return Latitude;
		}

		public double getLongitude() {
			return Longitude;
		}

		public void setLatitude(double Latitude) {
			this.Latitude = Latitude;
		}

		public void setLongitude(double Longitude) {
			this.Longitude = Longitude;
		}

	}

	/**
	 * An unset position reads as 0.0, 0.0, which cannot be told apart from a real point at those
	 * coordinates.
	 */
	public class DisplayPosition {

		private double Latitude;
		private double Longitude;

		public double getLatitude() {
			return Latitude;
		}

		public double getLongitude() {
			return Longitude;
		}

		public void setLatitude(double Latitude) {
			this.Latitude = Latitude;
		}

		public void setLongitude(double Longitude) {
			this.Longitude = Longitude;
		}

	}

	/**
	 * Box given by two corner objects; nothing here checks that TopLeft lies above and left of
	 * BottomRight, and either corner may be null.
	 */
	public class MapView {

		private BottomRight BottomRight;
		private TopLeft TopLeft;

		public BottomRight getBottomRight() {
			return BottomRight;
		}

		public TopLeft getTopLeft() {
			return TopLeft;
		}

		public void setBottomRight(BottomRight BottomRight) {
			this.BottomRight = BottomRight;
		}

		public void setTopLeft(TopLeft TopLeft) {
			this.TopLeft = TopLeft;
		}

	}

	/**
	 * One matched place in the reply, tying together its address, display point, reference ids and
	 * view box; LocationId and LocationType stay plain strings.
	 */
	public class Location {

		private Address Address;
		private DisplayPosition DisplayPosition;
		private String LocationId;
		private String LocationType;
		private MapReference MapReference;
		private MapView MapView;

		public Address getAddress() {
			return Address;
		}

		public DisplayPosition getDisplayPosition() {
			return DisplayPosition;
		}

		public String getLocationId() {
			return LocationId;
		}

		public String getLocationType() {
			return LocationType;
		}

		public MapReference getMapReference() {
			return MapReference;
		}

		public MapView getMapView() {
			return MapView;
		}

		public void setAddress(Address Address) {
			this.Address = Address;
		}

		public void setDisplayPosition(DisplayPosition DisplayPosition) {
			this.DisplayPosition = DisplayPosition;
		}

		public void setLocationId(String LocationId) {
			this.LocationId = LocationId;
		}

		public void setLocationType(String LocationType) {
			this.LocationType = LocationType;
		}

		public void setMapReference(MapReference MapReference) {
			this.MapReference = MapReference;
		}

		public void setMapView(MapView MapView) {
			this.MapView = MapView;
		}

	}

	/**
	 * Identifiers are kept as strings; Spot is the one numeric field and reads 0.0 when absent.
	 */
	public class MapReference {

		private String AddressId;
		private String CityId;
		private String CountryId;
		private String CountyId;
		private String DistrictId;
		private String ReferenceId;
		private String RoadLinkId;
		private String SideOfStreet;
		private double Spot;
		private String StateId;

		public String getAddressId() {
			return AddressId;
		}

		public String getCityId() {
			return CityId;
		}

		public String getCountryId() {
			return CountryId;
		}

		public String getCountyId() {
			return CountyId;
		}

		public String getDistrictId() {
			return DistrictId;
		}

		public String getReferenceId() {
			return ReferenceId;
		}

		public String getRoadLinkId() {
			return RoadLinkId;
		}

		public String getSideOfStreet() {
			return SideOfStreet;
		}

		public double getSpot() {
			return Spot;
		}

		public String getStateId() {
			return StateId;
		}

		public void setAddressId(String AddressId) {
			this.AddressId = AddressId;
		}

		public void setCityId(String CityId) {
			this.CityId = CityId;
		}

		public void setCountryId(String CountryId) {
			this.CountryId = CountryId;
		}

		public void setCountyId(String CountyId) {
			this.CountyId = CountyId;
		}

		public void setDistrictId(String DistrictId) {
			this.DistrictId = DistrictId;
		}

		public void setReferenceId(String ReferenceId) {
			this.ReferenceId = ReferenceId;
		}

		public void setRoadLinkId(String RoadLinkId) {
			this.RoadLinkId = RoadLinkId;
		}

		public void setSideOfStreet(String SideOfStreet) {
			this.SideOfStreet = SideOfStreet;
		}

		public void setSpot(double Spot) {
			this.Spot = Spot;
		}

		public void setStateId(String StateId) {
			this.StateId = StateId;
		}

	}

	/**
	 * Has no fields, so a ResultItem's match quality only tells whether an object is present or
	 * null.
	 */
	public class MatchQuality {

	}

	/**
	 * Paging and time information are kept as raw strings; nothing here parses Timestamp or
	 * NextPageInformation.
	 */
	public class MetaInfo {

		private String NextPageInformation;
		private String Timestamp;

		public String getNextPageInformation() {
			return NextPageInformation;
		}

		public String getTimestamp() {
			return Timestamp;
		}

		public void setNextPageInformation(String NextPageInformation) {
			this.NextPageInformation = NextPageInformation;
		}

		public void setTimestamp(String Timestamp) {
			this.Timestamp = Timestamp;
		}

	}

	/**
	 * Distance and Relevance are primitives, so a missing value reads as 0.0 or 0 rather than
	 * null, while MatchLevel and MatchType stay free-form strings.
	 */
	public class ResultItem {

		private double Distance;
		private Location Location;
		private String MatchLevel;
		private MatchQuality MatchQuality;
		private String MatchType;
		private int Relevance;

		public double getDistance() {
			return Distance;
		}

		public Location getLocation() {
			return Location;
		}

		public String getMatchLevel() {
			return MatchLevel;
		}

		public MatchQuality getMatchQuality() {
			return MatchQuality;
		}

		public String getMatchType() {
			return MatchType;
		}

		public int getRelevance() {
			return Relevance;
		}

		public void setDistance(double Distance) {
			this.Distance = Distance;
		}

		public void setLocation(Location Location) {
			this.Location = Location;
		}

		public void setMatchLevel(String MatchLevel) {
			this.MatchLevel = MatchLevel;
		}

		public void setMatchQuality(MatchQuality MatchQuality) {
			this.MatchQuality = MatchQuality;
		}

		public void setMatchType(String MatchType) {
			this.MatchType = MatchType;
		}

		public void setRelevance(int Relevance) {
			this.Relevance = Relevance;
		}

	}

	/**
	 * Same shape as BottomRight, but its fields are private and reached only through the
	 * accessors.
	 */
	public class TopLeft {

		private double Latitude;
		private double Longitude;

		public double getLatitude() {
			return Latitude;
		}

		public double getLongitude() {
			return Longitude;
		}

		public void setLatitude(double Latitude) {
			this.Latitude = Latitude;
		}

		public void setLongitude(double Longitude) {
			this.Longitude = Longitude;
		}

	}

	/**
	 * The leading underscore of _type is why its accessors are named get_type and set_type; ViewId
	 * reads 0 when unset.
	 */
	public class ViewItem {

		private List<ResultItem> Result;
		private int ViewId;
		private String _type;

		public List<ResultItem> getResult() {
			return Result;
		}

		public int getViewId() {
			return ViewId;
		}

		public String get_type() {
			return _type;
		}

		public void setResult(List<ResultItem> Result) {
			this.Result = Result;
		}

		public void setViewId(int ViewId) {
			this.ViewId = ViewId;
		}

		public void set_type(String _type) {
			this._type = _type;
		}

	}

}
