/*
 * Runs the shared cinema fetcher off the main thread and reports success or failure to whichever
 * fragment the constructor was given. When a MoviesFragment is set, only it is told; otherwise the
 * HomeFragment, if any, is told. The callbacks are made from doInBackground, so they run on the
 * worker thread. Any Throwable from the fetch is rethrown wrapped in a RuntimeException.
 */
package com.renmeren.shoppings.api;

import android.content.Context;
import android.os.AsyncTask;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.fragment.HomeFragment;
import com.renmeren.shoppings.fragment.MoviesFragment;

public class CinemaAsyncTask extends AsyncTask<Integer, String, Integer> {

	private Context ctx;
	private MoviesFragment moviesFragment;
	private HomeFragment fragment;

	public CinemaAsyncTask(Context ctx, MoviesFragment moviesFragment) {
		this.setCtx(ctx);
		this.moviesFragment = moviesFragment;
	}

	public CinemaAsyncTask(Context ctx, HomeFragment fragment) {
		this.setCtx(ctx);
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {

		if (moviesFragment != null) {
			try {
				final boolean activitySucDowload = MyApp.cinemaJsonFetcher.getData();
				if (moviesFragment != null)
					if (activitySucDowload) {
						moviesFragment.updateUi();
					} else {
						moviesFragment.failCinema();
					}
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
			// Returns early so the HomeFragment branch below never runs for a MoviesFragment task.
			return 0;
		}

		try {
			final boolean activitySucDowload = MyApp.cinemaJsonFetcher.getData();
			if (fragment != null)
				if (activitySucDowload) {
					fragment.updateMovieUi();
				} else {
					fragment.failedMovieUi();
				}
		} catch (Throwable t) {
			throw new RuntimeException(t);
		}

		return 0;
	}

	@Override
	protected void onPostExecute(Integer values) {


	}

	public Context getCtx() {
		return ctx;
	}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

}
