/*
 * Base fragment that builds a custom toolbar from the fragment's own layout when hosted in
 * MainActivity, and hides that toolbar otherwise. Callers pass the inflated root view, which must
 * contain the customToolbar and customToolbarTitle views. When the burger is shown, the toolbar is
 * tied to MainActivity's shared drawer. When it is hidden, the toolbar becomes the activity's
 * action bar with an up arrow and the logo is removed.
 */
package com.renmeren.shoppings.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;

public abstract class CustomFragment extends Fragment {

	public MainActivity mainActivity;
	/**
	 * Static, so one value is shared by all subclasses; each addToolbar call overwrites it with
	 * the latest title.
	 */
	public static String TAG = "blank";

    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;

	public TextView mTitulo;
	public Toolbar mToolbar;

	public void addToolbar(View rootView, int rootId, final String title, boolean setActionBar, boolean hideBurger) {
		//Toolbar only shown inside MainActivity
		if(getActivity() instanceof MainActivity) {
			mainActivity = ((MainActivity)getActivity());

			Toolbar toolbar = rootView.findViewById(R.id.customToolbar);
			toolbar.setTitle("");
			int id = toolbar.getId();

			TextView toolbarTitle = rootView.findViewById(R.id.customToolbarTitle);
			toolbarTitle.setTypeface(MyApp.klavika_bold_bold);
			toolbarTitle.setText(title);
			TAG = title;

			// Looks the toolbar up again by its own id, so mToolbar refers to the same view as
			// toolbar.
			mToolbar = rootView.findViewById(id);

			if(!hideBurger) {
				//Drawer
				mDrawerLayout = MainActivity.getDrawer();
				mDrawerToggle = new ActionBarDrawerToggle(
						mainActivity, mDrawerLayout, mToolbar,
						R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
					}

					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
					}

					// Forwarding 0 instead of the real offset keeps the burger icon from morphing
					// toward an arrow while the drawer slides.
					@Override
					public void onDrawerSlide(View drawerView, float slideOffset) {
						//Disable the animation
						super.onDrawerSlide(drawerView, 0);
					}
				};

				// tie the DrawerToggle to the drawer layout
				mDrawerToggle.syncState();
				mDrawerLayout.setDrawerListener(mDrawerToggle);
				setRetainInstance(true);
			} else {
				ImageView logo = rootView.findViewById(R.id.customToolbarLogo);
				logo.setVisibility(View.GONE);

				// Needed so the fragment's options-menu callbacks receive the up-arrow click from
				// the action bar set below.
				setHasOptionsMenu(true);
				mainActivity.setSupportActionBar(toolbar);

				if (mainActivity.getSupportActionBar() != null) {
					mainActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
					mainActivity.getSupportActionBar().setDisplayShowHomeEnabled(true);
				}
			}
		} else {
			rootView.findViewById(R.id.customToolbar).setVisibility(View.GONE);
		}
    }
}
