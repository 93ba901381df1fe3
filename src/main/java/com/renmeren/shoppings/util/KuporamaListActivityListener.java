/*
 * Navigation callbacks for switching a coupon list screen between the user's coupons and all
 * coupons.
 */
package com.renmeren.shoppings.util;

public interface KuporamaListActivityListener {
    public void toUserCoupons();
    public void toAllCoupons();
}
