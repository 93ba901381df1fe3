/*
 * Supplies the pages of a state-saving ViewPager whose tab count is fixed at construction. It
 * builds a new MobParkPayParkFragment for position 0 and null for any other position.
 * instantiateItem and destroyItem keep mFragments in step with the pages that are alive, so
 * getFragment can hand callers the fragment currently at a position.
 */
package com.renmeren.shoppings.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.renmeren.shoppings.fragment.mobpark.MobParkPayParkFragment;

import java.util.HashMap;
import java.util.Map;

public class MobParkPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Maps each position to the live fragment recorded in instantiateItem, so getFragment can find it.
     */
    private Map<Integer, Fragment> mFragments = new HashMap<>();

    int mNumOfTabs;

    public MobParkPagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);

        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        // Only position 0 has a page, so a tab count above 1 leads to null at the later positions.
        switch (position) {
            case 0:
                MobParkPayParkFragment mobParkPayParkFragment = new MobParkPayParkFragment();
                return mobParkPayParkFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object obj = super.instantiateItem(container, position);
        if (obj instanceof Fragment) {
            mFragments.put(position, (Fragment) obj);
        }
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The entry is removed before the superclass destroys the fragment, so getFragment stops
        // returning it once the page is torn down.
        mFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    /**
     * Returns null until a fragment has been instantiated for that position.
     */
    public Fragment getFragment(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes it possible to reload the PagerAdapter
        return POSITION_NONE;
    }
}
