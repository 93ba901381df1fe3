/*
 * Builds a news item from a JSON object: title, texts, image, id, store, niche, gallery image
 * bases and two dates parsed with one "yyyy-MM-dd HH:mm:ss" pattern. Errors are only logged, so a
 * failed item is still created, with default fields. The other methods format the publication date
 * back, join the image name to the site address, and compare the dates with the current time.
 */
package com.renmeren.shoppings.models.novidades;

import android.util.Log;

import com.renmeren.shoppings.Routes;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Novidade implements Serializable {
    private static final long serialVersionUID = -4434684936148850104L;

    private String		titulo;
    private String		textoCurto;
    private String		textoCompleto;
    private String		imgUrl;
    private String		resumo;
    private int			id;
    private int			loja;
    private int			nicho;

    private ArrayList<String> galeria;
    private Date 		dtPublicacao;
    private Date 		dtFinal;

    private String imagemNoticia;

    private String codigo;
    private boolean isFavorito;
    private String servico;

    private String dataNoticia;
    private boolean eDestaque;
    private String imagemBanner;

    public ArrayList<String> getGaleria() {
        return galeria;
    }

    /**
     * Title, full text, image and numbers go into locals and reach the fields only after every
     * JSON read succeeds. Only textoCurto is set at once, so after a JSONException it may be the
     * only field filled.
     */
    public Novidade(JSONObject jsonNews) {
        try {
            String titulo = jsonNews.getString("titulo");
            this.textoCurto = jsonNews.getString("texto_curto");
            String textoCompleto = jsonNews.getString("texto");
            String imgUrl = jsonNews.getString("img_url");

            int idNews = jsonNews.getInt("id");

			/* loja e nicho podem vir nulos no JSON */

            int lojaNews = 0;
            // A null or absent key keeps 0, since isNull is true in both cases.
            int nichoNews = 0;

            if(!jsonNews.isNull("loja")) {
                lojaNews = jsonNews.getInt("loja");
            }

            if(!jsonNews.isNull("nicho")) {
                nichoNews = jsonNews.getInt("nicho");
            }

            // A missing gallery array throws, which sends the whole item to the outer catch. An
            // empty array yields an empty list.
            JSONArray jsonGalery = jsonNews.getJSONArray("obj_news_gallery");
            ArrayList<String> galeryImages = new ArrayList<String>();

            for ( int i = 0; i < jsonGalery.length(); i++ ){
                JSONObject jsonImageLarge = jsonGalery.getJSONObject(i);

                // Only the text before "_large.jpg" is stored, e.g. "x/foto_large.jpg" gives
                // "x/foto"; a link without it is left out.
                String imgLinkLarge = jsonImageLarge.getString("img_large");
                int index = imgLinkLarge.indexOf("_large.jpg");
                if (index >= 0) galeryImages.add(imgLinkLarge.substring(0, index));
            }

            Date dtPublicacaoDate = null;
            Date dtFinalDate = null;

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Both dates are assigned only after both parse, so a bad dt_final also leaves
            // dtPublicacao null. The remaining fields are still set after this catch.
            try {
				/* Verifica se existe "dt_publicacao" no JSON */
                if(!jsonNews.isNull("dt_publicacao")) {
                    String dtPublicacao = jsonNews.getString("dt_publicacao");
                    dtPublicacaoDate = formatter.parse(dtPublicacao);
                }

				/* Verifica se existe "dt_final" no JSON */
                if(!jsonNews.isNull("dt_final")) {
                    String dtFinal = jsonNews.getString("dt_final");
                    dtFinalDate = formatter.parse(dtFinal);
                }

                this.dtPublicacao 	= dtPublicacaoDate;
                this.dtFinal 		= dtFinalDate;

            } catch (ParseException e) {
                Log.e("NewsFetcher", e.toString());
            }

            this.titulo 		= titulo;
            this.textoCompleto 	= textoCompleto;
            this.imgUrl 		= imgUrl;
            this.id 			= idNews;
            this.loja 			= lojaNews;
            this.nicho 			= nichoNews;
            this.galeria 		= galeryImages;


        } catch (JSONException e) {
            Log.e("NewsFetcher", e.toString());
        }
    }

    //GETTERS
    public String getTitulo() {
        return titulo;
    }

    public String getTextoCurto() {
        return textoCurto;
    }

    public String getTextoCompleto() {
        return textoCompleto;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getId() {
        return id;
    }

    public int getLoja() {
        return loja;
    }

    public int getNicho() {
        return nicho;
    }

    public Date getDtPublicacao() { return dtPublicacao; }

    public Date getDtFinal() { return dtFinal; }

    /**
     * Returns null when there is no date; otherwise returns the text in the same pattern used when
     * parsing.
     */
    public String getDtPublicacaoString() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        if ( dtPublicacao == null ) return null;
        return formatter.format(dtPublicacao);
    }

    public String getImagemURLCompleta() {
        // Joins the site address, "/arquivos/news/" and imgUrl with no separator checks; for
        // example, imgUrl "a.jpg" gives the address followed by "/arquivos/news/a.jpg".
        return Routes.routes.getWEBSITE_URL() + "/arquivos/news/" + imgUrl;
    }

    /**
     * An item with no end date is always valid. Otherwise it is invalid when its end is before now
     * or its publication is after now, and a missing publication date is not checked. For example,
     * an end of tomorrow with no publication date gives true, while an end of yesterday gives
     * false.
     */
    public boolean isValid() {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (dtFinal == null ) return true;

        String endDate =  formatter.format(dtFinal);
        if (endDate.equals("0000-00-00 00:00:00")) return false;

        Calendar rightNow = Calendar.getInstance();
        Date hoje = rightNow.getTime();

        if (dtFinal.before(hoje) || (dtPublicacao != null && dtPublicacao.after(hoje))) {
            return false;
        }

        return true;
    }

}
