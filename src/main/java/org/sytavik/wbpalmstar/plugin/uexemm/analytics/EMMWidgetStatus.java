/*
 * The start report's answer as strings, filled by AnalyticsUtility.parseStartReportJsonResult with
 * "" for each missing field.
 */
package org.sytavik.wbpalmstar.plugin.uexemm.analytics;

/** The fields of the start report's answer. */
public class EMMWidgetStatus {
    public String status;
    public String info;
    public String reportMethod;
    /**
     * Kept only while the widgetParam switch is on.
     */
    public String appParam;
    /**
     * Stored as disablePlugins when not empty, as widgetWnds is stored as disableWindows.
     */
    public String widgetPlugins;
    public String widgetWnds;
    /** "000": the widget is out of service */
    public String widgetStatus;
    public String closeHints;
    public String eraseData;
    public String newAppUrl;
    public String forceUpdate;
    public String needConfirm;
}
