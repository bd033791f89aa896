/*
 * Robolectric tests that launch MainActivity, click its buttons by their labels and check the
 * latest toast after each step. Each test builds a fresh activity through start(), and click()
 * drains the main looper after the click, so a toast posted by the handler is in place before the
 * assertion.
 */
package com.example.uncoverbaidu;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.game.sdk.host.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppRunner.class)
public class MainActivityTest {

    private static void click(View root, String text) {
        Button b = find(root, text);
        b.performClick();
        // Runs the tasks the click posted to the main looper, so a toast shown asynchronously
        // exists before the caller reads it.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first Button whose text equals the label, checking a view before
     * its children; it returns null when nothing matches, so click() then throws on the null
     * result.
     */
    private static Button find(View v, String text) {
        if (v instanceof Button && text.contentEquals(((Button) v).getText())) return (Button) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = find(((ViewGroup) v).getChildAt(i), text);
                if (b != null) return b;
            }
        }
        return null;
    }

    private View start() {
        // setup() drives create, start and resume, so the SDK init in the activity's startup has
        // run. The decor view is returned so the search also reaches views outside the content
        // frame.
        return Robolectric.buildActivity(MainActivity.class).setup().get().getWindow().getDecorView();
    }

    @Test
    public void startInitializesTheSdk() {
        start();
        assertEquals("MainActivity______初始化成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginAfterInitSucceeds() {
        click(start(), "登录");
        assertEquals("MainActivity______登陆成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payIsAnsweredUnpaid() {
        click(start(), "支付");
        assertEquals("MainActivity______支付失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyButtonOnItsOwnScreenClicks() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("com.example.uncoverbaidu", activity.getPackageName());
        // getTouchables on the layout root lists the clickable views. The test expects exactly
        // five and clicks each in turn, idling after each so no posted work is left pending.
        List<View> found = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getTouchables();
        assertEquals(5, found.size());
        for (View button : found) {
            button.performClick();
            ShadowLooper.idleMainLooper();
        }
    }
}
