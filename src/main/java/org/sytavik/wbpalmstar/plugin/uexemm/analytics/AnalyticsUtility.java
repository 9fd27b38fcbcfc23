/*
 * Helpers for the analytics and account code: the device id and MD5 token, the widget's
 * SharedPreferences with its report answer and server controls, and the kept report data. The
 * report loop in AnalyticsAgent uses collectReportData and getReportData to build a report and
 * saveReportData to keep what failed; both the kept data and the report time live in the
 * reportData preferences, under appId and appId + ".time".
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class AnalyticsUtility {

    private static final String TAG = "AnalyticsUtility";
    /** SharedPreferences of the report data that was not sent yet and of the last report's time, by appId */
    private static final String SP_REPORT = "reportData";
    private static final String KEY_REPORT_RESULT = "reportResult";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /** The widget's own SharedPreferences: saveData for the main widget, saveData + appId for a sub widget. */
    private static SharedPreferences getWidgetSP(Context ctx, WWidgetData data) {
        // A sub widget's settings live apart from the main widget's, one file per appId.
        return ctx.getSharedPreferences(data.m_wgtType == 0 ? "saveData" : "saveData" + data.m_appId,
                Context.MODE_PRIVATE);
    }

    public static String getDeviceId(Context ctx) {
        // Used in the token, the start message and each account request.
        return Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The token the report server checks: md5 of type, device id and app key. */
    public static String getSoftToken(Context ctx, String appKey, String type) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5")
                    .digest((type + getDeviceId(ctx) + appKey).getBytes("UTF-8"));
            // BigInteger(1, md5) reads the digest as positive, and %032x pads to 32 hex digits, so
            // a digest starting with byte 0x0f still gives "0f...".
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            log("getSoftToken " + e);
            // "" when MD5 or UTF-8 is not available.
            return "";
        }
    }

    public static String getWidgetSoftToken(Context ctx, String appKey) {
        return getSoftToken(ctx, appKey, "app");
    }

    public static void saveWidgetReportResult(Context ctx, WWidgetData data, String result) {
        // commit writes before returning, so a later read sees the answer.
        getWidgetSP(ctx, data).edit().putString(KEY_REPORT_RESULT, result).commit();
    }

    public static String getWidgetReportResult(Context ctx, WWidgetData data) {
        return getWidgetSP(ctx, data).getString(KEY_REPORT_RESULT, "");
    }

    public static EMMWidgetStatus parseStartReportJsonResult(String result) throws Exception {
        // Every field missing in the answer becomes "", never null.
        JSONObject json = new JSONObject(result);
        EMMWidgetStatus status = new EMMWidgetStatus();
        status.status = json.optString("status");
        status.info = json.optString("info");
        status.reportMethod = json.optString("reportMethod");
        status.appParam = json.optString("appParam");
        status.widgetPlugins = json.optString("widgetPlugins");
        status.widgetWnds = json.optString("widgetWnds");
        status.widgetStatus = json.optString("widgetStatus");
        status.closeHints = json.optString("closeHints");
        status.eraseData = json.optString("eraseData");
        status.newAppUrl = json.optString("newAppUrl");
        status.forceUpdate = json.optString("forceUpdate");
        status.needConfirm = json.optString("needConfirm");
        return status;
    }

    /** Keeps the server's controls of the widget: its params, disabled plug-ins and windows. */
    public static void saveWidgetStatus(Context ctx, EMMWidgetStatus status, String postStartMsg,
            String urlStart, WWidgetData data) {
        SharedPreferences.Editor editor = getWidgetSP(ctx, data).edit();
        // With the widgetParam switch off, an earlier appParam is cleared.
        editor.putString("appParam", AnalyticsAgent.widgetParam ? status.appParam : "");
        // An empty list leaves the earlier disabled plug-ins in place, as does an empty window
        // list below.
        if (!TextUtils.isEmpty(status.widgetPlugins)) {
            editor.putString("disablePlugins", status.widgetPlugins);
        }
        if (!TextUtils.isEmpty(status.widgetWnds)) {
            editor.putString("disableWindows", status.widgetWnds);
        }
        editor.commit();
    }

    /** The widget's events recorded since the last call, "" when none. */
    public static String collectReportData(WWidgetData data) {
        synchronized (AnalyticsAgent.events) {
            // Removed under the lock addEvent takes, so each record is returned once and none is
            // lost between read and removal.
            StringBuilder records = AnalyticsAgent.events.remove(data.m_appId);
            return records == null ? "" : records.toString();
        }
    }

    /** The report data kept because it was not sent, "" when none. */
    public static String getReportData(Context ctx, String appId) {
        return ctx.getSharedPreferences(SP_REPORT, Context.MODE_PRIVATE).getString(appId, "");
    }

    /**
     * Passing null as the answer appends data to what is kept.
     */
    public static String saveReportData(Context ctx, String appId, String data) {
        return saveReportData(ctx, appId, data, null);
    }

    /**
     * After data was sent: a success answer clears what was kept; no answer (null) adds data to what is kept;
     * any other answer keeps data in place of what was kept.
     */
    public static synchronized String saveReportData(Context ctx, String appId, String data, String result) {
        SharedPreferences sp = ctx.getSharedPreferences(SP_REPORT, Context.MODE_PRIVATE);
        if (result == null) {
            // Example: "A\n" kept and data "B\n" gives "A\nB\n".
            sp.edit().putString(appId, sp.getString(appId, "") + data).commit();
            return "saved";
        }
        try {
            // An answer that is not JSON, such as "" from a failed send, ends in the catch and
            // falls through to "fail".
            if ("ok".equals(new JSONObject(result).optString("status"))) {
                sp.edit().remove(appId).commit();
                return "success";
            }
        } catch (Exception e) {
            log("saveReportData " + e);
        }
        // Replaces, not appends: the report loop sends the kept data with the new, so the sent
        // text already holds it.
        sp.edit().putString(appId, data).commit();
        return "fail";
    }

    public static String getReportTime(Context ctx, String appId) {
        // null when no report time has been set for appId.
        return ctx.getSharedPreferences(SP_REPORT, Context.MODE_PRIVATE).getString(appId + ".time", null);
    }

    public static void setReportTime(Context ctx, String appId) {
        ctx.getSharedPreferences(SP_REPORT, Context.MODE_PRIVATE).edit()
                .putString(appId + ".time", getNowTime()).commit();
    }

    /** Now, as text that new Date(String) reads back. */
    @SuppressWarnings("deprecation")
    public static String getNowTime() {
        // The GMT form "d MMM yyyy HH:mm:ss GMT".
        return new Date().toGMTString();
    }

    /** "WIFI", "MOBILE", ...; "" when offline. */
    public static String getNetName(Context ctx) {
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (info == null) {
            return "";
        }
        // Wi-Fi always reads as "WIFI"; other networks give their type name, such as "MOBILE".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : info.getTypeName();
    }

    /** Deletes file and all under it but the paths in keep; root itself stays. */
    public static void deleteFile(File file, String root, String... keep) {
        // Paths are compared as text, so keep must use the same form as the files listed under
        // root; a kept directory stays whole with all its content.
        if (Arrays.asList(keep).contains(file.getPath())) {
            return;
        }
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                deleteFile(child, root, keep);
            }
        }
        // root is emptied but stays: deleteFile(new File("/d"), "/d", "/d/a") deletes /d/b and
        // keeps /d/a and /d.
        if (!file.getPath().equals(root)) {
            file.delete();
        }
    }
}
