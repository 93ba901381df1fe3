/*
 * Shows a two-tab entertainment screen, cinema and theater, whose pages live in a ViewPager fed by
 * EntertainmentAdapter. Tapping a tab header in onClick and swiping to a page both end in
 * changeTab. changeTab animates a highlight background from one header to the other and swaps the
 * bold and regular typefaces and the text colours. The field oldPosition records the highlighted
 * tab and is shared by onClick, changeTab and its delayed hide callbacks. When the has_theater
 * resource is false, the adapter offers only the cinema page and the header chooser is hidden.
 */
package com.renmeren.shoppings.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.util.CustomFragment;

public class EntertainmentFragment extends CustomFragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private EntertainmentAdapter entertainmentAdapter;
	private ViewPager entertainmentPager;

	public static String TAG = "LAZER";

	public FragmentManager fragmentManager;

	/**
	 * Index of the highlighted tab, 0 for cinema and 1 for theater; it starts at 0 to match the
	 * cinema background made visible in onCreateView.
	 */
	private int oldPosition = 0;
	private TextView cinemaText;
	private TextView teatroText;
	private LinearLayout cinemaBg;
	private LinearLayout teatroBg;	 

	private Context mContext;

	public static EntertainmentFragment newInstance() {
		EntertainmentFragment f = new EntertainmentFragment();
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_entertainment, container, false);
		
		addToolbar(view, R.id.linearLayout, "", false, false);
		
		mContext = getContext();
		fragmentManager = getActivity().getSupportFragmentManager();
		// Without a theater the adapter has a single page, so the cinema/theater chooser would
		// have nothing to switch to.
		if (!getResources().getBoolean(R.bool.has_theater)){
			view.findViewById(R.id.chooserLayoutEntertainment).setVisibility(View.GONE);
		}
		
		RelativeLayout cinemaRelativeLayout = (RelativeLayout) view.findViewById(R.id.cinemaRelative);
		RelativeLayout teatroRelativeLayout = (RelativeLayout) view.findViewById(R.id.teatroRelative);
		cinemaBg = (LinearLayout) view.findViewById(R.id.cinemaBackground);
		teatroBg = (LinearLayout) view.findViewById(R.id.teatroBackground);
		entertainmentPager = (ViewPager) view.findViewById(R.id.entertainmentPager);
				
		cinemaRelativeLayout.setOnClickListener(this);
		teatroRelativeLayout.setOnClickListener(this);
				
		teatroBg.setVisibility(View.INVISIBLE);
		cinemaBg.setVisibility(View.VISIBLE);
		
		cinemaText = (TextView) view.findViewById(R.id.newsTitulo);
		teatroText = (TextView) view.findViewById(R.id.textView2);
		
		cinemaText.setTypeface(MyApp.klavika_bold_bold);
		teatroText.setTypeface(MyApp.klavika_regulartf);
				
		// The child fragment manager is used because the pages are fragments nested inside this
		// fragment.
		entertainmentAdapter = new EntertainmentAdapter(getChildFragmentManager(), mContext);
		entertainmentPager.setAdapter(entertainmentAdapter);			
		
		// Swipes reach changeTab through this listener, keeping the header highlight in step with
		// the visible page.
		entertainmentPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {			
			@Override
			public void onPageSelected(int position) {		
				changeTab(position);				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
					
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cinemaRelative:
			ConfigAccessibilityManager.getInstance(mContext).feedbackClickContext(v);
			// Skipping when this tab is already selected avoids replaying the slide animation on a
			// repeated tap.
			if (oldPosition != 0) {
				changeTab(0);
				oldPosition = 0;
				entertainmentPager.setCurrentItem(0,true);
			}			
			break;
		case R.id.teatroRelative:
			ConfigAccessibilityManager.getInstance(mContext).feedbackClickContext(v);
			if (oldPosition != 1) {
				changeTab(1);	
				oldPosition = 1;
				entertainmentPager.setCurrentItem(1,true);				
			}
			break;		
		}

	}
	
	/**
	 * Tab 0 highlights cinema, and any other value highlights theater. The outgoing background
	 * shrinks to zero width over 200 ms. The incoming one, held back 200 ms by its start offset,
	 * grows to full width in the next 200 ms, so a whole switch takes 400 ms.
	 */
	public void changeTab (int tab) {		
		if (tab == 0){
			// Pivot x 0 shrinks the theater background toward its left edge and pivot x 1 grows
			// the cinema background out from its right edge, so the highlight appears to travel
			// left; the else branch mirrors both pivots.
			ScaleAnimation animationOut = new ScaleAnimation(1,0,1,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
			ScaleAnimation animationIn = new ScaleAnimation(0,1,1,1,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,1);
			
			animationOut.setDuration(200);
			animationIn.setDuration(200);
			animationIn.setStartOffset(200);
			
			// Hides the theater background once its shrink ends at 200 ms, but only if cinema is
			// still selected, so a quick tap back to theater within that window does not hide the
			// newly chosen background.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (oldPosition == 0) {
						teatroBg.setVisibility(View.INVISIBLE);
					}
				}
			}, 200);
			
			cinemaBg.setVisibility(View.VISIBLE);
			teatroBg.startAnimation(animationOut);
			cinemaBg.startAnimation(animationIn);
			
			cinemaText.setTypeface(MyApp.klavika_bold_bold);
			teatroText.setTypeface(MyApp.klavika_regulartf);
			
			cinemaText.setTextColor(getResources().getColor(android.R.color.white));
			teatroText.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
			oldPosition = 0;
		} else {
			ScaleAnimation animationOut = new ScaleAnimation(1,0,1,1,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,1);
			ScaleAnimation animationIn = new ScaleAnimation(0,1,1,1,Animation.RELATIVE_TO_SELF,0,Animation.RELATIVE_TO_SELF,1);
			
			animationOut.setDuration(200);
			animationIn.setDuration(200);
			animationIn.setStartOffset(200);
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (oldPosition == 1) {
						cinemaBg.setVisibility(View.INVISIBLE);
					}
				}
			}, 200);
			teatroBg.setVisibility(View.VISIBLE);
			cinemaBg.startAnimation(animationOut);
			teatroBg.startAnimation(animationIn);
			
			teatroText.setTypeface(MyApp.klavika_bold_bold);
			cinemaText.setTypeface(MyApp.klavika_regulartf);
			
			teatroText.setTextColor(getResources().getColor(android.R.color.white));
			cinemaText.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
			oldPosition = 1;
		}
	}

	public static class EntertainmentAdapter extends FragmentPagerAdapter {

		/**
		 * Static, so the count is shared by every adapter instance and set again by each
		 * constructor from has_theater: 2 with a theater, 1 without.
		 */
		private static int nrFragmentos;
		private Context mContext;

		public EntertainmentAdapter(FragmentManager fm, Context context) {
			super(fm);
			mContext = context;			
			nrFragmentos = (mContext.getResources().getBoolean(R.bool.has_theater) ? 2 : 1);
		}

		@Override
		public int getCount() {
			return nrFragmentos;
		}

		@Override
		public Fragment getItem(int position) {
			if (mContext.getResources().getBoolean(R.bool.has_theater)){
				switch (position) {
				case 0:
					return MoviesFragment.newInstance();
				case 1:
					return TheaterFragment.newInstance();
				}
			} else {
				switch (position) {
				case 0:
					return MoviesFragment.newInstance();
				}				
			}
			// Reached only for positions outside the pages listed above.
			return null;
		}
		
	}

	/**
	 * Performs the same tab update as the anonymous pager listener registered in onCreateView.
	 */
	@Override
	public void onPageSelected(int position) {
		changeTab(position);	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public void onResume() {
		super.onResume();		
	}

}
