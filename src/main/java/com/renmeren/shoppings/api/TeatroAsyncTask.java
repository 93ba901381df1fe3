/*
 * Runs the shared MyApp.teatroJsonFetcher on a background thread and then asks a fragment to
 * refresh its theater views. Which constructor was used decides the fragment: a TheaterFragment
 * gets updateUi, otherwise a HomeFragment gets updateTheaterUi.
 */
package com.renmeren.shoppings.api;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.fragment.HomeFragment;
import com.renmeren.shoppings.fragment.TheaterFragment;

public class TeatroAsyncTask extends AsyncTask<Integer, String, Integer> {

	private TheaterFragment theaterFragment;
	private HomeFragment fragment;
	private Context ctx;

	public TeatroAsyncTask(Context ctx, TheaterFragment fragment) {
		this.setCtx(ctx);
		this.theaterFragment = fragment;
	}
	
	public TeatroAsyncTask(Context ctx, HomeFragment fragment) {
		this.setCtx(ctx);
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Integer doInBackground(Integer... argx) {

		int value = 0;
			// Both branches fetch the same data; they differ only in which fragment is updated,
			// and the update call runs on this background thread.
			if(theaterFragment != null) {
				try {
					MyApp.teatroJsonFetcher.getData();
					if (theaterFragment != null) {
						theaterFragment.updateUi();
					}

					Log.d("Nr de teatros", "" + Constants.arrayListTeatro.size());

				} catch (Throwable e) {
					// Any error, thrown while fetching or updating, is rethrown unchecked and ends
					// the task.
					throw new RuntimeException(e);
				}
				return value;	
			} else {
				try {
					MyApp.teatroJsonFetcher.getData();
					if (fragment != null) {
						fragment.updateTheaterUi();
					} else {
						Log.w("Nr de teatros", "No fragment to update");
					}
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
				return value;
			}
	}

	@Override
	protected void onProgressUpdate(String... values) {

	}

	@Override
	protected void onPostExecute(Integer argx) {
	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

}
