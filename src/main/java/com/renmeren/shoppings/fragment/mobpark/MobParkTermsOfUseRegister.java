/*
 * Shows a terms-of-use web page inside a fragment. newInstance creates the fragment and stores the
 * given CreateAccountInterface. onCreateView inflates the layout and loads a fixed address into
 * its WebView. The static TAG, returned by getTAG, is one label shared by every instance.
 */
package com.renmeren.shoppings.fragment.mobpark;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.util.CreateAccountInterface;

public class MobParkTermsOfUseRegister extends Fragment {
    private static String TAG = "MOBPARK_PAGE_TERMS_OF_USE_REGISTER";
    private WebView mWebView;
    static boolean statusToolbar;
    CreateAccountInterface createAccountInterface;

    /**
     * The interface lives only in this field and is not put into the fragment's arguments Bundle.
     */
    public static MobParkTermsOfUseRegister newInstance(CreateAccountInterface createAccountInterface) {
        MobParkTermsOfUseRegister fragment = new MobParkTermsOfUseRegister();
        fragment.createAccountInterface = createAccountInterface;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.mobpark_terms_of_use_register, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.webview);
        mWebView.loadUrl("https://parking.example/termouso/termo.htm");
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, links followed on the page open in this WebView and are
        // not handed to another app.
        mWebView.setWebViewClient(new WebViewClient());
        return rootView;
    }

    public void activeToolbar() {
    }

    public static String getTAG() {
        return TAG;
    }
}
