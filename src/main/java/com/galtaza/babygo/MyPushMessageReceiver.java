/*
 * Receives Frontia push callbacks. Every callback builds a one-line summary, writes it to logcat
 * and passes it to appendLog, which keeps a running text in the static BindPrefs.logText. A
 * successful bind stores the push userId with BindPrefs.saveBindState, and a successful unbind
 * overwrites it with an empty id and false; MainActivity obtains a push id through
 * BindPrefs.getBindUserId.
 */
package com.galtaza.babygo;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Push消息处理receiver。
 */
public class MyPushMessageReceiver extends FrontiaPushMessageReceiver 
{
    /** TAG to Log */
    public static final String logTag = MyPushMessageReceiver.class
	    .getSimpleName();

    /**
     * 绑定请求的结果回调。
     * 
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
	    String userId, String channelId, String requestId) 
	{
		String responseString = "onBind errorCode=" + errorCode + " appid="
			+ appid + " userId=" + userId + " channelId=" + channelId
			+ " requestId=" + requestId;
		Log.d(logTag, responseString);
		
		// Only errorCode 0 records the binding; other codes are only logged.
		if (errorCode == 0) 
		{
			BindPrefs.saveBindState(context, userId, true);
		}
		appendLog(responseString);

	}

    /**
     * 接收透传消息的函数。
     * 
     * @param context
     *            上下文
     * @param message
     *            推送的消息
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
	    String customContentString)
    {
	String messageString = "透传消息 message=\"" + message
		+ "\" customContentString=" + customContentString;
	Log.d(logTag, messageString);

	// An empty or null custom string skips parsing; a JSON parse failure is caught and printed,
	// and the summary is still appended.
	if (!TextUtils.isEmpty(customContentString))
	{
	    JSONObject customJson = null;
	    try 
	    {
			customJson = new JSONObject(customContentString);
			if (customJson.isNull("mykey")) 
			{
			    customJson.getString("mykey");
			}
	    } catch (JSONException e) 
	    {
	    	e.printStackTrace();
	    }
	}
	appendLog(messageString);
    }

    /**
     * 通知被点击时的回调函数。
     * 
     * @param context
     *            上下文
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onNotificationClicked(Context context, String title,
	    String description, String customContentString) 
    {
		String notifyString = "通知点击 title=\"" + title + "\" description=\""
			+ description + "\" customContent=" + customContentString;
		Log.d(logTag, notifyString);

		// Handled as in onMessage: parse failures are printed and the summary is still logged.
		if (!TextUtils.isEmpty(customContentString)) 
		{
			JSONObject customJson = null;
			try 
			{
			    customJson = new JSONObject(customContentString);
			    if (customJson.isNull("mykey")) 
			    {
					customJson.getString("mykey");
			    }
			} catch (JSONException e) 
			{
			    e.printStackTrace();
			}
		}
		appendLog(notifyString);
    }

    @Override
    public void onSetTags(Context context, int errorCode,
	    List sucessTags, List failTags, String requestId)
    {
    	String responseString = "onSetTags errorCode=" + errorCode
    			+ " sucessTags=" + sucessTags + " failTags=" + failTags
    			+ " requestId=" + requestId;
    	Log.d(logTag, responseString);

    	appendLog(responseString);
    }

    @Override
    public void onDelTags(Context context, int errorCode,
	    List sucessTags, List failTags, String requestId)
    {
    	String responseString = "onDelTags errorCode=" + errorCode
    			+ " sucessTags=" + sucessTags + " failTags=" + failTags
    			+ " requestId=" + requestId;
    	Log.d(logTag, responseString);
    	appendLog(responseString);
    }

    @Override
    public void onListTags(Context context, int errorCode, List tags,
	    String requestId) {
	String responseString = "onListTags errorCode=" + errorCode + " tags="
		+ tags;
	Log.d(logTag, responseString);
	appendLog(responseString);
    }

    /**
     * 接收onUnbind的返回结果。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示解绑定成功
     * @param requestId
     *            请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
	String responseString = "onUnbind errorCode=" + errorCode
		+ " requestId = " + requestId;
	Log.d(logTag, responseString);

	// Any non-zero code leaves the stored bind state as it was.
	if (errorCode == 0) {

	    // 解绑定成功
	    BindPrefs.saveBindState(context, "", false);

	}
	appendLog(responseString);
    }

    /**
     * 
     * @param content
     *            要追加的日志
     */
    private static void appendLog(String content) {
		Log.d(logTag, "updateContent");
		String responseContent = "" + BindPrefs.logText;
		String newline = "\n";
		if (!responseContent.equals("")) {
		    responseContent += newline;
		}
		// A new formatter on each call, using the device's default time zone.
		SimpleDateFormat simpleDate = new SimpleDateFormat("HH-mm-ss");
		/*
		 * 用于格式化日期,作为日志头 日期的格式化Pattern HH表示24小时
		 */
		String date = simpleDate.format(new Date());
		String logText = date + ": ";
		responseContent += logText + content;
		BindPrefs.logText = responseContent;
    }
}
