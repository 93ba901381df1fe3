/*
 * Shows the mall's information screen: onCreate loads HTML-formatted string resources into the
 * phone, website, opening-hours and holiday views, hides the cinema and hypermarket rows whose
 * hours string is empty, applies typefaces held on MyApp, sets the title on either the theme
 * action bar or a layout toolbar, and reports a screen view through the analytics tracker. Every
 * tappable view shares one listener, onClick, which switches on the view id to dial the phone or
 * open social, map or website links, and first gives accessibility feedback through
 * ConfigAccessibilityManager. Going home through the action bar starts MainActivity for a result,
 * and this screen finishes when that result arrives.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ActionProvider;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;

public class InformationActivity extends AppCompatActivity implements View.OnClickListener {

  private ActionProvider mShareActionProvider;
    /**
     * Request code sent with the CALL_PHONE permission request made from the phone button in
     * onClick.
     */
    private int REQUEST_PHONE_CALL = 1;
  /**
   * Static, so it is shared by all instances of this activity; onCreate reassigns it from the
   * application's default tracker before sendScreenName uses it.
   */
  private static Tracker mTracker;

  @Override
    protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Every findViewById below expects this layout to contain the id it looks up; a missing id
    // returns null and the later setText or setOnClickListener call would throw.
    setContentView(R.layout.activity_information);

    Button telefone = findViewById(R.id.telefone);
    Button website = findViewById(R.id.website);

    TextView staticHorarioFuncionamento = findViewById(R.id.textView2);
    TextView staticLojas = findViewById(R.id.textView3);
    TextView staticLojasHorario = findViewById(R.id.textView4);
    TextView staticAlimentacao = findViewById(R.id.textView5);
    TextView staticAlimentacaoHorario = findViewById(R.id.textView6);
    TextView staticFeriado = findViewById(R.id.textView7);
    TextView staticCinemaTexto= findViewById(R.id.cinema_texto);
    TextView staticHipermercadosTexto = findViewById(R.id.hipermercados_texto);
    TextView staticCinemaHorario = findViewById(R.id.cinema_horario);
    TextView staticHipermercadoHorario = findViewById(R.id.hipermercado_horario);
    LinearLayout linearGPS  = findViewById(R.id.overlayer);
    LinearLayout linearFeriado  = findViewById(R.id.feriadosLayout);

    // Html.fromHtml turns the markup in the string resources into styled text; the phone and
    // website buttons get this version first and are given a span-styled copy further down.
    telefone.setText(Html.fromHtml(getResources().getString(R.string.telefone_shopping)));
    website.setText(Html.fromHtml(getResources().getString(R.string.formated_website_shopping)));
    staticHorarioFuncionamento.setText(Html.fromHtml(getResources().getString(R.string.horario_funcionamento)));
    staticLojas.setText(Html.fromHtml(getResources().getString(R.string.lojas_quioesques)));
    staticLojasHorario.setText(Html.fromHtml(getResources().getString(R.string.horario_lojas)));
    staticAlimentacao.setText(Html.fromHtml(getResources().getString(R.string.alimentacao)));
    staticAlimentacaoHorario.setText(Html.fromHtml(getResources().getString(R.string.horario_alimentacao)));
    staticFeriado.setText(Html.fromHtml(getResources().getString(R.string.feriado)));
    // An empty hours string hides the whole cinema row instead of showing a label with blank
    // hours. Example: horario_cinema set to an empty string makes cinema_layout GONE and leaves
    // cinema_texto untouched.
    String horarioCinema = getResources().getString(R.string.horario_cinema);
    if (!horarioCinema.equals("")){
      staticCinemaTexto.setText(Html.fromHtml("Cinema"));
      staticCinemaHorario.setText(Html.fromHtml(getResources().getString(R.string.horario_cinema)));
    } else
      findViewById(R.id.cinema_layout).setVisibility(View.GONE);

    // Same rule for the hypermarket row: the label and hours are filled only when
    // horario_hipermercado is non-empty; otherwise hipermercados_layout is hidden.
    if (!getResources().getString(R.string.horario_hipermercado).equals("")){
      staticHipermercadosTexto.setText(Html.fromHtml("Hipermercado"));
      staticHipermercadoHorario.setText(Html.fromHtml(getResources().getString(R.string.horario_hipermercado)));
    } else
      findViewById(R.id.hipermercados_layout).setVisibility(View.GONE);

   ImageButton facebook = findViewById(R.id.facebook);
   ImageButton twitter = findViewById(R.id.twitter);
   ImageButton instagram = findViewById(R.id.instagram);
   ImageButton foursquare = findViewById(R.id.foursquare);

    // All eight views route to the single onClick below, which tells them apart by view id.
    facebook.setOnClickListener(this);
    twitter.setOnClickListener(this);
    instagram.setOnClickListener(this);
    foursquare.setOnClickListener(this);
    telefone.setOnClickListener(this);
    website.setOnClickListener(this);
      linearGPS.setOnClickListener(this);
    linearFeriado.setOnClickListener(this);

    // The title carries a CustomTypeFaceSpan from index 0 to its full length, so the bold typeface
    // covers the whole title wherever it is shown.
    SpannableString s = new SpannableString(getResources().getString(R.string.informacoes));
    s.setSpan(new CustomTypeFaceSpan(getResources().getString(R.string.informacoes), MyApp.klavika_bold), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

    // The theme may provide no action bar; in that case the layout's own toolbar, title view and
    // back image are used, and the toolbar becomes the support action bar only after its title and
    // back button are set up.
    if (getSupportActionBar() != null)
      getSupportActionBar().setTitle(s);
    else{
      Toolbar toolbar = findViewById(R.id.MOBPARK_TOOLBAR);
      TextView title = findViewById(R.id.MOBPARK_TOOLBAR_TITLE);

      ImageView back = findViewById(R.id.MOBPARK_BACK_BUTTON);
      back.setVisibility(View.VISIBLE);

      title.setText(s);

      title.setTypeface(MyApp.klavika_bold_bold);
      setSupportActionBar(toolbar);

      // The layout back image only closes this activity, unlike the action bar home item, which
      // starts MainActivity.
      back.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
    }

     TextView textToCheck = findViewById(R.id.comprarText);
    textToCheck.setTypeface(MyApp.klavika_regular);

     // Rebuilds the phone text as a SpannableString so that its first 4 characters get the bold
     // typeface; the text must be at least 4 characters long or setSpan throws
     // IndexOutOfBoundsException.
     Spanned spannedTelefone = Html.fromHtml(getResources().getString(R.string.telefone_shopping));
    SpannableString spannedTelefone2 = new SpannableString(spannedTelefone);
    spannedTelefone2.setSpan (new CustomTypeFaceSpan(Html.fromHtml(getResources().getString(R.string.telefone_shopping)).toString(), MyApp.klavika_bold), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    telefone.setText(spannedTelefone2);

    TextView textToCheck2 = findViewById(R.id.comprarText);
    textToCheck2.setTypeface(MyApp.klavika_regular);
     // Same for the website label with a fixed span of 16 characters, so the formatted website
     // text must be at least 16 characters long.
     Spanned spannedWebsite = Html.fromHtml(getResources().getString(R.string.formated_website_shopping));
    SpannableString spannedWebsite2 = new SpannableString(spannedWebsite);
    spannedWebsite2.setSpan (new CustomTypeFaceSpan(Html.fromHtml(getResources().getString(R.string.formated_website_shopping)).toString(), MyApp.klavika_bold), 0, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    website.setText(spannedWebsite2);

    staticHorarioFuncionamento.setTypeface(MyApp.klavika_bold);
    staticLojas.setTypeface(MyApp.klavika_regular_italic);
    staticAlimentacao.setTypeface(MyApp.klavika_regular_italic);
    staticLojasHorario.setTypeface(MyApp.klavika_regular);
    staticAlimentacaoHorario.setTypeface(MyApp.klavika_regular);
    staticFeriado.setTypeface(MyApp.klavika_regular);

    // The tracker must be assigned here, before sendScreenName dereferences it.
    mTracker = ((MyApp) getApplication()).getDefaultTracker();
    sendScreenName();
    }

  /**
   * Records a screen view under Constants.informationActivity: the name is set on the tracker
   * first so that the hit built next is tagged with it.
   */
  private void sendScreenName() {
    Log.i("InformationActivity", "Setting screen name: " + Constants.informationActivity );
    mTracker.setScreenName(Constants.informationActivity);
    mTracker.send(new HitBuilders.ScreenViewBuilder().build());
  }

  /**
   * No menu resource is inflated, so the options menu has no items of its own.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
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
          // FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainActivity in the task and removes the
          // activities above it; starting it for a result with request code 1 is what later
          // triggers onActivityResult here.
          upIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivityForResult(upIntent, 1);
          return true;
        default:
          return super.onOptionsItemSelected(menuItem);
      }
    }

  /**
   * Any result closes this screen, whatever its request or result code, so returning from
   * MainActivity never lands back here.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    finish();
  }

  @Override
    public void onClick(View v) {

    // The website and holiday views both open this same URL; it is read on every click, even for
    // views that do not use it.
    String url = getString(R.string.website_shopping_URL);
        switch (v.getId()){
            case R.id.telefone:
              ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);

              // ACTION_CALL dials directly, without the dialer's confirmation step, which is why
              // the CALL_PHONE permission is checked before the intent is started.
              Intent callIntent = new Intent(Intent.ACTION_CALL);
              Spanned spannedTelefone = Html.fromHtml(getResources().getString(R.string.telefone_shopping));
              String tel = spannedTelefone.toString();
              String center_abb = getResources().getString(R.string.attendance_center_abb).toString();
              // Builds the tel: URI from the displayed number by removing every occurrence of the
              // attendance_center_abb text. Example: number text "ABC 3333" with abbreviation
              // "ABC" gives "tel: 3333".
              String normalizeTel = ("tel:" + tel).toString().replace( center_abb,"");
              Log.e("Numero", normalizeTel);
              callIntent.setData(Uri.parse(normalizeTel));

              // When the permission is missing, only the request is made; the call is not started
              // on this click.
              if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    REQUEST_PHONE_CALL);
              } else {
                startActivity(callIntent);
              }

              break;
            case R.id.twitter:
              ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);

              String urlTwitter = getString(R.string.twitter_root_url) + getString(R.string.twitter_profile_sufix);
              Intent twitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlTwitter));
              startActivity(twitterIntent);
              break;
            case R.id.facebook:
              ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);

              // getApplicationInfo throws NameNotFoundException when the package named by
              // facebook_package is not installed; that exception switches the branch, opening the
              // web profile instead of the app URI.
              PackageManager packageManager = getPackageManager();
              try{
                  // Abre no app do Facebook se estiver instalado
                  packageManager.getApplicationInfo(getString(R.string.facebook_package), 0);

                  String uriToFB = getString(R.string.facebook_app_uri_prefix) + getString(R.string.facebook_app_uri_sufix);
                  Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriToFB));
                  startActivity(fbIntent);
              }catch(PackageManager.NameNotFoundException e){
                  String urlFacebook = getString(R.string.facebook_root_url) + getString(R.string.facebook_profile_sufix);
                  Intent fbIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFacebook));
                  startActivity(fbIntent);
              }

              break;


              case R.id.foursquare:
                ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);
                PackageManager packageManager1 = getPackageManager();
                try{
                    // Same installed-app probe as the Facebook case: the app URI is used when
                    // foursquare_package is installed, otherwise the catch opens the web profile.
                    packageManager1.getApplicationInfo(getString(R.string.foursquare_package), 0);
                    String uriToFoursquare = getString(R.string.foursquare_app_uri_prefix) + getString(R.string.foursquare_app_uri_sufix);
                    Intent foursquareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriToFoursquare));
                    startActivity(foursquareIntent);
                }catch(PackageManager.NameNotFoundException e){
                    String urlFoursquare = getString(R.string.foursquare_prefix) + getString(R.string.foursquare_profile_sufix);
                    Intent foursquareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFoursquare));
                    startActivity(foursquareIntent);
                }
                break;

              case R.id.instagram:
                ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);
                String uriInstagram = getString(R.string.instagram_root_url) + getString(R.string.instagram_profile);
                Intent instagramIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriInstagram));
                startActivity(instagramIntent);
                break;

              case R.id.overlayer:
                ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);

                Uri gmmIntentUri = Uri.parse(getString(R.string.uri_geo_coordinates));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                // The map is started only when at least one installed activity can handle the geo
                // URI; with none, the click does nothing instead of failing in startActivity.
                boolean isIntentSafe = getPackageManager().queryIntentActivities(mapIntent, 0).size() > 0;
                if (isIntentSafe) {
                  startActivity(mapIntent);
                }
                break;
                case R.id.feriadosLayout:
                  ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);

                  // The holiday row opens the mall website URL, the same target as the website
                  // button.
                  Intent feriadosIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                  startActivity(feriadosIntent);
                  break;
              case R.id.website:
                ConfigAccessibilityManager.getInstance(InformationActivity.this).feedbackClickContext(v);
                Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(web);
                break;
        }
    }
}
