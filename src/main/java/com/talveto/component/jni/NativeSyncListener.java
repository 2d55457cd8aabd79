package com.talveto.component.jni;

import org.json.JSONObject;

/**
 * Handles a sync call from C#; the returned string goes straight back to the caller.
 */
public interface NativeSyncListener {
	String onInvoke(JSONObject params);
}
