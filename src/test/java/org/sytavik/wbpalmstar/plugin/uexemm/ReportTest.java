package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsAgent;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsHttpClient;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsUtility;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends TestServer {

    @Test
    public void getWidgetInfo() throws Exception {
        JSONObject info = new JSONObject(get(host.open("demo", "demokey", 0, "1.0.2", "web"), "getWidgetInfo",
                "uexEMM.cbGetWidgetInfo"));
        assertEquals("demo", info.get("appId"));
        assertEquals("web", info.get("channelCode"));
        assertEquals("1.0.2", info.get("version"));
    }

    @Test
    public void startReportKeepsTheServersControls() throws Exception {
        EUExEMM emm = host.open("demo", "demokey", 0, "1.0", "web");
        String answer = get(emm, "widgetStartReport", "uexEMM.cbGetWidgetReportResult");
        assertEquals("ok", new JSONObject(answer).get("status"));
        assertEquals(answer, get(emm, "getWidgetReportResult", "uexEMM.cbGetWidgetReportResult"));
        assertEquals("{\"theme\":\"blue\"}", get(emm, "updateParams", "uexEMM.cbUpdateParams"));
        assertEquals("[{\"name\":\"uexCamera\"}]", get(emm, "getDisablePlugins", "uexEMM.cbGetDisablePlugins"));
        assertEquals("[{\"name\":\"secret\"}]", get(emm, "getDisableWindows", "uexEMM.cbGetDisableWindows"));

        String url = "http://127.0.0.1:8090/widgetStartup/postData/" + get(emm, "getSoftToken", "uexEMM.cbGetSoftToken");
        String msg = AnalyticsAgent.getStartAuthorizeMsgEx(host.activity, emm.mBrwView.getCurrentWidget());
        assertEquals("ok", new JSONObject(AnalyticsHttpClient.sendPostData(msg, url, host.activity)).get("status"));

        EUExEMM wrongKey = host.open("demo", "otherkey", 0, "1.0", "web");
        assertEquals("error", new JSONObject(get(wrongKey, "widgetStartReport", "uexEMM.cbGetWidgetReportResult"))
                .get("status"));
    }

    @Test
    public void eventsReachTheServerAndWaitForItWhenDown() throws Exception {
        EUExEMM emm = host.open("demo", "demokey", 0, "1.0", "web");
        get(emm, "widgetStartReport", "uexEMM.cbGetWidgetReportResult");
        host.call(emm, "setEvent", "tap", "{\"button\":\"ok\"}");
        assertTrue(awaitLine("\"label\":\"tap\"").contains("\"button\":\"ok\""));
        host.call(emm, "beginEvent", "read", "page1");
        Thread.sleep(100);
        host.call(emm, "endEvent", "read", "page1");
        assertTrue(awaitLine("\"eventId\":\"read\"").matches(".*\"duration\":[1-9][0-9]{2,}.*"));

        stop();
        host.call(emm, "setEvent", "offline");
        Thread.sleep(1000);
        start();
        awaitLine("\"label\":\"offline\"");
        Thread.sleep(1000);
        assertFalse(printed("offline"));
    }

    @Test
    public void reportDataIsKeptUntilTheServerTakesIt() {
        Context ctx = RuntimeEnvironment.getApplication();
        AnalyticsUtility.saveReportData(ctx, "rules", "a\n");
        AnalyticsUtility.saveReportData(ctx, "rules", "b\n", null);
        assertEquals("a\nb\n", AnalyticsUtility.getReportData(ctx, "rules"));
        AnalyticsUtility.saveReportData(ctx, "rules", "a\nb\nc\n", "");
        assertEquals("a\nb\nc\n", AnalyticsUtility.getReportData(ctx, "rules"));
        assertEquals("success", AnalyticsUtility.saveReportData(ctx, "rules", "a\nb\nc\n", "{\"status\":\"ok\"}"));
        assertEquals("", AnalyticsUtility.getReportData(ctx, "rules"));
    }

    @Test
    public void setErrorReportSendsUncaughtExceptions() throws Exception {
        EUExEMM emm = host.open("demo", "demokey", 0, "1.0", "web");
        host.call(emm, "setErrorReport", "1");
        throwIn("first crash");
        assertTrue(awaitLine("error ").contains("first crash"));
        host.call(emm, "setErrorReport", "0");
        throwIn("second crash");
        Thread.sleep(500);
        assertFalse(printed("second crash"));
    }

    private static void throwIn(final String message) throws InterruptedException {
        Thread thread = new Thread() {
            @Override
            public void run() {
                throw new IllegalStateException(message);
            }
        };
        thread.start();
        thread.join();
    }
}
