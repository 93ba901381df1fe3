/*
 * Static helpers that cover a RelativeLayout's content with a transient state: an inflated error
 * view with a retry button, a progress bar, or a full-size message overlay. errorPrompt and
 * softLoading first make every existing child INVISIBLE and then add their own view, while the
 * retry handler and killSoftLoading later make the children VISIBLE again and remove the added
 * view. The progress bar's visibility links the loading pair to errorPrompt: if errorPrompt runs
 * while a bar is shown it hides the bar too, and killSoftLoading then removes the bar without
 * restoring the siblings, so the error view stays up.
 */
package com.renmeren.shoppings.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renmeren.shoppings.MyApp;
import com.renmeren.shoppings.R;
import com.renmeren.shoppings.models.accessibility.ConfigAccessibilityManager;

public class ReusableLayouts {

    /**
     * Shows the error view selected by option in rl and, on retry, fades it out, restores rl's
     * children and runs retryAction. option must be non-null whenever root is non-null, because
     * equals is called on it.
     */
    public static void errorPrompt(final RelativeLayout rl, final Runnable retryAction, Activity root, String option) {
        for (int i = 0; i < rl.getChildCount(); i++) {
            rl.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        // The nested conditionals map each of the five recognised option strings to a layout; a
        // null root or any other string yields null.
        final View chosenView = (root != null) ? (
                option.equals("connection") ? LayoutInflater.from(root.getApplicationContext()).inflate(R.layout.no_connection_view, null) :
                        option.equals("content") ? LayoutInflater.from(root.getApplicationContext()).inflate(R.layout.unavaiable_content_view, null) : (
                        option.equals("no_messages") ? LayoutInflater.from(root.getApplicationContext()).inflate(R.layout.no_messages_view, null) : (
                                option.equals("no_movie") ? LayoutInflater.from(root.getApplicationContext()).inflate(R.layout.no_movie_view, null) : (
                                        option.equals("no_play") ? LayoutInflater.from(root.getApplicationContext()).inflate(R.layout.no_play_view, null) : (null)
                                )
                        )
                )) : null;
        // On this early return the children hidden above stay hidden and nothing is added to rl.
        if (chosenView == null) {
            //Impossible to find a valid choice
            Log.e("ReusableLayouts", "Opcao " + option + " nao reconhecida como uma possivel opcao de erro");
            return;
        }
        final Button tryAgain = (Button) (chosenView.findViewById(R.id.tentarNovamenteBotao));
        ((TextView) (chosenView.findViewById(R.id.error_msg))).setTypeface(MyApp.klavika_bold_bold);
        ((TextView) (chosenView.findViewById(R.id.tentarNovamenteBotao))).setTypeface(MyApp.klavika_bold_bold);
        RelativeLayout.LayoutParams chosenLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(chosenView, "alpha", 0f, 1f);
        objectAnimator.setDuration(300);
        objectAnimator.start();
        // Each click first plays a 300 ms fade-out, and only its onAnimationEnd restores the
        // layout and calls retryAction, so the retry starts about 300 ms after the tap.
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(v.getContext()).feedbackClickContext(v);
                ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(chosenView, "alpha", 1f, 0f);
                objectAnimator.setDuration(300);
                objectAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The error view is itself a child of rl at this point, so this loop makes
                        // it visible too before it is detached below.
                        for (int i = 0; i < rl.getChildCount(); i++) {
                            rl.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(chosenView, "alpha", 0f, 1f);
                        objectAnimator.setDuration(300);
                        objectAnimator.start();
                        for (int i = 0; i < rl.getChildCount(); i++) {
                            rl.getChildAt(i).setVisibility(View.VISIBLE);
                        }
                        ViewManager vm = (ViewManager) chosenView.getParent();
                        if (vm != null) {
                            vm.removeView(chosenView);
                        }
                        // retryAction runs after the error view has been detached, so it can call
                        // errorPrompt or softLoading again on the same layout.
                        retryAction.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                objectAnimator.start();
            }
        });
        rl.addView(chosenView, 0, chosenLayout);
    }

    /**
     * Hides rl's children, adds an animated ProgressBar centred in rl and returns it; the caller
     * keeps this instance to pass to killSoftLoading.
     */
    public static ProgressBar softLoading(RelativeLayout rl, Context context, boolean loadinghorizontal) {
        for (int i = 0; i < rl.getChildCount(); i++) {
            rl.getChildAt(i).setVisibility(View.INVISIBLE);
        }
        ProgressBar progressBar;
        RelativeLayout.LayoutParams lp2;
        if (loadinghorizontal) {
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // setMargins takes pixels, so the horizontal bar is inset by 100 px on each side
            // whatever the screen density.
            lp2.setMargins(100, 0, 100, 0);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        } else {
            progressBar = new ProgressBar(context);
            lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp2.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        }

        // Only the circular bar is indeterminate; the horizontal one shows determinate progress,
        // which the caller can set through the returned instance.
        progressBar.setIndeterminate(!loadinghorizontal);
        progressBar.setLayoutParams(lp2);
        PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", 0f, 1f);
        PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", 0f, 1f);
        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(progressBar, pvhx, pvhy);
        ObjectAnimator obj2 = ObjectAnimator.ofFloat(progressBar, "alpha", 0f, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(obj, obj2);
        set.setDuration(300);
        // Scale and alpha grow together from 0 over 300 ms, and the overshoot interpolator lets
        // the scale pass 1 briefly before it settles.
        set.setInterpolator(new OvershootInterpolator());
        set.start();
        rl.addView(progressBar);
        return progressBar;
    }

    /**
     * Shrinks and fades the bar over 300 ms, then removes it from rl and, unless the bar was
     * hidden in the meantime, fades rl back in with its children visible.
     */
    public static void killSoftLoading(final RelativeLayout rl, final ProgressBar progressBar) {
        PropertyValuesHolder pvhx = PropertyValuesHolder.ofFloat("scaleX", 1f, 0f);
        PropertyValuesHolder pvhy = PropertyValuesHolder.ofFloat("scaleY", 1f, 0f);
        ObjectAnimator obj = ObjectAnimator.ofPropertyValuesHolder(progressBar, pvhx, pvhy);
        ObjectAnimator obj2 = ObjectAnimator.ofFloat(progressBar, "alpha", 1f, 0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(obj, obj2);
        set.setDuration(300);
        set.setInterpolator(new AnticipateInterpolator());

        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    if (rl != null && progressBar != null) {
                        // An INVISIBLE bar means another call, such as errorPrompt, hid rl's
                        // children after softLoading; the bar is removed, but the siblings are
                        // left as that call set them.
                        if(progressBar.getVisibility()==View.INVISIBLE){
                            rl.removeView(progressBar);
                            return;
                        }
                        rl.removeView(progressBar);
                        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(rl, "alpha", 0f, 1f);
                        objectAnimator.setDuration(300);
                        objectAnimator.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                // Children are made visible at the start of the fade, while rl's
                                // alpha is still 0, so they appear gradually instead of popping
                                // in.
                                for (int i = 0; i < rl.getChildCount(); i++) {
                                    if(rl.getChildAt(i)!=null){
                                        rl.getChildAt(i).setVisibility(View.VISIBLE);
                                    }
                                }
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }
                        });
                        objectAnimator.start();
                    }
                } catch (Exception e) {
                    // Any exception thrown while removing the bar or starting the fade is logged
                    // and otherwise ignored.
                    Log.e("KillSoft", e.toString());
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        set.start();


    }

    /**
     * Inflates a message overlay with a text and a button, adds it on top of rl and returns it so
     * the caller can remove it later; unlike the methods above, this one does not hide rl's
     * existing children.
     */
    public static RelativeLayout kuporamaMessage(RelativeLayout rl, String message, String buttonText, Runnable buttonRunnable) {
        RelativeLayout overlay = (RelativeLayout) LayoutInflater.from(rl.getContext()).inflate(R.layout.kuporama_lists_messsage_overlay, null);
        rl.addView(overlay);
        // The lookup searches only the new overlay, so earlier overlays in rl are not matched.
        TextView msg = (TextView) overlay.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_DESCRIPTION);
        TextView button = (TextView) overlay.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_BUTTON);
        msg.setTypeface(MyApp.klavika_bold_bold);
        button.setTypeface(MyApp.klavika_bold_bold);

        msg.setText(message);
        button.setText(buttonText);

        button.setClickable(true);
        button.setFocusable(true);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(v.getContext()).feedbackClickContext(v);
                // buttonRunnable is run without a null check, so a runnable must be supplied here;
                // kuporamaError is the variant that accepts null.
                buttonRunnable.run();
            }
        });
        // The overlay was inflated with no parent, so it only has layout params after addView
        // gives it rl's default RelativeLayout params; this cast and the MATCH_PARENT resize
        // therefore depend on addView coming first.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        overlay.setLayoutParams(lp);

        return overlay;
    }

    /**
     * Builds the same overlay as kuporamaMessage from the same layout; the only difference is that
     * a null buttonRunnable leaves the button doing nothing beyond accessibility feedback.
     */
    public static RelativeLayout kuporamaError(RelativeLayout rl, String message, String buttonText, final Runnable buttonRunnable) {
        RelativeLayout overlay = (RelativeLayout) LayoutInflater.from(rl.getContext()).inflate(R.layout.kuporama_lists_messsage_overlay, null);
        rl.addView(overlay);
        TextView msg = (TextView) overlay.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_DESCRIPTION);
        TextView button = (TextView) overlay.findViewById(R.id.KUPORAMA_MESSAGE_OVERLAY_BUTTON);

        msg.setTypeface(MyApp.klavika_bold_bold);
        button.setTypeface(MyApp.klavika_bold_bold);

        msg.setText(message);
        button.setText(buttonText);

        button.setClickable(true);
        button.setFocusable(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConfigAccessibilityManager.getInstance(v.getContext()).feedbackClickContext(v);
                if (buttonRunnable != null) {
                    buttonRunnable.run();
                }
            }
        });
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) overlay.getLayoutParams();
        lp.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        lp.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        overlay.setLayoutParams(lp);
        return overlay;
    }
}
