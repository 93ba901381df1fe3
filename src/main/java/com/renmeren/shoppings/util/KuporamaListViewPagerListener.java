/*
 * Navigation callbacks for switching between the user's available coupons and used coupons.
 */
package com.renmeren.shoppings.util;

public interface KuporamaListViewPagerListener {
    public void toAvailableUserCoupon();
    public void toUsedUserCoupon();
}
