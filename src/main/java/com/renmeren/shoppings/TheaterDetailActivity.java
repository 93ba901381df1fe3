/*
 * Shows one theater show, read from the serializable "filme" extra, as two ViewPager pages:
 * information and schedules. Taps on the two header tabs and swipes both lead to changeTab, which
 * animates the tab highlights and swaps the label fonts and colours. oldPosition records the
 * current page so that a tap on the tab already shown does nothing. The options menu shares a text
 * about the show and, for a signed-in Parse user with an email, toggles a "Favorite" row keyed on
 * user and event. Going up starts MainActivity for a result, and this screen finishes when a
 * result comes back.
 */
package com.renmeren.shoppings;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.renmeren.shoppings.fragment.InformationTheaterFragment;
import com.renmeren.shoppings.fragment.SchedulesFragment;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

public class TheaterDetailActivity extends AppCompatActivity
        implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * These are page indexes shared by the pager, the adapter and changeTab, which treats any
     * value other than INFORMACOES as HORARIOS.
     */
    public static final int INFORMACOES = 0;
    public static final int HORARIOS = 1;

    /**
     * Starts at INFORMACOES and is updated by changeTab and onClick; onClick compares against it
     * to skip taps on the current tab.
     */
    private int oldPosition = 0;

    /**
     * This is the highlight behind the second tab, hidden at start and shown while the schedules
     * page is current.
     */
    private LinearLayout datasBg;
    /**
     * This is the highlight behind the first tab, visible at start because the pager opens on page
     * 0.
     */
    private LinearLayout informacoesBg;
    private TextView informacao;
    private TextView horario;
    private ViewPager viewPager;
    /**
     * Used for the title and the share text, and may be null.
     */
    private String			nome;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_theater_detail);

        RelativeLayout cinemaLayout = (RelativeLayout) findViewById(R.id.cinemaRelative);

        RelativeLayout teatroLayout = (RelativeLayout) findViewById(R.id.teatroRelative);

        informacoesBg = (LinearLayout) findViewById(R.id.cinemaBackground);

        datasBg = (LinearLayout) findViewById (R.id.teatroBackground);

        viewPager = (ViewPager) findViewById(R.id.viewPager);

        viewPager.setClickable(false);

        // Both pages are built from the same Filme extra that the rest of the screen reads.
        viewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager(), (Filme) getIntent().getSerializableExtra("filme")));

        // Registered so that swipes also reach changeTab through onPageSelected.
        viewPager.setOnPageChangeListener(this);

        oldPosition = INFORMACOES;

        cinemaLayout.setOnClickListener(this);

        teatroLayout.setOnClickListener(this);

        // This starting state matches page 0: only the first tab's highlight is shown.
        datasBg.setVisibility(View.INVISIBLE);

        informacoesBg.setVisibility(View.VISIBLE);

        nome= ((Filme) getIntent().getSerializableExtra("filme")).getNomeDoFilme();


        String title = nome != null ? nome : "";
        SpannableString s = new SpannableString(title);
        title = nome != null ? nome : "";
        s.setSpan(new CustomTypeFaceSpan(title, ((MyApp) getApplication()).klavika_bold), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // On the built-in action bar, names longer than 20 characters are wrapped in <small>, so a
        // 25-character name is drawn smaller and a 12-character one at normal size. The custom
        // toolbar gets the name unchanged in both cases, and a null name gives an empty title.
        if(nome!=null) {
            if (nome.length() > 20) {

                if (getSupportActionBar() != null) {
                    ActionBar actionBar = getSupportActionBar();

                    actionBar.setTitle(Html.fromHtml("<small>" + nome + "</small>"));

                    // Gives the up button a spoken label for screen readers.
                    actionBar.setHomeActionContentDescription("Voltar");

                } else {
                    setCustomActionBar(nome);

                }
            } else {

                if (getSupportActionBar() != null) {

                    getSupportActionBar().setTitle(nome);
                    getSupportActionBar().setHomeActionContentDescription("Voltar");
                } else {
                    setCustomActionBar(nome);

                }

            }
        }else {

            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            } else {
                setCustomActionBar("");

            }
        }




        informacao = (TextView) findViewById(R.id.theater_datasESessoesText);

        horario = (TextView) findViewById(R.id.theater_enderecoHorarioText);

        // The starting label styles match the first page: the information label regular, the
        // schedules label bold and white.
        horario.setTextColor(getResources().getColor(android.R.color.white));

        informacao.setTypeface(((MyApp) getApplication()).klavika_regular);

        horario.setTypeface(((MyApp) getApplication()).klavika_bold);
    }

    /**
     * Used when the theme gives no action bar: it styles the title, shows the layout's back
     * button, and installs the toolbar as the support action bar; the back button finishes this
     * activity.
     */
    private void setCustomActionBar(String title) {

        SpannableString s = new SpannableString(title);
        s.setSpan(new CustomTypeFaceSpan(title, ((MyApp) getApplication()).klavika_bold), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toolbar actionBarToolbar = (Toolbar) findViewById(R.id.MOBPARK_TOOLBAR);

        TextView     titleTextView      = (TextView) findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView    backButton         = (ImageView) findViewById(R.id.MOBPARK_BACK_BUTTON);

        backButton.setVisibility(View.VISIBLE);
        titleTextView.setText(s);
        titleTextView.setTypeface(MyApp.klavika_bold_bold);
        setSupportActionBar(actionBarToolbar);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu resource supplies the share and favourite items that onOptionsItemSelected
        // handles by id.
        getMenuInflater().inflate(R.menu.share_favorite, menu);


        // The favourite item is made visible only for a logged-in user with an email. In that case
        // its icon reflects the stored state once the count returns.
        if(ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getEmail()!=null) {
            final MenuItem item = menu.findItem(R.id.menu_item_favorite);
            item.setVisible(true);
            checkFavorite(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    // Any count above zero, such as 1, gives the filled red icon; zero or a lookup
                    // error gives the outline.
                    if(e == null && count > 0) {
                        item.setIcon(R.drawable.ic_favorite_red);
                    }else{
                        item.setIcon(R.drawable.ic_favorite);
                    }
                }
            });
        }

        return true;
    }
    /**
     * Favourites are "Favorite" rows matched on user and event, where theater events use "T" plus
     * the codigo. For example, codigo "42" becomes "T42". The count runs in the background and
     * answers on the main thread.
     */
    private void checkFavorite(CountCallback callback){
        // The codigo is read again from the intent extra rather than kept in a field.
        String cod = ((Filme) getIntent().getSerializableExtra("filme")).getCodigo();

        ParseQuery query = ParseQuery.getQuery("Favorite");
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.whereEqualTo("event", "T"+cod);

        query.countInBackground(callback);
    }
    /**
     * Only reached after the favourite lookup found no row, so one row is added per user and event.
     */
    private void actionFavorite(){
        String cod = ((Filme) getIntent().getSerializableExtra("filme")).getCodigo();

        ParseObject obj = new ParseObject("Favorite");
        obj.put("event", "T"+cod);
        obj.put("user", ParseUser.getCurrentUser());

        // The save runs with no callback, so the red icon the caller sets does not wait for it or
        // for its failure.
        obj.saveInBackground();

    }
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch(item.getItemId()){
            case R.id.menu_item_share:
                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(findViewById(item.getItemId()));
                // The share text combines the app name from resources with nome.
                String share = "Que tal irmos ao teatro do "+getResources().getString(R.string.app_name)+"? Vi \""+nome+"\" na programação do aplicativo.";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, share);
                sendIntent.setType("text/plain");
                // Wrapping the intent in a chooser titled by share_using asks the user to pick the
                // target app.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
                break;
            case R.id.menu_item_favorite:
                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(findViewById(item.getItemId()));
                // The matching row is fetched asynchronously: one found is deleted, and the icon goes
                // back to the outline only when the delete succeeds; none found adds one; a failed
                // lookup changes nothing.
                String cod = ((Filme) getIntent().getSerializableExtra("filme")).getCodigo();

                ParseQuery query = ParseQuery.getQuery("Favorite");
                query.whereEqualTo("event", "T"+cod);
                query.whereEqualTo("user", ParseUser.getCurrentUser());
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject object, ParseException e) {
                        if (object != null) {
                            object.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException e1) {
                                    if (e1 != null) {
                                        e1.printStackTrace();
                                        return;
                                    }
                                    item.setIcon(R.drawable.ic_favorite);
                                }
                            });
                        }else if(e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND){
                            actionFavorite();
                            // The icon turns red right away, before the background save finishes.
                            item.setIcon(R.drawable.ic_favorite_red);
                        }else if(e != null){
                            e.printStackTrace();
                        }
                    }
                });

                break;
            case android.R.id.home:
                // CLEAR_TOP brings an existing MainActivity back to the top and drops the screens
                // above it; page 3 is passed as the "page" extra.
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("page", 3);
                // Started for a result so that onActivityResult closes this screen when
                // MainActivity returns.
                startActivityForResult(intent, 1);

                break;
        }
        // Every case falls through to here, so the superclass result is what is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Moves the tab highlight: the outgoing background shrinks horizontally to zero over 200 ms,
     * and the incoming one grows from zero over the next 200 ms after a 200 ms start offset. The X
     * pivot depends on direction: going to INFORMACOES the old highlight collapses toward its left
     * edge and the new one grows from its right edge, and going to HORARIOS it is the mirror
     * image.
     */
    public void changeTab(int aPosition) {

        if(aPosition == INFORMACOES) {

            ScaleAnimation scaleToInformacoes = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
            ScaleAnimation scaleToDatas = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);

            scaleToInformacoes.setDuration(200);
            scaleToDatas.setDuration(200);
            scaleToDatas.setStartOffset(200);

            // The delay equals the 200 ms shrink, so the outgoing background is hidden only once
            // it has collapsed.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    datasBg.setVisibility(View.INVISIBLE);
                }
            }, 200);

            informacoesBg.setVisibility(View.VISIBLE);


            datasBg.startAnimation(scaleToInformacoes);
            informacoesBg.startAnimation(scaleToDatas);
            oldPosition = INFORMACOES;

            // The active label is drawn regular in the theme colour and the inactive one bold in
            // white.
            informacao.setTypeface(((MyApp) getApplication()).klavika_regular);
            horario.setTypeface(((MyApp) getApplication()).klavika_bold);
            horario.setTextColor(getResources().getColor(android.R.color.white));
            informacao.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));

        }
        else {

            ScaleAnimation scaleToInformacoes = new ScaleAnimation(1, 0, 1, 1, Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 1);
            ScaleAnimation scaleToDatas = new ScaleAnimation(0, 1, 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);

            scaleToInformacoes.setDuration(200);
            scaleToDatas.setDuration(200);
            scaleToDatas.setStartOffset(200);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    informacoesBg.setVisibility(View.INVISIBLE);
                }
            }, 200);

            datasBg.setVisibility(View.VISIBLE);


            informacoesBg.startAnimation(scaleToInformacoes);
            datasBg.startAnimation(scaleToDatas);

            informacao.setTypeface(((MyApp) getApplication()).klavika_bold);
            horario.setTypeface(((MyApp) getApplication()).klavika_regular);
            informacao.setTextColor(getResources().getColor(android.R.color.white));
            horario.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));

            oldPosition = HORARIOS;

        }
    }


    @Override
    public void onClick(View aView) {

        // A tab tap changes the pager and the highlight only when that page is not already
        // current.
        switch (aView.getId()) {

            case R.id.cinemaRelative:

                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(aView);
                if(oldPosition != INFORMACOES) {
                    changeTab(INFORMACOES);
                    // setCurrentItem also fires onPageSelected for a real page change, which calls
                    // changeTab again for the same page.
                    viewPager.setCurrentItem(INFORMACOES, true);
                    oldPosition = INFORMACOES;

                }
                break;
            case R.id.teatroRelative:

                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(aView);
                if(oldPosition != HORARIOS) {
                    changeTab(HORARIOS);
                    viewPager.setCurrentItem(HORARIOS, true);
                    oldPosition = HORARIOS;

                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Swipes arrive here with position 0 or 1, since getCount returns 2.
        changeTab(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result, whatever its request or result code, closes this screen.
        finish();
    }

    /**
     * Declared static, so it holds no reference to the activity; it builds both pages from the
     * Filme it is given.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        private Filme                                   filme;

        public ViewPagerAdapter(FragmentManager fm, Filme aFilme) {
            super(fm);

            filme = aFilme;
        }

        @Override
        public  Fragment getItem(int position) {

            switch (position) {

                case INFORMACOES:

                    return InformationTheaterFragment.newInstance(filme);

                case HORARIOS:

                    return SchedulesFragment.newInstance(true, filme);

                default:

                    // Not reached while getCount returns 2.
                    return null;
            }
        }

        @Override
        public int getCount() {

            // Two pages, matching INFORMACOES and HORARIOS.
            return 2;
        }
    }
}
