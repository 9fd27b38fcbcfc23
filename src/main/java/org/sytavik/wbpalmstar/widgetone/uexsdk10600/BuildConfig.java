package org.sytavik.wbpalmstar.widgetone.uexsdk10600;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
}
