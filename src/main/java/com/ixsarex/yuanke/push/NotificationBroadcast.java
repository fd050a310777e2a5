/*
 * Receives the broadcasts that MyNotificationService's pending intents send. It rebuilds the
 * UMessage from the MSG extra and reports a click or a dismissal to UTrack according to the ACTION
 * extra. On a click it brings the app forward: MainActivity if the process is alive, and the
 * package's launch intent otherwise.
 */
package com.ixsarex.yuanke.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixsarex.yuanke.ui.MainActivity;
import com.ixsarex.yuanke.utils.LogUtils;
import com.ixsarex.yuanke.utils.SystemUtil;
import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcast extends BroadcastReceiver {

    public static final String EXTRA_KEY_MSG = "MSG";
    public static final String EXTRA_KEY_ACTION = "ACTION";

    public static final int ACTION_CLICK = 10;
    public static final int ACTION_DISMISS = 11;
    /**
     * This is the default when the ACTION extra is absent; it matches neither branch, so nothing
     * is tracked.
     */
    public static final int EXTRA_ACTION_NOT_EXIST = -1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String jsonStr = intent.getStringExtra(EXTRA_KEY_MSG);
        int action = intent.getIntExtra(EXTRA_KEY_ACTION, EXTRA_ACTION_NOT_EXIST);
        try {
            // A null or malformed MSG extra ends in one of the catches below, so nothing is
            // tracked or opened.
            final UMessage msg = new UMessage(new JSONObject(jsonStr));
            if (action == ACTION_CLICK) {
                LogUtils.d("NotificationBroadcast", "click notification");
                // The click is tracked before the page opens, so the click stays recorded even if
                // startPage throws.
                UTrack.getInstance(context).trackMsgClick(msg);
                startPage(context);
            } else if (action == ACTION_DISMISS) {
                LogUtils.d("NotificationBroadcast", "dismiss notification");
                UTrack.getInstance(context).trackMsgDismissed(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startPage(Context context){
        // The check uses the app's own package name, the same name used for the launch intent
        // below.
        boolean isAlive = SystemUtil.INSTANCE.isAppAlive(context, "com.renrolin.xingyun");
        if (isAlive) { //app存活
            LogUtils.i("NotificationReceiver", "the app process is alive");
            Intent mainIntent = new Intent(context, MainActivity.class);
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mainIntent);

        } else { //app死亡
            LogUtils.i("NotificationBroadcast", "the app process is dead");
            // getLaunchIntentForPackage returns null for a package with no launcher activity. The
            // NullPointerException that follows is caught by onReceive's generic catch.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.renrolin.xingyun");
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            context.startActivity(launchIntent);
        }
    }
}
