package org.sytavik.wbpalmstar.plugin.uexemm;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The server stand-in, started as the README starts it, on the port of res/values/strings.xml; its console kept. */
public class TestServer {

    private static Process sProcess;
    private static final List<String> sLines = new ArrayList<String>();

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
