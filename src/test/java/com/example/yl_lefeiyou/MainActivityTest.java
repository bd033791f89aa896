/*
 * Robolectric tests that drive the demo MainActivity through its buttons and check what each
 * handler writes into sTextView_Mesage: JSON with a head of status and errorMsg and an optional
 * body. launch() builds the activity through one shared controller, so later lifecycle steps in a
 * test act on the same instance. click() finds a view by its exact text, clicks it and parses the
 * message view after the main looper is drained. Tests also read the activity's userid and orderId
 * fields, the statistic log tag and shared preferences to check the side effects of login, pay,
 * tracking and lifecycle calls.
 */
package com.example.yl_lefeiyou;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.game.sdk.FYGameSDK;
import com.game.sdk.domain.LoginErrorMsg;
import com.game.sdk.domain.LogincallBack;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.host.AppRunner;
import com.sdkkit.gameplatform.statistic.util.C;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The SDK-core demo's jobs, clicking the activity's buttons. */
@RunWith(AppRunner.class)
public class MainActivityTest {
    /**
     * Kept as a field so the lifecycle test can pause, stop and destroy the same activity that
     * launch() set up.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
    private MainActivity activity;

    private MainActivity launch() {
        // C.isActive is static and outlives a test, so it is cleared before setup; the lifecycle
        // test relies on this to see resume turn it true.
        C.isActive = false;
        activity = controller.setup().get();
        return activity;
    }

    private JSONObject click(String text) throws Exception {
        View button = find(activity.getWindow().getDecorView(), text);
        assertNotNull(text, button);
        button.performClick();
        return shown();
    }

    /**
     * Every handler writes its answer to the message view, possibly from a posted task, so the
     * looper is drained first; text that is not JSON makes the constructor throw.
     */
    private JSONObject shown() throws Exception {
        ShadowLooper.idleMainLooper();
        return new JSONObject(activity.sTextView_Mesage.getText().toString());
    }

    /**
     * Matches any TextView, buttons included, whose text equals the label exactly; children are
     * searched depth-first and the first match wins.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void everyButtonOnItsOwnScreenClicks() throws Exception {
        launch();
        assertEquals("com.example.yl_lefeiyou", activity.getPackageName());
        List<View> found = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).getTouchables();
        // Eleven clickable views are expected. Each is clicked and its message parsed, so every
        // handler must leave valid JSON behind.
        assertEquals(11, found.size());
        for (View button : found) {
            button.performClick();
            shown();
        }
    }

    @Test
    public void initShowsSuccess() throws Exception {
        launch();
        assertEquals("{\"head\":{\"status\":1,\"errorMsg\":\"初始化成功\"}}", activity.sTextView_Mesage.getText().toString());
    }

    @Test
    public void loginShowsUserTokenAndOpenId() throws Exception {
        launch();
        JSONObject shown = click("登录");
        assertEquals(1, shown.getJSONObject("head").getInt("status"));
        JSONObject body = shown.getJSONObject("body");
        assertFalse(body.getString("loginUserId").isEmpty());
        // The token and the open id are both expected to be 32 characters long, and the login user
        // id is also stored in the activity's userid.
        assertEquals(32, body.getString("loginAuthToken").length());
        assertEquals(32, body.getString("openId").length());
        assertEquals(body.getString("loginUserId"), activity.userid);
    }

    @Test
    public void payCreatesOrderThenAnswersUnpaid() throws Exception {
        launch();
        click("登录");
        JSONObject shown = click("支付");
        assertEquals(-1, shown.getJSONObject("head").getInt("status"));
        assertEquals("支付失败:未支付", shown.getJSONObject("head").getString("errorMsg"));
        String orderId = shown.getJSONObject("body").getString("payKitOrderId");
        // Pay first creates an order whose id starts with lefeiyou66 and is stored in orderId,
        // then reports status -1 with the unpaid message.
        assertTrue(orderId.startsWith("lefeiyou66"));
        assertEquals(orderId, activity.orderId);
    }

    @Test
    public void orderQueryRefusesEmptyIdThenShowsOrderStatus() throws Exception {
        launch();
        // Before any pay there is no order id, so the query is refused. After pay, the query shows
        // the unpaid status with code "1".
        assertEquals("{\"head\":{\"status\":-1,\"errorMsg\":\"订单号为空\"}}", click("订单查询").toString());
        click("支付");
        assertEquals("{\"head\":{\"status\":-1,\"errorMsg\":\"未支付\",\"code\":\"1\"}}", click("订单查询").toString());
    }

    @Test
    public void logoutFromButtonAndFromFloatButton() throws Exception {
        launch();
        click("登录");
        // The floating FY button also logs out, answering with the same success message as the
        // logout button.
        assertEquals("注销成功", click("FY").getJSONObject("head").getString("errorMsg"));
        click("登录");
        assertEquals("{\"head\":{\"status\":1,\"errorMsg\":\"注销成功\"}}", click("注销").toString());
        // After logout the FY button is gone from the window.
        assertNull(find(activity.getWindow().getDecorView(), "FY"));
    }

    @Test
    public void exitDialogCancelsThenConfirmFinishes() throws Exception {
        launch();
        click("退出");
        // The negative button only dismisses the dialog and leaves the activity running. The
        // positive button on a second dialog reports the exit and finishes the activity.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        click("退出");
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("退出成功", shown().getJSONObject("head").getString("errorMsg"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trackingButtonsAndPayTrackingSendEvents() throws Exception {
        launch();
        click("登录");
        // The five tracking buttons are clicked after login, so every event carries the logged-in
        // user in usermark.
        for (String text : new String[]{"登录统计", "角色信息统计", "升级统计", "创建角色统计", "点击统计"}) {
            find(activity.getWindow().getDecorView(), text).performClick();
        }
        activity.doTjPay("order-1");
        List<String> events = new ArrayList<String>();
        // Each log message is an event name, a space, then a JSON object. tmp_user_session entries
        // are skipped, and the others must appear in the order clicked, with pay from doTjPay
        // last.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKKitStatisticSDK")) {
            String event = item.msg.substring(0, item.msg.indexOf(' '));
            if (event.equals("tmp_user_session")) continue;
            events.add(event);
            JSONObject fields = new JSONObject(item.msg.substring(event.length() + 1));
            assertEquals(activity.userid + "@lefeiyou", fields.getString("usermark"));
            assertEquals("2", fields.getString("serverno"));
        }
        assertEquals("[login, server_role_info, upgrade, create_role, click, pay]", events.toString());
        // The entry at position 6 of the raw log, which still counts any skipped session entries,
        // carries the order number passed to doTjPay.
        assertTrue(ShadowLog.getLogsForTag("SDKKitStatisticSDK").get(6).msg.contains("\"ordernumber\":\"order-1\""));
    }

    @Test
    public void lifecycleSavesTimesMovesFloatButtonAndExitsSdk() throws Exception {
        launch();
        // Resume stores front_time in the statistic preferences, marks C.isActive and shows the FY
        // button. Pause removes the button.
        android.content.SharedPreferences times = activity.getSharedPreferences("SDKKitStatisticSDK", Context.MODE_PRIVATE);
        assertTrue(times.getLong("front_time", 0) > 0);
        assertTrue(C.isActive);
        assertNotNull(find(activity.getWindow().getDecorView(), "FY"));
        controller.pause();
        assertNull(find(activity.getWindow().getDecorView(), "FY"));
        // The app's process is listed with cached importance, so on stop the activity sees the app
        // as backgrounded, stores back_time and clears C.isActive.
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(
                activity.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(background));
        controller.stop();
        assertTrue(times.getLong("back_time", 0) > 0);
        assertFalse(C.isActive);
        // After destroy the SDK is no longer initialized, so a login call answers with the
        // not-initialized message through loginError.
        controller.destroy();
        final String[] answer = new String[1];
        FYGameSDK.defaultSDK().login(activity, false, new OnLoginListener() {
            public void loginSuccess(LogincallBack user) { answer[0] = "user"; }
            public void loginError(LoginErrorMsg error) { answer[0] = error.msg; }
        });
        assertEquals("SDK未初始化", answer[0]);
    }
}
