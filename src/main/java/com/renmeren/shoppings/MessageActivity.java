/*
 * Shows one inbox message passed in as a serialized Mensagem, marks it read, and lays out its
 * title, date and HTML content with tappable web links. For image and video messages it downloads
 * a picture through the app's helper and shows it as the cover, with a blurred copy behind it. For
 * video it swaps the cover for a VideoView that streams from the message's media URI, with taps
 * toggling playback and a double tap returning to the cover. The options menu lets a logged-in
 * user toggle a Favorite row on Parse, keyed by "I" plus the message id, and share the message as
 * text or as an image saved to the media store. The mensagem field is set in onCreate and read by
 * the menu handlers, so they depend on onCreate having run.
 */
package com.renmeren.shoppings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;
import com.renmeren.shoppings.models.mensagens.Mensagem;
import com.renmeren.shoppings.util.CustomTypeFaceSpan;
import com.renmeren.shoppings.util.Tools;
import com.parse.CountCallback;
import com.parse.DeleteCallback;
import com.parse.GetCallback;
import com.parse.GetDataCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.io.File;

/**
 * Holds the message being shown and the shared state of the video controls; onCreate wires the
 * views, and from then on only listeners and menu callbacks drive them.
 */
public class MessageActivity extends AppCompatActivity {
    private ShareActionProvider mShareActionProvider;
    /**
     * Set only by an image share and read in onActivityResult, which deletes it when any activity
     * started for a result returns; it stays null until the first image share.
     */
    private File imageFile;
    /**
     * Read from the launching intent's "inbox" extra in onCreate; the favorite, share and download
     * paths all use its object id or fields.
     */
    private Mensagem mensagem;

    VideoView video;
    /**
     * Created in onCreate on the main thread, so runnables posted to it, such as the touch-gate
     * reset, run on the UI thread.
     */
    Handler   mHandler ;
    /**
     * True for 100 ms after a down event on the video toggles playback; while it is set, further
     * down events skip the toggle but still reach the gesture detector.
     */
    boolean   bVideoIsBeingTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        mHandler = new Handler();

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        final ImageView capa = findViewById(R.id.msg_header);
        final ImageView capaBg = findViewById(R.id.msg_image_bg);
        final RelativeLayout layout = findViewById(R.id.message_header);
        final TextView date = findViewById(R.id.msgDate);
        final TextView title = findViewById(R.id.msgText);
        final TextView content = findViewById(R.id.msgContent);
        video = findViewById(R.id.msgVideo);
        final ImageView playbtn = findViewById(R.id.message_play_button);
        // The play button and video start hidden; only the video branch below shows the button,
        // and the video appears only after the cover is tapped.
        playbtn.setVisibility(View.GONE);
        video.setVisibility(View.GONE);

        // Set custom font to title and description

        date.setTypeface(MyApp.klavika_bold_bold);
        title.setTypeface(MyApp.klavika_bold_bold);
        content.setTypeface(MyApp.klavika_regulartf);

        String message_header = getResources().getString(R.string.mensagem);
        SpannableString s2 = new SpannableString(message_header);

        // Both strings come from the same resource, and the span runs from 0 to the full length so
        // the whole action bar title gets the bold face.
        String text = getResources().getString(R.string.mensagem);
        // Initialize a new CustomTypefaceSpan to change the font family
        CustomTypeFaceSpan customTypefaceSpan = new CustomTypeFaceSpan(text, MyApp.klavika_bold_bold);
        // Set CustomTypefaceSpan to span between the text
        s2.setSpan(customTypefaceSpan, 0, s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Set custom action bar font
        if (getSupportActionBar() != null)
            getSupportActionBar().setTitle(s2);
        else
            setCustomActionBar(getResources().getString(R.string.mensagem));

        Intent intent = getIntent();
        mensagem = (Mensagem) intent.getSerializableExtra("inbox");

        // Text messages have no header media, so the whole header block is hidden; other types
        // keep it for the cover and blurred background.
        if (mensagem.getFileType().equals("text"))
            layout.setVisibility(View.GONE);

        // Once the user has opened the message, we set its status to read
        ((MyApp) getApplication()).getPH().updateReadInbox(mensagem.getObjectId());

        title.setText(mensagem.getTitle());
        // Html.fromHtml renders the stored markup, and Linkify then turns bare web URLs in the
        // rendered text into link spans.
        content.setText(Html.fromHtml(mensagem.getContent()));

        //Necessário para os links virarem clicaveis
        content.setMovementMethod(LinkMovementMethod.getInstance());
        Linkify.addLinks(content, Linkify.WEB_URLS);

        date.setText(" " + mensagem.getDate() + " ");

        final Context mContext = getApplicationContext();

        // The placeholder shows until a downloaded image replaces it; for text messages it stays
        // inside the hidden header.
        capa.setImageResource(R.drawable.placeholder_trailer);

        // ScriptIntrinsicBlur needs API 17, so older devices get no blurred placeholder in the
        // background.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder_trailer);
            // Scaling to the same width and height gives a bitmap of identical size, and the
            // mutable copy of the original serves as the output target the blur result is copied
            // back into.
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
            Bitmap blurred = bitmap.copy(bitmap.getConfig(), true);

            final RenderScript rs = RenderScript.create(mContext);
            final ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            final Allocation tmpIn = Allocation.createFromBitmap(rs, scaled);
            final Allocation tmpOut = Allocation.createFromBitmap(rs, blurred);
            theIntrinsic.setRadius(25f); //max 25f
            theIntrinsic.setInput(tmpIn);
            // forEach runs the blur from tmpIn into tmpOut, and copyTo moves the pixels back into
            // the blurred bitmap before it is displayed.
            theIntrinsic.forEach(tmpOut);
            tmpOut.copyTo(blurred);

            capaBg.setImageBitmap(blurred);
        }
        // Types are compared case-insensitively here; a type other than text, image or video gets
        // no media and keeps the placeholder.
        if (mensagem.getFileType() != null) {
            String fileType = mensagem.getFileType();
            if (fileType.equalsIgnoreCase("text")) {
                // Text messages have no media
            }

            // Case of image
            else if (fileType.equalsIgnoreCase("image")) {
                GetDataCallback imageCallback = new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        // On a download error the placeholder and its blurred background stay in
                        // place.
                        if (e == null) {

                            // Decode the downloaded image
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                            capa.setImageBitmap(img);
                            // bringToFront raises the cover above the blurred background in the
                            // header, and the blurred copy of the same bitmap replaces the
                            // placeholder blur.
                            capa.bringToFront();
                            capaBg.setImageBitmap(Tools.blurBitmap(img, mContext));
                        }
                    }
                };
                ((MyApp) getApplication()).getPH().getFileDownload(mensagem.getObjectId(), "image", imageCallback);
            }

            // Case of video
            else if (fileType.equalsIgnoreCase("video")) {
                playbtn.setVisibility(View.VISIBLE);
                playbtn.bringToFront();
                GetDataCallback previewCallback = new GetDataCallback() {
                    @Override
                    public void done(byte[] bytes, ParseException e) {
                        if (e == null) {
                            // Decode the downloaded preview image
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inMutable = true;
                            Bitmap img = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                            capa.setImageBitmap(img);
                            capa.bringToFront();
                            // The cover is raised first and the play button after it, so the
                            // button stays on top of the newly loaded preview.
                            playbtn.bringToFront();
                            capaBg.setImageBitmap(Tools.blurBitmap(img, mContext));
                        }
                    }
                };
                ((MyApp) getApplication()).getPH().getFileDownload(mensagem.getObjectId(), "image", previewCallback);

                capa.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ConfigAccessibilityManager.getInstance(MessageActivity.this).feedbackClickContext(capa);
                        capa.setVisibility(View.GONE);
                        video.setVisibility(View.VISIBLE);
                        playbtn.setVisibility(View.GONE);
                        video.requestFocus();
                        // setVideoURI reopens the video from the start, so a tap on the cover
                        // after a double tap loads and plays it again from the beginning.
                        video.setVideoURI(Uri.parse(mensagem.getMediaURI()));
                        video.start();
                    }
                });

                Context      ctx = this.getApplicationContext();
                GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        // Returning true from onDown keeps the detector receiving the rest of the
                        // touch sequence, which it needs in order to recognize a double tap.
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // A double tap hides the video and restores the cover and play button;
                        // tapping the cover then reloads the video.
                        video.setVisibility(View.GONE);
                        capa.setVisibility(View.VISIBLE);
                        playbtn.setVisibility(View.VISIBLE);
                        playbtn.bringToFront();
                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        super.onLongPress(e);
                    }
                };

                // The detector uses the application context and is fed every touch on the video by
                // the listener below.
                GestureDetector gestureDetector = new GestureDetector(ctx, simpleOnGestureListener);

                video.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (!bVideoIsBeingTouched && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                            bVideoIsBeingTouched = true;
                            // do single tap
                            if (video.isPlaying()) {
                                // Pausing shows the play button as an overlay on the video;
                                // resuming hides it.
                                video.pause();
                                playbtn.setVisibility(View.VISIBLE);
                                playbtn.bringToFront();
                            }
                            else {
                                video.start();
                                playbtn.setVisibility(View.GONE);
                            }

                            // Touch events arrive in bursts (down, move, up), so only the down
                            // event toggles play and pause, and this flag ignores another down
                            // within 100 ms; the delayed reset reopens the gate.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    bVideoIsBeingTouched = false;
                                }
                            }, 100);
                        }

                        // The detector's result becomes the listener's result, and because onDown
                        // returns true the down event is consumed, so the VideoView's own touch
                        // handling doesn't get it.
                        return gestureDetector.onTouchEvent(event);
                    }
                });
            }
        }
    }

    /**
     * The favorite item is shown only for a logged-in user with an email, and its icon reflects
     * the server state once the count returns.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_favorite, menu);

        // For anonymous users or users without an email, this code neither shows the favorite item
        // nor runs a lookup.
        if ((ParseUser.getCurrentUser() != null) && (ParseUser.getCurrentUser().getEmail() != null)) {
            final MenuItem menuItem = menu.findItem(R.id.menu_item_favorite);
            menuItem.setVisible(true);
            checkFavorite(new CountCallback() {
                @Override
                public void done(int count, ParseException e) {
                    // A failed count falls back to the outline icon, the same as when the message
                    // isn't a favorite.
                    if (e == null && count > 0) {
                        menuItem.setIcon(R.drawable.ic_favorite_red);
                    } else {
                        menuItem.setIcon(R.drawable.ic_favorite);
                    }
                }
            });
        }

        return true;
    }

    // Set a custom ActionBar
    private void setCustomActionBar(String pageTitle) {
        // Used only when the activity has no support action bar; it installs the layout's Toolbar
        // as the action bar and turns its back image into a button that finishes the activity.
        SpannableString s2 = new SpannableString(pageTitle);
        s2.setSpan(new CustomTypeFaceSpan(pageTitle, MyApp.klavika_bold), 0, s2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        Toolbar mToolbar = findViewById(R.id.MOBPARK_TOOLBAR);
        TextView title = findViewById(R.id.MOBPARK_TOOLBAR_TITLE);
        ImageView back = findViewById(R.id.MOBPARK_BACK_BUTTON);
        back.setVisibility(View.VISIBLE);
        title.setText(s2);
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
     * The count runs in the background and answers on the main thread.
     */
    private void checkFavorite(CountCallback callback) {
        // The favorite key is "I" plus the message's object id; checkFavorite, actionFavorite and
        // the removal query must build the same key to find each other's rows.
        String favoritemsgId = mensagem.getObjectId();
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorite");
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        query.whereEqualTo("event", "I" + favoritemsgId);
        query.countInBackground(callback);
    }

    private void actionFavorite() {
        String favoritemsgId = mensagem.getObjectId();
        ParseObject parseObject = new ParseObject("Favorite");
        parseObject.put("event", "I" + favoritemsgId);
        parseObject.put("user", ParseUser.getCurrentUser());
        // The save has no callback, so the caller updates the icon without waiting for it to
        // finish.
        parseObject.saveInBackground();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Listen for the options item selected
        View view = findViewById(item.getItemId());
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP finishes the activities above an existing MainActivity in the task,
                // this one included, and the "page" extra of 3 goes with the intent.
                Intent i = new Intent(this, MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.putExtra("page", 3);
                // Request code 1 is also used by the image share; onActivityResult handles every
                // request code the same way.
                startActivityForResult(i, 1);
                break;
            case R.id.menu_item_favorite:
                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(view);
                // Removes the first matching Favorite row, or adds one when the lookup finds none;
                // a failed lookup changes nothing. The icon changes only once the delete succeeds.
                String msgId = mensagem.getObjectId();
                ParseQuery<ParseObject> query = ParseQuery.getQuery("Favorite");
                query.whereEqualTo("event", "I" + msgId);
                query.whereEqualTo("user", ParseUser.getCurrentUser());
                query.getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject parseObject, ParseException e) {
                        if (parseObject != null) {
                            parseObject.deleteInBackground(new DeleteCallback() {
                                @Override
                                public void done(ParseException pe) {
                                    if (pe != null) {
                                        pe.printStackTrace();
                                        return;
                                    }
                                    item.setIcon(R.drawable.ic_favorite);
                                }
                            });
                        } else if (e != null && e.getCode() == ParseException.OBJECT_NOT_FOUND) {
                            actionFavorite();
                            // The icon turns red at once, without waiting for the save started by
                            // actionFavorite.
                            item.setIcon(R.drawable.ic_favorite_red);
                        } else if (e != null) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.menu_item_share:
                ConfigAccessibilityManager.getInstance(this).feedbackClickContext(view);
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
                    // permitAll lifts this thread's StrictMode checks before the bitmap is decoded
                    // and written to the media store on the main thread; the policy stays in force
                    // on the thread afterwards.
                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                    StrictMode.setThreadPolicy(policy);
                }

                // A message without image bytes (text, or its preview not downloaded yet) shares
                // its text
                if (mensagem.getImage() == null) {
                    startActivity(Intent.createChooser(getShareIntent(), "Compartilhar via..."));
                    break;
                }
                Bitmap bitmapImage = BitmapFactory.decodeByteArray(mensagem.getImage(), 0, mensagem.getImage().length);
                String title = mensagem.getTitle();
                String pathofBmp = null;
                // Without write permission the tap only asks for it, and nothing is shared until
                // the user taps share again after granting.
                int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permission == PackageManager.PERMISSION_GRANTED) {
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, title);
                    // insertImage saves the bitmap into the shared image collection and returns
                    // its content URI as a string, or null when the insert fails; in that case the
                    // text share is used instead.
                    pathofBmp = MediaStore.Images.Media.insertImage(getContentResolver(), bitmapImage, "", null);
                    if (pathofBmp == null) {
                        startActivity(Intent.createChooser(getShareIntent(), "Compartilhar via..."));
                        break;
                    }
                    Uri bmpUri = Uri.parse(pathofBmp);

                    // Recorded so onActivityResult can try to remove it once the chooser returns.
                    imageFile = new File(pathofBmp);
                    share.putExtra(Intent.EXTRA_STREAM, bmpUri);

                    share.setType("image/*");
                    startActivityForResult(Intent.createChooser(share, "Compartilhar imagem via..."), 1);
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
                break;
        }
        // Every handled case still reaches the superclass call, and its result is what this method
        // returns.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs when any activity started for a result returns, including MainActivity from up
        // navigation; if no image has been shared yet, imageFile is null and the resulting
        // exception is caught and logged like a failed delete.
        try {
            if (imageFile.exists()) {
                imageFile.delete();
            }
        } catch (Exception e) {
            Log.d("Message Activity", "Some error happened?");
        }
    }


    private Intent getShareIntent() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(android.content.Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
        // The message is read again from the launching intent rather than from the mensagem field,
        // and its content string is shared as stored, so any HTML markup goes out as plain text
        // rather than as the rendered view.
        Mensagem m = (Mensagem) getIntent().getSerializableExtra("inbox");
        shareIntent.putExtra(Intent.EXTRA_TEXT, m.getContent());
        shareIntent.setType("text/plain");
        return shareIntent;
    }

}
