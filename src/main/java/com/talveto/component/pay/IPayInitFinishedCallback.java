/*
 * Signals that a payment provider finished initializing.
 */
package com.talveto.component.pay;

public interface IPayInitFinishedCallback {

	void callback();
}
