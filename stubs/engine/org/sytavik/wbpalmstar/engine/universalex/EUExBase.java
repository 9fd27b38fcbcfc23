/* Stand-in for the engine's EUExBase (the host program, not rebuilt): a plug-in made for one window. */
package org.sytavik.wbpalmstar.engine.universalex;

import android.content.Context;

import org.json.JSONObject;
import org.sytavik.wbpalmstar.engine.EBrowserView;

public abstract class EUExBase {

    public Context mContext;
    public EBrowserView mBrwView;

    public EUExBase(Context context, EBrowserView view) {
        mContext = context;
        mBrwView = view;
    }

    /** Hands the window's view the callback that the engine runs in JavaScript. */
    public void jsCallback(String inCallbackName, int inOpCode, int inDataType, String inData) {
        mBrwView.loadUrl("javascript:if(" + inCallbackName + "){" + inCallbackName + "(" + inOpCode + ","
                + inDataType + "," + JSONObject.quote(inData) + ");}");
    }

    protected abstract boolean clean();
}
