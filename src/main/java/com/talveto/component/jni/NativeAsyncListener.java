package com.talveto.component.jni;

import org.json.JSONObject;

/**
 * Handles an async call from C#; the reply, if any, goes back through the callback.
 */
public interface NativeAsyncListener {
	void onInvoke(JSONObject params, NativeAsyncCallback callback);
}
