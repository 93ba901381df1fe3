/*
 * Help screen for the parking service that wires buttons to send a support message, open the terms
 * of use, dial the support number and open two external sites. Sending opens a dialog and shows a
 * spinner through showProgress. It then builds a subject with the app version and calls the Parse
 * cloud function sendEmailToUser; the callback closes both dialogs and shows the result in a
 * toast. The toolbar back button and the hardware Back key both finish the activity and start the
 * account manager instead of popping fragments.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.renmeren.shoppings.MobParkAccountManager;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;

import java.util.HashMap;
import java.util.Map;

public class MobParkHelpFragment extends Fragment {

    /**
     * Also used as the back-stack name when the terms-of-use screen is pushed.
     */
    private static String TAG = "MOBPARK_PAGE_HELP";
    /**
     * Most recent spinner created by showProgress; it is replaced on each send.
     */
    private ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_mobpark_help, container, false);

        setupToolbar(v);
        setupInformation(v);

        return v;
    }

    private void setupInformation(View view) {

        Button btnTermsOfUse = view.findViewById(R.id.btn_terms_of_use_mobpark);
        Button btnDuvidasLigue = view.findViewById(R.id.btn_doubt_call);
        Button btnSendComment = view.findViewById(R.id.btn_comment);
        TextView serttel_site = view.findViewById(R.id.site_serttel);
        ImageView i2mobile_site = view.findViewById(R.id.button_i2mobile);
        // The button label appends the telephone resource to a fixed prompt.
        btnDuvidasLigue.setText("Dúvidas? Ligue: " + getResources().getString(R.string.telefone));

        SharedPreferences prefs = getActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // Username from preferences, used as the originator and as the prefix of the message text.
        // It is read once when the view is built.
        String userUser = prefs.getString("Username", "");

        btnSendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A new comment dialog is built on each tap. The send callback closes it; the send
                // button itself does not.
                Dialog dialogComment = new Dialog(getContext());
                dialogComment.setContentView(R.layout.dialog_send_comment);
                dialogComment.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                Button btnSend = dialogComment.findViewById(R.id.bt_send_comment);
                final EditText txt_message = dialogComment.findViewById(R.id.txt_message);


                dialogComment.show();

                btnSend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {

                        // Stores the spinner in the dialog field. The send callback dismisses
                        // the one captured here.
                        showProgress("Enviando mensagem...");
                        final ProgressDialog progressDialog = dialog;

                        PackageInfo packageInfo = null;
                        try {

                            packageInfo  = getContext().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        // The version code is wrapped in parentheses and followed by a fixed
                        // suffix, so code 57 gives "(57)" plus that suffix. The subject then wraps
                        // this whole string in another pair of parentheses.
                        String appVersion = "(" + String.valueOf(packageInfo.versionCode) + ")(2.9.0)";

                        // Arguments for the cloud function: recipient, sender, subject and body.
                        Map<String, String> params = new HashMap<>();
                        params.put("target", "suporte@contato.example");
                        params.put("originator", userUser);
                        params.put("subject", "MobPark - Ajuda App Android " + getResources().getString(R.string.app_name) + " (" + appVersion + ")");
                        params.put("text", userUser + " escreveu: " + txt_message.getText().toString());

                        // Runs in the background. The callback closes the comment dialog and the
                        // spinner captured above before it looks at the result.
                        ParseCloud.callFunctionInBackground("sendEmailToUser", params , new FunctionCallback<String>() {

                            public void done(String sendStatus, ParseException exception) {
                                dialogComment.dismiss();
                                progressDialog.dismiss();

                                // Success requires a non-null status that contains the expected
                                // confirmation text; any other status gets the failure toast. A
                                // null status counts as an error, and its exception is printed.
                                if(sendStatus != null){

                                    Log.d("Mensagem Enviada", sendStatus.toString());

                                    if(sendStatus.contains("Email sent!")){

                                        Toast.makeText(getContext(), "Mensagem enviada com sucesso!", Toast.LENGTH_LONG).show();
                                    }else {
                                        Toast.makeText(getContext(), "Não foi possível enviar a sua mensagem.", Toast.LENGTH_LONG).show();
                                    }
                                }else {

                                    exception.printStackTrace();
                                    Toast.makeText(getContext(), "Não foi possível enviar a sua mensagem.", Toast.LENGTH_LONG).show();
                                }

                            }

                        });
                    }
                });
            }
        });



        btnTermsOfUse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Replaces the help layout with the terms screen and pushes this fragment's tag,
                // so Back returns here.
                MobParkTermsOfUse mobParkTermsOfUse = MobParkTermsOfUse.newInstance(true);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.LAYOUT_MOBPARK_PAGE_HELP, mobParkTermsOfUse, MobParkTermsOfUse.getTAG());
                transaction.addToBackStack(MobParkHelpFragment.getTAG());
                transaction.commit();
            }
        });

        btnDuvidasLigue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                callPhoneNumber();
            }
        });

        // Opens the linked site in whichever app handles web links; the next button does the same
        // for its own site.
        serttel_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.parking-partner.example"));
                startActivity(intent);
            }
        });

        i2mobile_site.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app-developer.example/"));
                startActivity(intent);
            }
        });
    }

    /**
     * Each call overwrites the field with a new spinner that the user cannot cancel, and shows it
     * unless the activity is finishing.
     */
    private void showProgress(String menssage){

        dialog = new ProgressDialog(getContext());
        dialog.setMessage(menssage);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        if (!getActivity().isFinishing()) {
            dialog.show();
        }

    }

    /**
     * Places a direct call to the support number. Above API 22 the CALL_PHONE runtime permission
     * is checked; if it is not granted, a request with code 101 is made and the method returns
     * without calling. On older versions the permission is granted at install, so that branch
     * dials straight away.
     */
    private void callPhoneNumber() {

        try {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

                if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {

                    ActivityCompat.requestPermissions(this.getActivity(), new String[]{Manifest.permission.CALL_PHONE}, 101);
                    return;
                }

                Intent callIntent = new Intent(Intent.ACTION_CALL);

                // Html.fromHtml strips markup from the number resource, and the attendance-center
                // abbreviation is then removed from the tel: string. For example, "tel:" + "ABC
                // 3333-4444" with abbreviation "ABC" gives "tel: 3333-4444".
                String telefoneShopping = Html.fromHtml(getResources().getString(R.string.telefone_shopping)).toString();

                String tagNumber = getResources().getString(R.string.attendance_center_abb).toString();

                Log.e("Numero", ("tel:" + telefoneShopping).toString().replace(tagNumber, ""));

                callIntent.setData(Uri.parse(("tel:" + telefoneShopping).toString().replace(tagNumber, "")));
                startActivity(callIntent);
            } else {

                Intent callIntent = new Intent(Intent.ACTION_CALL);

                String telefoneShopping = Html.fromHtml(getResources().getString(R.string.telefone_shopping)).toString();

                String tagNumber = getResources().getString(R.string.attendance_center_abb).toString();

                Log.e("Numero", ("tel:" + telefoneShopping).toString().replace(tagNumber, ""));

                callIntent.setData(Uri.parse(("tel:" + telefoneShopping).toString().replace(tagNumber, "")));
                startActivity(callIntent);
            }
        } catch (Exception e) {

            // Any exception thrown while dialing, such as a refused permission or no app to handle
            // the call, is printed and ends in a toast instead of a crash.
            e.printStackTrace();
            Toast.makeText(getContext(), "Não foi possível realizar a ligação.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Uses the layout's toolbar as the support action bar with its built-in title hidden, and
     * shows the help title in the app font.
     */
    private void setupToolbar(View view) {

        Toolbar toolbar = view.findViewById(R.id.MOBPARK_TOOLBAR);
        TextView txtTitle = view.findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView btBack = view.findViewById(R.id.MOBPARK_BACK_BUTTON);
        btBack.setVisibility(View.VISIBLE);

        txtTitle.setText(R.string.mobpark_help_page);
        txtTitle.setTypeface(MyApp.klavika_bold_bold);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {

            ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        // Back finishes the activity and starts the account manager activity instead of popping
        // the fragment back stack.
        btBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent i = new Intent(getActivity(), MobParkAccountManager.class);
                getActivity().finish();
                startActivity(i);
            }
        });

    }

    /**
     * The root view is made focusable and given focus each time the fragment resumes, so its key
     * listener receives the hardware Back key.
     */
    @Override
    public void onResume() {
        super.onResume();

        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Acting only on ACTION_UP runs the exit once per press. Returning true consumes
                // the event, so the default Back handling does not also run.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK ) {

                    Intent i = new Intent(getActivity(), MobParkAccountManager.class);
                    getActivity().finish();
                    startActivity(i);

                    return true;
                }
                return false;
            }
        });

    }

    public static String getTAG() {
        return TAG;
    }
}
