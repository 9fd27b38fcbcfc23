/* Stand-in for the app-store plug-in that the sub widget's report looks for by name: empty, on the class path
 * of the example and the tests only. Whoever plays it sends its update broadcast. */
package org.sytavik.wbpalmstar.plugin.uexappstoremgr;

public class EUExAppStoreMgr {
}
