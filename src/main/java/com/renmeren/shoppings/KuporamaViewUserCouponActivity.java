/*
 * Shows one coupon the user holds: its code, QR code image, picture, description and expiry
 * notice. Two dialogs show the usage instructions and the terms, and a toolbar button saves the QR
 * code as an image and shares it. onCreate binds the views first, then asks Kuporama for the user
 * coupon by the id passed in the intent. Inside that callback it fetches the coupon by the user
 * coupon's coupon id, so setupUserCouponInformation runs before setupCouponInformation. The
 * loadedQRCode flag, set by the QR image load, decides whether shareQRCode may render the QR view
 * to a bitmap, write it to external storage and send it through a FileProvider URI.
 */
package com.renmeren.shoppings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.Util;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class KuporamaViewUserCouponActivity extends AppCompatActivity {

    private TextView description, codeTitle, code, expirationNotice,instrutionUser,termsOfUse;
    private ImageView shareImageButton,qrCodeImage;
    private UserCoupon selectedUserCoupon;
    /**
     * Stays null until the second Kuporama callback runs; the instruction and terms listeners
     * return early while it is null.
     */
    private Coupon selectedCoupon;
    /**
     * Set only by the Picasso callback in setupUserCouponInformation; the share button checks it
     * so the placeholder or error image isn't shared.
     */
    private boolean loadedQRCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuporama_view_user_coupon);

        // With no extras the id stays empty and is still passed to Kuporama.
        Bundle extras = getIntent().getExtras();
        String selectedUserCouponId = "";
        if (extras != null) {
            selectedUserCouponId = extras.getString("selectedUserCouponId");
        }

        // Views must be bound before the Kuporama calls, because their callbacks write into code,
        // description and expirationNotice.
        setupToolbar();
        setupText();

        Kuporama.getInstance().withUserCouponDo(selectedUserCouponId, new Kuporama.ObtainedUserCouponRunnable() {
            @Override
            public void run() {
                selectedUserCoupon = userCoupon;
                setupUserCouponInformation();
                // The coupon lookup needs the user coupon's coupon id, so it is nested in the
                // first callback rather than started alongside it.
                Kuporama.getInstance().withCouponDo(userCoupon.getCupomId(), new Kuporama.ObtainedCouponRunnable() {
                    @Override
                    public void run() {
                        selectedCoupon = coupon;
                        setupCouponInformation();
                    }
                }, KuporamaViewUserCouponActivity.this);
            }
        }, this);

    }

    private void setupText() {
        description = (TextView) findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_COUPON_DESCRIPTION);
        codeTitle = (TextView) findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_COUPON_CODE_HEADER);
        code = (TextView) findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_COUPON_CODE);
        expirationNotice = (TextView) findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_EXPIRATION_NOTICE_TEXTVIEW);
        instrutionUser = (TextView) findViewById(R.id.KUPORAMA_INSTRUTION_USAGE);
        termsOfUse = (TextView) findViewById(R.id.KUPORAMA_TERMS_OF_USE);

        instrutionUser.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(KuporamaViewUserCouponActivity.this).feedbackClickContext(v);
                String str = "";

                // A tap before the coupon has been fetched does nothing.
                if (selectedCoupon == null) return;
                // Each instruction ends with a newline, so instructions A and B give A, newline,
                // B, newline; the log call prints the text built so far on every pass.
                for(int i = 0; i < selectedCoupon.getInstructions().size(); i++) {
                    str += selectedCoupon.getInstructions().get(i) + "\n";
                    Log.d("Coupon", str);
                }

                setTerms("INSTRUÇÕES DE USO", str);
            }
        });


        termsOfUse.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(KuporamaViewUserCouponActivity.this).feedbackClickContext(v);
                String str = "";

                if (selectedCoupon == null) return;
                // Built the same way as the instructions text, one term per line.
                for(int i = 0; i < selectedCoupon.getTos().size(); i++) {
                    str += selectedCoupon.getTos().get(i) + "\n";
                    Log.d("Coupon", str);
                }

                setTerms("TERMO DE USO", str);

            }
        });


        // Applies the app's shared bold typeface to every text view of the screen.
        TextView[] toFix = {description, codeTitle, expirationNotice, code, instrutionUser, termsOfUse};

        for(TextView textView : toFix) {
            textView.setTypeface(MyApp.klavika_bold_bold);
        }

    }

    private void setTerms(String title, String message) {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
        builder1.setMessage(message);
        builder1.setTitle(title);
        builder1.setPositiveButton(
                "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {


                        dialog.dismiss();
                    }
                });
        AlertDialog alert11 = builder1.create();
        // Showing a dialog on an activity that is finishing can fail for lack of a window, so the
        // dialog is skipped then.
        if(!isFinishing())
        alert11.show();
    }

    private void setupUserCouponInformation() {
        code.setText(selectedUserCoupon.getCode());

        qrCodeImage = (ImageView) findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_QR_CODE);
        // The callback records whether the real QR image arrived; until onSuccess runs the view
        // holds the placeholder.
        Picasso.get().load(selectedUserCoupon.getQrCode().getUrl())
                .error(R.drawable.placeholder_novidades)
                .placeholder(R.drawable.placeholder_novidades)
                .into(qrCodeImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        loadedQRCode = true;
                    }

                    @Override
                    public void onError(Exception e) {
                        loadedQRCode = false;
                    }
                });
    }

    private void setupCouponInformation() {
        ImageView couponImage = (ImageView) findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_COUPON_IMAGE);

        // The helper gets a 750 by 410 reference size and this context; its result replaces the
        // image's layout height, and requestLayout applies it before the picture loads.
        int height = Util.getFittingHeightBasedOnWidth(750, 410, this);
        couponImage.getLayoutParams().height = height;
        couponImage.requestLayout();

        Picasso.get().load(selectedCoupon.getImage().getUrl())
                .error(R.drawable.placeholder_grande)
                .placeholder(R.drawable.placeholder_grande)
                .into(couponImage);
        description.setText(selectedCoupon.getDescription());

        // The month name is spelled in Brazilian Portuguese whatever the device locale; the day
        // below has no leading zero and the year has four digits.
        SimpleDateFormat format = new SimpleDateFormat("MMMM", new Locale("pt", "BR"));

        Date expDate = selectedCoupon.getExpiration();
        // The three parts fill the placeholders of the expiration-date string resource in day,
        // month, year order.
        String expirationString = getString(R.string.kuporama_view_coupon_expiration_date, DateFormat.format("d", expDate), format.format(expDate), DateFormat.format("yyyy", expDate));

        // The notice is built from three spans: a gray first part, the date in black, then a gray
        // second part; setText followed by append keeps each span's colour.
        Spannable notice1 = new SpannableString(getString(R.string.kuporama_view_user_coupon_expiration_notice_p1));
        notice1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.KUPORAMA_TEXT_GRAY)), 0, notice1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        expirationNotice.setText(notice1);

        Spannable s1 = new SpannableString(expirationString);
        s1.setSpan(new ForegroundColorSpan(Color.BLACK), 0, s1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        expirationNotice.append(s1);

        Spannable s = new SpannableString(getString(R.string.kuporama_view_user_coupon_expiration_notice_p2));
        s.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.KUPORAMA_TEXT_GRAY)), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        expirationNotice.append(s);

        View dashedLine = findViewById(R.id.KUPORAMA_VIEW_USER_COUPON_DASHEDLINE);
        // A software layer lets the dashed line draw as dashes, which hardware-accelerated drawing
        // may not render.
        dashedLine.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.KUPORAMA_TOOLBAR);
        TextView title = (TextView) findViewById(R.id.KUPORAMA_TOOLBAR_TITLE);
        shareImageButton = (ImageView) findViewById(R.id.KUPORAMA_TOOLBAR_SAVE_IMAGE);
        // The save button in the toolbar layout is made visible here, and the user-info block is
        // hidden.
        shareImageButton.setVisibility(View.VISIBLE);
        title.setText(R.string.k_user_coupon_title);

        findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO).setVisibility(View.GONE);

        shareImageButton.setOnClickListener(new ImageView.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(KuporamaViewUserCouponActivity.this).feedbackClickContext(view);
                // Until the QR image has loaded, a toast asks the user to try again instead of
                // sharing.
                if (loadedQRCode) {
                    shareQRCode();
                } else {
                    Toast.makeText(KuporamaViewUserCouponActivity.this, "Carregando o QR Code, por favor tente novamente.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        title.setTypeface(MyApp.klavika_bold_bold);

        // Home-as-up shows the back arrow; the built-in title is hidden because the custom title
        // TextView shows it.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {

            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    /**
     * HTML-escapes String arguments (so "a<b" becomes "a&lt;b") and formats them into the HTML
     * form of the resource, then parses the result back. Resource styling survives and argument
     * text shows literally. Non-String arguments pass through unchanged. The caller's array is
     * modified in place.
     */
    public static CharSequence getText(Context context, int id, Object... args) {
        // Loops by index so each escaped string replaces the original in the caller's array.
        for (int index = 0; index < args.length; index++) {
            args[index] = args[index] instanceof String ? TextUtils.htmlEncode((String) args[index]) : args[index];
        }

        // toHtml turns the resource's styling into tags, String.format then fills the
        // placeholders, and fromHtml rebuilds a styled CharSequence.
        return Html.fromHtml(String.format(Html.toHtml(new SpannedString(context.getText(id))), args));
    }

    private void shareQRCode() {
        // SaveImage returns null when writing fails, in which case nothing is shared.
        String path = SaveImage(getBitmapFromView(qrCodeImage));
        if (path == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        // FileProvider hands other apps a content URI for the file; the authority, package name
        // plus ".provider", must be the one the provider is registered under.
        Uri imageReference = FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(path));

        // ACTION_SEND with an EXTRA_STREAM lets the receiving app read the saved image.
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageReference);
        startActivity(intent);

    }


    //Método da classe para pegar o bitmap da view
    public static Bitmap getBitmapFromView(View v) {
        // The bitmap takes the view's current size, so the view must already be laid out; a zero
        // width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        // The background is painted first, or white when there is none, and the view is drawn on
        // top, so transparent areas come out white.
        Drawable bgDrawable = v.getBackground();
        if (bgDrawable!=null) {
            bgDrawable.draw(c);
        } else {
            c.drawColor(Color.WHITE);
        }
        v.draw(c);
        return bitmap;
    }

    private String SaveImage(Bitmap finalBitmap) {


        // Images go into a folder named after the app under the external storage root; mkdirs
        // creates it if it is absent.
        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/" + getResources().getString(R.string.app_name));
        myDir.mkdirs();
        // The 14-digit timestamp runs from year to second, so two saves in the same second get the
        // same name, and the delete below lets the newer image replace the older.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(Calendar.getInstance().getTime());
        String fname = "Cupom(" + timeStamp +").png";
        File file = new File (myDir, fname);
        if (file.exists ()) file.delete ();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting; the scan below declares the same MIME type.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        } catch (Exception e) {
            // A failed write is logged and no path is returned.
            e.printStackTrace();
            return null;
        }


        // Scanning registers the new file with the media store so gallery apps can list it.
        MediaScannerConnection.scanFile(this, new String[] { file.getPath() }, new String[] { "image/jpeg" }, null);

        return file.getAbsolutePath();
    }
}
