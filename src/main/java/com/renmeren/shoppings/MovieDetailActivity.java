/*
 * Shows one film, read from the Serializable "filme" intent extra, on two pager pages: information
 * and schedules. Two header buttons and page swipes both go through changeTab, which animates the
 * two header bars and restyles the labels. oldPosition is shared by onClick, onPageSelected and
 * changeTab's delayed callbacks to keep the header in step with the pager. The options menu shares
 * the title and toggles a Parse "Favorite" row keyed by the current user and "C" plus the film
 * code. A screen view is sent to analytics once per onCreate.
 */
package com.renmeren.shoppings;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.renmeren.shoppings.fragment.InformationMovieFragment;
import com.renmeren.shoppings.fragment.SchedulesFragment;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cinema.Filme;
import com.renmeren.shoppings.parser.AnalyticsHelper;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

public class MovieDetailActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "MovieDetailActivity";
    /**
     * Page indices, used both as ViewPager positions and as changeTab modes; the adapter's getItem
     * switch and getCount of 2 depend on these being 0 and 1.
     */
    public static final int INFORMACOES = 0;
    public static final int HORARIOS = 1;
    /**
     * Static, so it is shared by every instance of this activity; it is assigned in onCreate
     * before sendScreenName reads it.
     */
    private static Tracker mTracker;
    /**
     * Tab last applied to the header; changeTab's delayed runnables read it to decide whether the
     * bar they would hide is still the unselected one.
     */
    private int oldPosition = 0;
    private ViewPager viewPager;
    private LinearLayout informacoesBg, horariosBg;
    private TextView informacao, horario;
    private boolean btFavorite = false;
    /**
     * Film title from the extra; it feeds the action bar title, the analytics screen name and the
     * share text, and may be null.
     */
    private String nome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_movie_detail);

        final RelativeLayout cinemaRelative = (RelativeLayout) findViewById(R.id.cinemaRelative);
        final RelativeLayout teatroRelative = (RelativeLayout) findViewById(R.id.teatroRelative);
        informacoesBg = (LinearLayout) findViewById(R.id.cinemaBackground);
        horariosBg = (LinearLayout) findViewById(R.id.teatroBackground);

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setClickable(false);
        // The film is read from the intent again in several methods rather than kept in a field;
        // every read expects a Filme under the key "filme".
        viewPager.setAdapter((new ViewPagerAdapter(getSupportFragmentManager(), (Filme) getIntent().getSerializableExtra("filme"))));
        viewPager.setOnPageChangeListener(this);

        cinemaRelative.setOnClickListener(this);
        teatroRelative.setOnClickListener(this);

        // Initial visibility matches oldPosition starting at INFORMACOES: the information bar is
        // shown and the schedules bar is hidden.
        horariosBg.setVisibility(View.INVISIBLE);
        informacoesBg.setVisibility(View.VISIBLE);


        // getNomeDoFilme is called directly on the extra, so the activity requires the extra to be
        // present.
        nome = ((Filme) getIntent().getSerializableExtra("filme")).getNomeDoFilme();

        if (nome != null) {
            SpannableString s = new SpannableString(nome);
            s.setSpan(new CustomTypeFaceSpan(nome, MyApp.klavika_bold), 0, nome.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Titles over 20 characters are wrapped in small HTML so they render smaller. A
            // 25-character name takes this branch; a name of exactly 20 takes the plain one.
            if (nome.length() > 20) {
                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setTitle(Html.fromHtml("<small>" + nome + "</small>"));
                    actionBar.setHomeActionContentDescription("Voltar");
                } else {
                    // Without a theme-supplied action bar, the layout's own toolbar is installed
                    // and titled instead.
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
        } else {
            // A null title leaves the bar empty rather than showing "null".
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle("");
            } else {
                setCustomActionBar("");
            }
        }

        informacao = (TextView) findViewById(R.id.newsTitulo);
        horario = (TextView) findViewById(R.id.textView2);

        // Same fonts and colours that changeTab(INFORMACOES) applies, so the first frame already
        // shows the information tab as selected.
        informacao.setTypeface(MyApp.klavika_bold);
        horario.setTypeface(MyApp.klavika_regular);

        informacao.setTextColor(getResources().getColor(android.R.color.white));
        horario.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));

        // CUSTOM ACCESSIBILITY

        ConfigAccessibilityManager.getInstance(this).talkBack(informacao, "Informações do filme");
        // Focus order for directional navigation: right from the information label reaches the
        // schedules label, and up from the schedules label reaches the pager.
        informacao.setNextFocusRightId(R.id.textView2);

        ConfigAccessibilityManager.getInstance(this).talkBack(horario, "Horários");
        horario.setNextFocusUpId(R.id.viewPager);


        // Obtain the shared Tracker instance.
        MyApp application = (MyApp) getApplication();
        mTracker = application.getDefaultTracker();

        // Runs after mTracker is assigned on the line above; sendScreenName dereferences it.
        sendScreenName(nome);
    }

    /**
     * The title text carries a full-length CustomTypeFaceSpan, and the TextView typeface is set as
     * well. setSupportActionBar makes this toolbar the support action bar, so later
     * getSupportActionBar calls return it. The back image closes the activity without going
     * through onOptionsItemSelected.
     */
    private void setCustomActionBar(String nomeFilme) {
        SpannableString s = new SpannableString(nomeFilme);
        s.setSpan(new CustomTypeFaceSpan(nomeFilme, MyApp.klavika_bold), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        Toolbar mToolbar;
        mToolbar = (Toolbar) findViewById(R.id.MOBPARK_TOOLBAR);

        TextView title = (TextView) findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView back = (ImageView) findViewById(R.id.MOBPARK_BACK_BUTTON);
        back.setVisibility(View.VISIBLE);
        title.setText(s);
        title.setTypeface(MyApp.klavika_bold_bold);
        setSupportActionBar(mToolbar);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The screen name is Constants.movieDetailActivity followed by the title. A null title is
     * concatenated as the text "null".
     */
    private void sendScreenName(String nome) {
        Log.i(TAG, "Setting screen name: " + "Filme: " + nome);
        mTracker.setScreenName(Constants.movieDetailActivity + nome);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        AnalyticsHelper.getInstance().logScreen(Constants.movieDetailActivity + nome, TAG);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.share_favorite, menu);
        // Favorite and share are made visible only for a logged-in user with an email; otherwise
        // they keep whatever visibility the menu resource gives them.
        if (ParseUser.getCurrentUser() != null) {
            if (ParseUser.getCurrentUser().getEmail() != null) {
                final MenuItem favorite = menu.findItem(R.id.menu_item_favorite);
                MenuItem share = menu.findItem(R.id.menu_item_share);
                favorite.setVisible(true);
                share.setVisible(true);
                // The heart icon reflects whether a matching Favorite row exists once the count
                // returns.
                checkFavorite(new CountCallback() {
                    public void done(int count, ParseException e) {
                        // Any query error shows the outline icon, the same as no matching row.
                        if (e == null && count > 0) {
                            favorite.setIcon(R.drawable.ic_favorite_red);
                        } else {
                            favorite.setIcon(R.drawable.ic_favorite);
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * Counts, in the background, the Favorite rows that match the current user and this film's
     * event key.
     */
    private void checkFavorite(CountCallback callback) {
        // The event key is "C" plus the film code, so code "123" matches "C123". actionFavorite
        // and the favorite toggle build the same key, and all three must stay in step.
        String id = ((Filme) getIntent().getSerializableExtra("filme")).getCodigo();

        ParseQuery<ParseObject> qEvent = ParseQuery.getQuery("Favorite");
        qEvent.whereEqualTo("user", ParseUser.getCurrentUser());
        qEvent.whereEqualTo("event", "C" + id);

        qEvent.countInBackground(callback);
    }

    /**
     * Creates a new Favorite row with no callback; the caller sets the icon before the save
     * finishes, and a failed save is not reported here.
     */
    private void actionFavorite() {
        String id = ((Filme) getIntent().getSerializableExtra("filme")).getCodigo();
        ParseObject favorite = new ParseObject("Favorite");
        favorite.put("event", "C" + id);
        favorite.put("user", ParseUser.getCurrentUser());
        favorite.saveInBackground();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        item.getItemId();

        switch (item.getItemId()) {
            case R.id.menu_item_share:
                // The menu item id is used to find its on-screen view so the accessibility manager
                // can give click feedback on it.
                View vs = findViewById(item.getItemId());
                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(vs);
                // The share text embeds the film title and the app name from resources.
                String textMessage = "Que tal um cineminha no " + getResources().getString(R.string.app_name) + "? Vi \"" + nome + "\" na programação do aplicativo.";
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, textMessage);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));
                break;
            case R.id.menu_item_favorite:

                final MenuItem favoriteItem = item;
                View v = findViewById(item.getItemId());

                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(v);
                    /*
                     * Check if it was favorited or not
                     * */

                String id = ((Filme) getIntent().getSerializableExtra("filme")).getCodigo();
                // The favorite item toggles: the first matching row is looked up, then deleted if
                // it exists and created if it does not.
                final ParseQuery<ParseObject> qEvent = ParseQuery.getQuery("Favorite");
                qEvent.whereEqualTo("event", "C" + id);
                qEvent.whereEqualTo("user", ParseUser.getCurrentUser());
                qEvent.getFirstInBackground(
                        new GetCallback<ParseObject>() {
                            public void done(ParseObject object, ParseException e) {
                                // A found row is deleted, and the outline icon is restored only
                                // after the delete succeeds. A failed delete leaves the red icon.
                                if (object != null) {
                                    object.deleteInBackground(new DeleteCallback() {
                                        public void done(ParseException e1) {
                                            if (e1 != null) {
                                                e1.printStackTrace();
                                                return;
                                            }
                                            favoriteItem.setIcon(R.drawable.ic_favorite);
                                        }
                                    });
                                } else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                                    actionFavorite();
                                    favoriteItem.setIcon(R.drawable.ic_favorite_red);
                                } else if (e != null) {
                                    e.printStackTrace();
                                }
                            }
                        });
                break;
            // Up navigation opens MainActivity on page 3 with CLEAR_TOP. It is started for a
            // result so that onActivityResult can close this activity when MainActivity returns.
            case android.R.id.home:
                Intent intent = new Intent(MovieDetailActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                int selectedItem = 3;


                intent.putExtra("page", selectedItem);

                startActivityForResult(intent, 1);
                break;
        }


        // Every branch falls through to here, so the return value comes from the superclass rather
        // than a fixed true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The old bar shrinks horizontally to zero width over 200 ms. The new bar then grows from zero
     * over the next 200 ms, because of its 200 ms start offset. Pivots are mirrored between the
     * two branches, so the bars collapse and expand from opposite sides.
     */
    public void changeTab(int mode) {
        if (mode == INFORMACOES) {
            ScaleAnimation d = new ScaleAnimation(1f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
            ScaleAnimation a = new ScaleAnimation(0f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
            d.setDuration(200);
            a.setDuration(200);
            a.setStartOffset(200);

            // Created on the UI thread, so the runnable runs there as well. At 200 ms it hides the
            // old bar only if oldPosition still equals this mode; after a quick switch back, the
            // bar stays visible.
            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (oldPosition == INFORMACOES) {
                        horariosBg.setVisibility(View.INVISIBLE);
                    }
                }
            }, 200);

            // Made visible before the animation starts so the delayed grow animation has a visible
            // view to scale.
            informacoesBg.setVisibility(View.VISIBLE);

            horariosBg.startAnimation(d);
            informacoesBg.startAnimation(a);

            informacao.setTextColor(getResources().getColor(android.R.color.white));
            horario.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
            informacao.setTypeface(MyApp.klavika_bold);
            horario.setTypeface(MyApp.klavika_regular);

            oldPosition = INFORMACOES;
        } else {
            ScaleAnimation d = new ScaleAnimation(1f, 0f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
            ScaleAnimation a = new ScaleAnimation(0f, 1f, 1f, 1f, ScaleAnimation.RELATIVE_TO_SELF, 0f, ScaleAnimation.RELATIVE_TO_SELF, 1f);
            d.setDuration(200);
            a.setDuration(200);
            a.setStartOffset(200);

            android.os.Handler handler = new android.os.Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    if (oldPosition == HORARIOS) {
                        informacoesBg.setVisibility(View.INVISIBLE);
                    }
                }
            }, 200);

            horariosBg.setVisibility(View.VISIBLE);

            informacoesBg.startAnimation(d);
            horariosBg.startAnimation(a);

            horario.setTextColor(getResources().getColor(android.R.color.white));
            informacao.setTextColor(getResources().getColor(R.color.shopping_theme_home_color));
            informacao.setTypeface(MyApp.klavika_regular);
            horario.setTypeface(MyApp.klavika_bold);

            oldPosition = HORARIOS;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cinemaRelative:
                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(v);
                // The guard skips re-animating when the tapped tab is already selected.
                // setCurrentItem then reports the page to onPageSelected, which calls changeTab
                // again with the same mode.
                if (oldPosition != INFORMACOES) {
                    changeTab(INFORMACOES);
                    viewPager.setCurrentItem(INFORMACOES, true);
                    oldPosition = INFORMACOES;
                }
                break;
            case R.id.teatroRelative:
                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(v);
                if (oldPosition != HORARIOS) {
                    changeTab(HORARIOS);
                    viewPager.setCurrentItem(HORARIOS, true);
                    oldPosition = HORARIOS;
                }
                break;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {

        // Swipes drive the header through this call, because pager positions equal the tab mode
        // constants.
        changeTab(i);

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }


    /**
     * Static nested class, so it keeps no reference to the activity, only the film passed in.
     */
    public static class ViewPagerAdapter extends FragmentPagerAdapter {

        private Filme filme;

        public ViewPagerAdapter(FragmentManager fragmentManager, Filme filme) {
            super(fragmentManager);
            this.filme = filme;
        }

        /**
         * FragmentPagerAdapter keeps created fragments in the manager, so getItem is called only
         * for positions that have no fragment yet. With getCount at 2, the default null is never
         * requested.
         */
        @Override
        public Fragment getItem(int i) {
            switch (i) {
                case INFORMACOES:
                    return InformationMovieFragment.newInstance(filme);
                case HORARIOS:
                    return SchedulesFragment.newInstance(false, filme);
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * Any result from any request closes this activity; the only request started here is the Up
     * navigation to MainActivity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }


}
