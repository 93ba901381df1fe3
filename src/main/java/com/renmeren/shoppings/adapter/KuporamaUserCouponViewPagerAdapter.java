/*
 * Serves two pages of a ViewPager: available coupons at position 0 and used ones at position 1.
 * Each page is a UserCouponListFragment built once in the constructor and given the same activity
 * and view-pager listeners. getItem returns these held instances rather than building new ones, so
 * the refresh methods call the fragments this adapter created. refresh reloads both lists, while
 * refreshAvailable and refreshExpired reload one each.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.fragment.cupom.UserCouponListFragment;
import com.renmeren.shoppings.util.KuporamaListActivityListener;
import com.renmeren.shoppings.util.KuporamaListViewPagerListener;

/*
This adapter Control the dual viewpaging for user coupons
 */
public class KuporamaUserCouponViewPagerAdapter extends FragmentPagerAdapter {

    private Context ctx;
    public KuporamaListActivityListener listActivityListener;
    public KuporamaListViewPagerListener viewPagerListener;
    /**
     * Type codes passed to UserCouponListFragment.newInstance to tell the available list (1) from
     * the used list (2).
     */
    public static int available = 1;
    public static int unavailable = 2;

    private UserCouponListFragment availableCouponListFragment;
    private UserCouponListFragment usedCouponListFragment;


    public KuporamaUserCouponViewPagerAdapter(FragmentManager fm, Context ctx, KuporamaListActivityListener listActivityListener, KuporamaListViewPagerListener viewPagerListener) {
        super(fm);
        this.listActivityListener = listActivityListener;
        this.viewPagerListener = viewPagerListener;
        this.ctx = ctx;
        availableCouponListFragment = UserCouponListFragment.newInstance(available, listActivityListener, viewPagerListener);
        usedCouponListFragment = UserCouponListFragment.newInstance(unavailable, listActivityListener, viewPagerListener);
    }

    public void refresh(){
        availableCouponListFragment.refresh();
        usedCouponListFragment.refresh();
    }

    public void refreshAvailable(){
        availableCouponListFragment.refresh();
    }

    public void refreshExpired(){
        usedCouponListFragment.refresh();
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than 0 and 1 yield null, and getCount limits the pager to those two.
        switch(position) {
            case 0:
                return availableCouponListFragment;
            case 1:
                return usedCouponListFragment;
            default:
                return null;
        }
    }

    @Override
    public String getPageTitle(int pos) {
        // Without a context, or for a position other than 0 or 1, the title falls back to "N/A".
        if(ctx != null) {
            switch (pos) {
                case 0:
                    return ctx.getResources().getString(R.string.kuporama_user_coupons_available);
                case 1:
                    return ctx.getResources().getString(R.string.kuporama_user_coupons_used);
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
