/*
 * Base IPlugin that gives every hook an empty body, so a plugin overrides only what it needs;
 * getName stays abstract.
 */
package com.talveto.component;

import android.content.Intent;

import com.talveto.component.ads.IAdsSpi;
import com.talveto.component.pay.IPaySpi;
import com.talveto.component.usercenter.IUserCenterSpi;

/**
 * Default IPlugin implementation.
 */
public abstract class DefaultPlugin implements IPlugin {

    @Override
    public void init() { }

    @Override
    public void onResume() { }

    @Override
    public void onPause() { }

    @Override
    public void onDestroy() { }

    @Override
    public Boolean onExit() {
        // ComponentManager.onExit ANDs the plugin results, so one plugin keeping this default
        // makes that whole result false.
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) { }

    @Override
    public void onNewIntent(Intent intent) { }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    @Override
    public IUserCenterSpi getUserCenter() {
        return null;
    }

    @Override
    public IPaySpi getPay() {
        return null;
    }

    @Override
    public IAdsSpi getAds() {
        return null;
    }

}
