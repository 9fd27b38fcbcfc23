/* Stand-in for the engine's EUExUtil (the host program, not rebuilt): the host app's strings by name,
 * "appkey" among them; the host puts them in. */
package org.sytavik.wbpalmstar.engine.universalex;

import java.util.HashMap;
import java.util.Map;

public class EUExUtil {

    public static final Map<String, String> strings = new HashMap<String, String>();

    public static String getString(String name) {
        return strings.get(name);
    }
}
