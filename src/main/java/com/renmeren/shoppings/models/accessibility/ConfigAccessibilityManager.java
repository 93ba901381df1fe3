/*
 * Wraps small View calls behind one shared instance: haptic feedback, spoken content descriptions
 * and the accessibility-importance flag. getInstance creates the instance on its first call, using
 * that call's context. Later calls return the same object and ignore their context argument.
 */
package com.renmeren.shoppings.models.accessibility;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;

public class ConfigAccessibilityManager {

    // Static fields
    private static ConfigAccessibilityManager mInstance;
    private static Context mContext;


    public ConfigAccessibilityManager(Context context) {
        // Keeps only the application context, so this static field never holds an activity; a null
        // context stays null.
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static ConfigAccessibilityManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ConfigAccessibilityManager(context);

        }
        return mInstance;
    }

    /**
     * A null view does nothing here. feedbackKeyboardPress, feedbackLongPress, noAccessibility and
     * yesAccessibility all need a non-null view.
     */
    public void feedbackClickContext(View view) {
        if (view != null) {
            view.performHapticFeedback(HapticFeedbackConstants.CONTEXT_CLICK);
        }
    }

    public void feedbackKeyboardPress(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_PRESS);
    }

    public void feedbackLongPress(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
    }

    /**
     * Screen readers announce this text for the view; a null view is skipped.
     */
    public void talkBack(View view, String itemText) {
        if (view != null)
            view.setContentDescription(itemText);
    }

    /**
     * With importance set to NO, accessibility services skip the view; yesAccessibility sets it to
     * YES so the view is reported.
     */
    public void noAccessibility(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    public void yesAccessibility(View view) {
        view.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }

}
