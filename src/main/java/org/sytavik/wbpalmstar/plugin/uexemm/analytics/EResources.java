/*
 * Fixed texts for the plug-in's dialogs and answers; AccountTest expects display_mamfail_msg as
 * the login answer's info when the server is down.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

/** The texts of the report's dialogs. */
public class EResources {
    public static final String display_mamforbidden_msg = "您没有使用该应用的权限";
    public static final String display_mamfail_msg = "无法连接至服务器，请检查网络";
    public static final String display_error_title = "提示";
    public static final String display_button_sub_exit = "退出";
    public static final String display_button_restart = "重试";
}
