/*
 * Receives whether a product query succeeded and the products found.
 */
package com.talveto.component.pay;

import java.util.List;

public interface IPayQueryProductCallback {

	public void callback(boolean isSuccess, List<ProductInfo> infos);
}
