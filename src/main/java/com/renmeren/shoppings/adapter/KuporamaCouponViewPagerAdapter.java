/*
 * Pages between the available-coupon list at position 0 and the user's coupons at position 1. Both
 * fragments are created once in the constructor and kept, so refreshAllCoupons and
 * refreshUserCoupons reach those instances. Page titles come from string resources, with "N/A"
 * when there is no context or the position is unknown.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.fragment.cupom.CouponListFragment;
import com.renmeren.shoppings.fragment.cupom.UserCouponViewPagerFragment;
import com.renmeren.shoppings.util.KuporamaListActivityListener;

/**
 * Adapter used for displaying user and available coupon viewpager.
 */
public class KuporamaCouponViewPagerAdapter extends FragmentPagerAdapter {

    private Context ctx;

    private UserCouponViewPagerFragment userCouponViewPagerFragment;
    private CouponListFragment allCouponViewPagerFragment;
    private KuporamaListActivityListener listActivityListener;

    private int allowedPages = 1;

    public static int available = 1;
    public static int user = 2;

    public KuporamaCouponViewPagerAdapter(FragmentManager fm, Context ctx, KuporamaListActivityListener listActivityListener) {
        super(fm);

        this.ctx = ctx;
        this.listActivityListener = listActivityListener;
        // The listener is passed on to the user-coupon fragment; the available list gets none.
        userCouponViewPagerFragment = UserCouponViewPagerFragment.newInstance(listActivityListener);
        allCouponViewPagerFragment = CouponListFragment.newInstance();
    }

    public void refreshAllCoupons() {
        allCouponViewPagerFragment.refresh();
    }

    public void refreshUserCoupons() {
        userCouponViewPagerFragment.refresh();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return allCouponViewPagerFragment;
            case 1:
                return userCouponViewPagerFragment;
            default:
                // getCount is fixed at 2, so the pager only asks for positions 0 and 1; any other
                // position gets a fresh, unkept list fragment.
                return CouponListFragment.newInstance();
        }
    }

    @Override
    public String getPageTitle(int position) {
        // With no context, every title falls back to "N/A".
        if (this.ctx != null) {
            switch (position) {
                case 0:
                    return this.ctx.getResources().getString(R.string.kuporama_available_coupons_string);
                case 1:
                    return this.ctx.getResources().getString(R.string.kuporama_user_coupons_string);
                default:
                    return "N/A";
            }
        }
        return "N/A";
    }

    @Override
    public int getCount() {
        return 2;
    }
}
