/*
 * Process-wide holder for the last saved fragment, its parent container id, drawer mode and
 * argument bundle. saveFragmentInformation writes static fields, so every instance getter reads
 * the same shared values whichever instance is used. getInstance creates the single instance
 * lazily, while getmInstance returns null until getInstance has been called.
 */
package com.renmeren.shoppings.util;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class CurrentFragmentInformation {

    private static CurrentFragmentInformation mInstance;

    private static Fragment fragment;
    private static int parentContainer;
    private static int drawerMode;
    private static Bundle extra;

    public static CurrentFragmentInformation getInstance() {
        if (mInstance == null) {
            mInstance = new CurrentFragmentInformation();
        }
        return mInstance;
    }

    public static void saveFragmentInformation(Fragment fragment, int parent, int drawerMode, Bundle extra) {
        CurrentFragmentInformation.fragment = fragment;
        CurrentFragmentInformation.parentContainer = parent;
        CurrentFragmentInformation.extra = extra;
        CurrentFragmentInformation.drawerMode = drawerMode;
    }

    public int getParentContainer() {
        return parentContainer;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public static CurrentFragmentInformation getmInstance() {
        return mInstance;
    }

    public Bundle getArguments() {
        return extra;
    }

    public int getDrawerMode() {
        return drawerMode;
    }
}
