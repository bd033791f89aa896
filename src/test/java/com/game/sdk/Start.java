/*
 * Manual driver: it builds the activity class named by the activity property and clicks, in order,
 * the views whose listeners name each handler in the click property. find() and print() alternate,
 * so each printed screen shows the state after the click just made.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part only: launches -Dactivity under Robolectric, clicks the buttons bound by
 * android:onClick to the handlers named in -Dclick, and prints the screen after each step.
 * Left out of the default test run; start it with -Dtest=Start.
 */
@RunWith(AppRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(System.getProperty("activity")).asSubclass(Activity.class)).setup().get();
        print("start " + activity.getClass().getName(), activity);
        // An unset click property trims and splits into one empty string, which isEmpty skips, so
        // only the start screen is printed.
        for (String handler : System.getProperty("click", "").trim().split("\\s+")) {
            if (handler.isEmpty()) continue;
            // A name with no bound view is reported and skipped rather than failing the run.
            View button = find(activity.getWindow().getDecorView(), handler);
            if (button == null) {
                System.out.println("no button bound to " + handler);
                continue;
            }
            button.performClick();
            print("click " + handler, activity);
        }
    }

    private static void print(String step, Activity activity) throws InterruptedException {
        // Twenty rounds of idling with 50 ms sleeps, about one second in all, let work posted from
        // background threads reach the main looper before the screen is read.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        System.out.println("== " + step);
        texts(activity.getWindow().getDecorView(), "screen");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) texts(dialog.getWindow().getDecorView(), "dialog");
        if (ShadowToast.getLatestToast() != null) System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }

    private static void texts(View view, String where) {
        // Empty texts are skipped. Every other TextView, buttons included, is printed with the
        // given prefix, in depth-first order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(where + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), where);
        }
    }

    /**
     * A view matches when any declared field of its click listener, read by reflection, equals the
     * handler name. Listeners made for android:onClick hold the method name this way. Children are
     * searched depth-first and the first match wins.
     */
    private static View find(View view, String handler) throws Exception {
        View.OnClickListener listener = shadowOf(view).getOnClickListener();
        if (listener != null) {
            for (Field field : listener.getClass().getDeclaredFields()) {
                field.setAccessible(true);
                if (handler.equals(field.get(listener))) return view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), handler);
                if (found != null) return found;
            }
        }
        return null;
    }
}
