/*
 * Stand-in for Unity's player activity (Unity is not available here): it does with the component
 * what the game does and no more. Its listener stands in for UnitySendMessage.
 */
package com.dsf.pickgarden;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talveto.component.ComponentManager;
import com.talveto.component.UnitySendMsgListener;
import com.talveto.component.ads.AdsAgent;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayerActivity extends Activity {

    /**
     * Every message sent to C#, as {object, method, msg}, in the order sent.
     */
    public final List<String[]> messages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ComponentManager.init(this, new UnitySendMsgListener() {
            @Override
            public void onInvoke(String object, String method, String msg) {
                System.out.println("UnitySendMessage " + object + "." + method + ": " + msg);
                messages.add(new String[] {object, method, msg});
            }
        });
        AdsAgent.getInstance().initOther();
        ComponentManager.initPlugin();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ComponentManager.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        ComponentManager.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ComponentManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        ComponentManager.onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        ComponentManager.destroy();
        super.onDestroy();
    }
}
