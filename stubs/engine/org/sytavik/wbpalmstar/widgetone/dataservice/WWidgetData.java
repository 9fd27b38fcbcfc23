/* Stand-in for the engine's WWidgetData (the host program, not rebuilt): the fields the plug-in reads. */
package org.sytavik.wbpalmstar.widgetone.dataservice;

public class WWidgetData {
    /** 0: the main widget; else a sub widget opened inside it. */
    public int m_wgtType;
    public String m_appId;
    public String m_appkey;
    public String m_ver;
    public String m_channelCode;
    /** The widget's folder, ending with "/": wgt:// paths resolve there. */
    public String m_widgetPath;
}
