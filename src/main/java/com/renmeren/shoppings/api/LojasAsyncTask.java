/*
 * Loads stores in the background through the shared lojasJsonFetcher and then, on the main thread,
 * tells the caller to refresh. onPostExecute calls updateUi on a FoodFragment, StoresFragment or
 * ServiceFragment; any other CustomFragment gets no call. With no fragment, the context is cast to
 * MapActivity and finishLoading is called, so the one-argument constructor needs a MapActivity.
 */
package com.renmeren.shoppings.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MapActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.fragment.FoodFragment;
import com.renmeren.shoppings.fragment.ServiceFragment;
import com.renmeren.shoppings.fragment.StoresFragment;
import com.renmeren.shoppings.util.CustomFragment;

public class LojasAsyncTask extends AsyncTask<Integer, String, Integer> {

	static ProgressDialog progressDialog;
	private Context context;
	private CustomFragment storesFragment;

	public LojasAsyncTask(Context ctx, CustomFragment fragment) {
		this.setContext(ctx);
		this.setStoresFragment(fragment);

	}

	/**
	 * Leaves storesFragment null, so onPostExecute takes the MapActivity path.
	 */
	public LojasAsyncTask(Context context) {
		this.setContext(context);
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {
		try {
			MyApp.lojasJsonFetcher.setRequestSource(1);
			MyApp.lojasJsonFetcher.getData();
			// getData fetches on a thread of its own; this waits, in 500 ms steps, until that
			// fetch has ended, so onPostExecute sees the whole list.
			while (!Constants.terminouLojas) {
				Thread.sleep(500);
			}
		} catch (Exception e) {
			// An interrupted wait or a fetch error is only printed; 1 is still returned and
			// onPostExecute still runs.
			e.printStackTrace();
		}
		return 1;
	}

	@Override
	protected void onPostExecute(Integer values) {
		if (storesFragment != null) {
			if (storesFragment instanceof FoodFragment) {
				FoodFragment foodFragment = (FoodFragment) storesFragment;
				foodFragment.updateUi();
			} else if (storesFragment instanceof StoresFragment) {
				StoresFragment storesFragment2 = (StoresFragment) storesFragment;
				storesFragment2.updateUi();

			} else if (storesFragment instanceof ServiceFragment) {
				ServiceFragment serviceFragment = (ServiceFragment) storesFragment;
				serviceFragment.updateUi();
			}

		} else {

			((MapActivity) context).finishLoading();

		}
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context ctx) {
		this.context = ctx;
	}

	public CustomFragment getStoresFragment() {
		return storesFragment;
	}

	public void setStoresFragment(CustomFragment storesFragment) {
		this.storesFragment = storesFragment;
	}

}
