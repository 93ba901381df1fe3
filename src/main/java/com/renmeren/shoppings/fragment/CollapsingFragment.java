/*
 * Builds the home screen: a collapsing app bar whose toolbar drives the activity's drawer, an
 * optional logo and background from Parse config, a horizontal row of shortcut buttons, and a
 * HomeFragment placed in the inner container. The button list starts from compile-time constants
 * filtered by resource flags and a config flag, and atualizarBotoes later merges
 * Constants.dynamicButtons into it. Badges come from two sources: unread messages through
 * ParserHelper, and unseen coupons through Kuporama, which reports back via obtainedAllCoupons
 * before two chained Parse queries. onCreateView must run first because it sets ph and buttonList,
 * which onResume and the callbacks read. App bar scrolling drives the fade and scale of the header
 * in onOffsetChanged.
 */
package com.renmeren.shoppings.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.renmeren.shoppings.Constants;
import com.renmeren.shoppings.InboxActivity;
import com.renmeren.shoppings.KuporamaCouponListsActivity;
import com.renmeren.shoppings.MainActivity;
import com.renmeren.shoppings.MapActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.PrizorActivity;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.Routes;
import com.renmeren.shoppings.WebViewActivity;
import com.renmeren.shoppings.adapter.ButtonAdapter;
import com.renmeren.shoppings.api.Communicator;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.models.main.MenuButton;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.parser.MobPark;
import com.renmeren.shoppings.parser.ParserHelper;
import com.renmeren.shoppings.util.CouponInterface;
import com.parse.FindCallback;
import com.parse.ParseConfig;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CollapsingFragment extends Fragment implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, CouponInterface {

	public static String TAG = "HOME";

	/**
	 * Root view kept so updateCountCoupon can check whether it is still attached before touching
	 * badge views.
	 */
	private View thisView;

	private Toolbar toolbar;

	protected FragmentTransaction mFragmentTransaction;

	private ButtonAdapter mAdapter;
	private ImageView mLogo;
	private RecyclerView mButtonGallery;
	private String[] namesButtons;
	/**
	 * Coupons last delivered through obtainedAllCoupons; it starts empty, so updateCountCoupon
	 * does no badge work until a delivery has happened.
	 */
	private List<Coupon> listCoupons = new ArrayList<>();
	/**
	 * Coupon count minus the user's CupomUser rows, worked out in the nested query callbacks.
	 */
	private int unseenCoupons;
	private int unreadMsgs;
	private String horarios;

	private ParseConfig pConfig;

	private ImageView mBackground;

	private LinearLayout mShoppingToolbar;
	private LinearLayout mLogoLayout;
	private AppBarLayout mAppBarLayout;
	private ImageView mLogoP;
	private TextView mToolbarName;

	/**
	 * Icon of the right drawer menu item, captured each time the options menu is built.
	 */
	Drawable drawable;
	private int inboxView;
	private TextView mUnreadMsgs;

	/**
	 * Holders captured while binding the Cupom and Inbox buttons so their badges can be changed
	 * directly; both stay null until those rows are bound.
	 */
	private ButtonAdapter.ViewHolder cupomViewHolder;
	private ButtonAdapter.ViewHolder messageViewHolder;

	/**
	 * App-wide ParserHelper taken from MyApp; it must be assigned before initializeButtons, which
	 * hands this fragment to it.
	 */
	private ParserHelper ph;
	/**
	 * Backing list handed to ButtonAdapter; its indexes are the adapter positions that the click,
	 * badge and lookup code all rely on.
	 */
	private ArrayList<MenuButton> buttonList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View rootView = inflater.inflate(R.layout.fragment_collapsingtoolbar, container, false);

		// The toolbar becomes the activity's support action bar; the built-in title is hidden so
		// only the custom title TextView shows.
		toolbar = rootView.findViewById(R.id.scrolling_toolbar);
		((MainActivity) getActivity()).setSupportActionBar(toolbar);
		if(((MainActivity) getActivity()).getSupportActionBar() != null) {
			((MainActivity) getActivity()).getSupportActionBar().setDisplayShowTitleEnabled(false);
		}

		thisView = rootView;
		ph = ((MyApp) getActivity().getApplication()).getPH();
		mAppBarLayout = rootView.findViewById(R.id.appBar);
		mButtonGallery = rootView.findViewById(R.id.button_gallery);
		mLogo =  rootView.findViewById(R.id.logomarca);
		mBackground = rootView.findViewById(R.id.collapsing_image);

		// ParseConfig.get fetches the config and throws ParseException on failure; the catch only
		// logs, so the layout's own logo and background stay in place.
		try{
			ParseConfig config = ParseConfig.get();
			boolean temCustomLogo = config.getBoolean("temLogoCustomizada");
			if (temCustomLogo){
				String imagemLogoURL = config.getString("imagemLogoCustomizada");
				String imagemBackgroundURL = config.getString("imagemBackgroundCustomizado");
				// Null or empty URLs are skipped, leaving the image set in the layout.
				if (imagemLogoURL!=null && !imagemLogoURL.isEmpty()) {
					// Carregar a imagem através do Picasso
					Picasso.get().load(imagemLogoURL).fit().into(mLogo);
				}
				if (imagemBackgroundURL!=null && !imagemBackgroundURL.isEmpty()) {
					// Carregar a imagem através do Picasso
					Picasso.get().load(imagemBackgroundURL).fit().into(mBackground);
				}
			}
		} catch (ParseException e){
			Log.e("[Custom Logo]", e.getLocalizedMessage());
		}

		// If the config fetch inside fails, buttonList already holds the defaults but no adapter
		// has been attached yet, and the error is only printed.
		try {
			initializeButtons();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mShoppingToolbar = rootView.findViewById(R.id.shopping_toolbar);

		// Tapping the toolbar while collapsed expands the app bar again.
		toolbar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(rootView);
				mAppBarLayout.setExpanded(true);
			}
		});

		/* Create an ActionBarDrawerToggle bound to the activity's drawer: */
		final DrawerLayout mDrawer = MainActivity.getDrawer();
		// The toggle binds the toolbar's navigation icon to the activity's shared drawer, and
		// syncState makes the icon match the drawer's current open or closed state.
		ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle((MainActivity) getActivity(), mDrawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		actionBarDrawerToggle.syncState();

		// Registers this fragment so every app bar offset change reaches onOffsetChanged.
		mAppBarLayout.addOnOffsetChangedListener(this);

		/* Set-up TextView: */
		TextView toolbar_title = (TextView) rootView.findViewById(R.id.collapsing_toolbar_title);
		toolbar_title.setTypeface(MyApp.klavika_bold_bold);

		/* Set-up Fragments: */
		if (rootView.findViewById(R.id.fragmentContainer) != null) {
			mFragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
			mFragmentTransaction.replace(R.id.fragmentContainer, HomeFragment.newInstance());
			mFragmentTransaction.commit();
		}

		mAppBarLayout.setExpanded(true);
		return rootView;
	}

	/**
	 * Copies defaultButtons into buttonList, drops at most one entry when the config flag
	 * temPandemia is set, then sets up a horizontal layout manager and attaches the adapter. The
	 * break right after the removal ends the for-each before its iterator can step over the
	 * changed list. A ParseException from the config fetch propagates before the adapter is
	 * created.
	 */
	private void initializeButtons() throws ParseException {
		buttonList = new ArrayList<>();
		buttonList.addAll(defaultButtons());

		Boolean temPandemia = ParseConfig.get().getBoolean("temPandemia");
		if (temPandemia) {
			for (MenuButton button : buttonList) {
				if(button.getName() == "Entretenimento" || button.getName() == "Cinema") {
					buttonList.remove(button);
					break;
				}
			}
		}

        ph.dynamicContent(this);

        // Item changes do not resize the RecyclerView itself, so it can skip relayout of its own
        // bounds.
        mButtonGallery.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mButtonGallery.setLayoutManager(layoutManager);
        mButtonGallery.findViewHolderForAdapterPosition(0);

        buttonRecyclerInit();
	}

	/**
	 * Creates an anonymous ButtonAdapter subclass whose binding loads each icon, sets the click
	 * action by button name, shows the badge and records the Inbox and Cupom holders. It then
	 * attaches the adapter and scrolls to the middle item.
	 */
	private void buttonRecyclerInit(){
		final MainActivity mActivity = (MainActivity) getActivity();

		mAdapter = new ButtonAdapter(getActivity().getApplicationContext(), buttonList) {

			@Override
			public void onBindViewHolder(ViewHolder holder, final int position) {

				ConfigAccessibilityManager.getInstance(getContext()).talkBack(holder.img, "Atalho: " + buttonList.get(position).getName());
				MenuButton aux = buttonList.get(position);
				holder.img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.img.setVisibility(View.VISIBLE);

				// Local buttons use a drawable resource; remote URLs that contain .gif go through
				// Glide, which can animate them, others through Picasso cropped to the view, and a
				// null URL gets the small placeholder.
				if(aux.resourceIsLocal()) {
					holder.img.setImageResource(aux.getResource());
				} else {
					if(aux.getImageUrl() != null) {
						if (!aux.getImageUrl().contains(".gif")) {
							Picasso.get().load(aux.getImageUrl()).fit().centerCrop().into(holder.img);
						} else {
							// Carregar GIF no ImageView usando Glide
							Glide.with(getContext())
									.load(aux.getImageUrl())
									.into(new DrawableImageViewTarget(holder.img));
						}
					} else {
						// Definir a imagem de fallback
						holder.img.setImageDrawable(getResources().getDrawable(R.drawable.placeholder_pequeno));
					}
				}

				// The action is chosen by the button's name, not its position, so a name that has
				// no case shows the "Nao implementado" toast. The listener reads buttonList at the
				// bind-time position when it is clicked.
				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View view) {
						switch (buttonList.get(position).getName()) {
							case "Inbox":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								Intent intentInbox = new Intent(mActivity, InboxActivity.class);
								getContext().startActivity(intentInbox);
								break;
							case "Horários":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								// Constants.horarios holds HTML; an empty string opens no dialog.
								horarios = Constants.horarios;
								if (!horarios.isEmpty()) showDialog(horarios);
								break;
							case "Easy Promo":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								mActivity.promoDialog();
								break;
							case "Vivariomar":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								mActivity.vivaDialog();
								break;
							case "Compras Online":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								mActivity.comprasOnline();
								break;
							case "BlackFriday":
								break;
							case "Novidades":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								setFragment(NewsFragment.newInstance(), "NOTICIAS");
								break;
							case "Mapa":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								Intent intentMapa = new Intent(mActivity, MapActivity.class);
								getContext().startActivity(intentMapa);
								break;
							case "Conteudo Dinâmico":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								bannerSetup();
								break;
							case "Entretenimento":
							case "Cinema":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								setFragment(EntertainmentFragment.newInstance(), "LAZER");
								break;
							case "Eventos":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								setFragment(EventosFragment.newInstance(), "EVENTOS");
								break;
							case "Cupom":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								Intent intentCupom = new Intent(mActivity, KuporamaCouponListsActivity.class);
								getContext().startActivity(intentCupom);
								break;
							case "Localizar Vaga":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								// When no time has been saved under "hora_salva" (missing or
								// empty), the parking dialog is shown first; the parking fragment
								// is opened in both cases.
								if (MyApp.preferences.getString("hora_salva", "").equalsIgnoreCase("")) {
									ParkingDialogFragment dialogFragment = new ParkingDialogFragment();
									dialogFragment.show(mActivity.getSupportFragmentManager(), null);
								}
								setFragment(mActivity.getParkingFragment(), "ESTACIONAMENTO");
								break;
							case "Localizar Shopping":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								// The geo URI comes from resources, and queryIntentActivities
								// checks that some app can handle it, so startActivity is only
								// reached when a handler exists.
								Uri uriShopping = Uri.parse(getString(R.string.uri_geo_coordinates));
								Intent intentGmaps = new Intent(Intent.ACTION_VIEW, uriShopping);
								PackageManager packageManagerGmaps = getActivity().getPackageManager();
								List<ResolveInfo> listGmaps = packageManagerGmaps.queryIntentActivities(intentGmaps, 0);
								boolean isIntentSafeGmaps = listGmaps.size() > 0;
								if (isIntentSafeGmaps) {
									startActivity(intentGmaps);
								}
								break;
							case "Prizor":
								ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(view);
								Intent intentPrizor = new Intent(mActivity, PrizorActivity.class);
								getContext().startActivity(intentPrizor);
								break;
							default:
								Toast.makeText(mActivity, "Nao implementado", Toast.LENGTH_SHORT).show();
								break;
						}

					}
				};
				// Image and badge share one listener, so tapping either does the same thing.
				holder.img.setOnClickListener(onClickListener);
				holder.warn.setOnClickListener(onClickListener);

				// Badge text is read from the adapter's warningNumber list by position. An empty
				// string hides the badge, and a position beyond the list leaves the recycled
				// badge's visibility as it was.
				int warningNumberSize = warningNumber.size();
				if (position != -1 && position < warningNumberSize) {
					String aux2 = warningNumber.get(position);
					if (!aux2.equals("")) {
						holder.warn.setVisibility(View.VISIBLE);
						holder.warn.setText(aux2);
					} else {
						holder.warn.setVisibility(View.GONE);
					}
				}

				holder.itemView.setBackgroundColor(Color.TRANSPARENT);
				// Runs after the image request, so the scale type finally left on the view is
				// CENTER_INSIDE.
				holder.img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

				// Keeps the holders of the Inbox and Cupom buttons so later badge updates can
				// reach them without rebinding.
				if (buttonList.get(position).getName().equals("Inbox")) {
					messageViewHolder = holder;
				} else if (buttonList.get(position).getName().equals("Cupom")) {
					cupomViewHolder = holder;
				}
			}
		};

		mButtonGallery.setAdapter(mAdapter);
		mButtonGallery.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);


		centralizeButtons();
	}

	/**
	 * Shows the opening hours HTML in a WebView with JavaScript enabled inside a dialog that has
	 * only an OK button.
	 */
	private void showDialog(String msg) {
		WebView webView = new WebView(getActivity());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		webView.loadData(msg, "text/html", "UTF-8");

		AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.setTitle("Horários")
				.setView(webView)
				.setPositiveButton(android.R.string.ok, null)
				.show();
	}

	/**
	 * Calls the banner route through Communicator and uses the returned string directly. A
	 * non-empty "results" array opens WebViewActivity; an empty one shows bannerEmpty. Any
	 * failure, including a network or JSON error, is only printed, so the user sees nothing.
	 */
	private void bannerSetup(){

		try {
			Communicator communicator = new Communicator(getActivity());

			String results = communicator.executeHttpGet(Routes.getInstance().getBANNER_LISTAR());
			JSONObject jObj = new JSONObject(results);
			// getString turns the "results" value into text, which is then parsed again as an
			// array.
			JSONArray jsonArray = new JSONArray(jObj.getString("results"));
			Log.d("BANNER", jsonArray.toString());

			if (jsonArray.length() > 0) {
				Log.d("BANNER", "SHOW IN WEBVIEW");
				startActivity(new Intent(getActivity(), WebViewActivity.class));
			} else {
				bannerEmpty();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Informs the user that no banner is active; OK only closes the dialog.
	 */
	private void bannerEmpty(){

		AlertDialog alerta = new AlertDialog.Builder(getContext())
				.setMessage("Desculpe, no momento não temos nenhum banner ativo.")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				})
				.create();

		alerta.show();

	}

	/**
	 * Refreshes the read list first, then asks for unread message objects. On success with a
	 * nonzero count it uses the last index named Inbox, or -1 if none exists, for setWarning. A
	 * zero count leaves any existing badge untouched, and errors are only logged.
	 */
	private void msgNumber(ParserHelper ph){

		ph.fetchReadList();

		ph.getUnreadMessageObjects(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> messageList, ParseException e) {
				if (e == null) {
					unreadMsgs = messageList.size();
					int aux = -1;

					if(unreadMsgs != 0){
						for(int j=0; j<buttonList.size(); j++){
							if(buttonList.get(j).getName().equals("Inbox")){
								aux = j;
							}
						}

						mAdapter.setWarning(aux, unreadMsgs);
					}

				} else {
					Log.d("ParserMensagemItemCount", "Error: " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clears items added by the activity or other fragments before inflating the right drawer
		// menu.
		menu.clear();
		inflater.inflate(R.menu.menu_drawer_right, menu);
		MenuItem notification = menu.findItem(R.id.drawer_right);
		drawable = notification.getIcon();
		Log.d("DRAWABLE", "TEM: 1");
	}



	/**
	 * Scrolls to the middle button by integer division; for example, 7 buttons scroll to position
	 * 3 and 6 buttons also to position 3.
	 */
	private void centralizeButtons(){
		int buttonListSize = buttonList.size();
		mButtonGallery.scrollToPosition(buttonListSize / 2);
	}

	/**
	 * Makes one local-resource MenuButton per entry of Constants.buttonNames, using the index as
	 * position and no URL. Constants.buttonImgIds must be at least as long as the names array.
	 */
	private ArrayList<MenuButton> getOnCompilationButtons() {
		ArrayList<MenuButton> buttonList = new ArrayList<>();

		for(int i = 0; i < Constants.buttonNames.length; i++) {
			buttonList.add(new MenuButton(Constants.buttonNames[i], i, null, Constants.buttonImgIds[i], true));
		}

		return buttonList;
	}

	/**
	 * Sorts the compile-time buttons by MenuButton's own ordering, then filters a copy by resource
	 * flags. Removing from the copy while iterating the original avoids changing the list being
	 * iterated. Because Cinema is removed when has_theater is true and Entretenimento when it is
	 * false, at most one of the two stays.
	 */
	private ArrayList<MenuButton> defaultButtons() {
		ArrayList<MenuButton> onCompilationButtons = getOnCompilationButtons();
		Collections.sort(onCompilationButtons);

		boolean hasTheater = getResources().getBoolean(R.bool.has_theater);
		boolean hasEventos = getResources().getBoolean(R.bool.has_eventos);
		boolean hasViva = getResources().getBoolean(R.bool.has_viva);

		ArrayList<MenuButton> buttonListFiltered = new ArrayList<>();
		buttonListFiltered.addAll(onCompilationButtons);

		for(MenuButton m : onCompilationButtons) {
			if ((m.getName().equals("Eventos") && !hasEventos)
					|| (m.getName().equals("Entretenimento") && !hasTheater)
					|| (m.getName().equals("Cinema") && hasTheater)
					|| (m.getName().equals("Vivariomar") && !hasViva)) {
				buttonListFiltered.remove(m);
			}
		}

		return buttonListFiltered;
	}

	@Override
	public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
		// The offset runs from 0 when fully expanded to minus the total scroll range when
		// collapsed, so percentage goes from 0 to 1.
		float percentage = ((float) -i / appBarLayout.getTotalScrollRange());
		double angle = (90 * percentage);
		float sinProportion = (float) Math.sin(Math.toRadians(angle));
		// sin² of 90°·percentage eases the change. At percentage 0.5 the angle is 45° and
		// sinSquare is 0.5, giving logo scale 0.5, header alphas 1 − 2·0.5 = 0 and shopping
		// toolbar alpha −1 + 1 = 0. At 1 the shopping toolbar reaches alpha 1.
		float sinSquare = (float) Math.pow(sinProportion, 2);

		float mulIncrease = 1;
		float scaleConstant = 1.0f;
		float appBarIncrease = 2;

		mLogo.setScaleX(scaleConstant - (mulIncrease * sinSquare));
		mLogo.setScaleY(scaleConstant - (mulIncrease * sinSquare));
		mLogo.setAlpha(1 - ((mulIncrease * appBarIncrease) * sinSquare));
		mButtonGallery.setAlpha(1 - ((mulIncrease * appBarIncrease) * sinSquare));
		mBackground.setAlpha(1 - ((mulIncrease * appBarIncrease) * sinSquare));

		mShoppingToolbar.setAlpha((-1 + ((mulIncrease * appBarIncrease) * sinSquare)) );

		// From halfway collapsed onward the navigation icon is tinted dark and the shopping
		// toolbar is shown; below halfway the icon is white and the toolbar is gone.
		if(percentage >= .5) {
			toolbar.getNavigationIcon()
					.setColorFilter(getResources().getColor(android.R.color.tab_indicator_text), PorterDuff.Mode.MULTIPLY);
			mShoppingToolbar.setVisibility(View.VISIBLE);
		} else {
			toolbar.getNavigationIcon()
					.setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
			mShoppingToolbar.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Calls updateCountCoupon once for each Cupom entry. buttonList must already exist, which
		// onCreateView guarantees.
		for(int k= 0; k < buttonList.size(); k++){
			if(buttonList.get(k).getName().equals("Cupom")){
				updateCountCoupon();
			}
		}
	}

	/**
	 * Asks Kuporama for coupons, whose result arrives through obtainedAllCoupons, then checks
	 * listCoupons as it stands at that moment. When there are coupons it hides the badge and runs
	 * two chained queries: active moderated coupons, then the user's CupomUser rows with status
	 * false. For example, 12 coupons and 5 rows give 7 unseen, written on the holder of the
	 * on-screen child at the Cupom index.
	 */
	private void updateCountCoupon(){
		Kuporama.getInstance().getCupons(this, getContext());
		if(isViewDescendant(thisView)) {
			if (listCoupons != null && listCoupons.size() > 0) {
				cupomViewHolder.warn.setVisibility(View.INVISIBLE);

				ParseQuery<ParseObject> query = ParseQuery.getQuery("Cupom");
				query.whereEqualTo("expired", false);
				query.whereEqualTo("moderated", true);

				query.findInBackground(new FindCallback<ParseObject>() {
					public void done(List<ParseObject> couponList, ParseException e) {
						if (e == null) {
							ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery("CupomUser");
							innerQuery.whereEqualTo("user", ParseUser.getCurrentUser());
							innerQuery.whereEqualTo("status", false);
							innerQuery.include("cupom");

							innerQuery.findInBackground(new FindCallback<ParseObject>() {
								public void done(List<ParseObject> likeList, ParseException e) {
									if (e == null) {
										int couponSize = likeList.size();

										if (couponSize < 0) {
											// O usuário ainda não curtiu nenhum cupom
											unseenCoupons = listCoupons.size();
										} else {
											// Acha a diferença de cupons para mostrar ao usuário
											unseenCoupons = listCoupons.size() - couponSize;
										}

										if(unseenCoupons != 0){
											for(int j=0; j<buttonList.size(); j++){
												if(buttonList.get(j).getName().equals("Cupom")){
													cupomViewHolder = (ButtonAdapter.ViewHolder) mButtonGallery.getChildViewHolder(mButtonGallery.getChildAt(j));
												}
											}
											if (cupomViewHolder == null) return;
											cupomViewHolder.warn.setVisibility(View.VISIBLE);
											cupomViewHolder.warn.setText("" + unseenCoupons);
											// Counts above 999 are shown in thousands with one
											// decimal, so 1500 becomes "1.5k". Zero or negative
											// counts hide the badge.
											if(unseenCoupons > 999){
												DecimalFormat aux = new DecimalFormat("#0.0");
												String s = aux.format(unseenCoupons / 1000.0);
												cupomViewHolder.warn.setText(s + "k");
											} else if(unseenCoupons <= 0){
												cupomViewHolder.warn.setVisibility(View.INVISIBLE);
											}
											cupomViewHolder.warn.setTypeface(MyApp.klavika_bold_bold);

											// Any touch event on the badge opens the coupon list
											// and consumes the event.
											cupomViewHolder.warn.setOnTouchListener(new View.OnTouchListener() {
												@Override
												public boolean onTouch(View v, MotionEvent event) {
													ConfigAccessibilityManager.getInstance(getContext()).feedbackClickContext(v);
													Intent intentCupom = new Intent(getActivity(), KuporamaCouponListsActivity.class);
													getContext().startActivity(intentCupom);
													return true;
												}
											});
										}
									} else {
										Log.d("CUPOMUSER", "Error: " + e.getMessage());
									}
								}
							});
						} else {
							Log.d("CUPOM", "Error: " + e.getMessage());
						}
					}
				});
			}
		}
	}

	/**
	 * Walks up the parent chain of the given view and returns true only if some ancestor is this
	 * same object; it returns false once the chain ends.
	 */
	protected boolean isViewDescendant(View view) {

		ViewParent parent = view.getParent();

		while (parent != null) {
			if (parent == this) {
				return true;
			}
			parent = parent.getParent();
		}
		return false;
	}
	/**
	 * Stores the delivered list before any check, so a later updateCountCoupon still sees it even
	 * if the fragment was detached and getContext returned null. With internet it runs the same
	 * two queries as updateCountCoupon and writes the count through setWarning, attaching the
	 * adapter again so the rows rebind. Without internet it only shows a toast.
	 */
	@Override
	public void obtainedAllCoupons(final List<Coupon> cuponList) {
		listCoupons = cuponList;
		if (getContext() == null) {
			return;
		}

		if (MobPark.getInstance(getContext()).isInternetAvailable(getContext())) {
			ParseQuery<ParseObject> query = ParseQuery.getQuery("Cupom");
			query.whereEqualTo("expired", false);
			query.whereEqualTo("moderated", true);

			query.findInBackground(new FindCallback<ParseObject>() {
				public void done(List<ParseObject> couponList, ParseException e) {
					if (e == null) {
						ParseQuery<ParseObject> innerQuery = ParseQuery.getQuery("CupomUser");
						innerQuery.whereEqualTo("user", ParseUser.getCurrentUser());
						innerQuery.whereEqualTo("status", false);
						innerQuery.include("cupom");

						innerQuery.findInBackground(new FindCallback<ParseObject>() {
							public void done(List<ParseObject> likeList, ParseException e) {
								if (e == null) {
									int couponSize = likeList.size();

									if (couponSize < 0) {
										// O usuário ainda não curtiu nenhum cupom
										unseenCoupons = listCoupons.size();
									} else {
										// Acha a diferença de cupons para mostrar ao usuário
										unseenCoupons = listCoupons.size() - couponSize;
									}

									if (unseenCoupons != 0) {
										for (int j = 0; j < buttonList.size(); j++) {
											if (buttonList.get(j).getName().equals("Cupom")) {
												mAdapter.setWarning(j, unseenCoupons);
												mButtonGallery.setAdapter(mAdapter);
											}
										}
									}
								} else {
									Log.d("CUPOMUSER", "Error: " + e.getMessage());
								}
							}
						});
					} else {
						Log.d("CUPOM", "Error: " + e.getMessage());
					}
				}
			});
		} else {
			Toast.makeText(getContext(),
					"Verifique sua conexão com a internet e tente novamente.",
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void obtainedUserCoupons(final List<UserCoupon> cuponList) {}

	@Override
	public void errorColubris(ParseException e) {}

	@Override
	public void errorConnectionInternet() {}

	/**
	 * Runs on the UI thread. It appends Constants.dynamicButtons, then sorts and reverses so the
	 * order is the reverse of MenuButton's ordering. It signals inserts for buttons whose position
	 * has a fractional part (2.5 < 3 is true, 3.0 < 3 is false), then rebinds everything and
	 * refreshes both badge sources.
	 */
	public void atualizarBotoes(){

		this.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				buttonList.addAll(Constants.dynamicButtons);
				Collections.sort(buttonList);
				Collections.reverse(buttonList);

				for(int b=0; b<buttonList.size(); b++){
					MenuButton m = buttonList.get(b);
					if(m.getPosition() < (int)Math.ceil(m.getPosition())){
						mAdapter.notifyItemInserted(b);
					}
				}
				mButtonGallery.invalidate();
				mButtonGallery.requestLayout();
				((RelativeLayout)mButtonGallery.getParent()).invalidate();
				((RelativeLayout)mButtonGallery.getParent()).requestLayout();
				mAdapter.notifyDataSetChanged();

				msgNumber(ph);

				for(int k= 0; k < buttonList.size(); k++){
					if(buttonList.get(k).getName().equals("Cupom")){
						Kuporama.getInstance().getCupons(CollapsingFragment.this, getContext());

					}
				}
			}
		});

	}

	/**
	 * Keeps navigation inside the WebView by loading each requested URL in the same view and
	 * returning true so the system does not handle it.
	 */
	public class myWebClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

	/**
	 * Factory used in place of the constructor; it passes no arguments.
	 */
	public static Fragment newInstance() {
		return new CollapsingFragment();
	}

	/**
	 * Hands the fragment and tag to MainActivity.useFragment for the content_main container, which
	 * requires the host to be a MainActivity.
	 */
	private void setFragment(Fragment fragment, String fragmentTag) {
		((MainActivity) getActivity()).useFragment(fragment, R.id.content_main, 0, fragmentTag, true, null);
	}
}
