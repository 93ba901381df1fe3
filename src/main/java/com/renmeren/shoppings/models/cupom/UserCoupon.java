/*
 * Copies a Parse object describing a coupon held by a user into plain fields once, at
 * construction, keeping only the objectId of the linked cupom object rather than the object
 * itself.
 */
package com.renmeren.shoppings.models.cupom;

import com.parse.ParseFile;
import com.parse.ParseObject;

import java.util.Date;

public class UserCoupon  {

	private String objectId;
	private Date creationDate;
	private String code;
	private ParseFile qrCode;
	private boolean status;
	private String cupom;

	public UserCoupon(ParseObject userCoupon) {

		objectId = userCoupon.getObjectId();
		creationDate = userCoupon.getCreatedAt();
		code = userCoupon.getString("code");
		qrCode = userCoupon.getParseFile("qrcode");
		status = userCoupon.getBoolean("status");
		// Requires the cupom pointer to be set, since getObjectId is called on whatever
		// getParseObject returns; getCupomId later returns only this id.
		cupom = userCoupon.getParseObject("cupom").getObjectId();
		
	}

	public String getObjectId() {
		return objectId;
	}

	public String getCode() {
		return code;
	}

	public ParseFile getQrCode() {
		return qrCode;
	}

	// the "status" flag marks the coupon as expired
	public boolean hasExpired() {
		return status;
	}

	public String getCupomId() {
		return cupom;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	
}
