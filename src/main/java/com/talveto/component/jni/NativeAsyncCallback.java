package com.talveto.component.jni;

import org.json.JSONObject;

/**
 * Sends the reply of an async call back to C#.
 */
public interface NativeAsyncCallback {
	void onInvoke(JSONObject data);
}
