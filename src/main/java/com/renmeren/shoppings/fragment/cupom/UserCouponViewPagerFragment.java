package com.renmeren.shoppings.fragment.cupom;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.KuporamaUserCouponViewPagerAdapter;
import com.renmeren.shoppings.util.CustomTabLayout;
import com.renmeren.shoppings.util.KuporamaListActivityListener;
import com.renmeren.shoppings.util.KuporamaListViewPagerListener;

/**
 * Page "my coupons" of the coupon home: a second pager with the user's available coupons (page
 * 0) and used ones (page 1).
 */
public class UserCouponViewPagerFragment extends Fragment implements KuporamaListViewPagerListener {

    private KuporamaListActivityListener listActivityListener;
    private KuporamaUserCouponViewPagerAdapter adapter;
    private ViewPager viewPager;

    /**
     * The listener is a plain field: it is set only when the fragment is built here.
     */
    public static UserCouponViewPagerFragment newInstance(KuporamaListActivityListener listActivityListener) {
        UserCouponViewPagerFragment fragment = new UserCouponViewPagerFragment();
        fragment.listActivityListener = listActivityListener;
        return fragment;
    }

    public UserCouponViewPagerFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_coupon_view_pager, container, false);

        // Built once: the child fragment manager keeps the two list pages across new views.
        if (adapter == null) {
            adapter = new KuporamaUserCouponViewPagerAdapter(getChildFragmentManager(), getContext(), listActivityListener, this);
        }
        viewPager = view.findViewById(R.id.kuporama_user_coupon_pager);
        viewPager.setAdapter(adapter);
        CustomTabLayout tabs = view.findViewById(R.id.kuporama_user_coupon_tabs);
        tabs.setupWithViewPager(viewPager);

        return view;
    }

    /**
     * Does nothing before the first view has built the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    @Override
    public void toAvailableUserCoupon() {
        viewPager.setCurrentItem(0);
    }

    @Override
    public void toUsedUserCoupon() {
        viewPager.setCurrentItem(1);
    }
}
