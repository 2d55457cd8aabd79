/*
 * Shows the "message" entry of the given map as a short toast over the main activity, posting the
 * work to the main thread.
 */
package com.talveto.component.view;

import android.widget.Toast;

import com.talveto.component.ComponentManager;
import com.talveto.component.common.PluginWrapper;

import java.util.Map;

public class MessageShower {

	public static void showToastMessage(final Map<String, String> param) {
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				String text = param.get("message");
				Toast.makeText(ComponentManager.getMainActivity(), text,
						Toast.LENGTH_SHORT).show();
			}
		});
	}
}
