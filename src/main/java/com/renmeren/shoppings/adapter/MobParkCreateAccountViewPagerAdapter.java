/*
 * Holds the four account-creation steps for a ViewPager: the three form steps and the terms of
 * use, each built once in the constructor with the same CreateAccountInterface. The pager sees
 * only as many pages as allowedPages, which starts at 1 and is changed through allowPage. Later
 * steps stay unreachable until the caller unlocks them.
 */
package com.renmeren.shoppings.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccStepOne;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccStepTree;
import com.renmeren.shoppings.fragment.mobpark.MobParkCreateAccStepTwo;
import com.renmeren.shoppings.fragment.mobpark.MobParkTermsOfUseRegister;
import com.renmeren.shoppings.util.CreateAccountInterface;

/*
This adapter Control the four create account transition fragments
 */
public class MobParkCreateAccountViewPagerAdapter extends FragmentPagerAdapter {

    private MobParkCreateAccStepOne firstFragment;
    private MobParkCreateAccStepTwo secondFragment;
    private MobParkCreateAccStepTree thirdFragment;
    private MobParkTermsOfUseRegister fouthFragment;
    private Context ctx;
    /**
     * Number of leading pages exposed through getCount.
     */
    int allowedPages;

    public MobParkCreateAccountViewPagerAdapter(FragmentManager fm, Context ctx, CreateAccountInterface createAccountInterface) {
        super(fm);
        firstFragment = MobParkCreateAccStepOne.newInstance(createAccountInterface);
        secondFragment = MobParkCreateAccStepTwo.newInstance(createAccountInterface);
        thirdFragment = MobParkCreateAccStepTree.newInstance(createAccountInterface);
        fouthFragment = MobParkTermsOfUseRegister.newInstance(createAccountInterface);
        allowedPages=1; //default for pagers
        this.ctx = ctx;
    }

    /**
     * For example, allowPage(3) makes getCount return 3, exposing steps one to three after
     * notifyDataSetChanged. Values above 4 reach positions for which getItem returns null.
     */
    public void allowPage(int pageNumber){ //use to moderate the number of pagers allowed
        allowedPages = pageNumber; //update
        notifyDataSetChanged ();    //refresh pagers
    }

    @Override
    public Fragment getItem(int position) {
        switch(position) {
            case 0:
                return firstFragment;
            case 1:
                return secondFragment;
            case 2:
                return thirdFragment;
            case 3:
                return fouthFragment;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return allowedPages;    //default 1 page
    }

}
