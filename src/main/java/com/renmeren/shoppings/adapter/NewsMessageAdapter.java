/*
 * Binds Mensagem items into inbox_item rows for a RecyclerView. Each row shows the date and title,
 * a thumbnail decoded from the message's stored image bytes, a play icon for "video" messages, a
 * font chosen by file type and reduced opacity once read. A spoken description is attached for
 * accessibility, and tapping the row opens MessageActivity with the message as the "inbox" extra.
 * The constructor's Context is cast to Activity during binding, so it must be an Activity.
 */
package com.renmeren.shoppings.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmeren.shoppings.MessageActivity;
import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.mensagens.Mensagem;

import java.util.List;

public class NewsMessageAdapter extends RecyclerView.Adapter<NewsMessageAdapter.ViewHolder>{
    /**
     * Holds the view inflated most recently by onCreateViewHolder.
     */
    View v;
    List<Mensagem> list;
    private Context context;

    public NewsMessageAdapter( Context mainMenu, List<Mensagem> list) {
        this.list = list;
        this.context = mainMenu;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the row's layout parameters are not generated for the
        // RecyclerView.
        v = inflater.inflate(R.layout.inbox_item,null);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        // Each bind hides the play icon first so a holder recycled from a video row does not keep
        // it; it is shown again below only for video.
        holder.playBtn.setVisibility(View.GONE);
        holder.playBtn.bringToFront();
        holder.data.setText( list.get(position).getDate());
        holder.texto.setText(list.get(position).getTitle());

        // The placeholder is set before decoding so a row without image bytes never keeps a
        // previous message's picture.
        holder.thumbnail.setImageResource(R.drawable.placeholder_pequeno);
        if(list.get(position).getImage()!=null) {
            byte[] value = list.get(position).getImage();
            final BitmapFactory.Options options = new BitmapFactory.Options();

            options.inMutable = true;

            // Decoding runs on the calling thread on every bind; inMutable asks for a bitmap that
            // can be modified afterwards.
            Bitmap bp = BitmapFactory.decodeByteArray(value, 0, value.length, options);

            BitmapDrawable bmp = new BitmapDrawable(context.getResources(), bp);
            holder.thumbnail.setImageDrawable(bmp);
        }

        // getFileType is compared by calling equals on its own value, so it must not be null.
        if(list.get(position).getFileType().equals("video")){
            holder.playBtn.setVisibility(View.VISIBLE);
            holder.playBtn.bringToFront();
        }


        // Only "text" gets the bold face; every other type, video included, uses the regular one.
        if(list.get(position).getFileType().equals("text")){
            MyApp application = (MyApp) ((Activity) context).getApplication();
            holder.texto.setTypeface(MyApp.klavika_bold);
        }else{
            MyApp application = (MyApp) ((Activity) context).getApplication();
            holder.texto.setTypeface(MyApp.klavika_regular);
        }


        // The description read by the accessibility service combines the date and title and is
        // attached to the row background view.
        ConfigAccessibilityManager.getInstance(context).talkBack(holder.msgBg , "Notícia: "+list.get(position).getDate()+"\n"+list.get(position).getTitle());

        MyApp application = (MyApp) ((Activity) context).getApplication();
        holder.data.setTypeface(MyApp.klavika_bold);

        // Both branches set alpha so recycled rows reset: read messages at 0.6, unread at full
        // opacity.
        if(list.get(position).isRead()){
            holder.msgLayout.setAlpha(0.6f);
        } else {
            holder.msgLayout.setAlpha(1f);
        }

        holder.msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(v);
            }
        });


        // Setting a listener replaces the one set just above, so a tap gives click feedback and
        // then opens the message at the position captured when bound.
        holder.msgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(context).feedbackClickContext(v);
                Intent i = new Intent(context, MessageActivity.class);
                i.putExtra("inbox", list.get(position));
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView data;
        private ImageView playBtn;
        private RelativeLayout msgLayout;
        private TextView descricao;
        private TextView texto;
        private RelativeLayout msgBg;


        public ViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.msgMedia);
            texto = (TextView) itemView.findViewById(R.id.msgTitle);
            data = (TextView) itemView.findViewById(R.id.msgDate);
            msgLayout = (RelativeLayout) itemView.findViewById(R.id.msgRelative);
            msgBg = (RelativeLayout) itemView.findViewById(R.id.msgBg);

            playBtn = (ImageView) itemView.findViewById(R.id.msgPlayBtn);
            descricao = (TextView) itemView.findViewById(R.id.msgDescription);
        }
    }

}
