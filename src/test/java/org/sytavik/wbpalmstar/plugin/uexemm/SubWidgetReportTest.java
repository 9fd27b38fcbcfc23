package org.sytavik.wbpalmstar.plugin.uexemm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sytavik.wbpalmstar.base.BUtility;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.AnalyticsUtility;

@RunWith(RobolectricTestRunner.class)
public class SubWidgetReportTest extends TestServer {

    /** The main widget's start answer sets the app's switches that the sub widgets' reports follow. */
    @Before
    public void startMainWidget() throws Exception {
        get(host.open("demo", "demokey", 0, "1.0", "web"), "widgetStartReport", "uexEMM.cbGetWidgetReportResult");
    }

    @Test
    public void subWidgetKeepsItsStartAnswerAndSendsItsEvents() throws Exception {
        EUExEMM sub = host.open("sub", "subkey", 1, "2.0", "web");
        String answer = "";
        for (int i = 0; i < 100 && answer.isEmpty(); i++) {
            host.idle(100);
            answer = get(sub, "getWidgetReportResult", "uexEMM.cbGetWidgetReportResult");
        }
        assertEquals("ok", new JSONObject(answer).get("status"));
        assertEquals("{\"level\":\"2\"}", get(sub, "updateParams", "uexEMM.cbUpdateParams"));
        assertEquals("[{\"name\":\"uexFileMgr\"}]", get(sub, "getDisablePlugins", "uexEMM.cbGetDisablePlugins"));
        assertEquals("[{\"name\":\"admin\"}]", get(sub, "getDisableWindows", "uexEMM.cbGetDisableWindows"));
        host.call(sub, "setEvent", "subtap");
        assertTrue(awaitLine("\"label\":\"subtap\"").contains("\"appId\":\"sub\""));
    }

    @Test
    public void dailyReportKeepsTheDaysLaterEvents() throws Exception {
        EUExEMM daily = host.open("daily", "dailykey", 1, "1.0", "web");
        host.call(daily, "setEvent", "first");
        awaitLine("\"label\":\"first\"");
        host.call(daily, "setEvent", "later");
        host.idle(1000);
        assertTrue(AnalyticsUtility.getReportData(host.activity, "daily").contains("\"label\":\"later\""));
    }

    @Test
    public void widgetOutOfServiceIsClosedFromItsDialog() throws Exception {
        EUExEMM banned = host.open("banned", "bannedkey", 1, "1.0", "web");
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            host.idle(100);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该子应用已停用", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.idle(100);
        assertTrue(banned.mBrwView.getBrowserWindow().finished);
    }

    @Test
    public void updateChoiceIsAwaitedThenDataIsErased() throws Exception {
        String root = BUtility.getSdCardRootPath() + "widgetone/apps/upd/";
        File data = new File(root + "cache/data.txt");
        File lib = new File(root + "lib/a.so");
        File widget = new File(root + "widget/index.html");
        for (File file : new File[] { data, lib, widget }) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        host.open("upd", "updkey", 1, "1.0", "web");
        host.idle(1500);
        assertTrue(data.exists());
        for (String appId : new String[] { "other", "upd" }) {
            host.activity.sendBroadcast(new Intent("org.sytavik.emm.widgetupdate.event.action")
                    .putExtra("appId", appId).putExtra("type", "updateCancelled"));
            host.idle(100);
        }
        for (int i = 0; i < 100 && data.exists(); i++) {
            host.idle(100);
        }
        assertFalse(data.getParentFile().exists());
        assertTrue(lib.exists() && widget.exists());
    }
}
