/* Stand-in for the engine's BUtility (the host program, not rebuilt): only the members the plug-in calls. */
package org.sytavik.wbpalmstar.base;

import android.os.Environment;

public class BUtility {

    /** A wgt:// path of the widget, as a file path under the widget's folder. */
    public static String makeRealPath(String path, String widgetPath, int wgtType) {
        return widgetPath + path.substring("wgt://".length());
    }

    /** The storage root, ending with "/". */
    public static String getSdCardRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
}
