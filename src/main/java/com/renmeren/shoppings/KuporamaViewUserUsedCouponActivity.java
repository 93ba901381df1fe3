/*
 * Shows a coupon the user has already used: its code, QR code image, picture and description,
 * read-only, with no sharing or dialogs. onCreate binds the views, then fetches the user coupon by
 * the id from the intent and, inside that callback, the coupon by the user coupon's coupon id, so
 * setupUserCouponInformation runs before setupCouponInformation.
 */
package com.renmeren.shoppings;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.parser.Kuporama;
import com.squareup.picasso.Picasso;

public class KuporamaViewUserUsedCouponActivity extends AppCompatActivity {

    private TextView description, codeTitle, code;
    private UserCoupon selectedUserCoupon;
    private Coupon selectedCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuporama_view_user_used_coupon);

        Bundle extras = getIntent().getExtras();
        String selectedUserCouponId = "";
        if (extras != null) {
            selectedUserCouponId = extras.getString("selectedUserCouponId");
        }

        // The text views are bound before the fetches because both callbacks write into code and
        // description.
        setupToolbar();
        setupText();

        Kuporama.getInstance().withUserCouponDo(selectedUserCouponId, new Kuporama.ObtainedUserCouponRunnable() {
            @Override
            public void run() {
                selectedUserCoupon = userCoupon;
                setupUserCouponInformation();
                // The coupon id is known only once the user coupon has arrived, hence the nested
                // request.
                Kuporama.getInstance().withCouponDo(userCoupon.getCupomId(), new Kuporama.ObtainedCouponRunnable() {
                    @Override
                    public void run() {
                        selectedCoupon = coupon;
                        setupCouponInformation();
                    }
                }, KuporamaViewUserUsedCouponActivity.this);
            }
        }, this);

    }

    private void setupText() {
        description = (TextView) findViewById(R.id.KUPORAMA_VIEW_USER_USED_COUPON_COUPON_DESCRIPTION);
        codeTitle = (TextView) findViewById(R.id.KUPORAMA_VIEW_USER_USED_COUPON_COUPON_CODE_HEADER);
        code = (TextView) findViewById(R.id.KUPORAMA_VIEW_USER_USED_COUPON_COUPON_CODE);

        // All three text views take the app's shared bold typeface.
        TextView[] toFix = {description, codeTitle, code};

        for(TextView textView : toFix) {
            textView.setTypeface(MyApp.klavika_bold_bold);
        }
    }

    private void setupUserCouponInformation() {
        code.setText(selectedUserCoupon.getCode());

        ImageView qrCodeImage = (ImageView) findViewById(R.id.KUPORAMA_VIEW_USER_USED_COUPON_QR_CODE);
        // No load callback is kept here, since nothing on this screen depends on whether the QR
        // image loaded.
        Picasso.get().load(selectedUserCoupon.getQrCode().getUrl())
                .error(R.drawable.placeholder_novidades)
                .placeholder(R.drawable.placeholder_novidades)
                .into(qrCodeImage);
    }

    private void setupCouponInformation() {
        ImageView couponImage = (ImageView) findViewById(R.id.KUPORAMA_VIEW_USER_USED_COUPON_COUPON_IMAGE);
        Picasso.get().load(selectedCoupon.getImage().getUrl())
                .error(R.drawable.placeholder_grande)
                .placeholder(R.drawable.placeholder_grande)
                .into(couponImage);
        description.setText(selectedCoupon.getDescription());
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.KUPORAMA_TOOLBAR);
        TextView title = (TextView) findViewById(R.id.KUPORAMA_TOOLBAR_TITLE);

        // The toolbar's user name and user-info views are hidden, leaving the title and the back
        // arrow.
        findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME).setVisibility(View.GONE);
        findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).setVisibility(View.GONE);

        title.setText(R.string.kuporama_view_user_coupon_used_coupon_title);

        title.setTypeface(MyApp.klavika_bold_bold);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            // The action bar's own title is turned off; the custom title TextView shows the
            // used-coupon title.
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    public static CharSequence getText(Context context, int id, Object... args) {
        // Each String argument is HTML-escaped in place in the caller's array, so "a<b" becomes
        // "a&lt;b" and shows literally; other types pass through unchanged.
        for (int index = 0; index < args.length; index++) {
            args[index] = args[index] instanceof String ? TextUtils.htmlEncode((String) args[index]) : args[index];
        }

        // The resource is converted to HTML so its styling survives formatting, the escaped
        // arguments fill its placeholders, and fromHtml parses the result back into styled text.
        return Html.fromHtml(String.format(Html.toHtml(new SpannedString(context.getText(id))), args));
    }
}
