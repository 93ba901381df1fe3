package com.renmeren.shoppings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renmeren.shoppings.adapter.KuporamaCouponViewPagerAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.CustomTabLayout;
import com.renmeren.shoppings.util.KuporamaListActivityListener;
import com.renmeren.shoppings.widget.KuporamaToolbarActivity;

/**
 * Coupon home: page 0 lists the available coupons, page 1 the user's own. The toolbar shows the
 * logged-in user, whose tap opens the account screen (or the login screen when nobody is logged
 * in). On every return the user's coupons are fetched again.
 */
public class KuporamaCouponListsActivity extends KuporamaToolbarActivity implements KuporamaListActivityListener {

    private ViewPager viewPager;
    private KuporamaCouponViewPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuporama_coupon_lists);

        setupToolbar(getString(R.string.kuporama_title_string));

        viewPager = findViewById(R.id.kuporama_coupon_lists_pager);
        adapter = new KuporamaCouponViewPagerAdapter(getSupportFragmentManager(), this, this);
        viewPager.setAdapter(adapter);
        CustomTabLayout tabs = findViewById(R.id.kuporama_coupon_lists_tabs);
        tabs.setupWithViewPager(viewPager);

        View.OnClickListener openAccount = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(KuporamaCouponListsActivity.this).feedbackClickContext(v);
                startActivity(new Intent(KuporamaCouponListsActivity.this, Kuporama.getInstance().isLoggedIn()
                        ? KuporamaEditAccountActivity.class : KuporamaLoginOrCreateAccActivity.class));
            }
        };
        // setupToolbar hides the user views, which this screen shows.
        for (int id : new int[]{R.id.KUPORAMA_TOOLBAR_USERNAME, R.id.KUPORAMA_TOOLBAR_USERINFO}) {
            findViewById(id).setVisibility(View.VISIBLE);
            findViewById(id).setOnClickListener(openAccount);
        }
    }

    /**
     * Login, logout, account edits and claims all happen on other screens, so the user shown and
     * the user's coupons are read again on every return.
     */
    @Override
    protected void onResume() {
        super.onResume();
        boolean loggedIn = Kuporama.getInstance().isLoggedIn();
        TextView userName = findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME);
        userName.setTypeface(MyApp.klavika_bold);
        userName.setText(loggedIn ? Kuporama.getInstance().getUser().getName() : getString(R.string.screen_kuporama_login));

        adapter.refreshUserCoupons();
    }

    @Override
    public void toUserCoupons() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void toAllCoupons() {
        viewPager.setCurrentItem(0);
    }
}
