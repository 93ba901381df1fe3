package com.renmeren.shoppings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.KuporamaViewUserCouponActivity;
import com.renmeren.shoppings.KuporamaViewUserUsedCouponActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.models.cupom.UserCoupon;
import com.renmeren.shoppings.parser.Kuporama;
import com.renmeren.shoppings.util.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class represents the adapter for the list of coupons of a user.
 *
 * @see com.renmeren.shoppings.R.layout#user_coupon_recyclerview_cell
 */
public class KuporamaUserCouponListAdapter extends RecyclerView.Adapter<KuporamaUserCouponListAdapter.ViewHolder> {

    /**
     * The list is kept as passed, not copied, so sortCreation reorders the caller's list as well.
     * It stays null until setCoupons or updateCoupons is called.
     */
    private List<UserCoupon> coupons;
    private Context context;
    private Activity activity;

    /**
     * public constructor used whenever creating this adapter.
     *
     * @param context  the context used for strings, resources and starting activities.
     * @param activity the activity used to compute the coupon image height.
     */
    public KuporamaUserCouponListAdapter(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * public method to expose the coupons to this adapter.
     * @param coupons a list of {@link UserCoupon} to display.
     */
    public void setCoupons(List<UserCoupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public KuporamaUserCouponListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View couponView = inflater.inflate(R.layout.user_coupon_recyclerview_cell, parent, false);
        return new ViewHolder(couponView);
    }

    /**
     * public method to expose the coupons to this adapter.
     * @param coupons a list of {@link UserCoupon} to display.
     */
    public void updateCoupons(List<UserCoupon> coupons){
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {

        // This is only reached when getItemCount is above zero, so coupons is non-null here.
        final UserCoupon _selectedUserCoupon = coupons.get(position);
        // Marks which coupon this holder is currently bound to.
        viewHolder.itemView.setTag(_selectedUserCoupon);

        // Fills the views that depend on the coupon once it has been obtained.
        Kuporama.ObtainedCouponRunnable runnable = new Kuporama.ObtainedCouponRunnable() {
            // Only the views that need the full Coupon are filled here. The code, QR image, fonts
            // and click handling below only need the UserCoupon.
            @Override
            public void run() {

                // The holder may have been rebound to another coupon while this one was obtained.
                if (viewHolder.itemView.getTag() != _selectedUserCoupon) {
                    return;
                }
                Coupon coupon = super.coupon;
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                // If the coupon has expired we will reduce the opacity of its code and QR code.
                String expiration = "";

                // Both branches set alpha and icon visibility explicitly because a recycled holder
                // keeps whatever the previous coupon left there. Expired coupons show at 0.25
                // opacity with no expiration icon.
                if (!_selectedUserCoupon.hasExpired()) {
                    expiration = context.getString(R.string.kuporama_coupon_valid_until_string, sdf.format(coupon.getExpiration()));
                    viewHolder.couponCode.setAlpha(1.0f);
                    viewHolder.couponQrCode.setAlpha(1.0f);
                    viewHolder.couponExpirationIcon.setVisibility(View.VISIBLE);
                } else {
                    expiration = context.getString(R.string.kuporama_coupon_used_on_string, sdf.format(coupon.getExpiration()));
                    viewHolder.couponCode.setAlpha((float) 0.25);
                    viewHolder.couponQrCode.setAlpha((float) 0.25);
                    viewHolder.couponExpirationIcon.setVisibility(View.GONE);
                }

                // Coupon description text
                viewHolder.couponDescription.setText(coupon.getDescription());
                viewHolder.couponExpiration.setText(expiration);
                Picasso.get().load(coupon.getImage().getUrl()).error(R.drawable.placeholder_novidades).placeholder(R.drawable.placeholder_novidades).into(viewHolder.couponImage);

            }
        };
        // The height is applied before the coupon is requested, so the cell is sized before any
        // image arrives.
        int componentHeight = Util.getFittingHeightBasedOnWidth(750, 410, activity);
        viewHolder.couponImage.getLayoutParams().height = componentHeight;
        // Changing the LayoutParams in place does not trigger a layout pass; requestLayout makes
        // the new height take effect.
        viewHolder.couponImage.requestLayout();
        // Kuporama decides when the runnable runs, so the fields it fills may be set after this
        // method returns.
        Kuporama.getInstance().withCouponDo(_selectedUserCoupon.getCupomId(), runnable, context);

        // As for the coupon code is plain text we just need to build the defined format as string.
        viewHolder.couponCode.setText(context.getString(R.string.kuporama_coupon_code, _selectedUserCoupon.getCode()));

        // The coupon QR code is simply a thumbnail
        Picasso.get().load(_selectedUserCoupon.getQrCode().getUrl()).error(R.drawable.placeholder_pequeno).placeholder(R.drawable.placeholder_pequeno).into(viewHolder.couponQrCode);

        // Setting fonts.
        viewHolder.couponDescription.setTypeface(MyApp.klavika_bold_bold);
        viewHolder.couponExpiration.setTypeface(MyApp.klavika_bold_bold);
        viewHolder.couponCode.setTypeface(MyApp.klavika_bold_bold);

        // And finally we start to set the action listeners for the user to interact with the coupon.
        viewHolder.itemView.setClickable(true);
        viewHolder.itemView.setFocusable(true);
        // When user clicks into the coupon we will handle the action to be opened in the view activity.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Accessibility click feedback
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(view);
                Intent intent;
                // hasExpired picks both the cell's appearance and which activity opens, so the two
                // stay consistent.
                if (!_selectedUserCoupon.hasExpired()) {
                    intent = new Intent(context, KuporamaViewUserCouponActivity.class);
                } else {
                    intent = new Intent(context, KuporamaViewUserUsedCouponActivity.class);
                }
                // Only the object id travels in the intent, under "selectedUserCouponId"; both
                // target activities read that key.
                intent.putExtra("selectedUserCouponId", _selectedUserCoupon.getObjectId());
                context.startActivity(intent);
            }
        });

        // Every cell but the first gets a top margin to space it from the previous coupon.
        if (position != 0) {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            params.topMargin = (int) context.getResources().getDimension(R.dimen.distance_between_coupon);
            viewHolder.itemView.setLayoutParams(params);
        } else {
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) viewHolder.itemView.getLayoutParams();
            params.topMargin = 0;
            viewHolder.itemView.setLayoutParams(params);
        }
    }


    /**
     * Simply sorts all {@link KuporamaUserCouponListAdapter#coupons} list by order of creation date.
     */
    public void sortCreation() {
        // Sorts ascending, oldest first, in place. A null list throws here, and so does a null
        // creation date on the left side of compareTo.
        Collections.sort(coupons, new Comparator<UserCoupon>() {
            @Override
            public int compare(UserCoupon usr1, UserCoupon usr2) {
                return usr1.getCreationDate().compareTo(usr2.getCreationDate());
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView can be attached before any coupons are
        // set.
        return coupons != null ? coupons.size() : 0;
    }

    /**
     * This class represents the {@link androidx.recyclerview.widget.RecyclerView.ViewHolder} to locate all LI object into our adapter.
     * <p>
     * We will use this class to manage all views into a more human way rather than always looking for all LI ids.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView couponImage;
        private ImageView couponQrCode;
        private ImageView couponExpirationIcon;
        private TextView couponDescription;
        private TextView couponCode;
        private TextView couponExpiration;


        /**
         * Views are looked up once per inflated cell and reused on every bind.
         */
        public ViewHolder(View view) {
            super(view);
            couponImage = view.findViewById(R.id.KUPORAMA_USER_COUPON_IMAGE);
            couponQrCode = view.findViewById(R.id.KUPORAMA_USER_COUPON_QRCODE_IMAGE);
            couponExpirationIcon = view.findViewById(R.id.KUPORAMA_USER_COUPON_CELL_COUPON_EXPIRATION_ICON);
            couponDescription = view.findViewById(R.id.KUPORAMA_USER_COUPON_CELL_COUPON_DESCRIPTION);
            couponCode = view.findViewById(R.id.KUPORAMA_USER_COUPON_CELL_CODE_TEXT);
            couponExpiration = view.findViewById(R.id.KUPORAMA_USER_COUPON_EXPIRATION_TEXT);
        }
    }
}
