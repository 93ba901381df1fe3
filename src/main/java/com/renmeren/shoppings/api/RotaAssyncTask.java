package com.renmeren.shoppings.api;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.models.rota.Etapa;

import java.util.ArrayList;

/**
 * The origin and destination are static and must be set before execute. All instances share them.
 */
public class RotaAssyncTask extends AsyncTask<Integer, String, Integer> {
    private Context context;
    private ProgressDialog progressDialog;

    private static String lucOrigem;
	private static String lucDestino;

    public RotaAssyncTask(Context context){
        this.context = context;
    }

    @Override
    protected void onProgressUpdate(String... values) {
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Integer doInBackground(Integer... params) {
        // One fetcher is made per argument. Only the number of arguments matters, not their
        // values.
        for (int i=0; i < params.length; i++) {
            try {

				RotaJsonFetcher rota = new RotaJsonFetcher(context);

				rota.lucOrigem = getLucOrigem();
				rota.lucDestino = getLucDestino();

				// The route's steps are the instructions RouteFragment shows, in order. They are
				// added after the list's steps (MapActivity empties it for a new route), so a
				// floor's steps follow the escalator step of the floor before.
				ArrayList<Etapa> etapas = rota.getData().getEtapasPtBr();
				for (Etapa etapa : etapas)
					Constants.arrayListInstrucoes.add(etapa.getMensagem());

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Always returns 1.
        return 1;
    }

    @Override
    protected void onPostExecute(Integer result) {
    }

	/** Sets both ends and runs the task, returning once its steps are in Constants.arrayListInstrucoes. */
	public static void buscarPassos(Context context, String lucOrigem, String lucDestino) {
		setLucOrigem(lucOrigem);
		setLucDestino(lucDestino);
		try {
			new RotaAssyncTask(context).execute(1).get();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getLucOrigem() {
		return lucOrigem;
	}

	public static void setLucOrigem(String lucOrigem) {
		RotaAssyncTask.lucOrigem = lucOrigem;
	}

	public static String getLucDestino() {
		return lucDestino;
	}

	public static void setLucDestino(String lucDestino) {
		RotaAssyncTask.lucDestino = lucDestino;
	}
}
