/*
 * Receives a payment's result, recovery flag, order and message text.
 */
package com.talveto.component.pay;

public interface IPayCallback {

	void callback(boolean isSuccess, boolean bIsRecovery, PayInfo payInfo,
			String info);

}
