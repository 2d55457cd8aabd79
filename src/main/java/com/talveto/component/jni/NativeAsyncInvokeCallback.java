package com.talveto.component.jni;

import org.json.JSONObject;

/**
 * Receives the answer of C# to a call that Java started.
 */
public interface NativeAsyncInvokeCallback {
	void onInvoke(JSONObject data);
}
