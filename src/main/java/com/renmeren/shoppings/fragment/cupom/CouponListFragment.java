/*
 * Shows the list of available coupons and lets the user search it, pull to reload it, or suggest
 * stores when it is empty. onCreateView opens a non-cancelable progress dialog and asks the
 * singleton loader for coupons. The loader answers through the CouponInterface callbacks, which
 * close the dialog and either fill the adapter or show a message panel with an action button.
 * Pulling down the first time reveals a search bar, and every later pull reloads. A search
 * combines exact local matches against the last loaded list with a Parse query on coupon tags.
 */
package com.renmeren.shoppings.fragment.cupom;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmeren.shoppings.KuporamaLoginOrCreateAccActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.KuporamaCouponListAdapter;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.CouponInterface;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.Util;
import com.parse.FindCallback;
import com.parse.FunctionCallback;
import com.parse.ParseCloud;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered with the loader as its callback target and with the search view as its text and focus
 * listener. All of these routes share fullList and kMessageLayout.
 */
public class CouponListFragment extends Fragment implements CouponInterface, SearchView.OnQueryTextListener, View.OnFocusChangeListener {


    private RecyclerView couponsRecyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private KuporamaCouponListAdapter adapter;

    /**
     * Removed through killSoftLoading by each result callback, but only when non-null.
     */
    private ProgressBar kLoadingLayout;
    private RelativeLayout kMainLayout;
    /**
     * Non-null exactly while a message panel is attached to kMainLayout; every callback checks it
     * so that at most one panel is added.
     */
    private RelativeLayout kMessageLayout;


    private RelativeLayout layoutSearch;
    private SearchView searchView;

    private int type;

    /**
     * Assigned only when a load returns a non-empty list, so an empty result keeps the previous
     * list. While it is null or empty, both query listeners skip searching.
     */
    private List<Coupon> fullList;
    /**
     * Replaced by each showProgress call; the callbacks dismiss whichever dialog this field holds
     * at that moment.
     */
    private ProgressDialog dialog;
    private SwipeRefreshLayout kSwipeRefreshLayout;

    private Animation animationUp, animationDown;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments back.
     */
    static public CouponListFragment newInstance() {
        CouponListFragment f = new CouponListFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.fragment_cupom_list, container, false);


        // Store views from layout
        couponsRecyclerView = (RecyclerView) view.findViewById(R.id.KUPORAMA_COUPON_LIST_RECYCLERVIEW);
        kMainLayout = (RelativeLayout) view.findViewById(R.id.KUPORAMA_COUPON_LIST_RELATIVELAYOUT);
        layoutSearch = (RelativeLayout) view.findViewById(R.id.include_custom_search);


        // Animations
        animationUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up);
        animationDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down);


        // Create adapter instance
        adapter = new KuporamaCouponListAdapter(getContext(), getActivity());


        // Initialize layout manager and configuration
        layoutManager = new LinearLayoutManager(getContext());
        // Declares that adapter changes never resize the RecyclerView itself, so it can skip
        // remeasuring its own bounds on each update.
        couponsRecyclerView.setHasFixedSize(true);
        couponsRecyclerView.setLayoutManager(layoutManager);
        couponsRecyclerView.setAdapter(adapter);

        // Must run before the load starts, because every callback calls setRefreshing on
        // kSwipeRefreshLayout and would fail if it were still null.
        setRefreshLayout(view);

        // The dialog is not cancelable, so it stays until a coupon or error callback dismisses it.
        showProgress("Carregando...");

        // Asynchronous; exactly one of obtainedAllCoupons, errorColubris or
        // errorConnectionInternet is expected to answer on this fragment.
        Kuporama.getInstance().getCupons(this, getContext());

        return view;
    }

    private void showProgress(String message) {
        dialog = new ProgressDialog(getContext());
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setInverseBackgroundForced(false);
        // Skipping show() on a finishing activity avoids attaching a dialog window to an activity
        // that is closing; the dialog object still exists, so a later dismiss() has something to
        // act on.
        if (!this.getActivity().isFinishing()) dialog.show();
    }

    private boolean mIsRefreshing = false;

    /**
     * The root view is captured so that the refresh listener can later find the search view inside
     * it.
     */
    private void setRefreshLayout(final View view) {
        kSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.k_Coupon_List_SwipeRefreshLayout);
        kSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.KUPORAMA_TEAL), getResources().getColor(R.color.KUPORAMA_TEAL_DARK));
        kSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // First pull reveals the search bar; later pulls reload the coupons
                if (statusSearchBar()) {
                    initializeSearch(view);
                    // The reveal pull starts no load and no callback will follow, so the spinner
                    // has to be stopped here.
                    kSwipeRefreshLayout.setRefreshing(false);
                } else {
                    refresh();
                }
            }
        });
        kSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.KUPORAMA_TEAL), getResources().getColor(R.color.KUPORAMA_TEAL_DARK));

    }

    /**
     * Asks the loader to expire its data and then requests coupons again; the result comes back
     * through the same callbacks. Does nothing before onCreateView has built the adapter.
     */
    public void refresh() {
        if (adapter != null) {
            Kuporama.getInstance().expireData(true, true);
            Kuporama.getInstance().getCupons(this, getContext());
        }
    }

    /**
     * Has a side effect despite its name: it shows the bar with the slide-down animation and
     * returns true only when the bar was GONE. Nothing here hides the bar again, so after the
     * first reveal it always returns false.
     */
    public boolean statusSearchBar() {
        if (layoutSearch.getVisibility() == View.GONE) {
            layoutSearch.setVisibility(View.VISIBLE);
            layoutSearch.setAnimation(animationDown);
            return true;
        } else {
            return false;
        }

    }


    /**
     * Wires the search view to this fragment and expands it. It then puts the grey placeholder
     * "BUSCAR" in as real query text, which is why searchContent and onFocusChange treat that word
     * specially. Focus is cleared so the keyboard does not open on reveal.
     */
    private void initializeSearch(View view) {
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        searchView = (SearchView) view.findViewById(R.id.custom_searchView);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setOnQueryTextListener(this);
        searchView.setOnQueryTextFocusChangeListener(this);

        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);

        SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        searchAutoComplete.setText("BUSCAR");
        searchAutoComplete.setTextColor(Color.GRAY);

        searchView.clearFocus();
        searchView.setFocusableInTouchMode(true);
    }


    /**
     * Returns nothing; it updates the adapter. An empty query restores fullList immediately. The
     * placeholder "BUSCAR" leaves the list unchanged. Any other query first collects local coupons
     * whose description equals the query after lowercasing and accent removal; for example, "Café"
     * matches a description of "cafe" but not "Café da manhã". It then adds server results, and
     * the adapter only changes inside the server callback.
     */
    public void searchContent(String query) {
        final List<Coupon> filtered = new ArrayList<>();

        if (!query.isEmpty() && !query.equals("BUSCAR")) {
            if (fullList != null && !fullList.isEmpty()) {
                for (Coupon coupon : fullList) {

                    if (removeDiacriticalMarks(coupon.getDescription().toLowerCase()).equalsIgnoreCase(removeDiacriticalMarks(query.toLowerCase()))) {
                        filtered.add(coupon);
                    }
                }


                // Matches only rows that are not expired, are moderated and whose tags contain the
                // raw query text; no lowercasing or accent removal is applied here.
                ParseQuery<ParseObject> queryParse = ParseQuery.getQuery("Cupom");
                queryParse.whereEqualTo("expired", false);
                queryParse.whereEqualTo("moderated", true);
                queryParse.whereContains("tags", query);


                // The callback runs later on the captured filtered list, which already holds the
                // local matches.
                queryParse.findInBackground(new FindCallback<ParseObject>() {
                    @Override
                    public void done(List<ParseObject> parseObjects, ParseException e) {
                        // On a query error, nothing is merged and the adapter still receives the
                        // local matches below.
                        if (e == null) {
                            if (parseObjects.size() > 0) {
                                for (ParseObject parseObject : parseObjects) {
                                    // A linear scan by objectId keeps a coupon that matched both
                                    // locally and on the server from appearing twice.
                                    boolean listed = false;
                                    for (Coupon coupon : filtered)
                                        listed = listed || coupon.getObjectId().equals(parseObject.getObjectId());
                                    if (!listed) {
                                        Coupon couponObject = new Coupon(parseObject);
                                        filtered.add(couponObject);
                                    }
                                }
                            }
                        }

                        adapter.setCoupons(filtered);
                        adapter.notifyDataSetChanged();

                    }
                });

            }
        }

        // The query listeners call this only when fullList is non-empty, so the restored list is
        // never null on that path.
        if (query.isEmpty()) {
            adapter.setCoupons(fullList);
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * NFD splits an accented letter into its base letter plus combining marks, and the regex then
     * deletes those marks; for example, "ação" becomes "acao".
     */
    public static String removeDiacriticalMarks(String string) {
        return Normalizer.normalize(string, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    /**
     * A non-empty list is shown, replaces fullList and removes any message panel. An empty list
     * clears the adapter and adds the suggestion panel, unless a panel is already on screen.
     */
    @Override
    public void obtainedAllCoupons(List<Coupon> couponList) {

        // This and the error callbacks dismiss the dialog opened in onCreateView.
        dialog.dismiss();
        kSwipeRefreshLayout.setRefreshing(false);

        if (kLoadingLayout != null) {
            ReusableLayouts.killSoftLoading(kMainLayout, kLoadingLayout);
        }

        if (!couponList.isEmpty()) {

            adapter.setCoupons(couponList);
            // Setting the field to null afterwards lets a later empty or error result add a fresh
            // panel.
            kMainLayout.removeView(kMessageLayout);
            kMessageLayout = null;
            fullList = couponList;
        } else {
            String message = "Infelizmente não encontramos nenhum cupom " + Util.getEmojiByUnicode(0x1F622) + "\n\nQue tal sugerir as lojas que você desejaver aqui?";
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    CouponListFragment.this.sendSuggestionMail();
                }
            };
            if (kMessageLayout == null) {
                adapter.setCoupons(null);
                kMessageLayout = ReusableLayouts.kuporamaMessage(kMainLayout, message, "ENVIAR SUGESTÃO", runnable);
            }
        }
    }

    /**
     * This screen shows only the general coupon list, so the user-coupon result is ignored.
     */
    @Override
    public void obtainedUserCoupons(List<UserCoupon> userCouponList) {
    }

    /**
     * Same cleanup as the success path. The retry button starts a reload and then removes the
     * panel, so a later empty or error result can add a new one.
     */
    @Override
    public void errorColubris(ParseException exception) {
        dialog.dismiss();
        kSwipeRefreshLayout.setRefreshing(false);

        if (kLoadingLayout != null) {
            ReusableLayouts.killSoftLoading(kMainLayout, kLoadingLayout);
        }

        String message = "Ocorreu algum erro com a sua busca " + Util.getEmojiByUnicode(0x1F622) + "\n\nVamos tentar novamente?";
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CouponListFragment.this.refresh();
                CouponListFragment.this.kMainLayout.removeView(kMessageLayout);
                kMessageLayout = null;
            }
        };
        if (kMessageLayout == null) {
            adapter.setCoupons(null);
            kMessageLayout = ReusableLayouts.kuporamaMessage(kMainLayout, message, "ATUALIZAR CUPONS", runnable);
        }
    }

    /**
     * The retry button checks connectivity first. While the device is still offline, it shows a
     * toast and leaves the panel in place, so the user can tap again.
     */
    @Override
    public void errorConnectionInternet() {
        dialog.dismiss();
        kSwipeRefreshLayout.setRefreshing(false);

        if (kLoadingLayout != null) {
            ReusableLayouts.killSoftLoading(kMainLayout, kLoadingLayout);
        }

        String message = "Ocorreu algum erro com a sua busca " + Util.getEmojiByUnicode(0x1F622) + "\n\nVamos tentar novamente?";
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (Kuporama.getInstance().isInternetAvailable(getContext())) {
                    Kuporama.getInstance().getCupons(CouponListFragment.this, getContext());
                    CouponListFragment.this.refresh();

                    CouponListFragment.this.kMainLayout.removeView(kMessageLayout);
                    kMessageLayout = null;
                } else {
                    Toast.makeText(getContext(), "Verifique sua conexão com a internet.", Toast.LENGTH_LONG).show();
                }

            }
        };
        if (kMessageLayout == null) {
            adapter.setCoupons(null);
            kMessageLayout = ReusableLayouts.kuporamaMessage(kMainLayout, message, "ATUALIZAR CUPONS", runnable);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * A logged-in user gets a dialog that sends the suggestion through a Parse Cloud function;
     * anyone else is offered the login screen.
     */
    public void sendSuggestionMail() {

        if (Kuporama.getInstance().isLoggedIn()) {

            final Dialog dialogSuggestion = new Dialog(getContext());

            dialogSuggestion.setContentView(R.layout.dialog_send_suggestion);

            Window window = dialogSuggestion.getWindow();
            // A transparent window background lets the dialog layout's own shape show instead of
            // the default frame.
            window.setBackgroundDrawableResource(android.R.color.transparent);

            Button button = (Button) dialogSuggestion.findViewById(R.id.bt_send_suggestion);
            final EditText txt_suggestion = (EditText) dialogSuggestion.findViewById(R.id.txt_message);

            txt_suggestion.setTypeface(MyApp.klavika_bold_bold);

            dialogSuggestion.show();

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    ParseUser parseUser = ParseUser.getCurrentUser();
                    String username = parseUser.getUsername();

                    PackageInfo pInfo = null;
                    try {
                        pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                    // The fixed label is followed by the installed versionCode in parentheses; for
                    // example, versionCode 57 gives "2.9.0(57)".
                    String verName = "2.9.0" + "(" + String.valueOf(pInfo.versionCode) + ")";


                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("target", "suporte@mail.example");
                    params.put("originator", username);
                    params.put("subject", getResources().getString(R.string.app_name) + " - Sugestão Kuporama" + " - App Android V" + verName);
                    // Requires at least 10 characters. For example, "boa loja" has 8, so a toast
                    // is shown and the dialog stays open for editing.
                    if (!txt_suggestion.getText().toString().isEmpty() && txt_suggestion.getText().length() >= 10) {
                        params.put("text", username + " escreveu: " + txt_suggestion.getText().toString());

                        // The dialog closes whatever the outcome. Success is reported only when
                        // the response text contains "Email sent!".
                        ParseCloud.callFunctionInBackground("sendEmailToUser", params, new FunctionCallback<String>() {
                            @Override
                            public void done(String response, ParseException e) {

                                dialogSuggestion.dismiss();

                                // A null response counts as failure and the exception is logged.
                                if (response != null) {

                                    Log.d("Mensagem Enviada", response.toString());
                                    if (response.contains("Email sent!")) {
                                        Toast.makeText(getContext(), "Mensagem enviada com sucesso!", Toast.LENGTH_LONG).show();
                                    } else {
                                        Toast.makeText(getContext(), "Não foi possível enviar a sua mensagem.", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    e.printStackTrace();
                                    Toast.makeText(getContext(), "Não foi possível enviar a sua mensagem.", Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "Deixe sua sugestão para ter uma melhor experiência em nosso App.", Toast.LENGTH_LONG).show();
                    }

                }
            });
        } else {
            // "Sim" starts the login activity with request code 1; "Não" only closes the popup.
            AlertDialog popup = new AlertDialog.Builder(getContext()).create();

            popup.setMessage("Você precisa criar uma conta para enviar sugestões de cupons. Deseja realizar o login agora?");
            popup.setButton(DialogInterface.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent callLogin = new Intent(getActivity(), KuporamaLoginOrCreateAccActivity.class);
                    startActivityForResult(callLogin, 1);
                    dialog.dismiss();
                }
            });
            popup.setButton(DialogInterface.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }

            });
            // As in showProgress, no window is shown on a finishing activity.
            if(!getActivity().isFinishing())
                popup.show();
        }


    }

    private void sendSuggestionMailTest()
    {

    }

    /**
     * Runs on every resume and replaces the previous touch listener. While mIsRefreshing is true,
     * touches are consumed, so the list cannot scroll. Otherwise every touch event refreshes the
     * adapter and returns false, so normal scrolling still happens.
     */
    @Override
    public void onResume() {
        super.onResume();
        couponsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mIsRefreshing) {
                    return true;
                }

                CouponListFragment.this.adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    /**
     * Returning true marks the submit as handled, so SearchView does not launch its default
     * search. Clearing focus removes the cursor from the field after a search.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if (fullList != null && !fullList.isEmpty()) {
            searchContent(query);
            searchView.clearFocus();
        }
        return true;
    }

    /**
     * Both branches call searchContent; an empty text restores the full list there. Returning
     * false when no list is loaded leaves the change to SearchView's default handling.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        if (fullList != null && !fullList.isEmpty()) {
            if (newText != null && !newText.trim().isEmpty()) {
                searchContent(newText);
            } else {
                searchContent(newText);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Keeps the "BUSCAR" placeholder in step with focus. Leaving an empty field puts the
     * placeholder back, and searchContent ignores it. Entering a field that holds the placeholder
     * clears it, and the resulting change to an empty query restores the full list.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        SearchView view = (SearchView) v;
        if (!hasFocus && view.getQuery().toString().equals("")) {
            view.setQuery("BUSCAR", false);
        } else if (hasFocus && view.getQuery().toString().equalsIgnoreCase("BUSCAR")) {
            view.setQuery("", true);
        } else if (!hasFocus) {
            view.getQuery().equals("");
        }
    }
}
