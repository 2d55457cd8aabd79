package com.talveto.component;

/**
 * Unity send message listener.
 */
public interface UnitySendMsgListener {

    /**
     * Target object, method name and message string of one UnitySendMessage call.
     */
    void onInvoke(String object, String method, String msg);
}
