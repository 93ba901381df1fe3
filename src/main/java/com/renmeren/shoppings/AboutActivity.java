package com.renmeren.shoppings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;


import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.widget.ShoppingToolbarActivity;

/**
 * About the mall: its picture and name, with its phone and website as links, all from the mall's
 * own resources.
 */
public class AboutActivity extends ShoppingToolbarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        setCustomActionBar(getString(R.string.screen_about_title));

        TextView name = findViewById(R.id.about_name);
        TextView phone = findViewById(R.id.about_phone);
        TextView website = findViewById(R.id.about_website);

        name.setTypeface(MyApp.klavika_bold_bold);
        phone.setTypeface(MyApp.klavika_regular);
        website.setTypeface(MyApp.klavika_regular);

        // The layout links the phone (autoLink), so it dials; the site opens as in
        // InformationActivity.
        phone.setText(Html.fromHtml(getString(R.string.telefone_shopping)).toString());
        website.setText(Html.fromHtml(getString(R.string.formated_website_shopping)));
        website.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(AboutActivity.this).feedbackClickContext(v);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.website_shopping_URL))));
            }
        });
    }
}
