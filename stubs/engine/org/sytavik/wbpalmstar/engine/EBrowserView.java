/* Stand-in for the engine's EBrowserView (the host program, not rebuilt): a window's view of one widget;
 * it prints the JavaScript that the engine would run in it. */
package org.sytavik.wbpalmstar.engine;

import org.sytavik.wbpalmstar.widgetone.dataservice.WWidgetData;

public class EBrowserView {

    private final WWidgetData mWidgetData;
    private final EBrowserWindow mWindow = new EBrowserWindow();

    public EBrowserView(WWidgetData widgetData) {
        mWidgetData = widgetData;
    }

    public WWidgetData getCurrentWidget() {
        return mWidgetData;
    }

    public EBrowserWindow getBrowserWindow() {
        return mWindow;
    }

    public void loadUrl(String js) {
        System.out.println(js);
    }
}
