/*
 * Shows the details of one movie passed in as a serialized Filme: a poster, a large trailer or
 * backdrop image, genres, age rating, cast, directors and synopsis. The ticket button is greyed
 * out when the movie has no partner code. Build the fragment with newInstance, because
 * onCreateView reads the Filme back from the "filme" argument into a field that canBuy and onClick
 * depend on. Two paths can both fill the large image: one runs at once and depends on the trailer
 * URL, the other is a Picasso callback that runs after the poster loads. Clicks on the large image
 * open the trailer URL and clicks on the ticket button open the partner URL, both through
 * ACTION_VIEW intents.
 */
package com.renmeren.shoppings.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.renmeren.shoppings.util.Tools;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class InformationMovieFragment extends Fragment implements View.OnClickListener {

    /**
     * Set only in onCreateView from the arguments bundle; onClick and canBuy read it, so they
     * assume the view has already been created.
     */
    private Filme filme;

    private ImageView capaPequena;
    /**
     * Shows the trailer thumbnail, a blurred poster or a blurred trailer placeholder, depending on
     * the trailer URL and on how the poster load ends; it is also the click target that opens the
     * trailer.
     */
    private ImageView capaGrande;
    private ImageView comprarIngresso;
    private TextView comprarIngressoText;

    private LinearLayout informacoes;

    private TextView genero;
    private TextView classificacao;
    private TextView elenco;
    private TextView diretor;
    private TextView sinopse;

    private TextView titulo;

    // Regex utilitário para validar URL
    public static final String URL_REGEX = "^((https?|ftp)://|(www|ftp)\\.)?[a-z0-9-]+(\\.[a-z0-9-]+)+([/?].*)?$";

    /**
     * Puts the movie into the arguments bundle so it survives fragment recreation; Filme must be
     * Serializable for putSerializable to accept it.
     */
    public static InformationMovieFragment newInstance(Filme filme) {
        InformationMovieFragment fragment = new InformationMovieFragment();

        Bundle arguments = new Bundle();
        arguments.putSerializable("filme", filme);

        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_information_movie, container, false);

        comprarIngressoText = (TextView)rootView.findViewById(R.id.comprarText);
        comprarIngressoText.setText(Html.fromHtml(getResources().getString(R.string.comprar_ingresso)));
        comprarIngressoText.setTypeface(MyApp.klavika_regulartf);

        // Replaces the text set above with a spanned copy whose first 8 characters use the bold
        // typeface. setSpan needs the string to have at least 8 characters, or it throws
        // IndexOutOfBoundsException. The span is applied only while the fragment is attached,
        // because the typeface is reached through the activity's Application.
        Spanned txt = Html.fromHtml(getResources().getString(R.string.comprar_ingresso));
        SpannableString timeLine = new SpannableString(txt);
        if (getActivity() != null) {
            timeLine.setSpan(new CustomTypeFaceSpan(Html.fromHtml(getResources().getString(R.string.comprar_ingresso)).toString(),
                    ((MyApp) getActivity().getApplication()).klavika_bold_bold), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        comprarIngressoText.setText(timeLine);

        capaGrande = (ImageView)rootView.findViewById(R.id.capaGrande);
        capaPequena = (ImageView)rootView.findViewById(R.id.capaPequena);
        comprarIngresso = (ImageView)rootView.findViewById(R.id.comprarIngresso);

        genero = (TextView)rootView.findViewById(R.id.genero);
        classificacao = (TextView)rootView.findViewById(R.id.classificacao);
        elenco = (TextView)rootView.findViewById(R.id.elenco);
        diretor = (TextView)rootView.findViewById(R.id.diretor);
        sinopse = (TextView)rootView.findViewById(R.id.sinopse);

        genero.setTypeface(MyApp.klavika_regulartf);
        classificacao.setTypeface(MyApp.klavika_regulartf);
        elenco.setTypeface(MyApp.klavika_regulartf);
        diretor.setTypeface(MyApp.klavika_regulartf);
        sinopse.setTypeface(MyApp.klavika_regulartf);

        ((TextView)rootView.findViewById(R.id.textView2)).setTypeface(MyApp.klavika_bold_bold);
        ((TextView)rootView.findViewById(R.id.textView4)).setTypeface(MyApp.klavika_bold_bold);
        ((TextView)rootView.findViewById(R.id.textView6)).setTypeface(MyApp.klavika_bold_bold);
        ((TextView)rootView.findViewById(R.id.textView8)).setTypeface(MyApp.klavika_bold_bold);

        // Captured here so the Picasso callbacks, which run later, decode and blur with the
        // context from view creation.
        final Context mContext = getContext();

        capaGrande.setOnClickListener(this);
        comprarIngresso.setOnClickListener(this);

        // Fails if the fragment was not built through newInstance, since getArguments would then
        // hold no Filme.
        filme = (Filme)getArguments().getSerializable("filme");

        // With no images, capaPequena keeps its layout image; with an empty first URL, the poster
        // placeholder is shown and nothing is loaded.
        if(filme.getImagem().size() > 0) {
            if(!filme.getImagem().get(0).getUrl().isEmpty()) {
                Picasso.get().load((filme.getImagem().get(0).getUrl())).placeholder(R.drawable.placeholder_poster).error(R.drawable.placeholder_poster).into(capaPequena, new Callback() {
                    @Override
                    public void onSuccess() {

                        // Runs only when the trailer URL is present but empty: the loaded poster
                        // is blurred and becomes the large image. The cast assumes Picasso placed
                        // a BitmapDrawable in capaPequena. The synchronous branch below has
                        // already set a blurred placeholder, so this replaces it.
                        if(filme.getUrlTrailer() != null && filme.getUrlTrailer().isEmpty()) {
                            Bitmap bitmap = ((BitmapDrawable )capaPequena.getDrawable()).getBitmap();
                            Bitmap blurMap = Tools.blurBitmap(bitmap,mContext);

                            capaGrande.setImageBitmap(blurMap);

                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // Same empty-trailer condition: when the poster fails to load, a blurred
                        // trailer placeholder keeps the large image filled.
                        if(filme.getUrlTrailer() != null && filme.getUrlTrailer().isEmpty()) {

                            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.placeholder_trailer);

                            Bitmap blurMap = Tools.blurBitmap(bitmap,mContext);

                            capaGrande.setImageBitmap(blurMap);
                        }
                    }
                });

            }else
                capaPequena.setImageResource(R.drawable.placeholder_poster);
        }

        // A null trailer URL leaves capaGrande untouched here.
        if(filme.getUrlTrailer() != null) {
            if(!filme.getUrlTrailer().isEmpty()){

                String trailer_link = filme.getUrlTrailer();

                int urlIndex = trailer_link.indexOf("?v=");

                String trailer  = trailer_link.substring(urlIndex+3);

                String trailerLink = "http://img.youtube.com/vi/"+trailer+"/0.jpg";

                // The thumbnail is loaded only when the movie has more than one image; otherwise
                // capaGrande keeps its layout image.
                if(filme.getImagem().size() > 1) {
                    Picasso.get().load(trailerLink).fit().centerCrop().placeholder(R.drawable.placeholder_trailer).error(R.drawable.placeholder_trailer).into(capaGrande, new Callback() {
                        @Override
                        public void onSuccess() {
                        }

                        @Override
                        public void onError(Exception e) {
                        }
                    });

                }

             }else{

                // For an empty trailer URL, a blurred placeholder is set at once, and the poster
                // callback may later overwrite it with the blurred poster.
                Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.placeholder_trailer);

                Bitmap blurMap = Tools.blurBitmap(bitmap,mContext);

                capaGrande.setImageBitmap(blurMap);
            }
        }

        // Joins category names with ", ": ["Ação", "Drama"] gives "Ação, Drama", and an empty list
        // gives "". Cast and directors are built the same way below.
        String s = "";
        for(int i = 0; i < filme.getCategoria().size(); i++) {
            s += (i == 0 ? "" : ", ")+filme.getCategoria().get(i).getNome();
        }
        genero.setText(s);

        // Overwritten further down by the "Livre" or "anos." text, so only that later value is
        // shown.
        classificacao.setText(String.valueOf(filme.getIdadeCensura()));


        String e = "";
        for(int i = 0; i < filme.getAtores().size(); i++) {
            e += (i == 0 ? "" : ", ")+filme.getAtores().get(i).getNome();
        }
        elenco.setText(e);

        // A rating of "0" shows "Livre"; any other value, such as "14", shows "14 anos.".
        if("0".equals(filme.getIdadeCensura()))
            classificacao.setText("Livre");
        else
            classificacao.setText(filme.getIdadeCensura()+" anos.");

        String d = "";
        for(int i = 0; i < filme.getDiretores().size(); i++) {
            d += (i == 0 ? "" : ", ")+filme.getDiretores().get(i).getNome();
        }

        // With two or more directors, the label switches to the plural string resource.
        if(filme.getDiretores().size() > 1)
            ((TextView)rootView.findViewById(R.id.textView8)).setText(getResources().getString(R.string.diretores));

        diretor.setText(d);

        // Parses the synopsis as HTML and keeps only its plain text, so tags are dropped and
        // entities are decoded.
        sinopse.setText(Html.fromHtml(filme.getSinopse()).toString());

        canBuy();

        return rootView;
    }

    /**
     * Desaturates the ticket button to grayscale and disables it when both partner codes are
     * empty; if either code is set, the button keeps its normal look.
     */
    private void canBuy(){
        if(filme.getCodigoParceiroDublado().equalsIgnoreCase("") && filme.getCodigoParceiroLegendado().equalsIgnoreCase("")) {
            ColorMatrix matrix = new ColorMatrix();
            matrix.setSaturation(0);

            ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
            comprarIngresso.setColorFilter(filter);
            comprarIngresso.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capaGrande:

                // A null trailer URL shows "Trailer não disponível."; a URL that is empty or fails
                // URL_REGEX shows "Ação indisponível." and nothing opens.
                if (filme.getUrlTrailer() != null) {

                    Pattern pattern = Pattern.compile(URL_REGEX);
                    Matcher matcher = pattern.matcher(filme.getUrlTrailer());

                    if (filme.getUrlTrailer() != null && !filme.getUrlTrailer().equalsIgnoreCase("") && matcher.find()) {
                    	Uri uri = Uri.parse(filme.getUrlTrailer());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        intent.putExtra("force_fullscreen", true);

                        // If no app can handle the intent, ActivityNotFoundException is caught and
                        // only logged, so the click does nothing visible.
                        try {
                            if (getActivity() != null)
                                getActivity().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (getActivity() != null)
                            Toast.makeText(getActivity(), "Ação indisponível.", Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(getActivity(), "Trailer não disponível.", Toast.LENGTH_SHORT).show();


                break;
            case R.id.comprarIngresso:

                String code = "";

                // The dubbed code is preferred over the subtitled one; when both are empty, a
                // toast is shown and nothing opens.
                if(!filme.getCodigoParceiroDublado().equalsIgnoreCase(""))
                    code = filme.getCodigoParceiroDublado();
                else {
                    if (!filme.getCodigoParceiroLegendado().equalsIgnoreCase(""))
                        code = filme.getCodigoParceiroLegendado();
                    else {
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), "Ação indisponível.", Toast.LENGTH_SHORT).show();

                        return;
                    }
                }

                // The partner code itself is used as the URL, and treatHtml keeps it only if it
                // contains "https".
                String tmp_urlSpalatoon = treatHtml(code);

                if (tmp_urlSpalatoon.isEmpty()) {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), "Ação indisponível.", Toast.LENGTH_SHORT).show();

                    return;
                }

                Uri uri = Uri.parse(tmp_urlSpalatoon);
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndNormalize(uri);

                startActivity(intent);




                break;
        }
    }
    private String treatHtml(String original){
        if(original.toLowerCase().contains("https"))
            return original;

        return "";
    }

}
