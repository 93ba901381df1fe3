/*
 * Shows the parking service's terms-of-use page in a WebView under a custom toolbar whose back
 * button pops the fragment back stack.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.util.CreateAccountInterface;

public class MobParkTermsOfUse extends Fragment{

    private WebView mWebView;
    private static String TAG = "MOBPARK_PAGE_TERMS_OF_USE";
    CreateAccountInterface createAccountInterface;

    static boolean statusToolbar;

    /**
     * The flag is kept in a static field, so every instance shares it and each call overwrites it.
     */
    public static MobParkTermsOfUse newInstance(boolean status) {
        statusToolbar = status;
        MobParkTermsOfUse fg = new MobParkTermsOfUse();
        return fg;
    }

    public MobParkTermsOfUse() {

    }

    public static String getTAG() {
        return TAG;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_mobpark_termsofuse, container, false);
        mWebView = (WebView) view.findViewById(R.id.webview);
        // JavaScript is enabled and the client is set right after loadUrl is issued, while the
        // page loads asynchronously.
        mWebView.loadUrl("https://parking-service.example/termouso/termo.htm");
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of passing it to
        // an external browser.
        mWebView.setWebViewClient(new WebViewClient());
        setupToolbar(view);

        return view;

    }

    private void setupToolbar(View view){
        Toolbar toolbar = (Toolbar)view.findViewById(R.id.MOBPARK_TOOLBAR);
        TextView title = (TextView)view.findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView backBtn = (ImageView)view.findViewById(R.id.MOBPARK_BACK_BUTTON);

        backBtn.setVisibility(View.VISIBLE);
        title.setText("TERMOS DE USO");
        title.setTypeface(MyApp.klavika_bold_bold);

        ((AppCompatActivity)getActivity()).setSupportActionBar(toolbar);
        if(((AppCompatActivity)getActivity()).getSupportActionBar()!=null){
            ((AppCompatActivity)getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
        }

        backBtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Popping the back stack returns to whichever fragment was shown before this one
                // was added.
                getFragmentManager().popBackStack();
            }
        });

    }

    public void activeToolbar(){}
}
