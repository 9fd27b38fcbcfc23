/*
 * Looks up the device's location per appId in the background, for the ip field of the start report
 * that AnalyticsAgent builds.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

import android.content.Context;
import android.os.AsyncTask;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.sytavik.wbpalmstar.base.ResoureFinder;

/** Asks the IP-location service (string resource ip_location_host) where the device is seen, by appId. */
public class IPLocation {

    /**
     * A concurrent map, because it is written on the AsyncTask's thread and read on
     * AnalyticsAgent's start thread.
     */
    static final Map<String, String> locations = new ConcurrentHashMap<String, String>();

    public static void getIPLocation(final Context ctx, final String appId) {
        final String url = ResoureFinder.getInstance().getString(ctx, "ip_location_host");
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                // A failed request stores "" rather than leaving the appId out; a later lookup
                // replaces the earlier value.
                locations.put(appId, AnalyticsHttpClient.sendPostData("", url, ctx).trim());
                return null;
            }
        }.execute();
    }
}
