package in.dalvidex.scoreboard;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/**
 * Test steps as a user takes them: tap a view, find one by its text, take the dialog on top.
 */
final class Ui {

    private Ui() {
    }

    /** Taps the view and lets the main looper run the animations and posts that follow. */
    static void tap(View view) {
        if (!view.performClick()) {
            throw new AssertionError("not clickable: " + view);
        }
        settle();
    }

    static void settle() {
        ShadowLooper.idleMainLooper();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** The first view under root showing exactly this text, or null. */
    static TextView byText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())
                && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = byText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static View dialogView(int id) {
        return dialog().findViewById(id);
    }
}
