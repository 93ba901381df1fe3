/*
 * TabLayout that applies the app's bold typeface to each tab's text as it is added. After
 * super.addTab has created the tab view, child 0 of the layout is the strip holding the tab views.
 * The new tab's view sits in that strip at the tab's position, and every TextView child of it gets
 * the typeface.
 */
package com.renmeren.shoppings.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.renmeren.shoppings.MyApp;

public class CustomTabLayout extends TabLayout {

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void addTab(Tab tab) {
        super.addTab(tab);
        ViewGroup mainV = (ViewGroup) getChildAt(0);
        ViewGroup tabV = (ViewGroup) mainV.getChildAt(tab.getPosition());
        int tabChildCount = tabV.getChildCount();

        for (int i = 0; i < tabChildCount; i++) {
            View tabViewChild = tabV.getChildAt(i);
            if (tabViewChild instanceof TextView) {
                ((TextView) tabViewChild).setTypeface(MyApp.klavika_bold);
            }
        }
    }
}
