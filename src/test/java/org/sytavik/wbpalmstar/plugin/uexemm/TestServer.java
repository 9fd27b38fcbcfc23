package org.sytavik.wbpalmstar.plugin.uexemm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.sytavik.wbpalmstar.host.ExampleHost;
import org.sytavik.wbpalmstar.plugin.uexemm.analytics.SubWidgetAnalyticsThread;

/**
 * The tests' server stand-in, started as the README starts it, on the port of res/values/strings.xml, with its
 * console kept; and the example host that makes the plug-in as the engine does, its report interval made short.
 */
public abstract class TestServer {

    protected final ExampleHost host = new ExampleHost();

    private static Process sProcess;
    private static final List<String> sLines = new ArrayList<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        SubWidgetAnalyticsThread.INTERVAL_TIME = 200;
        start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        stop();
    }

    /** Calls the plug-in's method and gives the data of its callback. */
    protected String get(EUExEMM emm, String method, String callback, String... params) throws Exception {
        host.call(emm, method, params);
        return host.await(callback);
    }

    public static void start() throws Exception {
        synchronized (sLines) {
            sLines.clear();
        }
        sProcess = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/EMMServer.java",
                "8090", "stubs/server/policy.properties").redirectErrorStream(true).start();
        final BufferedReader console = new BufferedReader(new InputStreamReader(sProcess.getInputStream(), "UTF-8"));
        new Thread() {
            @Override
            public void run() {
                try {
                    for (String line; (line = console.readLine()) != null;) {
                        synchronized (sLines) {
                            sLines.add(line);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
        awaitLine("EMM server on");
    }

    public static void stop() throws Exception {
        sProcess.destroy();
        sProcess.waitFor();
    }

    /** Whether a console line not awaited yet holds part. */
    public static boolean printed(String part) {
        synchronized (sLines) {
            for (String line : sLines) {
                if (line.contains(part)) {
                    return true;
                }
            }
            return false;
        }
    }

    /** The next console line holding part, waiting up to 20 s for it; the lines up to it are dropped. */
    public static String awaitLine(String part) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            synchronized (sLines) {
                while (!sLines.isEmpty()) {
                    String line = sLines.remove(0);
                    if (line.contains(part)) {
                        return line;
                    }
                }
            }
        }
        throw new AssertionError("the server printed no " + part);
    }
}
