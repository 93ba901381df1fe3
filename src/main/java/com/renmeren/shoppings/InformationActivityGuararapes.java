/*
 * Shows a shorter mall information screen: onCreate fills the phone, website and opening-hours
 * views from HTML string resources, applies MyApp typefaces, titles the theme action bar when one
 * exists and reports a screen view. One shared onClick dispatches by view id to social, map and
 * website links, while the phone button goes through a CALL_PHONE permission check. executeCall
 * places the call either right away or from onRequestPermissionsResult once the user grants the
 * permission. Returning home from the action bar starts MainActivity for a result, and this screen
 * finishes when that result arrives.
 */
package com.renmeren.shoppings;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ActionProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;

public class InformationActivityGuararapes extends AppCompatActivity implements View.OnClickListener {

  private ActionProvider mShareActionProvider;
  /**
   * Request code that ties the permission request in onClick to the matching case in
   * onRequestPermissionsResult.
   */
  private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1234;
  /**
   * Static and shared by all instances; reassigned in each onCreate before sendScreenName uses it.
   */
  private static Tracker mTracker;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_information_guararapes);

    Button telefone = findViewById(R.id.telefone);
    Button website = findViewById(R.id.website);

    TextView staticHorarioFuncionamento = findViewById(R.id.textView2);
    TextView staticLojasHorario = findViewById(R.id.textView4);

    LinearLayout linearGPS  = findViewById(R.id.overlayer);

    telefone.setText(Html.fromHtml(getResources().getString(R.string.telefone_shopping)));
    website.setText(Html.fromHtml(getResources().getString(R.string.website_shopping_URL)));
    staticHorarioFuncionamento.setText(Html.fromHtml(getResources().getString(R.string.horario_funcionamento)));
    staticLojasHorario.setText(Html.fromHtml(getResources().getString(R.string.horario_lojas)));

    ImageButton facebook = findViewById(R.id.facebook);
    ImageButton instagram = findViewById(R.id.instagram);
    ImageButton twitter = findViewById(R.id.twitter);
    ImageButton youTube = findViewById(R.id.youtube);

    facebook.setOnClickListener(this);
    instagram.setOnClickListener(this);
    twitter.setOnClickListener(this);
    youTube.setOnClickListener(this);
    telefone.setOnClickListener(this);
    website.setOnClickListener(this);
    linearGPS.setOnClickListener(this);

    SpannableString s = new SpannableString(getResources().getString(R.string.informacoes));
    s.setSpan(new CustomTypeFaceSpan(getResources().getString(R.string.informacoes), MyApp.klavika_bold), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // Without an action bar from the theme the title is simply not set; there is no toolbar
    // fallback here.
    if(getSupportActionBar()!=null)
      getSupportActionBar().setTitle(s);

     TextView textToCheck = findViewById(R.id.comprarText);
    textToCheck.setTypeface(MyApp.klavika_regular);

     // The phone text must have at least 4 characters and the website text at least 16, or these
     // setSpan calls throw IndexOutOfBoundsException; the spans make those leading characters
     // bold.
     Spanned spannedTelefone = Html.fromHtml(getResources().getString(R.string.telefone_shopping));
    SpannableString spannedTelefone2 = new SpannableString(spannedTelefone);
    spannedTelefone2.setSpan (new CustomTypeFaceSpan(Html.fromHtml(getResources().getString(R.string.telefone_shopping)).toString(), MyApp.klavika_bold), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    telefone.setText(spannedTelefone2);

    TextView textToCheck2 = findViewById(R.id.comprarText);
    textToCheck2.setTypeface(MyApp.klavika_regular);
     Spanned spannedWebsite = Html.fromHtml(getResources().getString(R.string.website_shopping_URL));
    SpannableString spannedWebsite2 = new SpannableString(spannedWebsite);
    spannedWebsite2.setSpan (new CustomTypeFaceSpan(Html.fromHtml(getResources().getString(R.string.website_shopping_URL)).toString(), MyApp.klavika_bold), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    website.setText(spannedWebsite2);


    staticHorarioFuncionamento.setTypeface(MyApp.klavika_bold);
    staticLojasHorario.setTypeface(MyApp.klavika_regular);

    mTracker = ((MyApp) getApplication()).getDefaultTracker();
    sendScreenName();
  }

  private void sendScreenName() {
    // Logs and reports the same screen name as InformationActivity, so views of both screens are
    // counted under one name.
    Log.i("InformationActivity", "Setting screen name: " + Constants.informationActivity );
    mTracker.setScreenName(Constants.informationActivity);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.main, menu);
    return true;
  }
  /**
   * Volta para a MainActivity pelo botão "home" da barra.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem menuItem) {

    switch (menuItem.getItemId()) {
      case android.R.id.home:
        Intent upIntent = new Intent(this, MainActivity.class);
        // Starting MainActivity for a result with request code 1 means that onActivityResult below
        // closes this screen once MainActivity returns.
        upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivityForResult(upIntent, 1);
        return true;
      default:
        return super.onOptionsItemSelected(menuItem);
    }
  }

  /**
   * Closes the screen on any result, regardless of request or result code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    finish();
  }

  @Override
  public void onClick(View v) {

    String url = getString(R.string.website_shopping_URL);
    switch (v.getId()){
      case R.id.telefone:
        ConfigAccessibilityManager.getInstance(InformationActivityGuararapes.this).feedbackClickContext(v);

        // Without CALL_PHONE only the request is made; the call then comes from
        // onRequestPermissionsResult if the user grants it.
        if (ContextCompat.checkSelfPermission(this,
            Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
          ActivityCompat.requestPermissions(InformationActivityGuararapes.this,
              new String[]{Manifest.permission.CALL_PHONE},
              MY_PERMISSIONS_REQUEST_CALL_PHONE);
        } else
          executeCall();
        break;
      case R.id.twitter:
        ConfigAccessibilityManager.getInstance(InformationActivityGuararapes.this).feedbackClickContext(v);

        // Social profile links here are fixed literals rather than string resources.
        Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/examplemall"));
        startActivity(twitterIntent);
        break;
      case R.id.facebook:
        ConfigAccessibilityManager.getInstance(InformationActivityGuararapes.this).feedbackClickContext(v);

        Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExampleMall"));
        startActivity(fbIntent);
        break;
      case R.id.instagram:
        ConfigAccessibilityManager.getInstance(InformationActivityGuararapes.this).feedbackClickContext(v);
        Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://instagram.com/examplemall"));
        startActivity(instagramIntent);
        break;
      case R.id.overlayer:
        ConfigAccessibilityManager.getInstance(InformationActivityGuararapes.this).feedbackClickContext(v);
        Uri gmmIntentUri = Uri.parse(getString(R.string.uri_geo_coordinates));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // Opens the map only if some installed activity resolves the geo URI; otherwise the tap is
        // ignored.
        boolean isIntentSafe = getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0;
        if (isIntentSafe) {
          startActivity(mapIntent);
        }
        break;
      case R.id.youtube:
        ConfigAccessibilityManager.getInstance(InformationActivityGuararapes.this).feedbackClickContext(v);
        Intent youTubeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/user/examplemall"));
        startActivity(youTubeIntent);
        break;
      case R.id.website:
        ConfigAccessibilityManager.getInstance(InformationActivityGuararapes.this).feedbackClickContext(v);
        String urlIntent = "https://"+url;
        Intent web = new Intent(Intent.ACTION_VIEW);
        web.setData(Uri.parse(urlIntent));
        startActivity(web);
        break;
    }
  }

  /**
   * Starts a direct ACTION_CALL to a fixed number; both callers invoke it only after confirming
   * that CALL_PHONE is granted.
   */
  private void executeCall() {
    // runOnUiThread runs the Runnable at once when already on the UI thread and posts it to the UI
    // thread otherwise.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Intent mIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:08100000000"));
        startActivity(mIntent);
      }
    });
  }

  @Override
  public void onRequestPermissionsResult(int requestCode,
                                         String permissions[], int[] grantResults) {
    // Only the CALL_PHONE request code is handled; any other code ends the method with nothing
    // done.
    switch (requestCode) {
      case MY_PERMISSIONS_REQUEST_CALL_PHONE: {
        // If request is cancelled, the result arrays are empty.
        if (grantResults.length > 0
            && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

          // Reached only when the result arrays are non-empty and the first entry, the only
          // permission requested, was granted; a denied or cancelled request places no call.
          executeCall();

        }
        return;
      }
    }
  }



}
