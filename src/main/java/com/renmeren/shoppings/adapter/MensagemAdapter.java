/*
 * Builds one inbox row per Mensagem for a list view. Each getView call inflates the inbox item
 * layout and fills the title and date. It then picks the media image, play icon and fonts from the
 * message's file type, dims rows already read, and opens MessageActivity with the message on
 * click. The list and context given to the constructor are the only state used. The context must
 * be an Activity, because getView casts it to one to reach the application.
 */
package com.renmeren.shoppings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmeren.shoppings.MessageActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.mensagens.Mensagem;
import com.renmeren.shoppings.parser.ParserHelper;

import java.util.List;

public class MensagemAdapter extends BaseAdapter{

    Context context;
    List<Mensagem> list;
    ParserHelper ph;

    public MensagemAdapter(List<Mensagem> list, Context context){
        this.list = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        // getCount reads the list directly, so the list passed to the constructor must not be
        // null.
        return list.size();
    }

    @Override
    public Mensagem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);;
        View view = inflater.inflate(R.layout.inbox_item, null);

        final ImageView mediaImage = (ImageView) view.findViewById(R.id.msgMedia);

        final TextView title = (TextView) view.findViewById(R.id.msgTitle);
        title.setText(getItem(position).getTitle());

        final TextView dateText = (TextView) view.findViewById(R.id.msgDate);
        dateText.setText(getItem(position).getDate());

        final RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.msgRelative);
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        final ImageView iconPlay = (ImageView) view.findViewById(R.id.msgPlayBtn);
        iconPlay.setVisibility(View.GONE);
        iconPlay.bringToFront();

        // Image bytes are decoded into a mutable bitmap only when present; otherwise mediaImage
        // keeps whatever the inflated layout gave it.
        if(getItem(position).getImage() != null) {
            byte[] img = getItem(position).getImage();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            Bitmap bmpePreviewUserMsg = BitmapFactory.decodeByteArray(img, 0, img.length, options);
            mediaImage.setImageDrawable(new BitmapDrawable(context.getResources(), bmpePreviewUserMsg));
        }


        // getFileType must not be null here, since equals is called on it. A "video" message shows
        // the play icon, brought to front so it draws over the media image.
        if (getItem(position).getFileType().equals("video")){
            iconPlay.setVisibility(View.VISIBLE);
            iconPlay.bringToFront();
        }

        // For "text" messages the placeholder replaces any image decoded above and the title is
        // bold. Every other type gets a regular title below, while the date is bold for all types.
        if (getItem(position).getFileType().equals("text")){
            mediaImage.setImageDrawable(context.getResources().getDrawable(R.drawable.placeholder_pequeno));
            MyApp app = (MyApp)((Activity) context).getApplication();
            Typeface typeFont = MyApp.klavika_bold;
            title.setTypeface(typeFont);
        }

        MyApp app = (MyApp)((Activity) context).getApplication();
        Typeface typeFont = MyApp.klavika_regular;

        if (!getItem(position).getFileType().equals("text")) {
            title.setTypeface(typeFont);
        }


        MyApp app1 = (MyApp)((Activity) context).getApplication();
        Typeface typeFont1 = MyApp.klavika_bold;

        dateText.setTypeface(typeFont1);

        // Read messages get 0.6 alpha, leaving unread rows fully opaque.
        if (getItem(position).isRead()){
            RelativeLayout rl = (RelativeLayout) view.findViewById(R.id.msgRelative);
            rl.setAlpha((float) 0.6);
        }


        // This listener replaces the empty one set earlier, as a view holds a single click
        // listener. The final position lets the click send this row's Mensagem as the "inbox"
        // extra.
        relativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(view);
                Intent i = new Intent(context, MessageActivity.class);
                i.putExtra("inbox",getItem(position));
                context.startActivity(i);
            }
        });

        return view;
    }

}
