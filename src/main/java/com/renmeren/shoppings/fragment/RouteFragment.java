package com.renmeren.shoppings.fragment;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.api.RotaAssyncTask;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Luc;
import com.renmeren.shoppings.util.CustomFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

	public class RouteFragment extends CustomFragment {
		
		private LinearLayout directions_box_layout;
		private Button proximoButton;
		private LinearLayout passosLayout;
		/**
		 * When true, the next instrucoes callback from the page is accepted; that callback resets
		 * it to false, and it is set true again at start and whenever a leg ends in a floor
		 * change, so callbacks in between do not touch the step list.
		 */
		private boolean carregar;
		public static String TAG = "MAPA";
		private WebView webview;
		/**
		 * Steps already passed, newest first because each is inserted at index 0; saved and
		 * restored under the key "lista".
		 */
		private ArrayList<String> passosPassados = new ArrayList<String>();
		private View view;
		private ViewGroup mRrootLayout;
		/**
		 * pisoAtual is the zero-based floor drawn on the map; the floor buttons show it one
		 * higher, so floor 0 is labelled 1.
		 */
		private int _xDelta, _yDelta, pisoAtual;
		
	//Two ints to define if the phone is being accessed from searches or map.	
	private int DIRETO = 0, ROTA = 1, ACESSO = 0;
	
	/**
	 * Set true once carregarNomes has posted every name for the current floor.
	 */
	public boolean carregouTodosOsNomes = false;
	
	//To maintain the latest searches and savedstates
	private Loja origemLoja, destinoLoja, ultimoDestino;
	/**
	 * ultimaOrigem, ultimoDestino and ultimoPiso hold the last origin luc id, destination store
	 * and floor sent to the page; the clients installed by onConfigurationChanged replay them
	 * after the page reloads.
	 */
	private String ultimaOrigem;
	private int ultimoPiso;
	private boolean wasReload;
	
	private ProgressBar progressBarMapa;
		
		/**
		 * Returns a fragment without arguments; onCreateView reads getArguments() directly, so the
		 * caller must set a bundle (with or without the stores) before the fragment is shown.
		 */
		public static RouteFragment newInstance(){
			RouteFragment fragment = new RouteFragment();
			return fragment;
		}
			
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}
			
		private boolean callInstructionAvaliable = false;
		/**
		 * callAvaliable is the handshake between worker threads and the page: a thread sets it
		 * false, sends a JavaScript call, and sleeps in one-second steps until avaliable or
		 * instrucoes sets it true. callNome plays the same part, in half-second steps, for each
		 * name sent by carregarNomes. Both are volatile so the polling loops see writes made on
		 * other threads.
		 */
		private volatile boolean callAvaliable = true, callNome = true;
		/**
		 * contadorPassos is one-based: the step on screen is at index contadorPassos - 1 of the
		 * instruction list, so 1 means the first step.
		 */
		private int contadorPassos = 1, contadorNome=0;
		
		/**
		 * finishedLoad turns true once the first route or floor has been drawn; showNames blocks
		 * until then and onScaleChanged ignores zoom before it. isShowingNames records whether
		 * exibirNomes or esconderNomes was the last one sent.
		 */
		private boolean finishedLoad = false, isShowingNames = false;
			
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {

			view = inflater.inflate(R.layout.fragment_route, container, false);

			
			// Both stores may be absent, which selects map-only mode below; when saved state
			// exists its values replace these.
			origemLoja = (Loja) getArguments().getSerializable("origem");
			destinoLoja = (Loja) getArguments().getSerializable("destino");
			
			carregar = true;
			wasReload = false;
			callNome = true;
			contadorNome = 0;
			
			// After recreation the saved values win, including carregar and finishedLoad, so a
			// restored route keeps its floor and last request.
			if (savedInstanceState != null){
				origemLoja = (Loja) savedInstanceState.getSerializable("origem");
				destinoLoja = (Loja) savedInstanceState.getSerializable("destino");
				pisoAtual = savedInstanceState.getInt("pisoAtual"); 
				ultimaOrigem = savedInstanceState.getString("ultimaOrigem");
				ultimoDestino = (Loja) savedInstanceState.getSerializable("ultimoDestino");
				ultimoPiso = savedInstanceState.getInt("ultimoPiso");
				carregar = savedInstanceState.getBoolean("carregar");
				wasReload = savedInstanceState.getBoolean("wasReload");
				contadorNome = savedInstanceState.getInt("contadorNome");
				finishedLoad = savedInstanceState.getBoolean("finishedLoad");
			}
			
			// Route mode needs both stores; with either missing the fragment shows only the map
			// with its own toolbar and no next button.
			if (origemLoja != null && destinoLoja != null) {
				ACESSO = ROTA;
			} else {
				ACESSO = DIRETO;
			}
			
			
			if (ACESSO == DIRETO) {
				addToolbar(view, R.id.linearLayout, "MAPA", false,
						false);
				
			} else {
				view.findViewById(R.id.toolbRoute).setVisibility(View.GONE);
			}

			// Local copies captured by the runnables below; they keep the stores chosen at
			// creation time.
			Loja loja1 = origemLoja;
			Loja loja2 = destinoLoja;

				
			TextView imagemStep = (TextView) view.findViewById(R.id.text);
			TextView direction_text = (TextView) view
					.findViewById(R.id.direction_text);
			ImageView direction_image = (ImageView) view
					.findViewById(R.id.direction_image);
			progressBarMapa = (ProgressBar) view.findViewById(R.id.progressBar2);
			
			// In map-only mode the button is still looked up because onPageFinished disables it in
			// both modes.
			if (ACESSO == DIRETO)
				(proximoButton = (Button) view.findViewById(R.id.proximoButton)).setVisibility(View.GONE);
			
			// setRoute assigns proximoButton in route mode, and it runs before the page can finish
			// loading, so onPageFinished always finds the button.
			if (ACESSO == ROTA) {			
				setRoute(savedInstanceState, loja2, direction_text, direction_image,  null);
			}
							
			webview = (WebView) view.findViewById(R.id.webView);
			   
			WebSettings webSettings = webview.getSettings();
	        // Every map action is a javascript: URL calling App, and the page answers through the
	        // bridge added further down, so JavaScript must be on.
	        webSettings.setJavaScriptEnabled(true);
	        
	        webSettings.setBuiltInZoomControls(true); // pinch to zoom
	        webSettings.setDisplayZoomControls(false); // hide the on-screen zoom controls
			webSettings.setSupportZoom(true);
	        webSettings.setLoadWithOverviewMode(true);
	        webSettings.setLoadsImagesAutomatically(true);
	        webSettings.setUseWideViewPort(true);
	        webSettings.setMinimumFontSize(2);
			 
	        // Lets scripts in the asset page access content from any origin; the setter exists
	        // only from Jelly Bean on.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
	            webSettings.setAllowUniversalAccessFromFileURLs(true);
	        }
	        
	        callAvaliable = true;
	        
	        // Keeps every navigation inside this WebView rather than handing the URL to another
	        // app.
	        webview.setWebViewClient(new WebViewClient() {
	        	@Override
	        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
	        		view.loadUrl(url);
	        		return true;
	        	}
	        	
				@Override
	            public void onPageFinished(WebView view, String url) {
	                // Route setup runs on a worker thread because it blocks in sleep loops, while
	                // each WebView call is posted back to the UI thread, where WebView methods
	                // must be called.
	                super.onPageFinished(view, url);
	                //a pagina carregou: carregar o piso e buscar a rota, esperando cada resposta do javascript
	    			proximoButton.setEnabled(false);
	                new Thread(new Runnable() {
						
						@Override
						public void run() {
							//wait until the page reports it is available
							callAvaliable = false;

							// callAvaliable was cleared just before this post, so the wait below
							// cannot pass on a true left over from an earlier call.
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										if (ACESSO == ROTA) {
											// Route mode opens on the origin store's floor and
											// records it as the last floor for a later reload;
											// map-only mode opens floor 0.
											pisoAtual = loja1.getPisoNumber(getActivity().getApplicationContext());
											ultimoPiso = pisoAtual;
											
											progressBarMapa.setVisibility(View.VISIBLE);
											webview.loadUrl("javascript:App.carregarImagemPiso('" + pisoAtual +"')");
										} else {
											webview.loadUrl("javascript:App.carregarImagemPiso('" + 0 +"')");
										}
										
									}
								});
							}
							
							// Polls once per second until the page reports the floor image is
							// drawn.
							while (!callAvaliable) {
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							
							if (ACESSO == ROTA) {
								
								
								// The origin is the first luc of the origin store; a name with
								// several ids separated by '/' uses the first, so 'L10/L11' gives
								// 'L10'.
								String luc_id = loja1.getArrayListLucs().get(0).getNome();
								
								if (luc_id.contains("/"))
									luc_id = luc_id.split("/")[0];
								
								ultimaOrigem = luc_id;
								// Cleared again before the route request so the second wait tracks
								// that request and not the floor load.
								callAvaliable = false;
								// A service destination is sent as its type with true as the third
								// argument instead of a luc id; a store destination is sent as its
								// first luc id with false.
								if (loja2.isServico()) {
									ultimoDestino = loja2;
									
									if (getActivity() != null) {
										final String finalLuc_id1 = luc_id;
										
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												webview.loadUrl("javascript:App.buscarLuck(\""+ finalLuc_id1+ "\", \""+
														loja2.getTipo() + "\",true)");

											}
										});
									}
										
									
								} else {

									String luc_id_destino1 = loja2.getArrayListLucs().get(0).getNome();
									
									if (luc_id_destino1.contains("/"))
										luc_id_destino1 = luc_id_destino1.split("/")[0];
									
									ultimoDestino = loja2;
									ultimaOrigem = luc_id;

									//os passos da rota vêm do servidor (RotaAssyncTask) antes de a página marcá-la
									RotaAssyncTask.buscarPassos(getActivity(), luc_id, luc_id_destino1);
									if (getActivity() != null) {
										final String finalLuc_id = luc_id;
										final String finalLuc_id_destino = luc_id_destino1;
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
												webview.loadUrl("javascript:App.buscarLuck(\"" + finalLuc_id
														+ "\", \""+ finalLuc_id_destino + "\",false)");
												
											}
										});
									}
								}
							}
							
							// Second wait, released when the page delivers the route steps through
							// instrucoes, which fills the shared instruction list first.
							while (!callAvaliable){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}		
							
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {

										if (!Constants.arrayListInstrucoes.isEmpty()) {
											
								        	String instrucao = "";
											String nomeLoja = "";
											if (Constants.arrayListInstrucoes.get(0).contains("#")) {

									        	instrucao = Constants.arrayListInstrucoes.get(0).split("#")[0]; 
									        	nomeLoja = Constants.todosNomeLoja.get(Constants.arrayListInstrucoes.get(0).split("#")[1]);
									        	
									        } else {
									        	instrucao = Constants.arrayListInstrucoes.get(0);
									        }
												
											// No store name known for that luc: removerNull swaps
											// in a fixed phrase and the name is left blank.
											if (nomeLoja == null) {
												instrucao = removerNull(instrucao);
												nomeLoja = "";
											}
								        	
								        	direction_text.setText(instrucao + " " + nomeLoja + "");
								        	direction_image.setImageResource(getImagem(Constants.arrayListInstrucoes.get(0)));

				
								        	// A route whose last step changes floor is flagged so
								        	// the next instrucoes callback appends the next
								        	// floor's steps instead of replacing the list.
								        	if (Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("SUPERIOR") || Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("INFERIOR"))
								        		carregar = true;
										}
								        
								        proximoButton.setEnabled(true);
								        
								        progressBarMapa.setVisibility(View.GONE);
								        
								        // Unblocks showNames and turns on the zoom handling in
								        // onScaleChanged.
								        finishedLoad = true;	
									}
								});
								
								// Called on the worker thread, since showNames sleeps.
								showNames();
							}
						}
					}).start();

	                
	                // Runs right after the worker starts; map-only mode never shows the button.
	                if (ACESSO == DIRETO) {
	                	(proximoButton).setEnabled(false);
	                	(proximoButton).setVisibility(View.GONE);
	                }
	                
	            }

	        	@Override
	        	public void onScaleChanged(WebView view, final float oldScale, final float newScale) {
	        		super.onScaleChanged(view, oldScale, newScale);
	        		//Se depois de carregar o scale novo passar do dobro do inicial, e sinal que ele deu zoom:
	        		//exibir os nomes; ao voltar abaixo disso, esconde-los.
	        		
	        		if (finishedLoad) {
	        			// The first scale reported after loading becomes the baseline; with a
	        			// baseline of 1.0, names are shown above 2.0 and hidden below 2.0, and
	        			// exactly 2.0 changes nothing.
	        			if (initialScale == -1) {
	        				initialScale = newScale;
	        				Log.i("", "SCALE " + initialScale);
	        			}
	        			
	        			// isShowingNames keeps the same call from being sent on every scale event
	        			// while the zoom stays on one side of the threshold.
	        			if (newScale > initialScale * 2 && !isShowingNames) {
	        				//Chamar para exibir nomes
	        				if (getActivity() != null) {
	        					getActivity().runOnUiThread(new Runnable() {
	        						
	        						@Override
	        						public void run() {
	        							Log.i("", "MOSTREI");
	        							webview.loadUrl("javascript:App.exibirNomes()");
	        		        			isShowingNames = true;
	        						}
	        					});
	        					
	            		        		
	        				}
	        			} else if (newScale < initialScale * 2 && isShowingNames) {
	        				if (getActivity() != null) {
	        					getActivity().runOnUiThread(new Runnable() {
	        						
	        						@Override
	        						public void run() {
	        							Log.i("", "ESCONDI");
	        							webview.loadUrl("javascript:App.esconderNomes()");
	        		        			isShowingNames = false;
	        						}
	        					});
	        				}
	        			}
	        		}
	        		
	        	}
	        });
			
			// The page calls back under the name android; these methods run on a thread other than
			// the UI thread, which is why the handler posts its view work.
			webview.addJavascriptInterface(new IJavascriptHandler(), "android");
			// Loading starts only after the client and bridge are in place, so onPageFinished and
			// the callbacks exist for the first load.
			webview.loadUrl("file:///android_asset/mapa/index.html");
			
			setDirectionsBoxLayout();

			return view;
		}
		
		private float initialScale = -1;
		
		/**
		 * Prepares the next button and, after recreation, redraws the saved step. It is called
		 * with a null progress bar, so the button handler only toggles progressBarMapa.
		 */
		private void setRoute(Bundle savedInstanceState, Loja loja2,
				TextView direction_text, ImageView direction_image, 
				ProgressBar progressBarMapa) {
			direction_text.setTypeface(MyApp.klavika_regular);
			setProximoButton(loja2, direction_text, direction_image,
					progressBarMapa);

			if (savedInstanceState != null) {
				setInstructions(savedInstanceState, direction_text, direction_image);
			}
				
		}
		
		
		/**
		 * Restores the history and step counter and shows step contadorPassos - 1 from the shared
		 * list, which survives recreation because it is static. With an empty list the activity is
		 * finished, and any exception while showing the step is caught and dropped.
		 */
		private void setInstructions(Bundle savedInstanceState,
				TextView direction_text, ImageView direction_image) {
			passosPassados = savedInstanceState.getStringArrayList("lista");
			contadorPassos = savedInstanceState.getInt("contadorPassos");
			
			if (Constants.arrayListInstrucoes.size() == 0){
				getActivity().finish();
			}
			
			try {
				
				String instrucao = "";
				String nomeLoja = "";
				
				// For a step such as 'VIRE À DIREITA#L10', instrucao becomes 'VIRE À DIREITA' and
				// nomeLoja the store name stored under 'L10'.
				if (Constants.arrayListInstrucoes.get(contadorPassos - 1).contains("#")) {

		        	instrucao = Constants.arrayListInstrucoes.get(contadorPassos - 1).split("#")[0]; 
		        	nomeLoja = Constants.todosNomeLoja.get(Constants.arrayListInstrucoes.get(contadorPassos - 1).split("#")[1]);
		
		        	if (nomeLoja == null) {
		        		instrucao = removerNull(Constants.arrayListInstrucoes.get(contadorPassos - 1));
		        		nomeLoja = "";
		        	}
		        	
		        } else {
		        	instrucao = Constants.arrayListInstrucoes.get(contadorPassos - 1);
		        }
					
		        	if (Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("SUPERIOR") || Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("INFERIOR")) {
		        	}

					direction_text.setText(instrucao + " "+ nomeLoja + "");
					direction_image.setImageResource(getImagem(Constants.arrayListInstrucoes.get(contadorPassos-1)));
					
					
				} catch (Exception e) {
					
				}
			}
		
		
		/**
		 * Each click either shows the next step in the current list or, when the last step changes
		 * floor, moves to the adjacent floor and fetches the next leg of the route. progressBar
		 * may be null.
		 */
		private void setProximoButton(final Loja loja2,
				final TextView direction_text, final ImageView direction_image,
				final ProgressBar progressBar) {
			proximoButton = (Button) view.findViewById(R.id.proximoButton);
			proximoButton.setTypeface(MyApp.klavika_medium);
			proximoButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// At or past the last step of a non-empty list; with 3 steps and
					// contadorPassos 3 the last step is on screen, so this branch runs.
					if (contadorPassos >= Constants.arrayListInstrucoes.size() && !Constants.arrayListInstrucoes.isEmpty()){
						
						// Only a floor-change step has a follow-up leg; at the end of any other
						// route a click does nothing.
						if (Constants.arrayListInstrucoes.get(contadorPassos - 1).contains("SUPERIOR") || Constants.arrayListInstrucoes.get(contadorPassos - 1).contains("INFERIOR")){
							// The button stays disabled until the next leg is shown, so a second
							// click cannot start another worker in the meantime.
							proximoButton.setEnabled(false);
							carregar = true;
							passosPassados.add(0, Constants.arrayListInstrucoes.get(contadorPassos - 1));
							//caso seja um elevador, termina a rota atual e chama a proxima
								if (Constants.arrayListInstrucoes.get(contadorPassos - 1).contains("SUPERIOR"))
									pisoAtual = pisoAtual + 1;
								else 
									pisoAtual = pisoAtual - 1;
							
							// Same sequence as onPageFinished: draw the new floor, wait, request
							// the next leg, wait, then show its first step.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									
									callAvaliable = false;
									
									if (getActivity() != null){
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
												//Enviar o pisoAtual para mostrar o próximo piso
												ultimoPiso = pisoAtual;
												if (progressBar != null)
													progressBar.setVisibility(View.VISIBLE);
												progressBarMapa.setVisibility(View.VISIBLE);
												webview.loadUrl("javascript:App.carregarImagemPiso('" + String.valueOf(pisoAtual) + "')");
												
											}
										});
									}
									
									while (!callAvaliable) {
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
									
									
									// The new origin is the luc id after '#' in the list's last
									// step, the floor-change step, cut at '/' like the other ids;
									// that step must contain '#'.
									String ultimaLoja = Constants.arrayListInstrucoes.get((Constants.arrayListInstrucoes.size() - 1));
									
									String luc_id = ultimaLoja.split("#")[1];
									
									if (luc_id.contains("/"))
										luc_id = luc_id.split("/")[0];

									callAvaliable = false;
									if (loja2.isServico()) {
										if (getActivity() != null) {
											final String finalLuc_id = luc_id;
											
											getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													ultimaOrigem = finalLuc_id;
													ultimoDestino = loja2;
													webview.loadUrl("javascript:App.buscarLuck(\"" + finalLuc_id + "\", \"" + 
													loja2.getTipo() + "\",true)");
												}
											});
										}
											
										
									} else {
										
										String luc_id_destino = loja2.getArrayListLucs().get(0).getNome();
										
										if (luc_id_destino.contains("/"))
											luc_id_destino = luc_id_destino.split("/")[0];
										
										//os passos deste piso seguem o da escada rolante
										RotaAssyncTask.buscarPassos(getActivity(), luc_id, luc_id_destino);
										// Origin and destination are stored as ultimaOrigem and
										// ultimoDestino on the UI thread so a later reload resends
										// this leg.
										if (getActivity() != null) {
											final String finalLuc_id1 = luc_id;
											final String finalLuc_id_destino1 = luc_id_destino;
											
											getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													ultimaOrigem = finalLuc_id1;
													ultimoDestino = loja2;
													webview.loadUrl("javascript:App.buscarLuck(\""+ finalLuc_id1 + "\", \""+ 
												finalLuc_id_destino1 + "\",false)");
												}
											});
											
										}
									}
									
									//Esperar a função acabar para continuar
									while (!callAvaliable){
										try {
											Thread.sleep(1000);
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}

									if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
												//Atualizar a label com a nova string, para isso, preciso verificar a nova posição

									        	String instrucao = "";
												String nomeLoja = "";

												// By now instrucoes has appended the new floor's
												// steps, so index contadorPassos, one past the
												// floor-change step, is the first of them; if
												// nothing was appended, the last step is shown
												// again.
												if (contadorPassos < Constants.arrayListInstrucoes.size()) {
													if (Constants.arrayListInstrucoes.get(contadorPassos).contains("#")) {

											        	instrucao = Constants.arrayListInstrucoes.get(contadorPassos).split("#")[0]; 
											        	nomeLoja = Constants.todosNomeLoja.get(Constants.arrayListInstrucoes.get(contadorPassos).split("#")[1]);
											        } else {
											        	instrucao = Constants.arrayListInstrucoes.get(contadorPassos);
											        }	
												} else {
													//a variável nomeLoja pode ser nula, pois acabou ele terminando as instruções sozinho
													if (Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("#")) {
														instrucao = Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).split("#")[0]; 
														nomeLoja = Constants.todosNomeLoja.get(Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).split("#")[1]);
													} else {
											        	instrucao = Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1);
											        }
													
												}

												try {
													if (nomeLoja == null) {
														// The fixed phrase is built from the step at
														// contadorPassos when its luc has no known name.
														instrucao = removerNull(Constants.arrayListInstrucoes.get(contadorPassos));
														nomeLoja = "";
													}
									        	
									        	direction_text.setText(instrucao + " " + nomeLoja + "");
									        	int imagem = getImagem(Constants.arrayListInstrucoes.get(contadorPassos));
									        	
									        	direction_image.setImageResource(imagem);
									        	proximoButton.setEnabled(true);
									        	// If the new leg again ends in a floor change,
									        	// carregar lets the next callback append once more.
									        	if (Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("SUPERIOR") || Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("INFERIOR")) {
									        		carregar = true;
									        	}

									        	
									        	// Moves the counter past the floor-change step, so
									        	// the first step of the new floor counts as current.
									        	contadorPassos = contadorPassos + 1;
									        	
									        	if (progressBar != null)
									        		progressBar.setVisibility(View.GONE);
												progressBarMapa.setVisibility(View.GONE);
											} catch (Exception e) {
												e.printStackTrace();
											}
											
											}
										});
										
									// showNames runs on this worker thread, so its sleeps do not
									// block the UI.
									showNames();
									}
								}
							}).start();
							
						}
					} else if (!Constants.arrayListInstrucoes.isEmpty()){
							
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									// Inside the list: the current step goes to the history, then
									// the next one is shown; with steps [A, B, C] and
									// contadorPassos 1, the click shows B and the counter becomes
									// 2.
									passosPassados.add(0, Constants.arrayListInstrucoes.get(contadorPassos - 1));
									
						        	String instrucao = "";
									String nomeLoja = "";
									
									if (Constants.arrayListInstrucoes.get(contadorPassos).contains("#")) {

							        	instrucao = Constants.arrayListInstrucoes.get(contadorPassos).split("#")[0]; 
							        	nomeLoja = Constants.todosNomeLoja.get(Constants.arrayListInstrucoes.get(contadorPassos).split("#")[1]);
							        } else {
							        	instrucao = Constants.arrayListInstrucoes.get(contadorPassos);
							        }
									
									if (nomeLoja == null) {
										instrucao = removerNull(Constants.arrayListInstrucoes.get(contadorPassos));
										nomeLoja = "";
									}
						        	
						        	direction_text.setText(instrucao + " " + nomeLoja + "");
						        	
						        	int imagem = getImagem(Constants.arrayListInstrucoes.get(contadorPassos));
						        	direction_image.setImageResource(imagem);
						        	
						        	// This branch runs only while contadorPassos is below the list
						        	// size, so the guard always lets the counter advance.
						        	if (contadorPassos < Constants.arrayListInstrucoes.size())
							        	contadorPassos = contadorPassos + 1;
						        	
						        	
						        	if (Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("SUPERIOR") || Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("INFERIOR")) {
						        	}

								}
							});
							}
						
					}
				}
			});
		}
		
		//Configurar a parte inferior da tela
		private void setDirectionsBoxLayout() {
			// passosLayout is the steps panel that onConfigurationChanged hides.
			passosLayout = (LinearLayout) view.findViewById(R.id.passosLayout);
			
			mRrootLayout = directions_box_layout;
		}

		/**
		 * Maps a step to its direction icon by the first keyword found, in the order FRENTE,
		 * ESQUERDA, DIREITA, SUPERIOR, INFERIOR, with the straight arrow as default; a step
		 * containing both FRENTE and SUPERIOR therefore gets the straight arrow.
		 */
		public int getImagem(String step) {

			if (step.contains("FRENTE")) {
				return R.drawable.seta_card;
				
			} else if (step.contains("ESQUERDA")) {
				return R.drawable.esquerda_card;
				
			} else if (step.contains("DIREITA")) {

				return R.drawable.direita_card;
				
			} else if (step.contains("SUPERIOR")) {
				return R.drawable.sobe_card;
				
			} else if (step.contains("INFERIOR")) {
				return R.drawable.desce_card;
			}

			return R.drawable.seta_card;
		}
		
		/**
		 * Same keyword order and default as getImagem, but returns the history variant of each
		 * icon.
		 */
		public int getImagemHistorico(String step) {


			if (step.contains("FRENTE")) {
				return R.drawable.seta_historico;
			} else if (step.contains("ESQUERDA")) {
				return R.drawable.esquerda_historico;
			} else if (step.contains("DIREITA")) {
				return R.drawable.direita_historico;
			} else if (step.contains("SUPERIOR")) {
				return R.drawable.sobe_historico;
			} else if (step.contains("INFERIOR")) {
				return R.drawable.desce_historico;
			}

			return R.drawable.seta_historico;
		}
		
		
		/**
		 * Fills buttonLayout with one equal-width button per floor, labelled from 1 and mapped to
		 * zero-based floors; with totalPisos 0 nothing is added. The current floor's label is
		 * bold.
		 */
		public void activateFloorButtons(int totalPisos) {
			LinearLayout buttonLayout = (LinearLayout) view.findViewById(R.id.buttonLayout);
			
			if (totalPisos != 0) {
				
					// Width 0 with weight 1/totalPisos shares the row evenly; 4 floors give each
					// button 0.25.
					float proporcao = 1f/(float)totalPisos;					
					
					for (int counter = totalPisos; counter > 0; counter--) {
						final Button button = (Button) LayoutInflater.from(getActivity().getApplicationContext()).inflate(R.layout.piso_button, null);
						
						button.setLayoutParams(new LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, proporcao));
						
						button.setText((counter) + "");
						button.setTextSize(25);
						final int targetFloor = counter - 1;
						
						if ((counter - 1) == pisoAtual)
							button.setTypeface(((MyApp)getActivity().getApplication()).klavika_bold_bold);
						else
							button.setTypeface(((MyApp)getActivity().getApplication()).klavika_regulartf);
						
						button.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
						button.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								// A manual pick changes only the map floor; the route step and
								// counter stay as they are.
								pisoAtual = targetFloor;
								webview.loadUrl("javascript:App.carregarImagemPiso('"+ targetFloor +"')");
		
								for (int c = 0; c < buttonLayout.getChildCount(); c++){
									if (c == targetFloor){
										Button youClickedButton = (Button) buttonLayout.getChildAt(c);
										youClickedButton.setTypeface(((MyApp)getActivity().getApplication()).klavika_bold_bold);
									} else {
										Button youClickedButton = (Button) buttonLayout.getChildAt(c);
										youClickedButton.setTypeface(((MyApp)getActivity().getApplication()).klavika_regulartf);
									}
										
								}
								
									// showNames sleeps, so it runs on its own thread.
									new Thread(() -> showNames()).start();
								
							}
						});
						// Inserting at index 0 while counting down leaves the children in order
						// 1..totalPisos in a layout that starts empty, so child c targets floor c;
						// with 3 floors the row reads 1, 2, 3 for floors 0, 1, 2. The bolding loop
						// in the click handler relies on this order.
						buttonLayout.addView(button, 0);
						
					}
	
		}
			
		}
		
		
		
		/**
		 * Each key here is read back in onCreateView or setInstructions under the same name; the
		 * instruction list is not stored, as it lives in the static Constants.
		 */
		@Override
		public void onSaveInstanceState(Bundle outState) {
		outState.putStringArrayList("lista", passosPassados);
		outState.putInt("contadorPassos", contadorPassos);
		outState.putInt("pisoAtual", pisoAtual);
		outState.putSerializable("origem", origemLoja);
		outState.putSerializable("destino", destinoLoja);
		outState.putSerializable("ultimaOrigem", ultimaOrigem);
		outState.putSerializable("ultimoDestino", ultimoDestino);
		outState.putInt("ultimoPiso", ultimoPiso);
		outState.putBoolean("carregar", carregar);
		outState.putBoolean("wasReload", wasReload);
		outState.putInt("contadorNome", contadorNome);
		outState.putBoolean("finishedLoad", finishedLoad);
		}
		
		/**
		 * On a rotation reported here, hides the steps panel, hides the action bar in landscape
		 * and shows it in portrait, then reloads the map page with a client that redraws
		 * ultimoPiso and resends the last route.
		 */
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				passosLayout.setVisibility(View.GONE);

				//Remover a barra do topo no modo paisagem
				getActivity().getActionBar().hide();
				
				// This client replaces the one from onCreateView, so the reload replays the last
				// floor and leg instead of restarting the route from the origin store.
				webview.setWebViewClient(new WebViewClient() {
		        	@Override
		        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        		view.loadUrl(url);
		        		return true;
		        	}
		        	
		        	@Override
		            public void onPageFinished(WebView view, String url) {
		                super.onPageFinished(view, url);
		                //a pagina recarregou: refazer o ultimo piso e a ultima rota
		                new Thread(new Runnable() {
							
							@Override
							public void run() {
								//wait until the page reports it is available
								callAvaliable = false;
								if (getActivity() != null){
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											progressBarMapa.setVisibility(View.VISIBLE);
											
											// Redraws the floor last requested, not the origin
											// store's floor.
											webview.loadUrl("javascript:App.carregarImagemPiso('"+ ultimoPiso +"')");

										}
									});
									
								}
								
								while (!callAvaliable) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
								// The route is resent only if one was requested; in map-only mode
								// ultimoDestino stays null, callAvaliable stays true from the
								// floor wait, and the wait below passes at once.
								if (ultimoDestino != null && ultimoDestino.getArrayListLucs().get(0).getNome() != null){
									
									callAvaliable = false;
									if (ultimoDestino.isServico()) {
										if (getActivity() != null) {
										getActivity().runOnUiThread(new Runnable() {
											
											@Override
											public void run() {
												
												webview.loadUrl("javascript:App.buscarLuck(\""+ ultimaOrigem + "\", \"" + 
														ultimoDestino.getTipo() +"\",true)");
												
											}
										});
											
										}
											
										
									} else {
										
										String luc_id_destino = ultimoDestino.getArrayListLucs().get(0).getNome();
										
										if (luc_id_destino.contains("/"))
											luc_id_destino = luc_id_destino.split("/")[0];
										
										if (getActivity() != null) {
											final String finalLuc_id_destino1 = luc_id_destino;
											
											getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													
													webview.loadUrl("javascript:App.buscarLuck(\""+ ultimaOrigem +"\", \""+ 
												finalLuc_id_destino1 + "\",false)");
												
												}
											});
										}
										
										
									}
								}
									
								//Esperar a função acabar para continuar
								while (!callAvaliable){
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
									
								showNames();
									
							}
						}).start();
		              
		            }

		        });
				// Reloading the page triggers the new client's onPageFinished.
				webview.loadUrl("file:///android_asset/mapa/index.html");

			} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Portrait hides the steps panel too, exactly as landscape does.
				passosLayout.setVisibility(View.GONE);
				//Mostrar a barra do topo no modo retrato
				getActivity().getActionBar().show();

				// Same replay as the landscape client; the two branches differ only in the action
				// bar call.
				webview.setWebViewClient(new WebViewClient() {
		        	@Override
		        	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        		view.loadUrl(url);
		        		return true;
		        	}
		        	
		        	@Override
		            public void onPageFinished(WebView view, String url) {
		                super.onPageFinished(view, url);
		                //a pagina recarregou: refazer o ultimo piso e a ultima rota
		                new Thread(new Runnable() {
							
							@Override
							public void run() {
								//wait until the page reports it is available
								callAvaliable = false;
								if (getActivity() != null) {
									getActivity().runOnUiThread(new Runnable() {
									
									@Override
									public void run() {
										//Enviar o ultimoPiso para mostrar o piso
										progressBarMapa.setVisibility(View.VISIBLE);

										webview.loadUrl("javascript:App.carregarImagemPiso('"+ ultimoPiso +"')");

									}
								});
								}
								
								while (!callAvaliable) {
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
								if (ultimoDestino != null && ultimoDestino.getArrayListLucs().get(0).getNome() != null){
									
									callAvaliable = false;
									if (ultimoDestino.isServico()) {
										if (getActivity() != null) {
											getActivity().runOnUiThread(new Runnable() {
												
												@Override
												public void run() {
													webview.loadUrl("javascript:App.buscarLuck(\""+ ultimaOrigem + "\", \""+ 
											ultimoDestino.getTipo() + "\",true)");
												}
											});
												
										}
										
									} else {
										
										String luc_id_destino = ultimoDestino.getArrayListLucs().get(0).getNome();
										
										if (luc_id_destino.contains("/"))
											luc_id_destino = luc_id_destino.split("/")[0];
										
										if (getActivity() != null) {
											final String finalLuc_id_destino1 = luc_id_destino;
											
												getActivity().runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
												webview.loadUrl("javascript:App.buscarLuck(\""+ ultimaOrigem +"\", \""+ 
														finalLuc_id_destino1 +"\",false)");
													}
												});

										}
											
									}
								}
									
								//Esperar a função acabar para continuar
								while (!callAvaliable){
									try {
										Thread.sleep(1000);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}
								
								showNames();									
							}
						}).start();
		            }
		        });
				webview.loadUrl("file:///android_asset/mapa/index.html");
				
			}
		}
		
		
		/**
		 * When the current list ends in a floor change, clicks the next button once for each
		 * position from contadorPassos through the list size; with 4 steps and contadorPassos 2 it
		 * clicks three times.
		 */
		public void proximoPiso() {
			
			if (Constants.arrayListInstrucoes.size() > 0){
				if (Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size() - 1).contains("SUPERIOR") || Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size() - 1).contains("INFERIOR")){
					
					for (int c = contadorPassos; c <=  Constants.arrayListInstrucoes.size(); c++)
						proximoButton.callOnClick();
					
					
				}
				
			}

		}
		
		
		/**
		 * Methods the page calls through the android name; they run off the UI thread and post any
		 * view work to it.
		 */
		public class IJavascriptHandler {
			
			/**
			 * The page reports that no route could be drawn: a message is shown and the activity
			 * closes.
			 */
			@JavascriptInterface
			public void error (){
				
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							Toast.makeText(getActivity(), "Não foi possível traçar a rota!", Toast.LENGTH_LONG).show();
							getActivity().finish();
						}
					});
				}
			}
			
				@JavascriptInterface
				public void instrucoes(String instructions) {
					
					/*
					 * Callback que retorna as instruções para ir de um ponto a outro no mapa.
					 */
					
					try {

					// Only the first callback after carregar is set changes the list; any other
					// just releases the waiting thread.
					if (carregar) {
						carregar = false;
						// If the current list ends in a floor change, the new floor's steps go
						// after it so contadorPassos keeps counting across floors; otherwise the
						// list is replaced.
						if (Constants.arrayListInstrucoes.size() > 0 && (Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size() - 1).contains("SUPERIOR") || Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size() - 1).contains("INFERIOR"))){
							
								// The payload must be a JSON array of strings; a parse error is
								// caught below.
								JSONArray jsonArray = new JSONArray(instructions);
								
								for (int c = 0; c < jsonArray.length(); c++){
									
									String item = jsonArray.getString(c); 
									Constants.arrayListInstrucoes.add(item);
								}
							
						} else {
							JSONArray jsonArray = new JSONArray(instructions);
							//limpando a lista antes de adicionar as novas instruções para ESSE piso
							Constants.arrayListInstrucoes.clear();
							for (int c = 0; c < jsonArray.length(); c++){
								
									String item = jsonArray.getString(c); 
									Constants.arrayListInstrucoes.add(item);
							}
							
							// A single step containing OLHE EM VOLTA means the user is already at
							// the destination: a message is shown and the activity closes.
							if (jsonArray.length() == 1 && Constants.arrayListInstrucoes.get(Constants.arrayListInstrucoes.size()-1).contains("OLHE EM VOLTA")){
								//Se for uma mensagem que o local desejado esta na mesma direção, entao colocar que é o lugar correto.
								if (getActivity() != null){
									getActivity().runOnUiThread(new Runnable() {
										
										@Override
										public void run() {
											Toast.makeText(getActivity(), "Você encontra-se no DESTINO." , Toast.LENGTH_LONG).show();
											getActivity().finish();
										}
									});
									
								}
							}
						}
					}
					
					// Releases the thread waiting on the route request, whether or not the list
					// was changed.
					callAvaliable = true;
					callInstructionAvaliable = true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				}
				
				
				/*
				 * Callback para avisar que terminou de buscar as instruções ou a
				 * localização
				 */

				@JavascriptInterface
				public void avaliable() {
					// Releases a thread waiting on a floor load, and is also called by
					// carregarNomes once all names are sent.
					callAvaliable = true;
				}
				
				
				@JavascriptInterface
				public void nomeDisponivel() {
					// Lets carregarNomes send its next name.
					callNome = true;
				}

				/**
				 * Sends each luc id of the stores to show, with its store name, to the page one at
				 * a time: before each send a worker waits for callNome, the posted runnable clears
				 * it, and the page sets it again through nomeDisponivel. A mall with one floor
				 * title gets every store; otherwise only stores on pisoAtual.
				 */
				@JavascriptInterface
				public void carregarNomes() {
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							
												
							for (final Loja loja : Constants.todasAsLojas) {

								//Com um único piso, todas as lojas; senão, só as do piso atual
								if (getResources().getStringArray(R.array.floors_titles).length == 1 || loja.getPisoNumber(getActivity().getApplicationContext()) == pisoAtual) {
									
									
									for (Luc lucObj : loja.getArrayListLucs()) {
										
										final Luc luc = lucObj;
										String nome = luc.getNome();
										
										if (nome.contains("/")){//Se tem uma barra, da pra fazer 2 ou mais nomes
											
											// Each id becomes its own label for the same store, so
											// 'L10/L11' yields two labels.
											final String[] cutted = nome.split("/");
											
										
											for (int c = 0; c < cutted.length; c++) {

												final int indice = c;

												// Half-second polling until the page confirms the
												// previous name.
												while(callNome == false) {
													
													try {
														Thread.sleep(500);
													} catch (InterruptedException e) {
														e.printStackTrace();
													}	
												}
												
												if (getActivity() != null){
													getActivity().runOnUiThread(new Runnable() {
														
														@Override
														public void run() {
															callNome = false;

															// The map key is the trimmed luc id; step labels
															// look names up by the text after '#'.
															Constants.todosNomeLoja.put(cutted[indice].trim(), loja.getNome());

															webview.loadUrl("javascript:App.atualizarDados(\'" + 
														cutted[indice] +"\',\""+ loja.getNome() + "\")");
														}
													});
												}
											}
										} else {

											while (!callNome) {
												try {
													Thread.sleep(500);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}
											}
											
											if (getActivity() != null){
												
												getActivity().runOnUiThread(new Runnable() {
													
													@Override
													public void run() {
														callNome = false;
														Constants.todosNomeLoja.put(luc.getNome().trim(), loja.getNome());

														webview.loadUrl("javascript:App.atualizarDados('"+ 
												luc.getNome()+"',\""+ loja.getNome()+"\")");
														
													}
												});
											}
										}
									}
								} 
										
								
							}
							
							// Releases any thread waiting on callAvaliable once every name is
							// sent.
							avaliable();
							
							carregouTodosOsNomes = true;
							
						}
					}).start();
				}
				
			}

		/**
		 * Used when a step's luc has no known store name: a step containing FRENTE, DIREITA or
		 * ESQUERDA, checked in that order, becomes a fixed phrase, otherwise the text before '#'
		 * is kept. Unlike getImagem, DIREITA is checked before ESQUERDA here.
		 */
		public String removerNull(String instrucao) {
			if (instrucao.contains("FRENTE")){
				return "SIGA EM FRENTE";
			} else if (instrucao.contains("DIREITA")){
				return "VIRE À DIREITA";
			} else if (instrucao.contains("ESQUERDA")){
				return "VIRE À ESQUERDA";
			}
			return instrucao.split("#")[0];
		}
		
		//Espera o carregamento terminar e exibe os nomes (bloqueia a thread que chama)
		private void showNames(){
			
			// Must not run on the UI thread: it sleeps until finishedLoad is true, then two
			// seconds more.
			while (!finishedLoad){
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Only below KitKat is exibirNomes sent here; elsewhere in this class names appear
			// only through the zoom handling in onScaleChanged.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							Log.i("RouteFragment", "vou exibir os nomes");
							webview.loadUrl("javascript:App.exibirNomes()");
							isShowingNames = true;
						}
					});
				}
			}
			
		}

		@Override
		public void onViewStateRestored(Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);
		}
		
			
	}
