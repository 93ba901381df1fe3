package com.renmeren.shoppings.widget;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;

/**
 * Base of the coupon screens whose layout holds the KUPORAMA_TOOLBAR: setupToolbar makes it the
 * action bar with the given title and an up arrow, without the user views.
 */
public class KuporamaToolbarActivity extends AppCompatActivity {

    protected void setupToolbar(String title) {
        Toolbar toolbar = findViewById(R.id.KUPORAMA_TOOLBAR);
        TextView toolbarTitle = findViewById(R.id.KUPORAMA_TOOLBAR_TITLE);
        findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME).setVisibility(View.GONE);
        findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).setVisibility(View.GONE);
        toolbarTitle.setText(title);
        toolbarTitle.setTypeface(MyApp.klavika_bold_bold);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /** The up arrow closes the screen. */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
