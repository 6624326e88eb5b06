// Stand-in for the push SDK's receiver. There is no push service here: a broadcast whose
// "method" extra names a callback (bind, unbind, message, notification_clicked, set_tags,
// del_tags, list_tags) is handed to that callback with the intent's other extras.
package com.baidu.frontia.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public abstract class FrontiaPushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION = "com.baidu.android.pushservice.action.RECEIVE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        int errorCode = intent.getIntExtra("error_code", 0);
        String requestId = intent.getStringExtra("request_id");
        if ("bind".equals(method)) {
            onBind(context, errorCode, intent.getStringExtra("app_id"), intent.getStringExtra("user_id"),
                    intent.getStringExtra("channel_id"), requestId);
        } else if ("unbind".equals(method)) {
            onUnbind(context, errorCode, requestId);
        } else if ("message".equals(method)) {
            onMessage(context, intent.getStringExtra("message"), intent.getStringExtra("custom_content"));
        } else if ("notification_clicked".equals(method)) {
            onNotificationClicked(context, intent.getStringExtra("title"), intent.getStringExtra("description"),
                    intent.getStringExtra("custom_content"));
        } else if ("set_tags".equals(method)) {
            onSetTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), requestId);
        } else if ("del_tags".equals(method)) {
            onDelTags(context, errorCode, intent.getStringArrayListExtra("success_tags"),
                    intent.getStringArrayListExtra("fail_tags"), requestId);
        } else if ("list_tags".equals(method)) {
            onListTags(context, errorCode, intent.getStringArrayListExtra("tags"), requestId);
        }
    }

    public abstract void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId);

    public abstract void onUnbind(Context context, int errorCode, String requestId);

    public abstract void onMessage(Context context, String message, String customContentString);

    public abstract void onNotificationClicked(Context context, String title, String description, String customContentString);

    public abstract void onSetTags(Context context, int errorCode, List sucessTags, List failTags, String requestId);

    public abstract void onDelTags(Context context, int errorCode, List sucessTags, List failTags, String requestId);

    public abstract void onListTags(Context context, int errorCode, List tags, String requestId);
}
