/*
 * Shows a Filme in a reduced layout: the first image as a large banner, the first category, the
 * age rating, the duration and the synopsis. The ticket button is greyed out when there is no
 * partner code. Build it with newInstance, because onCreateView reads the Filme from the "filme"
 * argument into the field that onClick and canBuy use. Clicking the banner opens the trailer URL,
 * and clicking the ticket button opens the partner URL, each through an ACTION_VIEW intent and
 * after accessibility click feedback.
 */
package com.renmeren.shoppings.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class InformationTheaterFragment extends Fragment implements View.OnClickListener {

    /**
     * Filled only in onCreateView; onClick and canBuy assume it is already set.
     */
    private Filme filme;

    private ImageView capaPequena;
    private ImageView capaGrande;
    private ImageView comprarIngresso;

    private TextView genero;
    private TextView classificacao;
    private TextView elenco;
    private TextView sinopse;

    /**
     * Puts the movie into the arguments bundle so it survives fragment recreation; Filme must be
     * Serializable for putSerializable to accept it.
     */
    public static InformationTheaterFragment newInstance(Filme filme) {
        InformationTheaterFragment fragment = new InformationTheaterFragment();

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
        final View rootView = inflater.inflate(R.layout.fragment_information_theater, container, false);

        TextView comprarIngressoText = (TextView) rootView.findViewById(R.id.comprarText);
        comprarIngressoText.setText(Html.fromHtml(getResources().getString(R.string.comprar_ingresso)));
        comprarIngressoText.setTypeface(MyApp.klavika_regulartf);

        // Replaces the text above with a spanned copy whose first 8 characters use the bold
        // typeface; the string needs at least 8 characters or setSpan throws
        // IndexOutOfBoundsException.
        Spanned txt = Html.fromHtml(getResources().getString(R.string.comprar_ingresso));
        SpannableString timeLine = new SpannableString(txt);
        if (getActivity() != null) {
            timeLine.setSpan(new CustomTypeFaceSpan(Html.fromHtml(getResources().getString(R.string.comprar_ingresso)).toString(),
                    ((MyApp) getActivity().getApplication()).klavika_bold), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        comprarIngressoText.setText(timeLine);

        capaGrande = (ImageView)rootView.findViewById(R.id.capaGrande);
        capaPequena = (ImageView)rootView.findViewById(R.id.capaPequena);
        // The small poster is hidden here, and the first image is shown in capaGrande instead.
        capaPequena.setVisibility(View.GONE);

        comprarIngresso = (ImageView)rootView.findViewById(R.id.comprarIngresso);

        genero = (TextView)rootView.findViewById(R.id.genero);
        classificacao = (TextView)rootView.findViewById(R.id.classificacao);
        elenco = (TextView)rootView.findViewById(R.id.elenco);
        sinopse = (TextView)rootView.findViewById(R.id.sinopse);

        genero.setTypeface(MyApp.klavika_regulartf);
        classificacao.setTypeface(MyApp.klavika_regulartf);
        elenco.setTypeface(MyApp.klavika_regulartf);
        sinopse.setTypeface(MyApp.klavika_bold_bold);

        ((TextView)rootView.findViewById(R.id.textView2)).setTypeface(MyApp.klavika_bold_bold);
        ((TextView)rootView.findViewById(R.id.textView4)).setTypeface(MyApp.klavika_bold_bold);
        ((TextView)rootView.findViewById(R.id.textView6)).setTypeface(MyApp.klavika_bold_bold);

        capaGrande.setOnClickListener(this);
        comprarIngresso.setOnClickListener(this);

        getContext();

        filme = (Filme)getArguments().getSerializable("filme");

        // With no images, capaGrande keeps its layout image; with an empty first URL, it shows the
        // trailer placeholder and nothing is loaded.
        if(filme.getImagem().size() > 0) {
            if(!filme.getImagem().get(0).getUrl().isEmpty()) {
                Picasso.get().load((filme.getImagem().get(0).getUrl())).error(R.drawable.placeholder_trailer).placeholder(R.drawable.placeholder_trailer).into(capaGrande, new Callback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onError(Exception e) {
                    }
                });

            }else
                capaGrande.setImageResource(R.drawable.placeholder_trailer);
        }

        // A rating of "0" shows "Livre"; any other value, such as "12", shows "12 anos.".
        if("0".equals(filme.getIdadeCensura()))
            classificacao.setText("Livre");
        else
            classificacao.setText(filme.getIdadeCensura()+" anos.");


        // Shows only the first category and needs at least one, since get(0) on an empty list
        // throws IndexOutOfBoundsException.
        genero.setText(filme.getCategoria().get(0).getNome());
        // The elenco view holds the duration here: a duration of 120 shows "120 minutos".
        elenco.setText(filme.getDuracao()+" minutos");
        sinopse.setText(Html.fromHtml(filme.getSinopse()).toString());

        canBuy();

        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.capaGrande:

                // Accessibility feedback is given first, even when the click ends in a toast.
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);

                // Unlike InformationMovieFragment, there is no URL_REGEX check: any non-null,
                // non-empty trailer URL is parsed and opened, and a null or empty one shows "Ação
                // indisponível.".
                if (filme.getUrlTrailer() != null && !filme.getUrlTrailer().equalsIgnoreCase("")) {
                    Uri uri = Uri.parse(filme.getUrlTrailer());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                    intent.putExtra("force_fullscreen", true);

                    // If no app can handle the intent, ActivityNotFoundException is caught and
                    // only logged.
                    try {
                        if(getActivity() != null)
                            getActivity().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                } else {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), "Ação indisponível.", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.comprarIngresso:
                ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
                String code = "";

                // The dubbed code is preferred over the subtitled one; when both are empty, a
                // toast is shown and the method returns.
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

                // The partner code itself is used as the URL; it is kept only if it contains
                // "https".
                String tmp_urlSpalatoon = treatHtml(code);

                if (tmp_urlSpalatoon.isEmpty()) {
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), "Ação indisponível.", Toast.LENGTH_SHORT).show();

                    return;
                }

                Uri uri = Uri.parse(tmp_urlSpalatoon);
                // setDataAndNormalize lowercases the scheme before the intent is started.
                Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndNormalize(uri);

                startActivity(intent);

                break;
        }
    }

    /**
     * Desaturates the ticket button to grayscale and disables it when both the dubbed and
     * subtitled codes are empty.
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


    private String treatHtml(String original){
        if(original.toLowerCase().contains("https"))
            return original;

        return "";
    }

}
