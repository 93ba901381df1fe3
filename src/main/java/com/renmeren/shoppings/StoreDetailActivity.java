/*
 * Shows one store's details, read from the serializable "loja" extra of the launching intent.
 * onCreate sets the store name as a bold title, either on the theme's action bar or through the
 * layout's own toolbar. It then calls setup, which renders an HTML block of name, phone, site, map
 * and menu links and loads the banner and a circular logo with Picasso. Link taps in that block go
 * to a listener that opens the map screen or a Custom Tab instead of following the link.
 */
package com.renmeren.shoppings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.browser.customtabs.CustomTabsIntent;

import com.renmeren.shoppings.models.lojas.Loja;
import com.renmeren.shoppings.util.CircleTransform;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.renmeren.shoppings.util.InternalLinkMovementMethod;
import com.squareup.picasso.Picasso;

public class StoreDetailActivity extends AppCompatActivity{
    /**
     * Set once in onCreate, then read by setup and by openMap, which passes it on to MapActivity
     * under the same key.
     */
    private Loja                    mLoja;

    private ImageView               mHeader;
    private ImageView               mLogomarca;

    /**
     * Holds the rendered HTML details; its movement method sends link taps to the listener built
     * in setup.
     */
    private TextView                txData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_store_detail);

        txData = (TextView) findViewById(R.id.txt_data);
        mHeader = (ImageView) findViewById(R.id.new_capa_bg);
        mLogomarca = (ImageView) findViewById(R.id.logomarca);

        // Precondition: the launching intent must carry a Loja under "loja", because getNome is
        // called on it right away.
        mLoja = (Loja) getIntent().getSerializableExtra("loja");


        String title = mLoja.getNome();
        SpannableString s = new SpannableString(title);
        title = mLoja.getNome();
        // The span runs from 0 to the full length, so the whole name is drawn in the app's bold
        // typeface.
        s.setSpan(new CustomTypeFaceSpan(title, ((MyApp) getApplication()).klavika_bold), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // When the theme supplies an action bar the styled title goes there; otherwise
        // setCustomActionBar installs the layout's toolbar and writes the title into it.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(s);
        } else{
            setCustomActionBar(mLoja.getNome());
        }


        // Runs last because it needs the three views and mLoja that are assigned above.
        setup();
    }


    /**
     * Builds the HTML string piece by piece, renders it with Html.fromHtml, attaches the link
     * handler and then starts the image loads.
     */
    private void setup() {

        String texto = "<center>";

        if(mLoja != null){
            texto += "<h2>"+mLoja.getNome()+"</h2><br>";

            // Phone, site and menu appear only when the value has more than one character, so
            // null, empty and one-character values are left out; a site of "x", for example, adds
            // no Site line.
            if(mLoja.getTelefone()!=null && mLoja.getTelefone().length()>1){
                texto += "<p><b>Telefone</b>:<br>" +
                        mLoja.getTelefone()+
                        "</p>";
            }

            if(mLoja.getSite()!=null && mLoja.getSite().length()>1){
                texto += "<p><b>Site:</b>" +
                            "<br><a href='"+ mLoja.getSite()+"'>"+mLoja.getSite()+"" +
                        "</p>";
            }

            texto+= "<b>Mapa:</b>" +
                    "<br><a href='mapa://'>Ver no Mapa</a><br>"+
                    "<br>";

            if(mLoja.getLinkPdfCardapio()!=null && mLoja.getLinkPdfCardapio().length()>1){
                texto+= "<b>Cardápio:</b>" +
                        "<br><a href='"+mLoja.getLinkPdfCardapio()+"'>Ver Cardápio</a><br>";
            }

        }

        texto += "</center>";

        txData.setText(Html.fromHtml(texto));

        InternalLinkMovementMethod.OnLinkClickedListener linkClickedListener = new InternalLinkMovementMethod.OnLinkClickedListener() {
            @Override
            public boolean onLinkClicked(String url) {
                if (url.startsWith("mapa://")) {
                    openMap();
                } else if (url.startsWith("http")) {
                    openSite(url);
                }
                // return true if we don't want to follow the link's url directly
                return true;
            }
        };

        InternalLinkMovementMethod link = new InternalLinkMovementMethod(linkClickedListener);

        // This makes the links in txData clickable and routes every tap to linkClickedListener.
        txData.setMovementMethod(link);


        /**
         * Carregar banners
         */
        if(mLoja.getBanner()!=null && !mLoja.getBanner().isEmpty()){
            // The banner is fetched only for a non-empty URL; the same placeholder shows while
            // loading and on error, and the callbacks do nothing.
            Picasso.get()
                    .load(mLoja.getBanner())
                    .placeholder(R.drawable.placeholder_trailer)
                    .error(R.drawable.placeholder_trailer)
                    .into(mHeader, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }

        if(mLoja.getMarca()!=null && !mLoja.getMarca().isEmpty()){
            // The logo is passed through CircleTransform before display, with its own placeholder
            // for loading and for failure.
            Picasso.get()
                    .load(mLoja.getMarca())
                    .transform(new CircleTransform())
                    .placeholder(R.drawable.placeholder_novidades)
                    .error(R.drawable.placeholder_novidades)
                    .into(mLogomarca, new com.squareup.picasso.Callback(){
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }

                    });
        }

    }


    /**
     * Opens the raw href from the details block in a Custom Tab with default styling.
     */
    private void openSite(String aURL) {
        final CustomTabsIntent intent = new
                CustomTabsIntent.Builder().build();
        intent.launchUrl(this, Uri.parse(aURL));
    }

    /**
     * Passes the current Loja to MapActivity as the "loja" extra.
     */
    private void openMap(){
        Intent intent = new Intent(this, MapActivity.class);
        intent.putExtra("loja", mLoja);
        startActivity(intent);
    }

    /**
     * Used when no action bar exists: it styles the title, shows the layout's back button, and
     * installs the toolbar as the support action bar; the back button finishes this activity.
     */
    private void setCustomActionBar(String title) {

        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypeFaceSpan(title, ((MyApp) getApplication()).klavika_bold), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.MOBPARK_TOOLBAR);

        TextView     titleTextView  = (TextView) findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView    backButton       = (ImageView) findViewById(R.id.MOBPARK_BACK_BUTTON);

        backButton.setVisibility(View.VISIBLE);
        titleTextView.setText(s);
        // The TextView also gets the static klavika_bold_bold typeface, in addition to the span's
        // klavika_bold.
        titleTextView.setTypeface(MyApp.klavika_bold_bold);
        setSupportActionBar(actionBarToolbar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


    }

}
