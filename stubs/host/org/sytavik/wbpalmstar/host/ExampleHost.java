/*
 * Stand-in for the host program (the hybrid-app engine, not rebuilt), run under Robolectric:
 *   mvn -q test -Dtest=ExampleHost -Dcalls=stubs/host/example.calls
 * The calls file: "widget <appId> <appKey> <0|1> <version> <channelCode>" opens a window of that widget (main 0,
 * sub 1) with a new EUExEMM, made as the engine makes it; "<method> [<JSON array of the string params>]" calls it;
 * "wait <seconds>"; "#" comments. It prints each callback the views get and each dialog shown.
 */
package org.sytavik.wbpalmstar.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.sytavik.wbpalmstar.engine.EBrowserView;
import org.sytavik.wbpalmstar.engine.universalex.EUExUtil;
import org.sytavik.wbpalmstar.plugin.uexemm.EUExEMM;
import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /** the widgets' folder: wgt:// paths resolve here */
    public static final File WIDGET_FOLDER = new File("target/widget");

    /** the JavaScript the views got and nobody took yet */
    public final List<String> callbacks = new ArrayList<String>();
    public Activity activity;
    private AlertDialog mShownDialog;

    public EUExEMM open(String appId, String appKey, int wgtType, String version, String channelCode) {
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        }
        WIDGET_FOLDER.mkdirs();
        WWidgetData data = new WWidgetData();
        data.m_appId = appId;
        data.m_appkey = appKey;
        data.m_wgtType = wgtType;
        data.m_ver = version;
        data.m_channelCode = channelCode;
        data.m_widgetPath = WIDGET_FOLDER.getAbsolutePath() + "/";
        if (wgtType == 0) {
            EUExUtil.strings.put("appkey", appKey);
        }
        return new EUExEMM(activity, new EBrowserView(data) {
            @Override
            public void loadUrl(String js) {
                super.loadUrl(js);
                synchronized (callbacks) {
                    callbacks.add(js);
                }
            }
        });
    }

    /** Calls the plug-in's method by name with the JavaScript's arguments, as the engine does. */
    public void call(EUExEMM emm, String method, String... params) throws Exception {
        EUExEMM.class.getMethod(method, String[].class).invoke(emm, (Object) params);
    }

    /** Runs the main looper for ms milliseconds, printing each dialog shown. */
    public void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != mShownDialog) {
                mShownDialog = dialog;
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage());
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** The data of the next callback of that name (uexEMM.cbXxx), waiting up to 20 s for it. */
    public String await(String name) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
            idle(0);
            synchronized (callbacks) {
                for (String js : callbacks) {
                    int args = js.indexOf(name + "(");
                    if (args >= 0) {
                        callbacks.remove(js);
                        return new JSONArray("[" + js.substring(args + name.length() + 1, js.lastIndexOf(");}")) + "]")
                                .getString(2);
                    }
                }
            }
        }
        throw new AssertionError("no callback " + name);
    }

    @Test
    public void run() throws Exception {
        EUExEMM emm = null;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+", 2);
            if (words[0].isEmpty() || words[0].startsWith("#")) {
                continue;
            } else if (words[0].equals("widget")) {
                String[] w = words[1].split("\\s+");
                emm = open(w[0], w[1], Integer.parseInt(w[2]), w[3], w[4]);
            } else if (words[0].equals("wait")) {
                idle((long) (Double.parseDouble(words[1]) * 1000));
            } else {
                JSONArray json = new JSONArray(words.length > 1 ? words[1] : "[]");
                String[] params = new String[json.length()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = json.getString(i);
                }
                call(emm, words[0], params);
                idle(200);
            }
        }
    }
}
