/*
 * Pages between the login screen at position 0 and the create-account screen at position 1. Both
 * fragments are built once in the constructor and returned for their positions, while page titles
 * come from string resources.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.fragment.KuporamaCreateAccountFragment;
import com.renmeren.shoppings.fragment.KuporamaLoginFragment;

/**
 * Adapter used for displaying login and create account viewpager.
 */
public class KuporamaLoginOrCreateViewPagerAdapter extends FragmentPagerAdapter {

    private Context ctx;

    private KuporamaLoginFragment kuporamaLoginFragment;
    private KuporamaCreateAccountFragment kuporamaCreateAccount;

    public KuporamaLoginOrCreateViewPagerAdapter(FragmentManager fm, Context ctx) {
        super(fm);

        this.ctx = ctx;
        kuporamaLoginFragment = KuporamaLoginFragment.newInstance();
        kuporamaCreateAccount = KuporamaCreateAccountFragment.newInstance();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return kuporamaLoginFragment;
            case 1:
                return kuporamaCreateAccount;
            default:
                // getCount is fixed at 2, so only positions 0 and 1 are requested; anything else
                // gets a new, unkept login fragment.
                return KuporamaLoginFragment.newInstance();
        }
    }

    @Override
    public String getPageTitle(int position) {
        // Without a context no resources can be read, so the title is "N/A".
        if (this.ctx != null) {
            switch (position) {
                case 0:
                    return this.ctx.getResources().getString(R.string.kuporama_user_login);
                case 1:
                    return this.ctx.getResources().getString(R.string.kuporama_create_account);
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
