/*
 * Collects the analytics of the main widget and its sub widgets and drives the report server. Each
 * window's plug-in registers through setEUExEMMInstance: the main widget's plug-in is kept for
 * callbacks and error reports, and each sub widget gets its own report thread. startWithAppKey
 * posts the start report, keeps the switches and status from the answer, calls the plug-in back,
 * and on its first call loops, sending the recorded events. setEvent, beginEvent and endEvent
 * append JSON lines to events, which AnalyticsUtility.collectReportData drains under the same
 * lock. setErrorReport wraps the default uncaught exception handler so crashes are posted before
 * the app's own handler runs.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.base.ResoureFinder;
import org.sytavik.wbpalmstar.engine.EBrowserWindow;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

/** The widgets' start report, the app's management switches, and the events and errors sent to the report server. */
public class AnalyticsAgent {

    private static final String TAG = "AnalyticsAgent";

    /** the app's management switches, set by the main widget's start answer */
    public static boolean isForceConnected;
    public static boolean widgetStatus;
    public static boolean widgetParam;
    public static boolean widgetAnalytics;

    /** the recorded events not collected yet, by appId, a JSON record a line */
    static final Map<String, StringBuilder> events = new HashMap<String, StringBuilder>();
    /** the begun events, by appId, eventId and label */
    private static final Map<String, JSONObject> sBegunEvents = new HashMap<String, JSONObject>();
    /**
     * The current state of setErrorReport, so a repeated call with the same value does nothing and
     * the app's handler is captured only once.
     */
    private static boolean sErrorReport;
    /**
     * The default handler that was in place when reporting was turned on; it is put back when
     * reporting is turned off and is called after each error report.
     */
    private static Thread.UncaughtExceptionHandler sAppHandler;
    /**
     * Created lazily by getInstance and never replaced.
     */
    private static AnalyticsAgent sInstance;

    /** the main widget's plug-in */
    private EUExEMM mEUExEMM;
    /**
     * One report thread per sub widget appId; an existing entry keeps a second window of the same
     * sub widget from starting another thread.
     */
    private final Map<String, SubWidgetAnalyticsThread> mSubThreads = new HashMap<String, SubWidgetAnalyticsThread>();
    /**
     * The window finishWidget closes, under the same appId keys as mSubThreads; the two maps are
     * always filled and emptied together.
     */
    private final Map<String, EBrowserWindow> mSubWindows = new HashMap<String, EBrowserWindow>();

    public static synchronized AnalyticsAgent getInstance() {
        if (sInstance == null) {
            sInstance = new AnalyticsAgent();
        }
        return sInstance;
    }

    /** Each window's plug-in comes here; a sub widget's first one starts its report thread. */
    public synchronized void setEUExEMMInstance(EUExEMM emm) {
        WWidgetData data = emm.mBrwView.getCurrentWidget();
        // m_wgtType 0 marks the main widget; the latest main plug-in replaces the earlier one and
        // is the one sendError uses.
        if (data.m_wgtType == 0) {
            mEUExEMM = emm;
        } else if (!mSubThreads.containsKey(data.m_appId)) {
            SubWidgetAnalyticsThread thread = new SubWidgetAnalyticsThread(data, emm.mContext);
            mSubThreads.put(data.m_appId, thread);
            mSubWindows.put(data.m_appId, emm.mBrwView.getBrowserWindow());
            thread.start();
        }
    }

    /** Closes the sub widget through the host and stops its report thread. */
    public synchronized void finishWidget(String text, String appId) {
        SubWidgetAnalyticsThread thread = mSubThreads.remove(appId);
        if (thread != null) {
            thread.stopSelf();
            // The window is found whenever the thread was, because setEUExEMMInstance put both
            // under this appId.
            mSubWindows.remove(appId).finishWidget(text);
        }
    }

    /** The main widget's start report; then its events go to the report server every INTERVAL_TIME. */
    public void startWithAppKey(final String appKey, final WWidgetData data, final Context ctx) {
        // Starts the background lookup that getStartAuthorizeMsgEx reads; it may not have finished
        // by the time the start message is built.
        IPLocation.getIPLocation(ctx, data.m_appId);
        // Captured now, so the start callback goes to the main plug-in registered at the time of
        // this call.
        final EUExEMM emm = mEUExEMM;
        // Only the first call starts the send loop; later calls just post the start report again.
        final boolean startLoop = !EUExEMM.startedReport;
        EUExEMM.startedReport = true;
        new Thread("AnalyticsAgent-start") {
            @Override
            public void run() {
                String host = ResoureFinder.getInstance().getString(ctx, "widget_startup_report_host");
                String token = AnalyticsUtility.getWidgetSoftToken(ctx, appKey);
                // The token is built from the device id and appKey, so it stays the same for this
                // device and app.
                String urlStart = host + "/widgetStartup/postData/" + token;
                String result = "";
                try {
                    String msg = getStartAuthorizeMsgEx(ctx, data);
                    result = AnalyticsHttpClient.sendPostData(msg, urlStart, ctx);
                    // "" means the server could not be reached or answered with an error; then
                    // nothing is saved and the switches keep their earlier values.
                    if (!TextUtils.isEmpty(result)) {
                        AnalyticsUtility.saveWidgetReportResult(ctx, data, result);
                        JSONObject switches = new JSONObject(result).optJSONObject("switches");
                        if (switches != null) {
                            // The switches are set before saveWidgetStatus runs because it reads
                            // widgetParam; a missing switch reads as false.
                            isForceConnected = switches.optBoolean("isForceConnected");
                            widgetStatus = switches.optBoolean("widgetStatus");
                            widgetParam = switches.optBoolean("widgetParam");
                            widgetAnalytics = switches.optBoolean("widgetAnalytics");
                        }
                        AnalyticsUtility.saveWidgetStatus(ctx, AnalyticsUtility.parseStartReportJsonResult(result),
                                msg, urlStart, data);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "start report", e);
                }
                // Always reached, also after an exception, so the plug-in gets a callback even
                // when the start report failed: "" when nothing came back, otherwise the server's
                // answer.
                emm.cbHandler.send2Callback(result, EUExEMM.EMMHandler.MSG_START_REPORT);
                while (startLoop) {
                    try {
                        // Sleeps first, so the first batch is sent one INTERVAL_TIME after the
                        // start report.
                        Thread.sleep(SubWidgetAnalyticsThread.INTERVAL_TIME);
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop for good.
                        return;
                    }
                    // New events followed by what an earlier send kept: with "A\n" kept and "B\n"
                    // recorded, the report is "B\nA\n".
                    String report = AnalyticsUtility.collectReportData(data)
                            + AnalyticsUtility.getReportData(ctx, data.m_appId);
                    // With nothing recorded and nothing kept, no request is made.
                    if (report.length() > 0) {
                        String res = AnalyticsHttpClient.sendPostData(report, host + "/anEvent/byFile/" + token, ctx);
                        // A failed send gives "", not null, so saveReportData keeps the whole
                        // report in place of the old kept data; the kept lines are not doubled on
                        // the next round.
                        AnalyticsUtility.saveReportData(ctx, data.m_appId, report, res);
                    }
                }
            }
        }.start();
    }

    /** The start message: the widget, the device and where it is seen from. */
    public static String getStartAuthorizeMsgEx(Context ctx, WWidgetData data) throws Exception {
        JSONObject msg = new JSONObject();
        msg.put("appId", data.m_appId);
        msg.put("version", data.m_ver);
        msg.put("channelCode", data.m_channelCode);
        msg.put("deviceId", AnalyticsUtility.getDeviceId(ctx));
        // The location is absent while the lookup is still running, and put with a null value
        // leaves "ip" out of the form; a failed lookup gives "".
        msg.put("ip", IPLocation.locations.get(data.m_appId));
        return AnalyticsHttpClient.toForm(msg);
    }

    /**
     * A single record without a begin time or duration; a failure to build it is logged and the
     * event dropped.
     */
    public static void setEvent(String appId, String label, Map<String, String> attributes) {
        try {
            addEvent(appId, new JSONObject().put("label", label).put("attributes", new JSONObject(attributes)));
        } catch (Exception e) {
            Log.e(TAG, "setEvent", e);
        }
    }

    public static void beginEvent(String appId, String eventId, String label, Map<String, String> attributes) {
        try {
            JSONObject event = new JSONObject().put("eventId", eventId).put("label", label)
                    .put("attributes", new JSONObject(attributes)).put("begin", System.currentTimeMillis());
            synchronized (sBegunEvents) {
                // Keyed by appId, eventId and label; beginning the same key again replaces the
                // earlier begin time.
                sBegunEvents.put(appId + "/" + eventId + "/" + label, event);
            }
        } catch (Exception e) {
            Log.e(TAG, "beginEvent", e);
        }
    }

    /** Records the begun event of that id and label with its duration in ms. */
    public static void endEvent(String appId, String eventId, String label) {
        try {
            JSONObject event;
            synchronized (sBegunEvents) {
                // Removed, so an end without a begin, or a second end, records nothing.
                event = sBegunEvents.remove(appId + "/" + eventId + "/" + label);
            }
            if (event != null) {
                // The duration is the time since beginEvent in ms: begun at 1000 and ended at 3500
                // gives 2500.
                addEvent(appId, event.put("duration", System.currentTimeMillis() - event.getLong("begin")));
            }
        } catch (Exception e) {
            Log.e(TAG, "endEvent", e);
        }
    }

    private static void addEvent(String appId, JSONObject event) throws Exception {
        // The appId goes into the record too, so each line still names its app after it leaves the
        // per-app map.
        event.put("appId", appId).put("time", AnalyticsUtility.getNowTime());
        synchronized (events) {
            StringBuilder records = events.get(appId);
            if (records == null) {
                records = new StringBuilder();
                events.put(appId, records);
            }
            // JSONObject.toString gives one line, so the newline separates records in the posted
            // report.
            records.append(event).append('\n');
        }
    }

    /** true: an uncaught exception is reported to the server before the app's own handler runs. */
    public static synchronized void setErrorReport(boolean report) {
        if (report == sErrorReport) {
            return;
        }
        sErrorReport = report;
        // Turning reporting off puts back the handler saved when it was turned on.
        if (!report) {
            Thread.setDefaultUncaughtExceptionHandler(sAppHandler);
            return;
        }
        // The handler in place at this moment, possibly null.
        sAppHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Reported first, since the app's handler may end the process.
                sendError(ex);
                if (sAppHandler != null) {
                    sAppHandler.uncaughtException(thread, ex);
                }
            }
        });
    }

    private static void sendError(Throwable ex) {
        final EUExEMM emm = getInstance().mEUExEMM;
        // Before the main widget's plug-in has registered, no error is sent.
        if (emm == null) {
            return;
        }
        final WWidgetData data = emm.mBrwView.getCurrentWidget();
        final String error = Log.getStackTraceString(ex);
        // Sent on its own thread because Android does not allow network access on the main thread,
        // where the crash may have happened.
        Thread sender = new Thread("AnalyticsAgent-error") {
            @Override
            public void run() {
                try {
                    String record = new JSONObject().put("appId", data.m_appId).put("error", error)
                            .put("time", AnalyticsUtility.getNowTime()) + "\n";
                    String url = ResoureFinder.getInstance().getString(emm.mContext, "widget_startup_report_host")
                            + "/anError/byFile/" + AnalyticsUtility.getWidgetSoftToken(emm.mContext, data.m_appkey);
                    AnalyticsHttpClient.sendPostData(record, url, emm.mContext);
                } catch (Exception e) {
                    Log.e(TAG, "error report", e);
                }
            }
        };
        sender.start();
        try {
            // Waits for the send, so the report is out before the app's handler is called.
            sender.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "error report", e);
        }
    }
}
