/*
 * Shows a web page inside the app and lets the page close this screen. After each page load it
 * injects JavaScript that gives every element with class "close" an onclick handler, which calls
 * the ButtonRecognizer bridge; the bridge's boundMethod finishes the activity. Links ending in
 * "?app" open PrizorActivity instead of loading in the view.
 */
package com.renmeren.shoppings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends AppCompatActivity {

    private String appID;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // The Parse application id from resources is sent as the appId query parameter of the
        // first page.
        appID = getString(R.string.parseApplicationId);

        webView = (WebView) findViewById(R.id.webView1);
        // JavaScript must be enabled for both the injected handlers and the bridge to run.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name given here is the global object the injected script calls.
        webView.addJavascriptInterface(new MyJavaScriptInterface(this), "ButtonRecognizer");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {

                // Runs after every finished load, so each new page also gets its close handlers.
                String myJavaScriptHandler = clickListener();
                loadEvent(myJavaScriptHandler);

            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A URL ending in "?app" is handled natively: PrizorActivity starts, and returning
                // true stops the WebView from loading that URL. Every other URL loads normally.
                if (url.endsWith("?app")) {
                    Intent i = new Intent(WebViewActivity.this, PrizorActivity.class);
                    startActivity(i);

                    return true;
                }

                return false;
            }

            private void loadEvent(String javaScriptHandler){
                // A javascript: URL runs the script in the current page instead of navigating
                // away.
                webView.loadUrl("javascript:" + javaScriptHandler);
            }

            private String clickListener(){
                String buttons = getButtons();

                String myJavaScriptHandler =
                        buttons +
                                "for(var i = 0; i < buttons.length; i++){\n" +
                                "\tbuttons[i].onclick = function(){" +
                                " " +
                                "console.log('click worked.');" +
                                " " +
                                "ButtonRecognizer.boundMethod('button clicked');" +
                                " };\n}";

                return myJavaScriptHandler;

            }


            private String getButtons(){
                return "var buttons = document.getElementsByClassName('close'); console.log(buttons.length + ' buttons');\n";
            }
        });
        webView.loadUrl("https://ads.example/banner?appId="+appID);
    }

    class MyJavaScriptInterface {

        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void boundMethod(String s){
            finish();

        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }
}
