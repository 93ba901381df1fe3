/*
 * Shows one coupon's detail screen and lets the user claim it. onCreate reads the "cuponObjectId"
 * extra and asks the Kuporama singleton for that coupon; when the returned runnable fires,
 * setupInformation fills in the image, description, expiration date and two lists, and wires up
 * the claim button. A claim calls the "getCupom" cloud function directly, or first goes through a
 * login screen whose result (request code 1) leads to the same call; on success the newly added
 * user coupon is fetched and its own screen is opened. The activity also acts as the
 * CouponInterface callback for getUserCupons, where obtainedUserCoupons marks an owned coupon and
 * stores userCouponId, so the button then opens the user's copy instead of claiming again. The
 * toolbar's share button downloads the coupon image off the UI thread and shares it together with
 * the description.
 */
package com.renmeren.shoppings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.adapter.KuporamaClaimInstructionsAdapter;
import com.renmeren.shoppings.adapter.KuporamaClaimTosAdapter;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.CouponInterface;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.Util;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KuporamaClaimCouponActivity extends AppCompatActivity implements CouponInterface{

    /**
     * Static, so it is shared by every instance of this activity; onCreate assigns it just before
     * sendScreenName uses it.
     */
    private static Tracker mTracker;
    /**
     * Null until the Kuporama runnable delivers the coupon; setupInformation, the claim paths and
     * obtainedUserCoupons all read it after that point.
     */
    private Coupon selectedCoupon;
    private TextView agreeButton;
    /**
     * Created by loggedInClaim and removed either in its error branch or in successMessage's
     * runnable.
     */
    private ProgressBar kLoading;
    private RelativeLayout kRelativeLayout;
    /**
     * Null means no owned copy of this coupon is known; obtainedUserCoupons fills it, and the
     * claim button's click handler branches on it.
     */
    private String userCouponId = null;

    //Ferramenta de compartilhar
    private ImageView shareImageButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kuporama_claim_coupon);

        Bundle extras = getIntent().getExtras();
        String couponId = "";
        if (extras != null) {
            couponId = extras.getString("cuponObjectId");
        }

        kRelativeLayout = findViewById(R.id.k_Claim_Coupon_RelativeLayout);

        // The toolbar is built before the coupon loads, so the share button can be tapped early;
        // its listener checks selectedCoupon for null.
        setupToolbar();

        // run uses the coupon field that the runnable carries, stores it, and only then builds the
        // coupon views, since setupInformation reads selectedCoupon throughout.
        Kuporama.ObtainedCouponRunnable task = new Kuporama.ObtainedCouponRunnable() {
            @Override
            public void run() {
                selectedCoupon = coupon;
                setupInformation();
            }
        };

        Kuporama.getInstance().withCouponDo(couponId, task, this);

        // The tracker must be fetched before sendScreenName, which calls it directly.
        mTracker = ((MyApp) getApplication()).getDefaultTracker();

        sendScreenName();
    }

    /**
     * Records a single screen view hit under the constant screen name and logs the name sent.
     */
    private void sendScreenName(){
        Log.i("Coupon Detail", "Setting screen name: " + Constants.kuporamaCupomDetail);
        mTracker.setScreenName(Constants.kuporamaCupomDetail);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Runs only from the coupon runnable, so selectedCoupon is set here; it also assigns
     * agreeButton, which the ownership callback and the error dialog rely on later.
     */
    private void setupInformation(){
        TextView descriptionTitle = findViewById(R.id.KUPORAMA_CLAIM_COUPON_DESCRIPTION_HEADER);
        TextView expirationTitle = findViewById(R.id.KUPORAMA_CLAIM_COUPON_EXPIRATION_HEADER);
        TextView termsTitle = findViewById(R.id.KUPORAMA_CLAIM_COUPON_TOS_HEADER);
        TextView instructionsTitle = findViewById(R.id.KUPORAMA_CLAIM_COUPON_INSTRUCTIONS_HEADER);

        agreeButton = findViewById(R.id.KUPORAMA_CLAIM_COUPON_ACCEPT_BUTTON);

        //PROMO COUPONS haven't got the "button" cause they aren't store coupons, they're
        //just for visualization. The rest of the coupons are the same.
        if (!selectedCoupon.getType().equals("PROMO")) {
            // The label is chosen once here, and the click handler checks login state again at tap
            // time to pick the claim path.
            if (!Kuporama.getInstance().isLoggedIn()) {
                agreeButton.setText(R.string.kuporama_claim_coupon_agree_not_logged);
            } else {
                agreeButton.setText(R.string.kuporama_claim_coupon_agree);
            }

        } else {
            // The listener below is still attached and checkIfAlreadyHas still runs, so the hidden
            // button's text may still change.
            agreeButton.setVisibility(View.GONE);
        }

        TextView description = findViewById(R.id.KUPORAMA_CLAIM_COUPON_DESCRIPTION_TEXT);
        TextView expiration = findViewById(R.id.KUPORAMA_CLAIM_COUPON_EXPIRATION_TEXT);

        RecyclerView termsList = findViewById(R.id.KUPORAMA_CLAIM_COUPON_TOS_LISTVIEW);
        RecyclerView instructionsList = findViewById(R.id.KUPORAMA_CLAIM_COUPON_INSTRUCTIONS_LISTVIEW);

        ImageView img = findViewById(R.id.KUPORAMA_CLAIM_COUPON_COUPON_IMAGE);

        //set font
        TextView[] toSetFonts = new TextView[] {descriptionTitle, expirationTitle, termsTitle, instructionsTitle, description, expiration, agreeButton};
        // Applies the same bold typeface to all seven views, the claim button included.
        for (TextView x : toSetFonts) {
            x.setTypeface(MyApp.klavika_bold_bold);
        }

        int imageWidth = 750;
        int imageHeight = 410;
        // The 750 by 410 pair is passed to the helper together with this context, and the returned
        // value replaces the image view's height; requestLayout makes the new height take effect.
        int newHeight = Util.getFittingHeightBasedOnWidth(imageWidth, imageHeight, this);
        img.getLayoutParams().height = newHeight;
        img.requestLayout();
        // Picasso loads the image asynchronously and shows the large placeholder both while
        // loading and if the load fails.
        Picasso.get().load(selectedCoupon.getImage().getUrl()).
                error(R.drawable.placeholder_grande).
                placeholder(R.drawable.placeholder_grande).
                into(img);
        description.setText(selectedCoupon.getDescription());

        // Day and month are zero-padded, so day 5 of month 3 renders as 05/03 followed by the
        // four-digit year, using the device's default locale.
        DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String expirationDate = dateFormat.format(selectedCoupon.getExpiration());
        expiration.setText(getString(R.string.kuporama_coupon_until_string, expirationDate));

        // Each list gets its own adapter and its own LinearLayoutManager, because RecyclerView
        // refuses a layout manager that is already attached to another list.
        RecyclerView.Adapter adapter = new KuporamaClaimInstructionsAdapter(selectedCoupon.getInstructions());
        RecyclerView.LayoutManager manager = new LinearLayoutManager(this);
        // Tells each list that adapter changes will not change its own size, which saves a full
        // relayout when items change.
        instructionsList.setHasFixedSize(true);
        instructionsList.setLayoutManager(manager);
        instructionsList.setAdapter(adapter);

        adapter = new KuporamaClaimTosAdapter(selectedCoupon.getTos());
        manager = new LinearLayoutManager(this);
        termsList.setHasFixedSize(true);
        termsList.setLayoutManager(manager);
        termsList.setAdapter(adapter);

        agreeButton.setFocusable(true);
        agreeButton.setClickable(true);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(KuporamaClaimCouponActivity.this).feedbackClickContext(v);

                // An owned coupon opens the user's copy; otherwise a logged-in user claims through
                // the cloud function, and a logged-out user is sent to log in first.
                if (userCouponId == null) {
                    if (Kuporama.getInstance().isLoggedIn()) {
                        loggedInClaim();
                    } else {
                        loggedOffClaim();
                    }
                } else {
                    goToUserCouponVersion(userCouponId);
                }
            }
        });
        // This must run after agreeButton is assigned and its listener is set, because the
        // callback rewrites the button.
        checkIfAlreadyHas();

        //click to zoom
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ConfigAccessibilityManager.getInstance(KuporamaClaimCouponActivity.this).feedbackClickContext(v);

                // A translucent, title-less dialog acts as a full-screen preview; the back button,
                // a touch outside, or a tap on its layout closes it.
                final Dialog nagDialog = new Dialog(KuporamaClaimCouponActivity.this,android.R.style.Theme_Translucent);
                nagDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                nagDialog.setCancelable(true);
                nagDialog.setCanceledOnTouchOutside(true);
                nagDialog.setContentView(R.layout.preview_image);
                ImageView ivPreview = nagDialog.findViewById(R.id.iv_preview_image);
                RelativeLayout rlPreview = nagDialog.findViewById(R.id.layout_preview_image);
                // The preview image is resized to 900 by 700, with the trailer placeholder shown
                // while it loads.
                Picasso.get().load(selectedCoupon.getImage().getUrl()).placeholder(R.drawable.placeholder_trailer).resize(900,700).into(ivPreview);

                rlPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ConfigAccessibilityManager.getInstance(KuporamaClaimCouponActivity.this).feedbackClickContext(v);
                        nagDialog.dismiss();
                    }
                });

                nagDialog.show();
            }
        });
    }

    /**
     * Shows the share button, hides the two profile views, sets the title text, and installs the
     * toolbar as the action bar with an up arrow and no default title.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.KUPORAMA_TOOLBAR);
        TextView toolbarTitle = findViewById(R.id.KUPORAMA_TOOLBAR_TITLE);
        shareImageButton = findViewById(R.id.KUPORAMA_TOOLBAR_SAVE_IMAGE);
        shareImageButton.setVisibility(View.VISIBLE);
        View profileImage = findViewById(R.id.KUPORAMA_TOOLBAR_USERNAME);
        profileImage.setVisibility(View.GONE);
        View profileName = findViewById(R.id.KUPORAMA_TOOLBAR_USERINFO);
        profileName.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.kuporama_claim_title);

        //Compartilhar Cupom

        shareImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(KuporamaClaimCouponActivity.this).feedbackClickContext(v);
                // selectedCoupon is null until the coupon has loaded, and the tap then does nothing.
                if (selectedCoupon != null)
                    shareCoupon(selectedCoupon.getDescription(), selectedCoupon.getImage().getUrl());
            }
        });

        toolbarTitle.setTypeface(MyApp.klavika_bold_bold);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
    }

    //Inicio do funcionamento do compartilhamento do cupom
    private void shareCoupon(final String description, final String imageUrl){
        // The image is downloaded on a thread of its own, before the permission check, so it is
        // fetched even when the permission is missing; the share goes on on the UI thread. It is
        // null if the download throws IOException.
        new Thread(() -> {
            final Bitmap imagem = getBitmapFromURL(imageUrl);
            runOnUiThread(() -> {
                // The permission is checked on the UI thread only after the download finishes; if
                // it is missing, permission is requested and the share stops, so a later tap
                // repeats both the download and the check.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                        PackageManager.PERMISSION_GRANTED) {

                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, description);
                    // insertImage stores the bitmap in the shared media store and returns its URI
                    // as a string, or null when it fails; in that case only the text is shared.
                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), imagem, "", null);
                    if (path != null)
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                    // The image MIME type is set even when no stream was attached.
                    shareIntent.setType("image/*");
                    startActivity(Intent.createChooser(shareIntent, "Compartilhar Cupom via..."));

                } else {

                    // Request code 1 matches the login request code, but permission results and
                    // activity results reach different callbacks.
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

                }
            });
        }).start();
    }
    //Downloading the image
    public static Bitmap getBitmapFromURL(String src) {
        // Relaxes the thread policy so the download below can run on the calling thread (the
        // share button's own thread). The relaxed policy stays in place for that thread
        // afterwards.
        if (android.os.Build.VERSION.SDK_INT>android.os.Build.VERSION_CODES.GINGERBREAD)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        try {
            // A malformed URL throws MalformedURLException, a subclass of IOException, so it also
            // ends with a null return.
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            // decodeStream returns null when the data cannot be decoded as an image, so callers
            // may get null without any exception.
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            return null;
        }
    }


    /**
     * Shows a soft loading overlay, then sends the coupon's objectId and the current user's
     * objectId to the "getCupom" cloud function; success hands off to successMessage, which
     * removes the overlay later, and failure removes it at once and reports the error.
     */
    private void loggedInClaim() {
        kLoading = ReusableLayouts.softLoading(kRelativeLayout, this, false);

        Map<String, String> params = new HashMap<String, String>();
        params.put("cupomId", selectedCoupon.getObjectId());
        // The callers reach this only after isLoggedIn returned true, and the current user's id is
        // read at that point.
        params.put("userId", ParseUser.getCurrentUser().getObjectId());
        FunctionCallback<Object> functionCallback = new FunctionCallback<Object>() {
            @Override
            public void done(Object object, ParseException e) {
                if (e == null) {
                    successMessage();
                } else {
                    ReusableLayouts.killSoftLoading(kRelativeLayout, kLoading);
                    error(e);
                }
            }
        };

        ParseCloud.callFunctionInBackground("getCupom", params, functionCallback);
    }

    /**
     * Waits for Kuporama to produce the user coupon created for this coupon id; the runnable then
     * removes the loading overlay, refreshes the ownership state of the button, and opens the new
     * user coupon.
     */
    private void successMessage() {
        Kuporama.ObtainedUserCouponRunnable task = new Kuporama.ObtainedUserCouponRunnable() {
            @Override
            public void run() {
                ReusableLayouts.killSoftLoading(kRelativeLayout, kLoading);

                checkIfAlreadyHas();
                // The runnable's userCoupon field supplies the id that is passed to the user
                // coupon screen.
                goToUserCouponVersion(userCoupon.getObjectId());
            }
        };

        Kuporama.getInstance().runWithNewlyAddedCoupon(selectedCoupon.getObjectId(), task);
    }

    @Override
    public void obtainedUserCoupons(List<UserCoupon> userCoupons) {
        // The coupon is matched on cupomId against the selected coupon's objectId. If several
        // entries match, the last one sets userCouponId. An empty list leaves the button as it
        // was. The button stays tappable: with userCouponId set it opens the user's copy.
        for (UserCoupon userCoupon : userCoupons) {
            // A user coupon matches when its cupomId equals the objectId of the coupon shown here.
            if (userCoupon.getCupomId().equals(selectedCoupon.getObjectId())) {
                agreeButton.setText(R.string.k_claim_coupon_see_coupon);
                agreeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.KUPORAMA_BACKGROUND_GRAY_DARK));
                userCouponId = userCoupon.getObjectId();
            }
        }
    }

    @Override
    public void obtainedAllCoupons(List<Coupon> confirmedCoupons) {
        //NOTHING HAPPENS! We only use this to check if user have the coupon
    }

    @Override
    public void errorConnectionInternet() {
        //Don't care! We only use this to check if user have the coupon
    }

    @Override
    public void errorColubris(ParseException parseException) {
        //Don't care! We only use this to check if user have the coupon
    }

    /**
     * The user coupon screen receives the id under the "selectedUserCouponId" extra.
     */
    private void goToUserCouponVersion(String userCuponId) {
        Intent intent = new Intent(this, KuporamaViewUserCouponActivity.class);
        intent.putExtra("selectedUserCouponId", userCuponId);
        startActivity(intent);
    }

    /**
     * Verifies if the coupon is already in the user's repertory so it doesn't let the user
     * claim it again
     */
    private void checkIfAlreadyHas() {
        // The activity is passed twice; acting as the CouponInterface, it receives the result in
        // obtainedUserCoupons, which updates the button and userCouponId.
        Kuporama.getInstance().getUserCupons(this, this);
    }

    private void error(Exception e) {
        // A message containing this text marks the coupon as already claimed: the button turns
        // gray and stops responding to clicks, but userCouponId is not set, and the error dialog
        // below is still shown.
        if (e.getMessage().contains("Cupom já resgatado.")) {
            Log.d("ERRO", "CUPOM JA RESGATADO");
            agreeButton.setText(R.string.k_claim_coupon_see_coupon);
            agreeButton.setBackgroundColor(ContextCompat.getColor(this, R.color.KUPORAMA_BACKGROUND_GRAY_DARK));
            agreeButton.setClickable(false);
        }

        AlertDialog alerta;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alerta = builder.create();

        alerta.setTitle("Kuporama");
        // The dialog shows the exception's localized message inside the generic text.
        alerta.setMessage("Houve um erro ao tentar obter o cupom. (Erro: " + e.getLocalizedMessage() + ")");
        alerta.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        // The dialog is shown only while the activity is not finishing, since showing it on a
        // closing window would fail.
        if(!isFinishing()) {
            alerta.show();
        }
    }

    private void loggedOffClaim() {
        Intent intent = new Intent(this, KuporamaLoginOrCreateAccActivity.class);
        // Request code 1 is the value onActivityResult matches before retrying the claim.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out of login, is ignored and leaves the
        // button unchanged.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (Kuporama.getInstance().isLoggedIn()) {
                loggedInClaim();
            } else {
                //Login returned OK but no user is logged in
                errorAccount();
            }
        }
    }

    /**
     * Unlike error, this dialog carries no exception detail and changes nothing on the button.
     */
    private void errorAccount() {
        AlertDialog alerta;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        alerta = builder.create();

        alerta.setTitle("Kuporama");
        alerta.setMessage("Houve um erro ao obter o cupom. Por favor, tente novamente.");
        alerta.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which){
                dialog.dismiss();
            }
        });
        if(!isFinishing()) {
            alerta.show();
        }
    }
}
