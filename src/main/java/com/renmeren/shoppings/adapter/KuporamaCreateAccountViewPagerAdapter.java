/*
 * Pages through three account-creation steps, exposing only as many pages as allowPage has
 * unlocked, starting with the first alone. All three step fragments are built in the constructor
 * and share the same CreateAccountInterface callback. instantiateItem keeps the step-two reference
 * pointing at the instance the pager really attached. createAccountCommand then forwards to that
 * instance's sendToActivity.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmeren.shoppings.fragment.cupom.CreateAccountStepOne;
import com.renmeren.shoppings.fragment.cupom.CreateAccountStepThree;
import com.renmeren.shoppings.fragment.cupom.CreateAccountStepTwo;
import com.renmeren.shoppings.util.CreateAccountInterface;

/**
 * Adapter used for displaying the create account steps viewpager.
 */
public class KuporamaCreateAccountViewPagerAdapter extends FragmentPagerAdapter {

    private Context ctx;

    private CreateAccountStepOne firstFragment;
    private CreateAccountStepTwo secondFragment;
    private CreateAccountStepThree thirdFragment;

    /**
     * Number of pages the pager may show, not an index; getCount returns it directly.
     */
    int allowedPages;

    public KuporamaCreateAccountViewPagerAdapter(FragmentManager fm, Context ctx, CreateAccountInterface cai) {
        super(fm);

        firstFragment = CreateAccountStepOne.newInstance(cai);
        secondFragment = CreateAccountStepTwo.newInstance(cai);
        thirdFragment = CreateAccountStepThree.newInstance(cai);
        allowedPages = 1;
        this.ctx = ctx;
    }

    /**
     * The argument is a page count: allowPage(2) unlocks steps one and two, and allowPage(3)
     * unlocks all three. getItem only has fragments for positions 0 to 2.
     */
    public void allowPage(int page) {
        this.allowedPages = page;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return firstFragment;
            case 1:
                return secondFragment;
            case 2:
                return thirdFragment;
            default:
                // Positions past the third step have no fragment.
                return null;
        }
    }

    /**
     * A page that the fragment manager restored is used instead of the one built here.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object page = super.instantiateItem(container, position);
        // Only step two is re-pointed, because createAccountCommand is the one call that reaches a
        // step fragment from this adapter.
        if (position == 1)
            secondFragment = (CreateAccountStepTwo) page;
        return page;
    }

    @Override
    public int getCount() {
        return allowedPages;
    }

    public void createAccountCommand() {
        // If step two has never been instantiated, this reaches the instance built in the
        // constructor.
        this.secondFragment.sendToActivity();
    }
}
