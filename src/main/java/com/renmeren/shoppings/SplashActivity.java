/*
 * Shows a splash screen whose background image is scaled to the view's height and panned slowly
 * left and right, while a background thread waits three seconds and then opens MainActivity. The
 * pan is a chain of ValueAnimators. animate() measures where the image sits through
 * updateDisplayRect and animates toward one edge; each end flips mDirection and calls animate()
 * again. onDestroy stops the chain, and a screen view is sent to analytics.
 */
package com.renmeren.shoppings;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class SplashActivity extends Activity {
    private static Tracker mTracker;
    private final Matrix mMatrix = new Matrix();
    private ImageView mImageView;
    private float mScaleFactor;
    private ValueAnimator mCurrentAnimator;
    /**
     * 1 pans toward the image's right edge, 2 pans back to left 0.
     */
    private int mDirection = 1;
    private RectF mDisplayRect = new RectF();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mImageView = (ImageView) findViewById(R.id.splashBackground);
        // A drawable wider than 4096 px is replaced by a copy scaled down to 4096 wide. Its
        // height keeps the ratio: 8192x2000 gives 4096x1000.
        if (mImageView.getDrawable().getIntrinsicWidth() > 4096){
            Bitmap src = BitmapFactory.decodeResource(getResources(), R.drawable.bg_splash);
            int width = 4096;
            int height = (mImageView.getDrawable().getIntrinsicHeight()*width)/mImageView.getDrawable().getIntrinsicWidth();
            Bitmap resized = Bitmap.createScaledBitmap(src, width, height, true);
            mImageView.setImageBitmap(resized);
        }
        // Posting waits until the view is laid out, so getHeight is no longer 0. The scale fits
        // the image height to the view: a 1920 px view and a 1000 px image give 1.92.
        mImageView.post(new Runnable() {
            @Override
            public void run() {
                mScaleFactor = (float)mImageView.getHeight()/(float)mImageView.getDrawable().getIntrinsicHeight();
                mMatrix.postScale(mScaleFactor, mScaleFactor);
                mImageView.setImageMatrix(mMatrix);
                animate();
            }
        });

        // After a fixed 3 s sleep the main screen starts with FLAG_ACTIVITY_CLEAR_TOP and the
        // splash finishes, whatever the animation is doing.
        new Thread(new Runnable() {

            public void run() {
                try {
                    Thread.sleep(3000);

                    Intent i = new Intent(SplashActivity.this, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    finish();

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
        }).start();

        // Obtain the shared Tracker instance.
        MyApp application = (MyApp) getApplication();
        mTracker = application.getDefaultTracker();

        // Set screen name.
        sendScreenName();
    }

    private void sendScreenName() {
        Log.i("Splashactivity", "Setting screen name: Splash");
        mTracker.setScreenName(Constants.splashActivity);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    protected void onDestroy() {
        // Listeners are removed before cancel because cancelling also fires onAnimationEnd, which
        // would otherwise start the next pan.
        if (mCurrentAnimator != null) {
            mCurrentAnimator.removeAllListeners();
            mCurrentAnimator.cancel();
        }
        super.onDestroy();
    }


    /**
     * Maps the drawable's intrinsic bounds through the current matrix, which gives where the
     * scaled and shifted image sits in view coordinates.
     */
    public void updateDisplayRect() {
        mDisplayRect.set(0, 0, mImageView.getDrawable().getIntrinsicWidth(), mImageView.getDrawable().getIntrinsicHeight());
        mMatrix.mapRect(mDisplayRect);
    }

    public void animate() {
        updateDisplayRect();
        if (mDirection == 1) {
            // The target left is left - (right - viewWidth), which puts the image's right edge on
            // the view's right edge. Example: scaled width 3000, view 1080 and left 0 give -1920.
            animate(mDisplayRect.left, mDisplayRect.left - (mDisplayRect.right - mImageView.getWidth()));
        } else {
            animate(mDisplayRect.left, 0);
        }
    }

    public void animate(float left, float right) {
        mCurrentAnimator = ValueAnimator.ofFloat(left, right);
        mCurrentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (Float) valueAnimator.getAnimatedValue();
                // The matrix is rebuilt each frame, scale then translate, so the scale never
                // compounds and the shift is in screen pixels.
                mMatrix.reset();
                mMatrix.postScale(mScaleFactor, mScaleFactor);
                mMatrix.postTranslate(value, 0);
                mImageView.setImageMatrix(mMatrix);
            }
        });
        mCurrentAnimator.setDuration(8000);
        mCurrentAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                if (mDirection == 1) {
                    mDirection = 2;
                } else {
                    mDirection = 1;
                }
                animate();
            }
        });
        mCurrentAnimator.start();
    }


}
