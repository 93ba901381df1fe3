package com.renmeren.shoppings.api;

import android.content.Context;
import android.util.Log;

import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.models.rota.Rota;

import org.json.JSONObject;

/**
 * mContext and rota are static, so the last route is shared by all instances. If a request fails,
 * getData returns null.
 */
public class RotaJsonFetcher {

	private static Context mContext;
	private static Rota rota;
	public String lucOrigem;
	public String lucDestino;
	
	
	// Construtor recebendo simplesmente o contexto
	public RotaJsonFetcher(Context ctx) {
		super();
		mContext = ctx;
	}// Fim do construtor

	// Método para obter a rota entre duas lucs através de uma requisição
	// http
	public Rota getData() {
		try {

		
				Communicator comm = new Communicator(mContext);
				// The URL is the route prefix plus origin + "/" + destination. Origin "A1" and
				// destination "B2" give prefix + "A1/B2".
				String jsonData = comm	.executeHttpGet(Routes.getInstance().getVISUALIZAR_ROTA_POR_PONTOS2() + this.lucOrigem + "/" + this.lucDestino);
                Log.d("ShoppingRecife", Routes.getInstance().getVISUALIZAR_ROTA_POR_PONTOS2() + this.lucOrigem + "/" + this.lucDestino);
				JSONObject jsonObj = new JSONObject(jsonData);
                
					// A missing or null "rota" gives an empty Rota rather than null.
					if (jsonObj.isNull("rota")){
                        rota = new Rota();
                    }else{
    					// Aqui vamos dar o parse no JSON
    					JSONObject rotas = new JSONObject(jsonObj.getString("rota"));
    					rota = new Rota(rotas);
                    }
				
			
		} catch (Exception e) {
			e.printStackTrace();
			rota = null;
		}

		return rota;

	}// Fim do método para obter dados

}
