/*
 * Calls the shared parking fetcher's getData on a worker thread; errors are only printed, the task
 * always returns 1, and its pre and post hooks are empty, so nobody is told when it ends.
 */
package com.renmeren.shoppings.api;

import android.content.Context;
import android.os.AsyncTask;

import com.renmeren.shoppings.MyApp;

public class EstacionamentoAsyncTask extends AsyncTask<Integer, String, Integer> {

	private Context ctx;

	public EstacionamentoAsyncTask(Context ctx2) {

	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected void onProgressUpdate(String... values) {
	}

	@Override
	protected Integer doInBackground(Integer... arg0) {
		try {
			MyApp.estacionamentoJsonFetcher.getData();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	@Override
	protected void onPostExecute(Integer values) {
	}
	
}
