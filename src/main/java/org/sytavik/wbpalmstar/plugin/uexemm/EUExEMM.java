/*
 * Connects script calls from a widget's web view to an account agent, analytics event tracking,
 * per-widget preference reads and file encryption, and returns each result to script through a
 * named callback. Most public methods pass the script's string arguments, the current widget data,
 * the context and the shared EMMHandler to a helper, or compute a string themselves. Every result
 * reaches script through EMMHandler.send2Callback. It tags the string with a message code, swaps
 * an empty result from a network-backed code for a failure JSON, and posts it. handleMessage then
 * maps the code to a callback name. File work runs on AsyncTask background threads, and the
 * handler carries the results back.
 */
package org.sytavik.wbpalmstar.plugin.uexemm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.EBrowserWindow;
import org.sytavik.wbpalmstar.engine.universalex.EUExBase;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMConsts;
import org.sytavik.wbpalmstar.plugin.uexemm.emm.EMMUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.encryption.FileEncryption;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/**
 * One instance serves one web view, and it reads that view's widget once in the constructor.
 * EMMConsts is implemented so its constants can be used here unqualified.
 */
public class EUExEMM extends EUExBase implements EMMConsts {

    public static final String TAG = "uexEMM";

    // callback
    private static final String CB_getLoginProperty = "uexEMM.cbGetLoginProperty";
    private static final String CB_regist = "uexEMM.cbRegist";
    private static final String CB_login = "uexEMM.cbLogin";
    private static final String CB_ssoLogin = "uexEMM.cbSsoLogin";
    private static final String CB_boundOtherInfo = "uexEMM.cbBoundOtherInfo";
    private static final String CB_bindUserRelation = "uexEMM.cbBindUserRelation";
    private static final String CB_validateCode = "uexEMM.cbValidateCode";
    private static final String CB_validateBindCode = "uexEMM.cbValidateBindCode";
    private static final String CB_logout = "uexEMM.cbLogout";
    private static final String CB_reportResult = "uexEMM.cbGetWidgetReportResult";
    private static final String CB_updateParams = "uexEMM.cbUpdateParams";
    private static final String CB_getAccessToken = "uexEMM.cbGetAccessToken";
    private static final String CB_getDisablePlugins = "uexEMM.cbGetDisablePlugins";
    private static final String CB_getDisableWindows = "uexEMM.cbGetDisableWindows";
    private static final String CB_getVerificationImage = "uexEMM.cbGetVerificationImage";
    private static final String CB_getWidgetInfo = "uexEMM.cbGetWidgetInfo";
    private static final String CB_fileEncrypt = "uexEMM.cbFileEncrypt";
    private static final String CB_fileDecrypt = "uexEMM.cbFileDecrypt";
    private static final String CB_getSoftToken = "uexEMM.cbGetSoftToken";
    private static final String CB_changePassword = "uexEMM.cbChangePassword";

    /**
     * Taken from the view at construction and never reassigned, so every call works on the same
     * widget's appId, type, path and keys.
     */
    private WWidgetData mCurWData;
    /**
     * Name of the SharedPreferences file read by updateParams, getDisablePlugins and
     * getDisableWindows, fixed once in the constructor.
     */
    private String mSPName;
    private EMMAgent mAgent;
    public static boolean startedReport = false;
    /**
     * Built with Handler's no-argument constructor, so it binds to the Looper of the thread that
     * creates this plugin. handleMessage, and so every script callback, runs there, even when
     * send2Callback is called from a background task.
     */
    public EMMHandler cbHandler = new EMMHandler();

    /**
     * view.getCurrentWidget() must not return null, since mCurWData is dereferenced immediately
     * below. The instance is also handed to the analytics singleton.
     */
    public EUExEMM(Context context, EBrowserView view) {
        super(context, view);
        mAgent = EMMAgent.getInstance();
        mCurWData = view.getCurrentWidget();
        AnalyticsAgent.getInstance().setEUExEMMInstance(this);
        // The main widget (type 0) uses the shared file name "saveData". Any other widget gets its
        // own file, for example appId "123" gives "saveData123", so sub-apps never read each
        // other's stored values.
        if (mCurWData.m_wgtType == 0) {
            mSPName = "saveData";
        } else {
            mSPName = "saveData" + mCurWData.m_appId;
        }
    }

    /**
     * Takes no arguments. The agent gets cbHandler so it can report its result asynchronously.
     */
    public void getLoginProperty(String[] params) {
        LogUtils.i(TAG, "getLoginProperty");
        mAgent.getLoginProperty(mCurWData, cbHandler, mContext);
    }

    public void regist(String[] params) {
        // With an empty argument array nothing is called and no callback fires, so script waiting
        // on cbRegist gets no reply. The login, password, SSO, bind and validate calls below
        // follow the same pattern.
        if (params.length > 0) {
            String json = params[0];
            LogUtils.i(TAG, "Regist");
            mAgent.regist(json, mCurWData, cbHandler, mContext);
        }
    }

    public void login(String[] params) {
        if (params.length > 0) {
            String jsonData = params[0];
            LogUtils.i(TAG, "Login");
            mAgent.login(jsonData, mCurWData, cbHandler, mContext);
        }
    }
    
    public void changePassword(String[] params) {
        if (params.length > 0) {
            String jsonData = params[0];
            LogUtils.i(TAG, "changePassword");
            mAgent.changePassword(jsonData, mCurWData, cbHandler, mContext);
        }
    }

    public void ssoLogin(String[] params) {
        if (params.length > 0) {
            String jsonData = params[0];
            LogUtils.i(TAG, "ssoLogin " + jsonData);
            mAgent.ssoLogin(jsonData, mCurWData, cbHandler, mContext);
        }
    }

    public void bindUserRelation(String[] params) {
        if (params.length > 0) {
            String jsonData = params[0];
            LogUtils.i(TAG, "bindUserRelation " + jsonData);
            mAgent.bindUserRelation(jsonData, mCurWData, cbHandler, mContext);
        }

    }

    public void validateCode(String[] params) {
        if (params.length > 0) {
            String jsonData = params[0];
            LogUtils.i(TAG, "validateCode " + jsonData);
            mAgent.validateCode(jsonData, mCurWData, cbHandler, mContext);
        }
    }

    public void validateBindCode(String[] params) {
        if (params.length > 0) {
            String jsonData = params[0];
            LogUtils.i(TAG, "validateBindCode " + jsonData);
            mAgent.validateBindCode(jsonData, mCurWData, cbHandler, mContext);
        }
    }

    public void boundOtherInfo(String[] params) {
        if (params.length > 0) {
            String jsonData = params[0];
            LogUtils.i(TAG, "boundOtherInfo " + jsonData);
            mAgent.boundOtherInfo(jsonData, mCurWData, cbHandler, mContext);
        }
    }

    /**
     * With no argument the agent receives null in place of a payload. Any exception is logged and
     * swallowed, and in that case no logout callback is sent from here.
     */
    public void logout(String[] params) {
        LogUtils.i(TAG, "logout");
        try {
            if (params.length > 0) {
                String jsonData = params[0];
                LogUtils.i(TAG, "logout " + jsonData);
                mAgent.logout(jsonData, mCurWData, cbHandler, mContext);
            } else {
                mAgent.logout(null, mCurWData, cbHandler, mContext);
            }
        } catch (Exception e) {
            LogUtils.oe("logout", e);
            e.printStackTrace();
        }
    }

    /**
     * Any exception from the agent is logged here and no callback is sent for it.
     */
    public void getVerificationImage(String[] params) {
        try {
            mAgent.getVerificationImage(mCurWData, cbHandler, mContext);
        } catch (Exception e) {
            LogUtils.oe("getVerificationImage", e);
            e.printStackTrace();
        }
    }

    /**
     * Accepts one argument (label) or two (label, attributes JSON). Any other count returns
     * silently, and an empty label records nothing.
     */
    public void setEvent(String[] params) {
        Log.i(TAG, "setEvent");
        try {
            String label = null;
            String attributes = null;
            if (params.length == 2) {
                label = params[0];
                attributes = params[1];
            } else if (params.length == 1) {
                label = params[0];
            } else {
                return;
            }
            if (!TextUtils.isEmpty(label)) {
                Map<String, String> dict = new HashMap<String, String>();
                if (!TextUtils.isEmpty(attributes)) {
                    // The attributes object is copied into a flat map of strings. A parse error is
                    // only printed, so the event is still sent, with whatever keys were copied
                    // before the failure or with an empty map.
                    try {
                        JSONObject jsObject = new JSONObject(attributes);
                        Iterator<String> iterator = jsObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            dict.put(key, jsObject.getString(key));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The window is only checked for presence. Events are recorded only while the view
                // is attached to a browser window.
                EBrowserWindow window = mBrwView.getBrowserWindow();
                if (window != null) {
                    AnalyticsAgent.setEvent(mCurWData.m_appId, label, dict);
                }
            }
        } catch (Exception e) {
            LogUtils.oe("setEvent", e);
            e.printStackTrace();
        }
    }

    /**
     * Accepts one to three arguments in the order eventId, label, attributes. Missing trailing
     * ones stay null, and an empty eventId records nothing.
     */
    public void beginEvent(String[] params) {
        Log.i(TAG, "beginEvent");
        try {
            String eventId = null;
            String label = null;
            String attributes = null;
            if (params.length == 3) {
                eventId = params[0];
                label = params[1];
                attributes = params[2];
            } else if (params.length == 2) {
                eventId = params[0];
                label = params[1];
            } else if (params.length == 1) {
                eventId = params[0];
            } else {
                return;
            }
            if (!TextUtils.isEmpty(eventId)) {
                Map<String, String> dict = new HashMap<String, String>();
                if (!TextUtils.isEmpty(attributes)) {
                    try {
                        JSONObject jsObject = new JSONObject(attributes);
                        Iterator<String> iterator = jsObject.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            dict.put(key, jsObject.getString(key));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                EBrowserWindow window = mBrwView.getBrowserWindow();
                if (window != null) {
                    AnalyticsAgent.beginEvent(mCurWData.m_appId, eventId, label,
                            dict);
                }
            }
        } catch (Exception e) {
            LogUtils.oe("beginEvent", e);
            e.printStackTrace();
        }
    }

    /**
     * Accepts eventId and an optional label. The label may be passed on as null, and an empty
     * eventId ends nothing.
     */
    public void endEvent(String[] params) {
        Log.i(TAG, "endEvent");
        try {
            String eventId = null;
            String label = null;
            if (params.length == 2) {
                eventId = params[0];
                label = params[1];
            } else if (params.length == 1) {
                eventId = params[0];
            } else {
                return;
            }
            if (!TextUtils.isEmpty(eventId)) {
                EBrowserWindow window = mBrwView.getBrowserWindow();
                if (window != null) {
                    AnalyticsAgent.endEvent(mCurWData.m_appId, eventId, label);
                }
            }
        } catch (Exception e) {
            LogUtils.oe("endEvent", e);
            e.printStackTrace();
        }
    }

    /**
     * Reads "appParam" from this widget's preferences with "" as the default. MSG_UPDATE_PARAMS is
     * exempt from the network check, so an empty value reaches script unchanged.
     */
    public void updateParams(String[] params) {
        SharedPreferences sp = mContext.getSharedPreferences(mSPName,
                Context.MODE_PRIVATE);
        String appParamStr = sp.getString("appParam", "");
        cbHandler.send2Callback(appParamStr, EMMHandler.MSG_UPDATE_PARAMS);
    }

    /**
     * With no argument, widgetId is null and the agent decides which token to return. The result
     * is read synchronously and then posted with a code exempt from failure substitution.
     */
    public void getAccessToken(String[] params) {
        String widgetId = null;
        if (params.length > 0) {
            widgetId = params[0];
        }
        String result = mAgent.getAccessTokenByAppId(widgetId, mCurWData,
                mContext);
        cbHandler.send2Callback(result, EMMHandler.MSG_GET_ACCESS_TOKEN);
    }

    /**
     * Removal happens synchronously and sends no callback.
     */
    public void removeAccessToken(String[] params) {
        String widgetId = null;
        if (params.length > 0) {
            widgetId = params[0];
        }
        mAgent.removeAccessTokenByAppId(widgetId, mCurWData, mContext);
    }

    /**
     * Returns the stored "disablePlugins" string, or "" when absent, as-is. Reading it does not
     * change it.
     */
    public void getDisablePlugins(String[] params) {
        SharedPreferences sp = mContext.getSharedPreferences(mSPName,
                Context.MODE_PRIVATE);
        String json = sp.getString("disablePlugins", "");
        cbHandler.send2Callback(json, EMMHandler.MSG_DISABLE_PLUGINS);
    }

    /**
     * Same as getDisablePlugins, but for the "disableWindows" key.
     */
    public void getDisableWindows(String[] params) {
        SharedPreferences sp = mContext.getSharedPreferences(mSPName,
                Context.MODE_PRIVATE);
        String json = sp.getString("disableWindows", "");
        cbHandler.send2Callback(json, EMMHandler.MSG_DISABLE_WINDOWS);
    }

    /**
     * Needs exactly one argument. "1" turns reporting on, and any other value, including "" or
     * "0", turns it off. Without a browser window the setting is left untouched.
     */
    public void setErrorReport(String[] params) {
        if (params.length != 1) {
            LogUtils.e(TAG, "setErrorReport paramsError");
            return;
        }
        EBrowserWindow window = mBrwView.getBrowserWindow();
        if (window != null) {
            String errorFlag = params[0];
            if ("1".equals(errorFlag)) {
                AnalyticsAgent.setErrorReport(true);
            } else {
                AnalyticsAgent.setErrorReport(false);
            }
        }
    }

    public void getWidgetInfo(String[] params) {
        LogUtils.i(TAG, "getWidgetInfo");
        try {
            String appId = mCurWData.m_appId;
            String channelCode = mCurWData.m_channelCode;
            String version = mCurWData.m_ver;
            // Produces {"appId":…,"channelCode":…,"version":…} from the widget data. A
            // JSONException is only printed, and then no callback is sent.
            JSONStringer jo = new JSONStringer().object().key("appId").value(appId)
                    .key("channelCode").value(channelCode).key("version")
                    .value(version).endObject();
            String result = jo.toString();
            cbHandler.send2Callback(result, EMMHandler.MSG_GET_WIDGET_INFO);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // report result status
    public void getWidgetReportResult(String[] params) {
        LogUtils.i(TAG, "getWidgetReportResult");
        try {

            // The status is posted under MSG_START_REPORT, which handleMessage routes to
            // cbGetWidgetReportResult. That code is exempt from the network check, so an empty
            // status reaches script as "".
            String status = AnalyticsUtility.getWidgetReportResult(mContext,
                    mCurWData);

            cbHandler.send2Callback(status, EMMHandler.MSG_START_REPORT);
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    public void getSoftToken(String[] params) {
        LogUtils.i(TAG, "getSoftToken");
        try {
            // MSG_GET_SOFT_TOKEN is not on the local-code list in isNeedNetwork, so an empty token
            // is replaced with the failure JSON before reaching script.
            String softToken = AnalyticsUtility.getSoftToken(mContext, mCurWData.m_appkey, "app");
            cbHandler.send2Callback(softToken, EMMHandler.MSG_GET_SOFT_TOKEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs at least one argument, a file path. The file is encrypted in place on a background
     * thread, and the callback receives its absolute path on success or "" on any failure.
     */
    public void fileEncrypt(String[] params) {
        LogUtils.i(TAG, "fileEncrypt");
        if (params.length < 1) {
            LogUtils.e(TAG, "fileEncrypt paramsError");
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                String path = params[0];
                path = parsePath(path);
                if (TextUtils.isEmpty(path)) {
                    LogUtils.o("fileEncrypt: path--> " + path + " <--format error");
                    cbHandler.send2Callback("", EMMHandler.MSG_FILE_ENCRYPT);
                } else {
                    File encryptFile = new File(path);
                    boolean success = FileEncryption.encryptFile(encryptFile);
                    cbHandler.send2Callback(success ? encryptFile
                            .getAbsolutePath() : "",
                            EMMHandler.MSG_FILE_ENCRYPT);
                }
                return null;
            }

            // Left empty because results are already posted through cbHandler from doInBackground.
            @Override
            protected void onPostExecute(Void aVoid) {
            }

        }.execute();
    }

    /**
     * Needs source and destination paths. Decryption runs on a background thread, and on success
     * the callback receives the destination's absolute path, otherwise "".
     */
    public void fileDecrypt(String[] params) {
        LogUtils.i(TAG, "fileDecrypt");
        if (params.length < 2) {
            LogUtils.e(TAG, "fileDecrypt paramsError");
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                String srcPath = params[0];
                String desPath = params[1];
                // Checked before parsePath because parsePath calls startsWith and would throw on a
                // null path.
                if (TextUtils.isEmpty(srcPath) || TextUtils.isEmpty(desPath)) {
                    LogUtils.o("fileDecrypt: srcPath--> " + srcPath
                            + " <--  dstPath--> " + desPath + " <--path params error");
                    cbHandler.send2Callback("", EMMHandler.MSG_FILE_DECRYPT);
                } else {
                    srcPath = parsePath(srcPath);
                    desPath = parsePath(desPath);
                    if (TextUtils.isEmpty(srcPath)
                            || TextUtils.isEmpty(desPath)) {
                        LogUtils.o("fileDecrypt: srcPath--> " + srcPath
                                + " <--  dstPath--> " + desPath + " <--format error");
                        cbHandler.send2Callback("", EMMHandler.MSG_FILE_DECRYPT);

                    } else {
                        File srcFile = new File(srcPath);
                        File desFile = new File(desPath);
                        boolean success = false;
                        // Compared after resolution, so two spellings that resolve to the same
                        // string decrypt the file in place. The reported destination path is then
                        // the source file itself.
                        if (srcPath.equals(desPath)) {
                            success = FileEncryption.decryptFile(srcFile);
                        } else {
                            success = FileEncryption.decryptFileTo(
                                    srcFile, desFile);
                        }

                        cbHandler.send2Callback(success ? desFile
                                .getAbsolutePath() : "",
                                EMMHandler.MSG_FILE_DECRYPT);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
            }

        }.execute();
    }

    /**
     * Only the main widget (type 0) starts reporting, and any other widget just logs. The key
     * comes from the "appkey" string resource, decoded by EMMUtility. The EMM agent is initialised
     * with it before analytics is started with the same key.
     */
    public void widgetStartReport(String[] params) {
        LogUtils.i(TAG, "widgetStartReport");
        if (mCurWData.m_wgtType == 0) {
            LogUtils.i(TAG, "main widget");
            String appKey = EMMUtility.decodeStr(EUExUtil
                    .getString("appkey"));
            EMMAgent.getInstance().initialWithAppKey(appKey, mCurWData,
                    mContext);
            AnalyticsAgent.getInstance()
                    .startWithAppKey(appKey, mCurWData, mContext);
        } else {
            LogUtils.o("widgetStartReport error: sub widget or isReported!");
        }

    }

    private String parsePath(String path) {
        String appPath = mCurWData.m_widgetPath;
        if (path.startsWith("wgt://")) {
            path = BUtility.makeRealPath(path, appPath,
                    mCurWData.m_wgtType);
        } else if (path.startsWith("/")) {
            // absolute path is used as is
        } else {
            // unsupported path format
            path = null;
        }
        return path;
    }

    /**
     * An inner, non-static class, so handleMessage can call the enclosing plugin's jsCallback.
     */
    public class EMMHandler extends Handler {
        /**
         * handleMessage dispatches on these codes, so every value must stay distinct.
         * MSG_START_REPORT is 0 and the rest run from 0x01 to 0x13.
         */
        public static final int MSG_GET_LOGIN_PROPERTY = 0x01;
        public static final int MSG_REGIST = 0x02;
        public static final int MSG_LOGIN = 0x03;
        public static final int MSG_SSO_LOGIN = 0x04;
        public static final int MSG_BIND_USER_RELATION = 0x05;
        public static final int MSG_BOUND_OTHER_INFO = 0x07;
        public static final int MSG_VALIDATE_CODE = 0x06;
        public static final int MSG_VALIDATE_BIND_CODE = 0x08;
        public static final int MSG_LOGOUT = 0x09;
        public static final int MSG_UPDATE_PARAMS = 0x0A;
        public static final int MSG_GET_ACCESS_TOKEN = 0x0B;
        public static final int MSG_DISABLE_PLUGINS = 0x0C;
        public static final int MSG_DISABLE_WINDOWS = 0x0D;
        public static final int MSG_GET_VERIFICATION_IMAGE = 0x0E;
        public static final int MSG_FILE_ENCRYPT = 0x0F;
        public static final int MSG_FILE_DECRYPT = 0x10;
        public static final int MSG_GET_WIDGET_INFO = 0x11;
        public static final int MSG_GET_SOFT_TOKEN = 0x12;
        public static final int MSG_CHANGE_PASSWORD = 0x13;
		public static final int MSG_START_REPORT = 0x00;

        /**
         * Safe to call from any thread, since the message is queued to the handler's Looper.
         * Example: an empty login result becomes a status "fail" JSON, while an empty updateParams
         * result stays "".
         */
        public void send2Callback(String result, int what) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.obj = result;
            // The substitution applies only when the result is empty and the code is
            // network-backed. A non-empty result always passes through unchanged.
            if (isNeedNetwork(what) && TextUtils.isEmpty(result)) {
                result = handleNetError(result, msg);
                msg.obj = result;
            }
            sendMessage(msg);
        }

        /**
         * Works as a list of local codes, and every code not listed counts as network-backed. A
         * new code whose empty result should reach script as-is must be added here.
         */
        private boolean isNeedNetwork(int what) {
            if (what != MSG_UPDATE_PARAMS && what != MSG_GET_ACCESS_TOKEN
                    && what != MSG_DISABLE_PLUGINS && what != MSG_DISABLE_WINDOWS
                    && what != MSG_START_REPORT && what != MSG_FILE_DECRYPT
                    && what != MSG_FILE_ENCRYPT && what != MSG_GET_WIDGET_INFO) {
                return true;
            }
            return false;
        }

        /**
         * The login-property code keeps its empty result. Every other code gets a JSON object with
         * status "fail" and a fixed info message. If building that JSON throws, the original
         * result is returned.
         */
        private String handleNetError(String result, Message msg) {
            try {
                if (msg.what == MSG_GET_LOGIN_PROPERTY) {
                    return "";
                }
                JSONStringer jo = new JSONStringer().object()
                        .key("status").value("fail")
                        .key("info").value("\u65e0\u6cd5\u8fde\u63a5\u81f3\u670d\u52a1\u5668\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc")
                        .endObject();
                result = jo.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_START_REPORT:
                LogUtils.i(TAG, "start report success!");
                jsCallback(CB_reportResult, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_GET_LOGIN_PROPERTY:
                jsCallback(CB_getLoginProperty, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_REGIST:
                jsCallback(CB_regist, 0, 1, (String) msg.obj);
                break;
            case MSG_LOGIN:
                jsCallback(CB_login, 0, 1, (String) msg.obj);
                break;
            case MSG_SSO_LOGIN:
                jsCallback(CB_ssoLogin, 0, 1, (String) msg.obj);
                break;
            case MSG_BIND_USER_RELATION:
                jsCallback(CB_bindUserRelation, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_VALIDATE_CODE:
                jsCallback(CB_validateCode, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_VALIDATE_BIND_CODE:
                jsCallback(CB_validateBindCode, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_BOUND_OTHER_INFO:
                jsCallback(CB_boundOtherInfo, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_LOGOUT:
                jsCallback(CB_logout, 0, 1, (String) msg.obj);
                break;
            case MSG_UPDATE_PARAMS:
                jsCallback(CB_updateParams, 0, 1, (String) msg.obj);
                break;
            case MSG_GET_ACCESS_TOKEN:
                jsCallback(CB_getAccessToken, 0, 0,
                        (String) msg.obj);
                break;
            case MSG_DISABLE_PLUGINS:
                jsCallback(CB_getDisablePlugins, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_DISABLE_WINDOWS:
                jsCallback(CB_getDisableWindows, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_GET_VERIFICATION_IMAGE:
                jsCallback(CB_getVerificationImage, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_FILE_ENCRYPT:
                jsCallback(CB_fileEncrypt, 0, 0,
                        (String) msg.obj);
                break;
            case MSG_FILE_DECRYPT:
                jsCallback(CB_fileDecrypt, 0, 0,
                        (String) msg.obj);
                break;
            case MSG_GET_WIDGET_INFO:
                jsCallback(CB_getWidgetInfo, 0, 1,
                        (String) msg.obj);
                break;
            case MSG_GET_SOFT_TOKEN:
                jsCallback(CB_getSoftToken, 0, 0,
                        (String) msg.obj);
                break;
            case MSG_CHANGE_PASSWORD:
            	jsCallback(CB_changePassword, 0, 1,
                        (String) msg.obj);
            }
        }

    }

    @Override
    protected boolean clean() {
        return false;
    }

}
