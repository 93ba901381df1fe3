/*
 * onCreate passes the pushed message id, if any, to loadMessages. loadMessages refreshes the read
 * list, asks ParserHelper for the message objects and, in the callback, rebuilds mensagens, sets a
 * new adapter and starts one preview download per non-text message. mensagens is the state shared
 * by that callback, onRestart and downloadPreview: onRestart rereads the read flags in place, and
 * each finished download replaces one entry by its position.
 */
package com.renmeren.shoppings;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;


import com.renmeren.shoppings.adapter.MensagemAdapter;
import com.renmeren.shoppings.models.mensagens.Mensagem;
import com.renmeren.shoppings.parser.ParserHelper;
import com.renmeren.shoppings.widget.ShoppingToolbarActivity;
import com.renmeren.shoppings.util.ReusableLayouts;
import com.parse.FindCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Inbox: lists the newest Inbox messages through MensagemAdapter, read ones dimmed, with the
 * image previews filled in as they download. Opened from a push (flagPushOpenInbox) it also opens
 * the pushed message, idMessage, once the list has loaded.
 */
public class InboxActivity extends ShoppingToolbarActivity {

    private RelativeLayout mRelative;
    private ListView mList;
    private ProgressBar mLoading;
    private MensagemAdapter mAdapter;
    /**
     * This one final list is cleared and refilled by each load and updated in place afterwards.
     */
    private final List<Mensagem> mensagens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inbox);

        setCustomActionBar(getString(R.string.screen_inbox_title));

        mRelative = findViewById(R.id.inbox_relative);
        mList = findViewById(R.id.inbox_list);

        // The pushed id is used only on first creation, so recreating the screen does not open the
        // message again. Otherwise null is passed, and no objectId equals null.
        loadMessages(savedInstanceState == null && getIntent().getBooleanExtra("flagPushOpenInbox", false)
                ? getIntent().getStringExtra("idMessage") : null);
    }

    /**
     * MessageActivity marks a message read, so the flags are read again on return.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        ParserHelper ph = ((MyApp) getApplication()).getPH();
        for (Mensagem mensagem : mensagens) {
            mensagem.setRead(ph.hasRead(mensagem.getObjectId()));
        }
        // mAdapter is null until a load has succeeded, so a restart before that only updates the
        // flags.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void loadMessages(final String idMessage) {
        final ParserHelper ph = ((MyApp) getApplication()).getPH();
        // The indicator is kept so that the callback can remove it before it takes any branch.
        mLoading = ReusableLayouts.softLoading(mRelative, this, false);
        ph.fetchReadList();

        ph.getdMessageObjects(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objects, ParseException e) {
                ReusableLayouts.killSoftLoading(mRelative, mLoading);
                // A retry passes null, so it never reopens the pushed message.
                Runnable retry = new Runnable() {
                    @Override
                    public void run() {
                        loadMessages(null);
                    }
                };
                // A failed query and an empty result show different prompts, "connection" and
                // "no_messages", both with the same retry.
                if (e != null) {
                    ReusableLayouts.errorPrompt(mRelative, retry, InboxActivity.this, "connection");
                    return;
                }
                if (objects.isEmpty()) {
                    ReusableLayouts.errorPrompt(mRelative, retry, InboxActivity.this, "no_messages");
                    return;
                }

                // Clearing first keeps a retry or reload from appending duplicates.
                mensagens.clear();
                for (ParseObject object : objects) {
                    mensagens.add(new Mensagem(object, null, ph.hasRead(object.getObjectId())));
                }
                mAdapter = new MensagemAdapter(mensagens, InboxActivity.this);
                mList.setAdapter(mAdapter);

                // Index i matches objects and mensagens because both were filled in the same
                // order. A null file type is not "text", so it also gets a download.
                for (int i = 0; i < objects.size(); i++) {
                    if (!"text".equals(mensagens.get(i).getFileType())) {
                        downloadPreview(ph, objects.get(i), i);
                    }
                    // If several rows share the id, each one opens a MessageActivity.
                    if (mensagens.get(i).getObjectId().equals(idMessage)) {
                        Intent intent = new Intent(InboxActivity.this, MessageActivity.class);
                        intent.putExtra("inbox", mensagens.get(i));
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Replaces the row at position with the same message carrying its downloaded image.
     */
    private void downloadPreview(ParserHelper ph, final ParseObject object, final int position) {
        // Each download is asynchronous and may finish after a later load has replaced the list.
        ph.getFileDownload(object.getObjectId(), "image", new GetDataCallback() {
            @Override
            public void done(byte[] data, ParseException e) {
                // The position and id checks drop stale results. For example, if a reload shrinks
                // the list from 5 to 3 rows, a download for position 4 is ignored. The entry's
                // current read flag is kept, so an update from onRestart is not lost.
                if (e == null && position < mensagens.size()
                        && mensagens.get(position).getObjectId().equals(object.getObjectId())) {
                    mensagens.set(position, new Mensagem(object, data, mensagens.get(position).isRead()));
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }
}
