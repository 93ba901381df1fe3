/*
 * First step of account creation: collects an e-mail and an 11-digit phone number, masks the phone
 * field as the user types, and reports both values to a CreateAccountInterface that comes from
 * newInstance or from the parent fragment. Each text change runs canMoveToNext, which sets
 * isEnabled and pushes the values into the interface. Pressing Next checks the fields again and
 * shows an alert listing any errors. When isEnabled is true, it asks Kuporama whether the e-mail
 * already exists before unlocking the next pages. The tracker is assigned in onCreateView and must
 * be set before sendScreenName runs.
 */
package com.renmeren.shoppings.fragment.cupom;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.CreateAccountInterface;
import com.renmeren.shoppings.util.ReusableLayouts;

import java.util.LinkedList;

public class CreateAccountStepOne extends Fragment{

	/**
	 * Receives the phone, the e-mail and the page-navigation calls; every method that uses it
	 * assumes newInstance or onAttach has already set it.
	 */
	CreateAccountInterface createAccountInterface;

	// -------- variables -----
	Button kuporamaCreateOneNextButton;
	EditText kuporamaCreateAccountEmail;
	EditText kuporamaCreateAccountPhoneNumber;
	RelativeLayout kuporamaRelativeLayout;
	TextView kuporamaCreateAccountStepOneDescription;

	/**
	 * Tags passed to applyError to choose which field turns red.
	 */
	private final int EMAIL = 0;
	private final int PHONE = 1;

	/**
	 * True only while both fields pass the checks in canMoveToNext; the Next button reads it to
	 * decide whether to query Kuporama.
	 */
	private boolean isEnabled;

	/**
	 * Static, so every instance shares it, and it holds whichever tracker the most recent
	 * onCreateView assigned.
	 */
	private static Tracker mTracker;

	// --------- fragment part -----
	public CreateAccountStepOne(){}

	/**
	 * createAccountInterface is set here. An instance rebuilt through the no-argument constructor
	 * takes it from its parent fragment in onAttach.
	 */
	public static CreateAccountStepOne newInstance(CreateAccountInterface create){
		CreateAccountStepOne stepOne = new CreateAccountStepOne();
		stepOne.createAccountInterface = create;
		return stepOne;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Keeps an interface already passed to newInstance; otherwise the parent fragment must
		// implement CreateAccountInterface, or the cast throws ClassCastException.
		if(createAccountInterface == null)
			createAccountInterface = (CreateAccountInterface) getParentFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_create_account_step_one, container, false);

		// ------ ID stuff ------
		kuporamaCreateOneNextButton = (Button) rootView.findViewById(R.id.kuporama_Create_One_Next_Button);
		kuporamaCreateAccountEmail = (EditText) rootView.findViewById(R.id.kuporama_Create_Account_Email);
		kuporamaCreateAccountPhoneNumber = (EditText) rootView.findViewById(R.id.kuporama_Create_Account_Phone_Number);
		kuporamaCreateAccountStepOneDescription = (TextView) rootView.findViewById(R.id.kuporama_Create_Account_Step_One_Description);
		kuporamaRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.kuporama_Create_Account_One_RelativeLayout);

		// ------ other -----
		kuporamaCreateAccountEmail.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
		kuporamaCreateAccountPhoneNumber.setTextColor(getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));

		TextView[] views = {kuporamaCreateOneNextButton, kuporamaCreateAccountEmail, kuporamaCreateAccountPhoneNumber,
				kuporamaCreateAccountStepOneDescription};

		for(int i = 0; i < views.length; i++){
			views[i].setTypeface(MyApp.klavika_medium);
		}

		// Installed only after every field has been found, because the watchers call
		// canMoveToNext, which reads both fields and createAccountInterface.
		setupTextInputListeners(kuporamaCreateAccountEmail, kuporamaCreateAccountPhoneNumber);

		// ---- button stuff ---
		kuporamaCreateOneNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets both fields to the normal text color so that only the errors found by
				// this press are marked.
				clearErrors();
				// Only shows an alert and does not change isEnabled, which the text watchers have
				// already set.
				checkForErrorMessages();

				if(isEnabled){
					// check for email existence
					final ProgressBar progressBar = ReusableLayouts.softLoading(kuporamaRelativeLayout, getContext(), false);

					// The first callback advances the flow, and the second handles an e-mail that
					// already exists, as its alert says; both remove the spinner first.
					Kuporama.getInstance().verifyIfExists(kuporamaCreateAccountEmail.getText().toString(), new Runnable() {
						@Override
						public void run() {
							ReusableLayouts.killSoftLoading(kuporamaRelativeLayout, progressBar);
							String email = kuporamaCreateAccountEmail.getText().toString();

							// 2 - não existe o usuário
							createAccountInterface.allowedPages(3);
							createAccountInterface.toPage(2);
						}
					}, new Runnable() {
						@Override
						public void run() {
							ReusableLayouts.killSoftLoading(kuporamaRelativeLayout, progressBar);

							// usuario Já existe
							clearErrors();
							// disableNext narrows the allowed pages to 1 only if the step was
							// enabled; isEnabled is cleared either way, so a second press skips
							// the lookup until the text changes again.
							disableNext();
							isEnabled = false;
							// The e-mail field turns red only after the user taps OK.
							errorAlert("Uma conta com esse e-mail já existe!", new Runnable() {
								@Override
								public void run() {
									applyError(EMAIL);
								}
							});
						}
					});
				}

				// Fechar o keyboard
				InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				View focusView = getActivity().getCurrentFocus();

				// Hides the keyboard only when some view holds focus, using the decor view's
				// window token rather than the focused view's token.
				if (focusView != null) {
					inputManager.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getRootView().getWindowToken(),0);
				}
			}
		});

		// Starts disabled; the watchers turn it on once valid input is typed.
		isEnabled = false;
		kuporamaCreateAccountStepOneDescription.requestFocus();

		// Setting the tracker
		mTracker = ((MyApp) getActivity().getApplication()).getDefaultTracker();
		sendScreenName();

		return rootView;
	}

	/**
	 * Uses mTracker, so it can be called only after onCreateView has assigned it.
	 */
	private void sendScreenName(){
		Log.i("Create Account step one", "Setting screen name: "+ Constants.kuporamaNewAccount1);
		mTracker.setScreenName(Constants.kuporamaNewAccount1);
		mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Builds a single alert for all failed checks and queues the matching applyError calls to run
	 * when OK is tapped. If both checks fail, the e-mail line ends with ';' and the phone line
	 * with '.', and the closing request follows. With no errors, nothing is shown.
	 */
	private void checkForErrorMessages(){
		LinkedList<String> errorMessages = new LinkedList<>();
		final LinkedList<Runnable> runAfterAlert = new LinkedList<>();

		if(!android.util.Patterns.EMAIL_ADDRESS.matcher(kuporamaCreateAccountEmail.getText()).matches()){
			errorMessages.add("\n - E-mail está num formato incorreto");
			runAfterAlert.add(new Runnable() {
				@Override
				public void run() {
					applyError(EMAIL);
				}
			});
		}
		// Strips the mask characters before counting, so '(11) 98765-4321' counts 11 digits and a
		// partly filled '(11) 9876_-____' counts 6.
		if(kuporamaCreateAccountPhoneNumber.getText().toString().replace("(", "").replace(")", "")
				.replace("-", "").replace(" ", "").replace("_", "").length() != 11){
			errorMessages.add("\n - Telefones devem ser formados por apenas números e possuir 11 digitos");
			runAfterAlert.add(new Runnable() {
				@Override
				public void run() {
					applyError(PHONE);
				}
			});
		}

		if(errorMessages.size() > 0){
			String alertText = "Ocorreram os seguintes erros:";
			for(int i = 0; i < errorMessages.size(); i++){
				alertText +=  errorMessages.get(i);
				if(i == errorMessages.size()-1)
					alertText += ".";
				else
					alertText += ";";
			}
			alertText += "\n\nPor favor, verifique seus dados e tente novamente.";

			errorAlert(alertText, new Runnable() {
				@Override
				public void run() {
					for(Runnable runThis : runAfterAlert){
						runThis.run();
					}
				}
			});
		}
	}


	private void setupTextInputListeners(EditText mail, EditText phoneNumber){
		// ----- Phone number input ----
		phoneNumber.addTextChangedListener(new TextWatcher() {

			// Digits-only form of the last text handled; a change in its length is what triggers
			// reformatting.
			String previousString = "";


			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Holds up to 11 characters. Placeholder underscores leave their slot empty but
				// still use up an index, so typed digits keep their position; characters past the
				// eleventh are dropped.
				Character[] numberWithoutLines = new Character[11];
				String cleanedInput = s.toString().replace("(", "").replace(")", "").replace("-", "").replace(" ", "");

				int index = 0;
				for(int i = 0; i < cleanedInput.length(); i++){
					Character c = cleanedInput.charAt(i);
					if(index < 11){
						if(!c.equals('_')) {
							numberWithoutLines[index] = c;
						}
						index++;
					}
				}

				// Every empty slot becomes '_', so the mask always gets exactly 11 fillers.
				for(int i = 0; i < 11; i++){
					if(numberWithoutLines[i] == null)
						numberWithoutLines[i] = '_';
				}

				String format = "(__) _____-____";
				String newPhoneNumber = "";
				// Unlike cleanedInput, this also drops '_', leaving only what the user typed;
				// comparing its length with previousString tells an insertion from a deletion.
				String input = s.toString().replace("(","").replace(")", "").replace("-", "").replace("_", "").replace(" ","");

				// Read before setText replaces the content, so it reflects where the user made the
				// edit.
				int cursorPosition = phoneNumber.getSelectionEnd();

				int theCharacterAdded = 0;

				// setText below fires this watcher again. Because previousString is updated first,
				// the nested call sees equal lengths, skips the rebuild and only places the
				// cursor.
				if(previousString.length() != input.length()){
					if(previousString.length() < input.length()){
						theCharacterAdded = 1;
					} else {
						theCharacterAdded = -1;
					}


					// fix previousString
					previousString = input;

					int index2 = 0;

					// Fills each '_' of the mask with the next slot, so '11987654321' becomes
					// '(11) 98765-4321' and '119' becomes '(11) 9____-____'.
					for(int i = 0; i < format.length(); i++){
						if(Character.valueOf(format.charAt(i)).equals('_')) {
							if(numberWithoutLines[index2] != null){
								newPhoneNumber += numberWithoutLines[index2];
							} else {
								newPhoneNumber += '_';
							}

							index2 += 1;
						} else {
							newPhoneNumber += format.charAt(i);
						}
					}

					phoneNumber.setText(newPhoneNumber);
				}

				int correctCursorPosition = 0;
				// After an insertion, positions 1, 4 and 10 become 2, 6 and 11, stepping past the
				// mask's '(' digit, ') ' and '-'. After a deletion, positions 1, 5 and 11 become
				// 0, 3 and 10. All other positions are kept.
				if(theCharacterAdded == 1){
					switch (cursorPosition) {
						case 1:
							correctCursorPosition = 2;
							break;
						case 4:
							correctCursorPosition = 6;
							break;
						case 10:
							correctCursorPosition = 11;
							break;
						default:
							correctCursorPosition = cursorPosition;
							break;
					}
				} else if(theCharacterAdded == -1){
					if(cursorPosition == 1){
						correctCursorPosition = 0;
					} else if (cursorPosition == 5){
						correctCursorPosition = 3;
					} else if (cursorPosition == 11){
						correctCursorPosition = 10;
					} else {
						correctCursorPosition = cursorPosition;
					}
				} else {
					// don't change
					correctCursorPosition = cursorPosition;
				}



				// The mask is 15 characters long, so any larger position is clamped to its end.
				if(correctCursorPosition < 16)
					phoneNumber.setSelection(correctCursorPosition);
				else
					phoneNumber.setSelection(15);

				// Runs on every change, including the nested call triggered by setText.
				canMoveToNext();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mail.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				canMoveToNext();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}



	/**
	 * Uses the same two checks as checkForErrorMessages. On success, the phone is passed with its
	 * mask, for example '(11) 98765-4321', and both values are pushed again on every valid
	 * keystroke.
	 */
	public void canMoveToNext(){
		if(android.util.Patterns.EMAIL_ADDRESS.matcher(kuporamaCreateAccountEmail.getText()).matches()
				&& kuporamaCreateAccountPhoneNumber.getText().toString().replace("(", "").replace(")", "")
				.replace("-", "").replace(" ", "").replace("_", "").length() == 11){

			// ---- passed ----
			clearErrors();
			enableNext();

			// set user's phone number and email
			createAccountInterface.setPhone(kuporamaCreateAccountPhoneNumber.getText().toString());
			createAccountInterface.setEmail(kuporamaCreateAccountEmail.getText().toString());
		} else {
			// disableNext acts only on the change from enabled to disabled, so repeated invalid
			// keystrokes call allowedPages(1) just once.
			disableNext();
		}
	}

	/**
	 * toRun must be non-null; it runs when OK is tapped, before the dialog is dismissed. While the
	 * activity is finishing no dialog appears, so toRun never runs.
	 */
	private void errorAlert(String message, final Runnable toRun){
		AlertDialog alertDialog = new AlertDialog.Builder(getContext()).create();
		alertDialog.setTitle("Kuporama Criar Conta");
		alertDialog.setMessage(message);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						toRun.run();
						dialog.dismiss();
					}
				});
		if(!getActivity().isFinishing()){
			alertDialog.show();
		}
	}

	private void clearErrors(){
		kuporamaCreateAccountEmail.setTextColor(getContext().getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
		kuporamaCreateAccountPhoneNumber.setTextColor(getContext().getResources().getColor(R.color.KUPORAMA_TEXT_COLOR));
	}

	/**
	 * Any type other than EMAIL or PHONE changes nothing.
	 */
	private void applyError(int type){
		switch (type){
			case EMAIL:
				kuporamaCreateAccountEmail.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
				break;
			case PHONE:
				kuporamaCreateAccountPhoneNumber.setTextColor(getContext().getResources().getColor(android.R.color.holo_red_dark));
				break;
		}
	}

	public void enableNext(){
		if(!isEnabled){
			isEnabled = true;
		}
	}

	/**
	 * Narrows the allowed pages to 1 each time the step goes from enabled to disabled.
	 */
	public void disableNext(){
		if(isEnabled){
			createAccountInterface.allowedPages(1);
			isEnabled = false;
		}
	}
}
