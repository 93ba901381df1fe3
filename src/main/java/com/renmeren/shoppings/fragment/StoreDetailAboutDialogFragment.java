/*
 * Dialog for one store, read from the "loja" Serializable argument, that shows the store's phone
 * number and places a call when the phone row is tapped; the cancel button closes it. If the phone
 * is an empty string, it shows a short toast and dismisses itself as soon as its view is built.
 */
package com.renmeren.shoppings.fragment;

import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.lojas.Loja;

public class StoreDetailAboutDialogFragment extends DialogFragment implements View.OnClickListener{
		
	public StoreDetailAboutDialogFragment() { }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The style has to be set before super.onCreate; a theme of 0 selects the default theme
	    // for STYLE_NO_TITLE.
	    int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
	    setStyle(style, theme);
	    super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_about_dialog, container, false);
		
		RelativeLayout telefoneLayout = (RelativeLayout) view.findViewById(R.id.telefonarLayout);
		RelativeLayout websiteLayout = (RelativeLayout) view.findViewById(R.id.websiteLayout);
		TextView telefoneTextView = (TextView) view.findViewById(R.id.telefoneTextView);
		Button cancelarButton = (Button) view.findViewById(R.id.cancelarButton);
		
		telefoneTextView.setText(((Loja)getArguments().getSerializable("loja")).getTelefone());
		
		telefoneLayout.setOnClickListener(this);
		websiteLayout.setOnClickListener(this);
		cancelarButton.setOnClickListener(this);
		
		TextView newsText = (TextView) view.findViewById(R.id.newsText);
		MyApp application = (MyApp) getActivity().getApplication();
		newsText.setTypeface(application.klavika_bold);
		application = (MyApp) getActivity().getApplication();
		telefoneTextView.setTypeface(application.klavika_regular);
		application = (MyApp) getActivity().getApplication();
		cancelarButton.setTypeface(application.klavika_regular);
		
		// Runs after the listeners are set, so the view is still returned even though the dialog
		// is already being dismissed.
		if(((Loja)getArguments().getSerializable("loja")).getTelefone().equalsIgnoreCase("")){
			Toast.makeText(getActivity().getApplicationContext(), "Telefone indisponível.", Toast.LENGTH_SHORT).show();
			this.dismiss();
		}
			
		
		return view;
	}

	/**
	 * ACTION_CALL dials at once instead of opening the dialer, which requires the CALL_PHONE
	 * permission; without it, startActivity throws a SecurityException.
	 */
	public void callStore(String phoneNum){
		Intent phoneIntent = new Intent(Intent.ACTION_CALL);
		getActivity().getApplicationContext();
		phoneIntent.setData(Uri.parse("tel:"+phoneNum));
		startActivity(phoneIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.telefonarLayout:
			callStore(((Loja)getArguments().getSerializable("loja")).getTelefone());
			break;
		case R.id.cancelarButton:
			this.dismiss();
			break;
		}
		
	}
}
