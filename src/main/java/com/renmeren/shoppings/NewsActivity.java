package com.renmeren.shoppings;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


import com.renmeren.shoppings.models.novidades.Novidade;
import com.renmeren.shoppings.widget.ShoppingToolbarActivity;
import com.squareup.picasso.Picasso;

/**
 * Shows one news item, passed in as a Novidade under the "news" extra: its image, publication
 * date, title and full text, rendered as HTML with working links, then its gallery.
 */
public class NewsActivity extends ShoppingToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        setCustomActionBar(getString(R.string.screen_news_title));

        Novidade novidade = (Novidade) getIntent().getSerializableExtra("news");

        ImageView image = findViewById(R.id.news_detail_image);
        TextView date = findViewById(R.id.news_detail_date);
        TextView title = findViewById(R.id.news_detail_title);
        TextView text = findViewById(R.id.news_detail_text);

        date.setTypeface(MyApp.klavika_bold);
        title.setTypeface(MyApp.klavika_bold_bold);
        text.setTypeface(MyApp.klavika_regulartf);

        // The date is shown as in the news lists: its first ten characters, "yyyy-MM-dd".
        date.setText(novidade.getDtPublicacaoString().substring(0, 10));

        title.setText(novidade.getTitulo());
        text.setText(Html.fromHtml(novidade.getTextoCompleto()));
        text.setMovementMethod(LinkMovementMethod.getInstance());

        Picasso.get()
                .load(novidade.getImagemURLCompleta())
                .error(R.drawable.placeholder_novidades)
                .placeholder(R.drawable.placeholder_novidades)
                .into(image);

        // The gallery's large pictures, below the text (each entry is a path without "_large.jpg").
        LinearLayout gallery = findViewById(R.id.news_detail_gallery);
        for (String foto : novidade.getGaleria()) {
            ImageView picture = new ImageView(this);
            picture.setAdjustViewBounds(true);
            gallery.addView(picture, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
            Picasso.get()
                    .load(Routes.routes.getWEBSITE_URL() + "/arquivos/news/" + foto + "_large.jpg")
                    .placeholder(R.drawable.placeholder_novidades)
                    .error(R.drawable.placeholder_novidades)
                    .into(picture);
        }
    }
}
