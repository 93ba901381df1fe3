package com.renmeren.shoppings;

import android.os.Bundle;

import androidx.viewpager.widget.ViewPager;

import com.renmeren.shoppings.adapter.KuporamaLoginOrCreateViewPagerAdapter;
import com.renmeren.shoppings.util.CustomTabLayout;
import com.renmeren.shoppings.widget.KuporamaToolbarActivity;

/**
 * Coupon login: page 0 is KuporamaLoginFragment and page 1 KuporamaCreateAccountFragment. Both
 * pages finish this screen with RESULT_OK once a user is logged in.
 */
public class KuporamaLoginOrCreateAccActivity extends KuporamaToolbarActivity {

    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuporama_login_or_create_acc);

        setupToolbar(getString(R.string.kuporama_title_string));

        viewPager = findViewById(R.id.kuporama_login_or_create_pager);
        viewPager.setAdapter(new KuporamaLoginOrCreateViewPagerAdapter(getSupportFragmentManager(), this));
        CustomTabLayout tabs = findViewById(R.id.kuporama_login_or_create_tabs);
        tabs.setupWithViewPager(viewPager);
    }

    /**
     * The login page's "create account" button moves to the sign-up page.
     */
    public void createAccountViewPager() {
        viewPager.setCurrentItem(1);
    }
}
