/*
 * Names shared by the account code: resource and preference names, and the field names used both
 * in the posted form and in the server's answer.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.emm;

public interface EMMConsts {
    /** string resource: the EMM server's address, the method's name follows it */
    String EMM_SERVER_HOST = "emm_server_host";
    /** SharedPreferences of the kept accessTokens, by appId */
    String SP_ACCESS_TOKEN = "accessToken";

    String KEY_APP_ID = "appId";
    String KEY_APP_KEY = "appKey";
    String KEY_DEVICE_ID = "deviceId";
    String KEY_ACCESS_TOKEN = "accessToken";
    String KEY_STATUS = "status";
    String KEY_INFO = "info";
    /**
     * The status value of a successful answer; any other status leaves the kept token alone.
     */
    String STATUS_OK = "ok";
}
