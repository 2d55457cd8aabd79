/*
 * Receives one ad event as an action code and a message.
 */
package com.talveto.component.ads;

public interface IAdsCallback {
    void callback(int code, String msg);
}
