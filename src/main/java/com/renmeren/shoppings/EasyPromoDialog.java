/*
 * Builds the promotion dialog from two static fields of MainActivity, MESSAGE and IMAGE_URL, read
 * once when the dialog is created. The "Participar" button hands control back to the hosting
 * MainActivity through promoDialog.
 */
package com.renmeren.shoppings;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.squareup.picasso.Picasso;

/**
 * The promotion MainActivity.checkPromotion found active: its image (MainActivity.IMAGE_URL) and
 * message (MainActivity.MESSAGE). "Participar" opens the EasyPromo app, or offers it on the Play
 * Store.
 */
public class EasyPromoDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The parent is null because AlertDialog.Builder.setView attaches the view to the dialog
        // itself.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_easy_promo, null);
        ImageView image = view.findViewById(R.id.easy_promo_image);
        TextView message = view.findViewById(R.id.easy_promo_message);

        message.setTypeface(MyApp.klavika_regular);
        message.setText(MainActivity.MESSAGE);
        // Picasso downloads the image in the background, so the dialog opens first and the picture
        // appears when the download ends.
        Picasso.get().load(MainActivity.IMAGE_URL).into(image);

        // The negative button has no listener, so tapping it only dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(R.string.screen_promo_participate, new DialogInterface.OnClickListener() {
                    // The cast requires the dialog to be shown from a MainActivity.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((MainActivity) getActivity()).promoDialog();
                    }
                })
                .setNegativeButton(R.string.screen_promo_close, null)
                .create();
    }
}
