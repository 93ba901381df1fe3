package com.renmeren.shoppings;

import static org.junit.Assert.fail;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The home screen as a user meets it, for ShellTest and HomeTest. */
final class HomeScreen {
    private HomeScreen() {}

    /** The automatic user the start saved, once the start's anonymous log-in answered. */
    static ParseUser startUser() {
        AppRun.waitFor("the start's anonymous log-in", () -> !ShadowLog.getLogsForTag("MYAPP").isEmpty()
                && ParseUser.getCurrentUser().getObjectId() != null);
        return ParseUser.getCurrentUser();
    }

    /** MainActivity once ParseConfig's shortcuts joined the gallery. */
    static MainActivity open() {
        MainActivity main = AppRun.main();
        RecyclerView gallery = main.findViewById(R.id.button_gallery);
        AppRun.waitFor("the ParseConfig shortcuts", () -> gallery.getAdapter() != null
                && gallery.getAdapter().getItemCount() > Constants.buttonNames.length);
        return main;
    }

    /** The shortcut names in gallery order, as TalkBack reads them ("Atalho: name"). */
    static List<String> shortcuts(MainActivity main) {
        RecyclerView gallery = main.findViewById(R.id.button_gallery);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < gallery.getAdapter().getItemCount(); i++) {
            names.add(cell(gallery, i).findViewById(R.id.img).getContentDescription().toString().substring(8));
        }
        return names;
    }

    /** The gallery cell (icon and badge) of the shortcut with this name. */
    static View shortcut(MainActivity main, String name) {
        RecyclerView gallery = main.findViewById(R.id.button_gallery);
        int at = shortcuts(main).indexOf(name);
        if (at < 0) fail("no shortcut " + name + " in " + shortcuts(main));
        return cell(gallery, at);
    }

    private static View cell(RecyclerView gallery, int position) {
        // scrolled again while not laid out: a badge update sets the gallery's adapter anew
        AppRun.waitFor("shortcut " + position + " laid out", () -> {
            if (gallery.findViewHolderForAdapterPosition(position) != null) return true;
            gallery.scrollToPosition(position);
            return false;
        });
        return gallery.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The showing dialog with this text in it. */
    static Dialog dialogSaying(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && says(d.getWindow().getDecorView(), text)) return d;
        }
        fail("no dialog says " + text);
        return null;
    }

    private static boolean says(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (says(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
