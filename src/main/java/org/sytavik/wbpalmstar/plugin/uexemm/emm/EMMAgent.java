/*
 * Runs the account methods against the EMM server. Each public call hands its method name, JSON
 * parameters and callback message to request, which fills in the missing appId, appKey, device id
 * and kept accessToken, posts them as a form to the server address plus the method name, and
 * passes the raw answer to the handler. A successful answer carrying an accessToken stores it
 * under the widget's appId; a successful logout without one removes it. initialWithAppKey must run
 * first, or appKey is left out of every request.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM.EMMHandler;
import org.sytavik.wbpalmstar.plugin.uexemm.LogUtils;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/** The account calls: each posts to the EMM server off the main thread and hands the answer to the handler. */
public class EMMAgent implements EMMConsts {

    private static EMMAgent sInstance;
    /**
     * Set by initialWithAppKey and added to every request that lacks an appKey.
     */
    private String mAppKey;

    /**
     * One agent for all widgets, created lazily.
     */
    public static synchronized EMMAgent getInstance() {
        if (sInstance == null) {
            sInstance = new EMMAgent();
        }
        return sInstance;
    }

    public void initialWithAppKey(String appKey, WWidgetData data, Context ctx) {
        mAppKey = appKey;
    }

    public void getLoginProperty(WWidgetData data, EMMHandler handler, Context ctx) {
        // Sent with only the fields request fills in.
        request("getLoginProperty", null, data, handler, ctx, EMMHandler.MSG_GET_LOGIN_PROPERTY);
    }

    public void regist(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("regist", json, data, handler, ctx, EMMHandler.MSG_REGIST);
    }

    public void login(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("login", json, data, handler, ctx, EMMHandler.MSG_LOGIN);
    }

    public void changePassword(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("changePassword", json, data, handler, ctx, EMMHandler.MSG_CHANGE_PASSWORD);
    }

    public void ssoLogin(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("ssoLogin", json, data, handler, ctx, EMMHandler.MSG_SSO_LOGIN);
    }

    public void bindUserRelation(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("bindUserRelation", json, data, handler, ctx, EMMHandler.MSG_BIND_USER_RELATION);
    }

    public void validateCode(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("validateCode", json, data, handler, ctx, EMMHandler.MSG_VALIDATE_CODE);
    }

    public void validateBindCode(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("validateBindCode", json, data, handler, ctx, EMMHandler.MSG_VALIDATE_BIND_CODE);
    }

    public void boundOtherInfo(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("boundOtherInfo", json, data, handler, ctx, EMMHandler.MSG_BOUND_OTHER_INFO);
    }

    public void logout(String json, WWidgetData data, EMMHandler handler, Context ctx) {
        request("logout", json, data, handler, ctx, EMMHandler.MSG_LOGOUT);
    }

    public void getVerificationImage(WWidgetData data, EMMHandler handler, Context ctx) {
        request("getVerificationImage", null, data, handler, ctx, EMMHandler.MSG_GET_VERIFICATION_IMAGE);
    }

    public String getAccessTokenByAppId(String appId, WWidgetData data, Context ctx) {
        // A null or empty appId means the current widget's appId; "" when no token is kept.
        return ctx.getSharedPreferences(SP_ACCESS_TOKEN, Context.MODE_PRIVATE)
                .getString(TextUtils.isEmpty(appId) ? data.m_appId : appId, "");
    }

    public void removeAccessTokenByAppId(String appId, WWidgetData data, Context ctx) {
        ctx.getSharedPreferences(SP_ACCESS_TOKEN, Context.MODE_PRIVATE).edit()
                .remove(TextUtils.isEmpty(appId) ? data.m_appId : appId).commit();
    }

    private void request(final String method, final String json, final WWidgetData data,
            final EMMHandler handler, final Context ctx, final int what) {
        new Thread("EMMAgent-" + method) {
            @Override
            public void run() {
                String result = "";
                try {
                    JSONObject params = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
                    // Fields already in the caller's JSON win; only missing ones are filled in.
                    if (!params.has(KEY_APP_ID)) {
                        params.put(KEY_APP_ID, data.m_appId);
                    }
                    if (!params.has(KEY_APP_KEY)) {
                        // A null mAppKey is not added, since put with null leaves the key out.
                        params.put(KEY_APP_KEY, mAppKey);
                    }
                    if (!params.has(KEY_DEVICE_ID)) {
                        params.put(KEY_DEVICE_ID, AnalyticsUtility.getDeviceId(ctx));
                    }
                    if (!params.has(KEY_ACCESS_TOKEN)) {
                        // The kept token of the current widget, "" before any login.
                        params.put(KEY_ACCESS_TOKEN, getAccessTokenByAppId(null, data, ctx));
                    }
                    // The method name is appended as is, so the host resource must end where the
                    // name belongs.
                    String url = ResoureFinder.getInstance().getString(ctx, EMM_SERVER_HOST) + method;
                    result = AnalyticsHttpClient.sendPostData(AnalyticsHttpClient.toForm(params), url, ctx);
                    // "" from a failed send skips the token handling and goes to the handler as
                    // is.
                    JSONObject answer = TextUtils.isEmpty(result) ? null : new JSONObject(result);
                    if (answer != null && STATUS_OK.equals(answer.optString(KEY_STATUS))) {
                        JSONObject info = answer.optJSONObject(KEY_INFO);
                        if (info != null && info.has(KEY_ACCESS_TOKEN)) {
                            ctx.getSharedPreferences(SP_ACCESS_TOKEN, Context.MODE_PRIVATE).edit()
                                    .putString(data.m_appId, info.getString(KEY_ACCESS_TOKEN)).commit();
                        } else if ("logout".equals(method)) {
                            // Only a successful logout whose answer carries no token clears the
                            // kept one.
                            removeAccessTokenByAppId(null, data, ctx);
                        }
                    }
                } catch (Exception e) {
                    // A JSON error in the caller's parameters or the answer lands here; the
                    // handler is still called below.
                    LogUtils.oe(method, e);
                }
                // Always called, so every request gets its callback, with "" when nothing came
                // back.
                handler.send2Callback(result, what);
            }
        }.start();
    }
}
