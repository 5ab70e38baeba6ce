/*
 * Holds one station's identity and coordinates and measures its distance in metres, either to a
 * given location or to the app's last known location. compareTo orders stations by that distance,
 * which StationList uses to sort them and flag the nearest one; getName then appends a translated
 * nearest label. The Location object is transient, so getLocation rebuilds it from the stored lat
 * and lon after deserialization.
 */
package uk.co.lorsalin.eyewitness.util.model;

import android.location.Location;
import android.location.LocationManager;

import dk.nodes.webservice.parser.NJSONObject;

import java.io.Serializable;

import org.json.JSONException;

import uk.co.lorsalin.eyewitness.App;

public class Station implements Comparable<Station>, Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private boolean isNearest = false;
	private String code;
	private String shortName;
	private String name;
	private double lat;
	private double lon;
	/**
	 * This field is not serialized; getLocation recreates it from lat and lon when it is null.
	 */
	private transient Location location;

	public Station(int id, String code, String shortName, String name, String lat, String lng) {
		this.id = id;
		this.code = code;
		this.shortName = shortName;
		this.name = name;
		// Coordinates arrive as strings and are parsed here, so a non-numeric value makes
		// construction, and therefore parseFrom, throw NumberFormatException.
		this.lat = Double.parseDouble(lat);
		this.lon = Double.parseDouble(lng);
		this.location = new Location("");
		location.setLatitude(this.lat);
		location.setLongitude(this.lon);
		location.setAccuracy(16);
		location.setAltitude(0);
		location.setTime(System.currentTimeMillis());
		location.setBearing(0);
	}
	
	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		// The label is appended only while StationList has flagged this station through
		// setAsNearest; getPlainName always returns the bare name.
		return isNearest ? name + " (" + App.data.getTranslation().utilNearestStation + ")" : name;
	}
	
	public String getPlainName() {
		return name;
	}

	public void setAsNearest(boolean isNearest) {
		this.isNearest = isNearest;
	}
	
	private Location getLocation() {
		if (location == null) {
			location = new Location(LocationManager.PASSIVE_PROVIDER);
			location.setLatitude(lat);
			location.setLongitude(lon);
			location.setAccuracy(16);
			location.setAltitude(0);
			location.setTime(System.currentTimeMillis());
			location.setBearing(0);
		}
		return location;
	}
	
	public float getDistance(Location from) {
		return getLocation().distanceTo(from);
	}
	
	public float getDistanceFromMe() {
		// Without a last known location every station reports 0, so compareTo finds them all equal
		// and the stable Collections.sort keeps their existing order.
		return App.lastLocation != null ? getLocation().distanceTo(App.lastLocation) : 0;
	}

	public static Station parseFrom(NJSONObject json) throws JSONException {
		int id = json.getInt("id");
		String code = json.getString("code");
		String shortName = json.getString("short_name");
		String name = json.getString("name");
		String lat = json.getString("latitude");
		String lng = json.getString("longitude");
		return new Station(id, code, shortName, name, lat, lng);
	}

	@Override
	public int compareTo(Station another) {
		// Float.compare keeps the order consistent, even for distances less than 1 m apart.
		return Float.compare(getDistanceFromMe(), another.getDistanceFromMe());
	}
}
