/*
 * Shows one page of the user's coupons: either the coupons that are still valid or the ones that
 * have expired, chosen by the type given to newInstance. onCreateView builds the list and asks
 * Kuporama for the user's coupons, passing this fragment as the CouponInterface callback.
 * obtainedUserCoupons filters the result by hasExpired and hands it to the adapter. When that
 * leaves nothing to show, it adds a message view whose button moves to another page. The two error
 * callbacks stop the refresh spinner and show a retry message. messageLayout is shared state
 * across these methods: a message is added only while it is null, and refresh removes it before
 * fetching again.
 */
package com.renmeren.shoppings.fragment.cupom;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.renmeren.shoppings.R;
import com.renmeren.shoppings.adapter.KuporamaUserCouponListAdapter;
import com.renmeren.shoppings.adapter.KuporamaUserCouponViewPagerAdapter;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.CouponInterface;
import com.renmeren.shoppings.util.KuporamaListActivityListener;
import com.renmeren.shoppings.util.KuporamaListViewPagerListener;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.renmeren.shoppings.util.Util;
import com.parse.ParseException;

import java.util.LinkedList;
import java.util.List;

public class UserCouponListFragment extends Fragment implements CouponInterface {

	private RecyclerView couponsRecyclerView;
	
	private KuporamaUserCouponListAdapter adapter;
	private RecyclerView.LayoutManager layoutManager;
	private SwipeRefreshLayout kSwipeRefreshLayout;

    /**
     * The message view currently added to mainLayout, or null when none is shown. Every path that
     * adds a message first checks that this is null, so at most one message is shown at a time.
     */
    private RelativeLayout messageLayout;

	private RelativeLayout mainLayout;

	private KuporamaListActivityListener listActivityListener;
	private KuporamaListViewPagerListener viewPagerListener;

	private ProgressBar kLoadingLayout;

	/**
	 * Compared against KuporamaUserCouponViewPagerAdapter.available and .unavailable. Any other
	 * value shows an empty list and takes the "all coupons" message branch.
	 */
	private int type;

	/**
	 * Left empty: this fragment only requests the user's coupons and reads the answer in
	 * obtainedUserCoupons.
	 */
	@Override
	public void obtainedAllCoupons(List<Coupon> coupons) {};

    /**
     * Only type goes into the arguments Bundle. The two listeners are plain fields, set here; when
     * the framework rebuilds the fragment through the empty constructor, onAttach takes them from
     * the activity and the parent fragment.
     */
    public static UserCouponListFragment newInstance(int type, KuporamaListActivityListener listActivityListener,
                                                     KuporamaListViewPagerListener viewPagerListener) {
        UserCouponListFragment fragment = new UserCouponListFragment();
        fragment.listActivityListener = listActivityListener;
        fragment.viewPagerListener = viewPagerListener;
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);

        return fragment;
    }

    public UserCouponListFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are null when the fragment was built without newInstance; type then keeps its
		// default of 0.
		if (getArguments() != null) {
			type = getArguments().getInt("type");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View baseView = inflater.inflate(R.layout.fragment_cupom_list, container, false);

		couponsRecyclerView = (RecyclerView) baseView.findViewById(R.id.KUPORAMA_COUPON_LIST_RECYCLERVIEW);
		mainLayout = (RelativeLayout) baseView.findViewById(R.id.KUPORAMA_COUPON_LIST_RELATIVELAYOUT);

        setRefreshLayout(baseView);
		
		adapter = new KuporamaUserCouponListAdapter(getContext(), getActivity());
		layoutManager = new LinearLayoutManager(this.getContext());

		couponsRecyclerView.setHasFixedSize(true);
		couponsRecyclerView.setLayoutManager(layoutManager);
		couponsRecyclerView.setAdapter(adapter);
		
		// Results come back through obtainedUserCoupons, errorColubris or errorConnectionInternet,
		// and each of these uses adapter and kSwipeRefreshLayout. Both must therefore be set
		// before this request is made.
		Kuporama.getInstance().getUserCupons(this, getContext());
		
		return baseView;
	} 

    /**
     * A pull-down gesture calls refresh(). The spinner it starts is stopped in each of the
     * callbacks.
     */
    private void setRefreshLayout(View view) {

        kSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.k_Coupon_List_SwipeRefreshLayout);
        kSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        kSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.KUPORAMA_TEAL),
                getResources().getColor(R.color.KUPORAMA_TEAL_DARK));
    }
	
	/**
	 * Does nothing before onCreateView has built the adapter. The message view is removed and its
	 * field cleared first, because the callbacks add a new message only while messageLayout is
	 * null. Only the user's list is expired: expiring all coupons would empty, in place, the list
	 * the available-coupons page is showing.
	 */
	public void refresh() {
		if(adapter != null) {
            if(messageLayout != null) {
                ((ViewGroup)messageLayout.getParent()).removeView(messageLayout);
                messageLayout = null;
            }
			Kuporama.getInstance().expireData(true, false);
			Kuporama.getInstance().getUserCupons(this, getContext());
		}
	}

	@Override
	public void obtainedUserCoupons(List<UserCoupon> userCoupons){
		adapter.notifyDataSetChanged(); //TODO verificar isso

        kSwipeRefreshLayout.setRefreshing(false);

		LinkedList<UserCoupon> shownCoupons = new LinkedList<UserCoupon>();

		// Example: with three user coupons, one of them expired, the available page shows two and
		// the unavailable page shows one. A null list leaves shownCoupons empty, so the empty-list
		// message below is shown.
		if(type == KuporamaUserCouponViewPagerAdapter.available) {
            if(userCoupons != null) {
                for (UserCoupon uc : userCoupons) {
                    if (!uc.hasExpired()) {
                        shownCoupons.add(uc);
                    }
                }
            }
		} else if(type == KuporamaUserCouponViewPagerAdapter.unavailable) {
            if(userCoupons != null) {
                for (UserCoupon uc : userCoupons) {
                    if (uc.hasExpired()) {
                        shownCoupons.add(uc);
                    }
                }
            }
		}

		adapter.setCoupons(shownCoupons);
		adapter.sortCreation();

		//List Empty
		if(shownCoupons.isEmpty() && messageLayout == null) {
            FragmentActivity activity = this.getActivity();
            String message = "", buttonText = "";

            Runnable action;
			if(type == KuporamaUserCouponViewPagerAdapter.unavailable) {
                // Resources are read only while the fragment is attached to an activity. Otherwise
                // the message is built with the initial values of message and buttonText.
                if(activity != null && isAdded()) {
                    message = getResources().getString(R.string.kuporama_no_used_coupon_available, getResources().getString(R.string.app_name));
                    buttonText = getResources().getString(R.string.kuporama_to_available_coupons);
                }

                action = new Runnable() {

                    @Override
                    public void run() {
                        // Switches the parent pager to the page of available user coupons.
                        viewPagerListener.toAvailableUserCoupon();
                    }
                };

			} else {
                if(activity != null && isAdded()) {
                    message = getString(R.string.kuporama_no_available_coupon);
                    buttonText = getString(R.string.kuporama_to_all_coupons);
                }

                action = new Runnable() {
                    public void run() {
                        // Moves the host activity to the list of all coupons.
                        listActivityListener.toAllCoupons();
                    }
                };
            }
            // The returned view is kept so that refresh and the retry buttons can remove it later.
            messageLayout = ReusableLayouts.kuporamaMessage(mainLayout, message, buttonText, action);
		}
	}

	@Override
	public void errorColubris(ParseException e) {
        kSwipeRefreshLayout.setRefreshing(false);

        String message = "Ocorreu algum erro com a sua busca " +
                Util.getEmojiByUnicode(128546) +
                "\n\n" +
                "Vamos tentar novamente?";
        String buttonText = "ATUALIZAR CUPONS";
        Runnable onClick = new Runnable() {
            public void run() {
                // refresh removes the message from its parent and clears the field itself, before
                // fetching again.
                refresh();
                mainLayout.removeView(messageLayout);
            }
        };

        if(messageLayout == null) {
            // The list is emptied only when the message is actually added, so the error message
            // never sits over stale coupons.
            adapter.setCoupons(null);
            messageLayout = ReusableLayouts.kuporamaMessage(mainLayout, message, buttonText, onClick);
        }
	}
	
	@Override
	public void errorConnectionInternet() {
		kSwipeRefreshLayout.setRefreshing(false);
		
		String message = "Ocorreu algum erro com a sua busca " +
						  Util.getEmojiByUnicode(128546) +
						  "\n\n" +
						  "Vamos tentar novamente?";
		String buttonText = "ATUALIZAR CUPONS";
		Runnable onClick = new Runnable() {
			public void run() {
				// Without a connection the message stays in place and only a toast is shown. With
				// a connection, the user's data is expired and requested, and then refresh runs
				// its own expire-and-fetch after removing the message.
				if(Kuporama.getInstance().isInternetAvailable(getContext())) {
					Kuporama.getInstance().expireData(true, false);
					Kuporama.getInstance().getUserCupons(UserCouponListFragment.this, getContext());
					refresh();
					mainLayout.removeView(messageLayout);
				} else {
					Toast.makeText(getContext(), "Verifique sua conexão com a internet.", Toast.LENGTH_LONG).show();
				}
			}
		};
		
		if(messageLayout == null) {
			adapter.setCoupons(null);
			messageLayout = ReusableLayouts.kuporamaMessage(mainLayout, message, buttonText, onClick);
		}
	}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Listeners already set by newInstance are kept. A rebuilt fragment takes them from the
        // host activity and the parent fragment when those implement the interfaces; otherwise the
        // fields stay null.
        if (listActivityListener == null && context instanceof KuporamaListActivityListener)
            listActivityListener = (KuporamaListActivityListener) context;
        if (viewPagerListener == null && getParentFragment() instanceof KuporamaListViewPagerListener)
            viewPagerListener = (KuporamaListViewPagerListener) getParentFragment();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
