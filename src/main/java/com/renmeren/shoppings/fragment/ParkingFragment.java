/*
 * Shows the parking spot last saved in preferences (setor, corredor, hora_salva) and offers three
 * buttons. The find button builds a one-location Loja from the shown sector and sub-sector and
 * opens MapActivity. The save button opens ParkingDialogFragment. The pay button fetches the Parse
 * config and then opens a MobPark account screen, a login screen or MainActivity's parking dialog.
 * parkingList references the shared Constants.arrayListSetor, and getSetor searches it by the
 * displayed sector name.
 */
package com.renmeren.shoppings.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.MapActivity;
import com.renmeren.shoppings.MobParkAccountManager;
import com.renmeren.shoppings.MobParkLoginOrCreateAccount;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.api.ParkingLoader;
import com.renmeren.shoppings.models.estacionamento.Setor;
import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.models.lojas.Luc;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.util.CustomFragment;
import com.renmeren.shoppings.util.Tools;
import com.parse.ConfigCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ParkingFragment extends CustomFragment implements
		View.OnClickListener {
	public static String TAG = "ESTACIONAMENTO";
	private Button encontrar;
	TextView localSalvo;
	private TextView salvo_data, setor, corredor;
	private View view;
	private ProgressDialog progress;
	/**
	 * A reference to the shared sector list, not a copy. It is read by getSetor when the find
	 * button is used.
	 */
	private ArrayList<Setor> parkingList;


	public static ParkingFragment newInstance(){
		return new ParkingFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_parking, container, false);
		addToolbar(view, R.id.linearLayout, "ESTACIONAMENTO", false, false);

		// An empty Constants.arrayListSetor is filled in the background by ParkingLoader, which
		// calls finishedLoading when done. getSetor looks names up in this list.
		if (Constants.arrayListSetor.isEmpty()) {
			ParkingLoader parkingLoader = new ParkingLoader(this, getContext());
			parkingLoader.execute();
			// Assigned at once even though loading has just started; finishedLoading assigns it
			// again afterwards.
			parkingList = Constants.arrayListSetor;
		} else {
			parkingList = Constants.arrayListSetor;
		}

		encontrar = (Button) view.findViewById(R.id.encontreButton);
		Button salvar = (Button) view.findViewById(R.id.salvarButton);
		Button pagar = (Button) view.findViewById(R.id.pagarButton);
		// Html.fromHtml lets the string resource carry markup. An empty saved sector leaves only
		// the prefix text.
		encontrar.setText(Html.fromHtml(getResources().getString(R.string.encontre_o_setor) + " " + MyApp.preferences.getString("setor", "")));
		salvar.setText(Html.fromHtml(getResources().getString(R.string.salvar_nova_vaga)));
		pagar.setText(Html.fromHtml(getResources().getString(R.string.pagar_estacionamento)));
		localSalvo = (TextView) view.findViewById(R.id.newsText);
		localSalvo.setVisibility(View.INVISIBLE);
		salvo_data = (TextView) view.findViewById(R.id.data_salvo);
		setor = (TextView) view.findViewById(R.id.setorTextView);
		corredor = (TextView) view.findViewById(R.id.corredorTextView);

		// Missing preferences fall back to empty strings, so a first run shows blank fields and no
		// error.
		salvo_data.setText(MyApp.preferences.getString("hora_salva", ""));
		setor.setText(MyApp.preferences.getString("setor", ""));
		corredor.setText(MyApp.preferences.getString("corredor", ""));

		encontrar.setOnClickListener(this);
		salvar.setOnClickListener(this);
		pagar.setOnClickListener(this);

		Typeface fonteRegular = MyApp.klavika_regulartf;
		Typeface fonteBold = MyApp.klavika_bold_bold;

		TextView newsText = (TextView) view.findViewById(R.id.newsText);
		newsText.setTypeface(fonteRegular);
		salvo_data.setTypeface(fonteRegular);
		TextView h1 = (TextView) view.findViewById(R.id.textView3);
		h1.setTypeface(fonteBold);
		setor.setTypeface(fonteRegular);
		h1 = (TextView) view.findViewById(R.id.textView5);
		h1.setTypeface(fonteBold);
		corredor.setTypeface(fonteRegular);
		encontrar.setTypeface(fonteRegular);
		pagar.setTypeface(fonteRegular);
		salvar.setTypeface(fonteRegular);

		return view;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.encontreButton) {
			openMap();
		} else if (id == R.id.salvarButton) {
			ParkingDialogFragment parkingDialog = new ParkingDialogFragment();
			parkingDialog.show(getFragmentManager(), null);
		} else if (id == R.id.pagarButton) {

			// Each branch of the Parse callback below dismisses this dialog. It is not cancelable,
			// so the user waits for the config request to finish.
			setProgressBar();

			ParseConfig.getInBackground(new ConfigCallback() {

				public void done(ParseConfig config, ParseException e) {
					if (config != null) {
						boolean temMobPark = config.getBoolean("temMobPark");

						// temMobPark is only acted on when the device is online; an offline device
						// takes the error branch below.
						if (MobPark.getInstance(getActivity()).isInternetAvailable(getContext())) {

							if (temMobPark) {
								// A token that checkRenewToken judges fresh goes straight to
								// account management; otherwise the user is sent to log in or
								// create an account.
								if (checkRenewToken()) {

									progress.dismiss();
									Intent accountManager = new Intent(
											getActivity(), MobParkAccountManager.class);
									accountManager
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
									getActivity()
											.startActivity(accountManager);
								} else {
									progress.dismiss();
									Intent logIntent = new Intent(
											getActivity(),
											MobParkLoginOrCreateAccount.class);

									logIntent
											.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									getActivity().startActivity(logIntent);
								}

							} else {
								progress.dismiss();
								// parkingDialog is told whether the MobPark app it launches is
								// installed on the device.
								if (Tools
										.isPackageInstalled(
												getString(R.string.mobilidade_mobpark_package_prefix) + getString(R.string.mobilidade_mobpark_package_sufix),
												getActivity())) {
									mainActivity.parkingDialog(true);
								} else {
									mainActivity.parkingDialog(false);
								}
							}
						} else {

							Toast.makeText(getActivity(),
									"Ocorreu um erro! Tente novamente!",
									Toast.LENGTH_LONG).show();

							progress.dismiss();
							// Offline handling logs out of MobPark and clears the whole
							// "preferences" file, which includes the accessToken and currentDate
							// read by checkRenewToken. It then returns to the home item.
							MobPark.getInstance(getActivity()).logOut();

							getActivity()
									.getSharedPreferences("preferences",
											Context.MODE_PRIVATE).edit()
									.clear().commit();

							MainActivity.getInstance()
									.setHomeItem();
						}
					} else {
						progress.dismiss();
						Toast.makeText(getActivity(),
								"Verifique sua conexão com a internet e tente novamente",
								Toast.LENGTH_LONG).show();
						MainActivity.getInstance()
								.setHomeItem();
					}
				}
			});
		}
	}

	private void setProgressBar() {
		progress = new ProgressDialog(getContext());
		progress.setMessage("Carregando...");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(false);
		progress.setCanceledOnTouchOutside(false);
		if (!getActivity().isFinishing()) {
			progress.show();
		}
	}

	/**
	 * Both dates are formatted as yyyy-MM-dd, so the time of day is dropped and the difference is
	 * a whole number of days. For example, a stored date 5 days before today gives 5 × 86,400,000
	 * ms, which divides to 5 days; with accessToken true that returns true. A null or unparsable
	 * currentDate makes parse throw, which is caught and returns false.
	 */
	private boolean checkRenewToken() {

		SharedPreferences preferences = getActivity()
				.getSharedPreferences("preferences", Context.MODE_PRIVATE);

		String currentDate = preferences.getString("currentDate", null);
		boolean accessToken = preferences.getBoolean("accessToken", false);
		long dias = 0;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

		Calendar c = Calendar.getInstance();

		String strDate = simpleDateFormat.format(c.getTime());

		try {
			Date dateStrDate = simpleDateFormat.parse(strDate);
			Date cdStrDate = simpleDateFormat.parse(currentDate);
			dias = Math.abs(dateStrDate.getTime() - cdStrDate.getTime());
			dias = dias / (1000 * 60 * 60 * 24);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		if (accessToken == true && currentDate != null && dias < 6) {

			return true;
		} else {

			return false;
		}
	}

	/**
	 * Any exception is logged and the map is not opened. This includes the case where getSetor
	 * finds no sector named like the setor TextView and returns null, so getPiso throws.
	 */
	private void openMap() {

		String entrada = null;
		try{
			entrada = getEntrada();
			Loja loja = new Loja();
			// The map entry is named after the displayed sector and sub-sector. Its single Luc
			// carries the sector's floor and the entrance found by getEntrada, which may be null.
			loja.setNome(setor.getText().toString()+" "+corredor.getText().toString());
			loja.setServico(false);
			ArrayList<Luc> arrayListLucs = new ArrayList<Luc>();
			Luc luc = new Luc();
			luc.setNomePiso(getSetor().getPiso());
			luc.setNome(entrada);
			arrayListLucs.add(luc);
			loja.setArrayListLucs(arrayListLucs);

			Intent intent = new Intent(getActivity(), MapActivity.class);
			intent.putExtra("loja", loja);
			startActivity(intent);
		}catch (Exception e){
			Log.e("ParkingError", e.toString());
		}
	}

	/**
	 * Entrances are paired with sub-sectors by index. If the corridor text equals subsetores[2]
	 * and entradas has at least 3 items, entradas[2] is returned; otherwise the loop continues,
	 * and the result is null when nothing matches.
	 */
	private String getEntrada() {
		Setor setorSelecionado = getSetor();
		for (int i = 0; i < setorSelecionado.getSubsetores().size(); i++){
			if(corredor.getText().toString().equals(setorSelecionado.getSubsetores().get(i))){
				 ArrayList<String> lucList = setorSelecionado.getEntradas();
				 if(lucList != null && lucList.size() > 0 && lucList.size()> i) return lucList.get(i);
			}
		}
		return null;
	}

	/**
	 * Exact, case-sensitive match on the displayed sector name; the first match wins.
	 */
	private Setor getSetor() {
		for (int i = 0; i<parkingList.size(); i++){
			if (parkingList.get(i).getNome().equals(setor.getText().toString())) return parkingList.get(i);
		}
		return null;
	}

	/**
	 * Updates the views in place with a newly saved spot and shows the "local salvo" label, which
	 * onCreateView leaves invisible.
	 */
	public void salvarEstacionamento(String horaSalva, String setorName, String corredorName) {
		salvo_data.setText(horaSalva);
		localSalvo.setVisibility(View.VISIBLE);
		localSalvo.setText(R.string.local_salvo);
		setor.setText(setorName);
		corredor.setText(corredorName);
		encontrar.setText(Html.fromHtml(getResources().getString(R.string.encontre_o_setor) + " " + setorName));
		view.setVisibility(View.VISIBLE);
	}

	/**
	 * Takes the shared list again once loading has finished.
	 */
	public void finishedLoading() {
		parkingList = Constants.arrayListSetor;
	}
}
