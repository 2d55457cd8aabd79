/*
 * Contract a payment provider fulfils for PayAgent: it reports its name and readiness, queries
 * product details and unfinished orders, pays, and reports results through callbacks set
 * beforehand.
 */
package com.talveto.component.pay;

import java.util.List;

public interface IPaySpi {

	/**
	 * 获取支付的来源（thirdpay）
	 */
	String getName();

	/**
	 * 是否需要请求产品信息
	 */
	boolean isNeedRequestDetails();

	/**
	 * 是否初始化
	 */
	boolean isInit();

	/**
	 * 请求产品信息
	 */
	void queryProductDetails(List<String> productIds,
			IPayQueryProductCallback callback);

	/**
	 * 订单查询
	 */
	void queryUnfinished();

	/**
	 * 支付
	 */
	void pay(PayInfo payInfo);

	/**
	 * 设置支付完成的回调方法
	 */
	void setPayFinishedCB(IPayCallback callback);

	/**
	 * 设置支付初始化完成的方法
	 */
	void setInitFinishedCB(IPayInitFinishedCallback callback);
}
