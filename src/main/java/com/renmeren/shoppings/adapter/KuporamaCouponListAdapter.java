/*
 * Shows a list of Coupon cells and opens the claim screen for the coupon that is tapped. Until
 * setCoupons is called the list is null and the adapter reports no items; each later call replaces
 * the list and redraws everything. A bind formats the expiry into a string resource and sizes and
 * colours the type label from the type text. It also sets fonts, forces the image height to a
 * 750:410 aspect, loads the image with Picasso and spaces every cell but the first with a top
 * margin. The Activity is used only for the image height calculation, and the Context for
 * resources and launching.
 */
package com.renmeren.shoppings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.KuporamaClaimCouponActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.cupom.Coupon;
import com.renmeren.shoppings.util.Util;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KuporamaCouponListAdapter extends RecyclerView.Adapter<KuporamaCouponListAdapter.ViewHolder> {

    private Context context;
    private Activity activity;
    private List<Coupon> coupons;

    /**
     * Maps the exact type text to a colour resource. The lookup below is an exact key match,
     * unlike the substring checks on the type, so "10% OFF" and "DESCONTO" share one colour. Built
     * once for each adapter instance through an anonymous HashMap subclass.
     */
    private Map<String, Integer> colorMap = new HashMap<String, Integer>() {
        {

            put("PROMO", R.color.KUPORAMA_PROMO);
            put("10% OFF", R.color.KUPORAMA_10_OFF_TYPE_COLOR);
            put("15% OFF", R.color.KUPORAMA_15_OFF_TYPE_COLOR);
            put("20% OFF", R.color.KUPORAMA_20_OFF_TYPE_COLOR);
            put("25% OFF", R.color.KUPORAMA_25_OFF_TYPE_COLOR);
            put("30% OFF", R.color.KUPORAMA_30_OFF_TYPE_COLOR);
            put("35% OFF", R.color.KUPORAMA_35_OFF_TYPE_COLOR);
            put("40% OFF", R.color.KUPORAMA_40_OFF_TYPE_COLOR);
            put("45% OFF", R.color.KUPORAMA_45_OFF_TYPE_COLOR);
            put("50% OFF", R.color.KUPORAMA_50_OFF_TYPE_COLOR);
            put("55% OFF", R.color.KUPORAMA_55_OFF_TYPE_COLOR);
            put("60% OFF", R.color.KUPORAMA_60_OFF_TYPE_COLOR);
            put("65% OFF", R.color.KUPORAMA_65_OFF_TYPE_COLOR);
            put("70% OFF", R.color.KUPORAMA_70_OFF_TYPE_COLOR);
            put("75% OFF", R.color.KUPORAMA_75_OFF_TYPE_COLOR);
            put("80% OFF", R.color.KUPORAMA_80_OFF_TYPE_COLOR);
            put("85% OFF", R.color.KUPORAMA_85_OFF_TYPE_COLOR);
            put("90% OFF", R.color.KUPORAMA_90_OFF_TYPE_COLOR);
            put("95% OFF", R.color.KUPORAMA_95_OFF_TYPE_COLOR);
            put("100% OFF", R.color.KUPORAMA_100_OFF_TYPE_COLOR);
            put("BRINDE", R.color.KUPORAMA_EXTRA_TYPE_COLOR);
            put("GRÁTIS", R.color.KUPORAMA_FREE_TYPE_COLOR);
            put("DESCONTO", R.color.KUPORAMA_10_OFF_TYPE_COLOR);
        }
    };

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView couponImage;
        private TextView couponDescription;
        private TextView couponExpiration;
        private TextView couponType;
        private RelativeLayout couponTypeBackground;
        private RelativeLayout couponClaimButton;
        /**
         * getTextSize returns pixels; this keeps the layout's original size so each bind can
         * restore it before any type-specific shrinking.
         */
        private float defaultTypeTextSize;

        public ViewHolder(View view) {
            super(view);
            couponImage = (ImageView) view.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_IMAGE);
            couponDescription = (TextView) view.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_DESCRIPTION);
            couponExpiration = (TextView) view.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_EXPIRATION_TEXT);
            couponType = (TextView) view.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_TYPE_TEXT);
            defaultTypeTextSize = couponType.getTextSize();
            couponTypeBackground = (RelativeLayout) view.findViewById(R.id.KUPORAMA_COUPON_CELL_COUPON_TYPE_BACKGROUND);
            couponClaimButton = (RelativeLayout) view.findViewById(R.id.KUPORAMA_COUPON_CELL_CLAIM_COUPON_BUTTON);
        }
    }

    /**
     * The coupon list stays null here; getItemCount treats that as empty.
     */
    public KuporamaCouponListAdapter(Context ctx, Activity act) {
        this.context = ctx;
        this.activity = act;
    }

    /**
     * notifyDataSetChanged redraws every cell, since no per-item diff is done.
     */
    public void setCoupons(List<Coupon> coupons) {
        this.coupons = coupons;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_coupon_recyclerview_cell, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Coupon selectedCoupon = coupons.get(position);

        // Formats the date with two-digit day and month and a four-digit year, using the default
        // locale and time zone; the result is inserted into the localized "valid until" string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        String expiration = context.getString(R.string.kuporama_coupon_valid_until_string, dateFormat.format(selectedCoupon.getExpiration()));

        String type = selectedCoupon.getType();

        // These checks use substring matching, so a type that merely includes "PROMO" still counts
        // as PROMO. PROMO coupons hide the claim button, but the cell itself stays tappable; a
        // recycled cell gets the button back for the other coupons.
        holder.couponType.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTypeTextSize);
        // setTextSize(float) without a unit is in sp. The checks run in order and a later match
        // wins: a type containing both "DESCONTO" and "BRINDE" ends up at 12, not 10.
        if (type.contains("DESCONTO"))
            holder.couponType.setTextSize(10);
        if (type.contains("PROMO")) {
            holder.couponType.setTextSize(12);
            holder.couponClaimButton.setVisibility(View.INVISIBLE);
        } else {
            // Restores the button on a recycled cell that last showed a PROMO coupon.
            holder.couponClaimButton.setVisibility(View.VISIBLE);
        }
        if (type.contains("BRINDE"))
            holder.couponType.setTextSize(12);

        holder.couponDescription.setText(selectedCoupon.getDescription());
        holder.couponExpiration.setText(expiration);
        holder.couponType.setText(type);

        String couponType = selectedCoupon.getType();
        if (couponType != null) {
            // The background colour is applied only when the type is non-null.
            Util.colorDrawable(holder.couponTypeBackground, context.getResources().getColor(colorMap.get(couponType)));
        }

        // Setting font
        holder.couponDescription.setTypeface(MyApp.klavika_bold_bold);
        holder.couponExpiration.setTypeface(MyApp.klavika_bold_bold);
        holder.couponType.setTypeface(MyApp.klavika_bold_bold);

        // The whole cell and the claim button each launch the same claim screen with the coupon's
        // object id under "cuponObjectId".
        holder.itemView.setClickable(true);
        holder.itemView.setFocusable(true);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(view);
                Intent couponClaimActivityIntent = new Intent(context, KuporamaClaimCouponActivity.class);
                couponClaimActivityIntent.putExtra("cuponObjectId", selectedCoupon.getObjectId());
                context.startActivity(couponClaimActivityIntent);
            }
        });
        holder.couponClaimButton.setClickable(true);
        holder.couponClaimButton.setFocusable(true);
        holder.couponClaimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(view);
                Intent couponClaimActivityIntent = new Intent(context, KuporamaClaimCouponActivity.class);
                couponClaimActivityIntent.putExtra("cuponObjectId", selectedCoupon.getObjectId());
                context.startActivity(couponClaimActivityIntent);
            }
        });

        // Passes the 750 by 410 aspect and the Activity to the Util helper; the height it returns
        // is forced onto the image view.
        int aspectX = 750;
        int aspectY = 410;
        int couponImageViewHeight = Util.getFittingHeightBasedOnWidth(aspectX, aspectY, activity);

        holder.couponImage.getLayoutParams().height = couponImageViewHeight;
        // Changing layout params in place takes effect only after a new layout pass.
        holder.couponImage.requestLayout();

        // No resize is requested, so Picasso decodes the full image and lets the view's scaling
        // handle it.
        Picasso.get().load(selectedCoupon.getImage().getUrl())
                .error(R.drawable.placeholder_novidades)
                .placeholder(R.drawable.placeholder_novidades)
                .into(holder.couponImage);

        // Every cell after the first gets the dimension-resource gap above it.
        if (position != 0) {
            // Coupon cell layout parameters.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.topMargin = (int) context.getResources().getDimension(R.dimen.distance_between_coupon);

            holder.itemView.setLayoutParams(lp);
            holder.itemView.requestLayout();
        } else {
            // The else branch resets the margin to 0, because a recycled holder may still carry
            // the gap from a later position.
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) holder.itemView.getLayoutParams();
            lp.topMargin = 0;

            holder.itemView.setLayoutParams(lp);
            holder.itemView.requestLayout();
        }
    }

    @Override
    public int getItemCount() {
        return this.coupons != null ? this.coupons.size() : 0;
    }
}
