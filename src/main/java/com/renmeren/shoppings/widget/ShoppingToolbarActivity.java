/*
 * Base screen for subclasses whose layout holds the toolbar. After setting their content view,
 * they call setCustomActionBar with a title. It puts the styled title in the toolbar's own
 * TextView, makes the toolbar the support action bar, and shows a back button that finishes the
 * screen.
 */
package com.renmeren.shoppings.widget;

import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;

/**
 * A screen under the shopping's toolbar (the MOBPARK_TOOLBAR include), as the detail screens set it
 * up: the title in Klavika and a back button that closes the screen.
 */
public class ShoppingToolbarActivity extends AppCompatActivity {

    /**
     * Call only after the layout with the three toolbar ids is set; a missing id gives null here
     * and the calls below throw.
     */
    protected void setCustomActionBar(String title) {
        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypeFaceSpan(title, MyApp.klavika_bold), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        Toolbar toolbar = findViewById(R.id.MOBPARK_TOOLBAR);
        TextView titleTextView = findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView backButton = findViewById(R.id.MOBPARK_BACK_BUTTON);

        backButton.setVisibility(View.VISIBLE);
        titleTextView.setText(s);
        titleTextView.setTypeface(MyApp.klavika_bold_bold);
        setSupportActionBar(toolbar);
        // The title shows only through the TextView; hiding the action bar's own title keeps the
        // toolbar from showing the screen's label beside it.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
