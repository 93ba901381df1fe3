/*
 * Callback contract for coupon loading: the implementer receives all coupons, the user's coupons,
 * a Parse error, or a signal that there is no internet connection.
 */
package com.renmeren.shoppings.util;

import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.parse.ParseException;

import java.util.List;

public interface CouponInterface {

    public void errorColubris(ParseException parseException);
    public void obtainedAllCoupons(List<Coupon> cupomList);
    public void obtainedUserCoupons(List<UserCoupon> userCouponList);
    public void errorConnectionInternet();
}
