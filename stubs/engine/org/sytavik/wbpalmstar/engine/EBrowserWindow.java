/* Stand-in for the engine's EBrowserWindow (the host program, not rebuilt): it closes its widget. */
package org.sytavik.wbpalmstar.engine;

public class EBrowserWindow {

    public boolean finished;

    public void finishWidget(String resultInfo) {
        finished = true;
        System.out.println("widget closed: " + resultInfo);
    }
}
