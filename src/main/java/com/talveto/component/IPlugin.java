/*
 * Plugin built by class name from the channel config; ComponentManager registers its user center
 * and pay SPIs when they are non-null.
 */
package com.talveto.component;

import com.talveto.component.ads.IAdsSpi;
import com.talveto.component.pay.IPaySpi;
import com.talveto.component.usercenter.IUserCenterSpi;

/**
 * Plugin(user center or pay).
 */
public interface IPlugin extends ILifecycle {

    String getName();

    IUserCenterSpi getUserCenter();

    IPaySpi getPay();

    IAdsSpi getAds();
}
