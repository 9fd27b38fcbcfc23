/* Stand-in for the engine's ResoureFinder (the host program, not rebuilt): a string resource by name. */
package org.sytavik.wbpalmstar.base;

import android.content.Context;

public class ResoureFinder {

    private static final ResoureFinder sInstance = new ResoureFinder();

    public static ResoureFinder getInstance() {
        return sInstance;
    }

    public String getString(Context ctx, String name) {
        return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
    }
}
