/*
 * Shows the detail screen for one event, which newInstance stores in a static field. On view
 * creation it finds the views and then fills them in a fixed order: cover image with a blurred
 * background copy, texts, schedule list, places and buy button. The buy button opens a
 * confirmation dialog, and confirming it hands the URL to a browser intent. The options menu adds
 * favorite and share items. Favorite toggles a Favorite row on the Parse server keyed by the
 * current user and "E" plus the event id, and the heart icon follows the result. Share sends a
 * link built from the event list route, the id and a slug of the name.
 */
package com.renmeren.shoppings.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.adapter.EventosProgramacaoAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.eventos.Evento;
import com.renmeren.shoppings.util.CustomFragment;
import com.renmeren.shoppings.util.Tools;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class EventosDetailFragment extends CustomFragment {


    /**
     * Static, and set by newInstance rather than read from the arguments Bundle. Every instance
     * therefore reads whichever event was passed to newInstance last.
     */
    private static Evento mEvento;
    private TextView mTitulo;
    private TextView mDescricao;
    private RecyclerView mProgramacaoHolder;
    private LinearLayout mLocalizacaoHolder;
    private TextView mLocal;
    private TextView mPreco;

    private ImageView mCapa;
    private ImageView mCapaGrande;

    private Button mComprarBtn;
    /**
     * Captured in onCreate and read later by the Picasso callbacks, the adapter and the dialog
     * builder.
     */
    private Context mContext;
    private EventosProgramacaoAdapter mProgAdapter;

    private int mDataTxtId;
    private int mHoraTxtId;
    private int mLocalTxtId;

    private ShareActionProvider mShareActionProvider;
    private MenuItem menuItem;


    /**
     * The Bundle is attached but left empty; the event travels only through the static mEvento, so
     * it must be non-null before onCreateView runs.
     */
    public static EventosDetailFragment newInstance(Evento evento) {
        EventosDetailFragment fragment = new EventosDetailFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        EventosDetailFragment.mEvento = evento;
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        mContext = getContext();
        // Without this, onCreateOptionsMenu is never called and the favorite and share items do
        // not appear.
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_eventos_detail, container, false);
        addToolbar(view, R.id.eventoDetailLinear, "EVENTO", false, true);
        ((MainActivity) getActivity())
                .setSupportActionBar((Toolbar) view.findViewById(R.id.customToolbar));

        // The up arrow is enabled on the custom toolbar that was just installed as the support
        // action bar. Its tap arrives as android.R.id.home in onOptionsItemSelected.
        if (((MainActivity) (getActivity())).getSupportActionBar() != null)
            ((MainActivity) getActivity())
                    .getSupportActionBar()
                    .setDisplayHomeAsUpEnabled(true);


        // linkViews must run first because every init method below writes into the views it looks
        // up.
        linkViews(view);
        initImages();
        initTextos();
        initProgramacao();
        initLocais();
        initBotoes();

        return view;
    }

    public void linkViews(View view) {
        mTitulo = (TextView) view.findViewById(R.id.eventoDetailTitulo);
        mDescricao = (TextView) view.findViewById(R.id.eventoDetailDescricao);
        mProgramacaoHolder = (RecyclerView) view.findViewById(R.id.eventoDetailHourDateLayoutHolder);
        mLocalizacaoHolder = (LinearLayout) view.findViewById(R.id.eventoLocalizacaoLayoutHolder);
        mLocal = (TextView) view.findViewById(R.id.eventoDetailLocalTxt);
        mPreco = (TextView) view.findViewById(R.id.eventoDetailPrecoTxt);
        mCapaGrande = (ImageView) view.findViewById(R.id.eventoDetailCapaGrande);
        mCapa = (ImageView) view.findViewById(R.id.eventoDetailCapa);
        mComprarBtn = (Button) view.findViewById(R.id.eventoDetailComprarIngressoBtn);

        mDataTxtId = R.id.eventoDetailDataTxt;
        mHoraTxtId = R.id.eventoDetailHoraTxt;
        mLocalTxtId = R.id.eventoDetailLocalTxt;
    }

    private void initImages() {
        // The image URL is built from the website base route. When it is null nothing is loaded,
        // and both image views keep whatever the layout gives them.
        String urlImagem = mEvento.getImageURL(Routes.routes.getWEBSITE_URL());
        if (urlImagem != null) {
            Picasso.get()
                    .load(mEvento.getImageURL(Routes.routes.getWEBSITE_URL()))
                    .placeholder(R.drawable.placeholder_novidades)
                    .error(R.drawable.placeholder_novidades)
                    .into(mCapa, new Callback() {
                        // By now Picasso has put the loaded image into mCapa. The cast assumes
                        // that drawable is a BitmapDrawable, and a blurred copy of its bitmap
                        // becomes the large background.
                        public void onSuccess() {
                            BitmapDrawable drawable = (BitmapDrawable) mCapa.getDrawable();
                            Bitmap mn = drawable.getBitmap();

                            Bitmap bitmap = Tools.blurBitmap(mn, mContext);
                            mCapaGrande.setImageBitmap(bitmap);

                        }

                        @Override
                        public void onError(Exception e) {
                            // On failure mCapa shows placeholder_novidades through error(), while
                            // the background gets a blurred placeholder_trailer decoded from
                            // resources.
                            Bitmap b2 = BitmapFactory.decodeResource(mContext.getResources(),
                                    R.drawable.placeholder_trailer);
                            Bitmap bitmap2 = Tools.blurBitmap(b2, mContext);
                            mCapaGrande.setImageBitmap(bitmap2);
                        }
                    });
        }
    }

    private void initTextos() {

        mDescricao.setTypeface(MyApp.klavika_bold_bold);
        mTitulo.setTypeface(MyApp.klavika_regulartf);
        mPreco.setTypeface(MyApp.klavika_regulartf);

        mTitulo.setTextColor(getResources().getColor(R.color.cinza_escuro));
        mPreco.setTextColor(getResources().getColor(R.color.cinza_escuro));

        mTitulo.setText(mEvento.getNome());
        mDescricao.setText(mEvento.getDescricao());
        // Linkify works on the text already set, so it runs after setText
        mDescricao.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(mDescricao, Linkify.ALL);
        // Free events show "Gratuito" in place of the payment text.
        String textoPreco =mEvento.isGratuito() ? "Gratuito" : mEvento.getTextoPagamento();
        mPreco.setText(textoPreco);

    }

    private void initProgramacao() {
        ArrayList<Pair<String, ArrayList<String>>> intervalos = mEvento.getIntervalos();

        // The adapter receives the event's interval list as is and builds the schedule rows from
        // it.
        mProgAdapter = new EventosProgramacaoAdapter(mContext, intervalos);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);

        mProgramacaoHolder.setLayoutManager(layoutManager);
        // With nested scrolling off, the list does not scroll on its own inside the screen's
        // scrolling layout.
        mProgramacaoHolder.setHasFixedSize(true);
        mProgramacaoHolder.setNestedScrollingEnabled(false);
        mProgramacaoHolder.setAdapter(mProgAdapter);

    }

    private void initLocais() {
        ArrayList<String> locaisArray = mEvento.getLocais();

        // Joins the places with a newline placed before every entry except the first; ["A", "B"]
        // gives "A\nB".
        String locais = "";
        for (int k = 0; k < locaisArray.size(); k++) {
            String lineBreak = (k == 0 ? "" : "\n");
            locais += lineBreak + locaisArray.get(k);
        }

        // Only an empty result hides the whole location block. The text is still set either way.
        if(locais.equals("")) mLocalizacaoHolder.setVisibility(View.GONE);
        mLocal.setText(locais);
    }

    private void initBotoes() {
        // The button is hidden for free events or when the purchase URL is empty; otherwise a tap
        // runs the accessibility feedback, a toast with the URL and then the dialog.
        if (mEvento.isGratuito() || mEvento.getUrlComprar().equals("")) {
            mComprarBtn.setVisibility(View.GONE);
        } else {
            View.OnClickListener jAmClk = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ConfigAccessibilityManager.getInstance(mContext).feedbackClickContext(v);

                    String urlComprar = mEvento.getUrlComprar();
                    Toast.makeText(EventosDetailFragment.this.mContext, urlComprar, Toast.LENGTH_LONG).show();
                    confirmacaoCompra(urlComprar);
                }
            };
            mComprarBtn.setOnClickListener(jAmClk);
        }
    }

    private void confirmacaoCompra(final String URL) {
        AlertDialog.Builder builder;
        // From API 21 on, the dialog uses the Material alert theme; older versions use the default
        // theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(mContext);
        }
        builder.setTitle("Ir para página de compras")
                .setMessage("Você será redirecionado para à página contendo informações sobre ingressos do evento.")
                .setPositiveButton("Ir para à página", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String urlString = URL;
                        if (!urlString.startsWith("http://") && !urlString.startsWith("https://"))
                            urlString = "http://" + urlString;

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                        EventosDetailFragment.this.startActivity(browserIntent);
                    }
                })
                .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_email)
                .show();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_favorite, menu);
        // The favorite item is made visible only for a logged-in user with an email. Its icon
        // reflects the server state once the count query returns.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail() != null) {
            final MenuItem item = menu.findItem(R.id.menu_item_favorite);
            item.setVisible(true);
            // The count query returns later, so the final item reference is captured and its icon
            // updated in the callback.
            checkFavorite(new CountCallback() {
                public void done(int count, ParseException e) {
                    if (e != null) e.printStackTrace();
                    // Red only when the query succeeded with at least one row; an error leaves the
                    // empty heart.
                    item.setIcon(e == null && count > 0 ? R.drawable.ic_favorite_red : R.drawable.ic_favorite);
                }
            });
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Count query, run in the background, for a Favorite row of the current user and this event.
     */
    private void checkFavorite(CountCallback callback) {

        ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorite");
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        // The event is stored as a string, for example id 42 becomes "E42". The same key is used
        // in actionFavorite and in the toggle query, so all three must match.
        query.whereEqualTo("event", "E" + mEvento.getId());
        query.countInBackground(callback);
    }

    /**
     * Adds a Favorite row and saves it asynchronously. Duplicates are not checked here; the caller
     * looks up the existing row first.
     */
    private void actionFavorite() {
        ParseObject m = new ParseObject("Favorite");
        m.put("event", "E" + mEvento.getId());
        m.put("user", ParseUser.getCurrentUser());
        // Saved without a callback; the caller sets the red icon right away instead of waiting for
        // this save.
        m.saveInBackground();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        Log.d("Item", item.toString());

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like the back button.
                mainActivity.onBackPressed();
                break;
            case R.id.menu_item_favorite:
                // The view found for this menu item id is passed to the accessibility feedback.
                View vi = getActivity().findViewById(item.getItemId());

                ConfigAccessibilityManager.getInstance(mContext).feedbackClickContext(vi);

                ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorite");
                query.whereEqualTo("event", "E" + mEvento.getId());
                query.whereEqualTo("user", ParseUser.getCurrentUser());

                // Looks up the current user's row for this event: an existing row is deleted, and
                // a missing one is created.
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    public void done(final ParseObject object, ParseException e) {
                        if (object != null) {
                            // The icon changes only after delete returns. If it fails, the
                            // icon stays red.
                            object.deleteInBackground(new DeleteCallback() {
                                public void done(ParseException e1) {
                                    if (e1 != null) {
                                        e1.printStackTrace();
                                        return;
                                    }
                                    item.setIcon(R.drawable.ic_favorite);
                                }
                            });
                        } else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            // A missing row arrives as OBJECT_NOT_FOUND, so the favorite is
                            // created and the icon turns red at once.
                            actionFavorite();
                            item.setIcon(R.drawable.ic_favorite_red);
                        } else if (e != null) {
                            // Any other error leaves the icon and the server row untouched.
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case R.id.menu_item_share:
                View v = getActivity().findViewById(item.getItemId());
                ConfigAccessibilityManager.getInstance(mContext).feedbackClickContext(v);

                String urlShopping = Routes.getRoutes().getEVENTOS_LISTAR();
                // Drops the last character of the list route, whatever it is; "…/eventos/" becomes
                // "…/eventos" before "/42/slug" is appended.
                urlShopping = urlShopping.substring(0, urlShopping.length() - 1);
                String link = urlShopping + "/" + mEvento.getId() + "/" + treatToUrl(mEvento.getNome());

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, mEvento.getNome() + " - " + link);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, "Compartilhar"));
                break;
            default:
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    public String treatToUrl(String url) {
        // After Tools.removeAcentos, lowercases the text and turns each "-" and each space into
        // "_". For text that removeAcentos leaves unchanged, "Feira - Moda" becomes
        // "feira___moda".
        return Tools.removeAcentos(url).toLowerCase().replace("-", "_").replace(" ", "_");
    }

}
