/*
 * Terms-of-service step of account creation: loads the terms page into a WebView and, when the
 * agree button is pressed, calls createAccount on the shared CreateAccountInterface. It also
 * implements the UserInterface log-in callbacks. Failures become alert dialogs, and a successful
 * log-in finishes the hosting activity with RESULT_OK. The tracker is assigned in onCreateView
 * before the screen name is sent.
 */
package com.renmeren.shoppings.fragment.cupom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.cupom.User;
import com.renmeren.shoppings.util.CreateAccountInterface;
import com.renmeren.shoppings.util.UserInterface;
import com.parse.ParseException;

public class CreateAccountStepThree extends Fragment implements UserInterface{

	/**
	 * Set by newInstance or taken from the parent fragment in onAttach; only the agree button uses
	 * it.
	 */
	CreateAccountInterface createAccountInterface;

	/**
	 * Static and shared by all instances; sendScreenName needs it assigned first.
	 */
	private static Tracker mTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Keeps a value already passed to newInstance; otherwise the parent fragment must
		// implement CreateAccountInterface, or the cast throws ClassCastException.
		if(createAccountInterface == null)
			createAccountInterface = (CreateAccountInterface) getParentFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_create_account_step_three, container, false);

		// --- ID STUFF ---
		Button kuporamaCreateAccountAgreeToTermsAndServices = (Button) rootView.findViewById(R.id.kuporama_Create_Account_Agree_TOS);
		TextView kuporamaCreateAccountStepTitle = (TextView) rootView.findViewById(R.id.kuporama_Create_Account_TOS_Title);

		// a webview é isso aqui
		WebView myWebView = (WebView) rootView.findViewById(R.id.webview);
		myWebView.loadUrl(getString(R.string.kuporama_tos_url));
		// With a client set, links tapped on the terms page open inside this WebView.
		myWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {


				return false; // let the WebView load the URL itself
			}
		});

		TextView[] views = {kuporamaCreateAccountAgreeToTermsAndServices, kuporamaCreateAccountStepTitle};

		for(int i = 0; i < views.length; i++){
			views[i].setTypeface(MyApp.klavika_bold_bold);
		}

		// --- BUTTON STUFF ---
		kuporamaCreateAccountAgreeToTermsAndServices.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Account creation is delegated entirely to the interface; this step holds no form
				// data of its own.
				createAccountInterface.createAccount();
			}
		});

		// Setting the tracker
		mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
		sendScreenName();

		return rootView;
	}

	private void sendScreenName(){
		Log.i("Create account stepTree", "Setting screen name: "+ Constants.kuporamaNewAccount3);
		mTracker.setScreenName(Constants.kuporamaNewAccount3);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private void errorAlert(String message){
		// Built on the hosting activity; the only button just dismisses the dialog and runs no
		// follow-up action.
		AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
		alertDialog.setTitle("Kuporama Create Account");
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		alertDialog.show();
	}

	/**
	 * createAccountInterface is set here. A fragment made with the no-argument constructor
	 * takes it from its parent fragment in onAttach.
	 */
	public static CreateAccountStepThree newInstance(CreateAccountInterface createAccount){
		CreateAccountStepThree stepThree = new CreateAccountStepThree();
		stepThree.createAccountInterface = createAccount;
		return stepThree;
	}

	// --------- LogIn -------

	@Override
	public void noneFound(){
		// Shown when the log-in finds no user for the given e-mail.
		String message = "Nenhum usuário com esse e-mail encontrado.";
		errorAlert(message);
	}

	@Override
	public void incorrectPassword(){
		String message = "Senha invalida";
		errorAlert(message);
	}

	@Override
	public void foundUser(User foundUser) {
		Toast.makeText(getContext(), "Log-in realizado com sucesso.", Toast.LENGTH_SHORT).show();
		// The caller receives RESULT_OK with the boolean extra 'result' set to true, and then the
		// activity closes.
		Intent result = new Intent();
		result.putExtra("result", true);
		getActivity().setResult(Activity.RESULT_OK, result);
		getActivity().finish();
	}

	@Override
	public void logInError(ParseException e){
		// A not-found code gets a fixed message; any other code is shown as 'Erro <code>:
		// <message>.'.
		if(e.getCode() == ParseException.OBJECT_NOT_FOUND){
			String message = "Nenhum usuário com esse e-mail/senha encontrado";
			errorAlert(message);
		} else {
			String message = "Erro "+e.getCode()+": "+e.getMessage()+".";
			errorAlert(message);
		}
	}
}
