/*
 * Copies the fields of a Parse ParseObject into Java fields in the constructor, after which the
 * getters return those stored values without reading the ParseObject again. getLocation turns the
 * stored ParseGeoPoint into an android Location for distance or map use, and returns null when the
 * object had no geopoint.
 */
package com.renmeren.shoppings.models.cupom;

import android.location.Location;

import com.parse.ParseFile;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.Date;
import java.util.List;

public class Coupon  {

	private String objectId;
	private Date creationDate;
	private List<String> instructions;
	private Boolean expired;
	private Date expiration;
	private List<String> tos;
	private String type;
	private ParseFile image;
	private String description;
	private ParseGeoPoint geoPoint;


	/**
	 * Reads the keys instructions, expired, expiration, tos, type, image, description and
	 * geopoint, plus the built-in objectId and creation date; a key missing from the object gives
	 * null for object-typed fields.
	 */
	public Coupon(ParseObject cupom) {

		objectId = cupom.getObjectId();
		creationDate = cupom.getCreatedAt();
		instructions = cupom.getList("instructions");
		// getBoolean returns a primitive that is autoboxed, so expired is never null even though
		// its type is Boolean.
		expired = cupom.getBoolean("expired");
		expiration = cupom.getDate("expiration");
		tos = cupom.getList("tos");
		type = cupom.getString("type");
		image = cupom.getParseFile("image");
		description = cupom.getString("description");
		geoPoint = cupom.getParseGeoPoint("geopoint");

	}

	public Date getCreationDate() {
		return creationDate;
	}

	public String getObjectId() {
		return objectId;
	}

	public List<String> getInstructions() {
		return instructions;
	}

	public Boolean getExpired() {
		return expired;
	}

	public Date getExpiration() {
		return expiration;
	}

	public List<String> getTos() {
		return tos;
	}

	public String getType() {
		return type;
	}

	public ParseFile getImage() {
		return image;
	}

	public String getDescription() {
		return description;
	}

	public ParseGeoPoint getGeoPoint() {
		return geoPoint;
	}

	public Location getLocation() {

		if (geoPoint == null) {
			return null;
		}

		// Only latitude and longitude are copied; the provider name is empty, and accuracy,
		// altitude and time are left unset.
		Location location = new Location("");
		location.setLatitude(geoPoint.getLatitude());
		location.setLongitude(geoPoint.getLongitude());

		return location;

	}

}
