/*
 * Defines the plugin contract that StatsManager drives. Every lifecycle hook and analytics call
 * has an empty default, so a plugin overrides only the calls its backend supports and the rest do
 * nothing.
 */
package com.talveto.component.stats;

import android.content.Intent;

import java.util.Map;

/**
 * Subclasses are created by reflection, so each needs a public no-argument constructor.
 */
public abstract class IStatsSpi {
    public IStatsSpi() {
    }

    public void init() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onExit() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
    }

    public void onKillProcess() {
    }

    public void setAccount(String accountId, String provideName) {
    }

    public void event(String eventId, Map<String, String> data) {
    }

    public void event(String eventId, Map<String, String> data, int duration) {
    }

    public void mission(MissionAction action, String missionId, String cause) {
    }

    public void buy(String item, int itemNumber, double price) {
    }

    public void charge(String orderId, String iapId, double currencyAmount, String currencyType, double virtualCurrencyAmount, String paymentType) {
    }

    public void reward(String item, int num) {
    }

    public void use(String item, int amount) {
    }

    public void setLevel(int level) {
    }

    /**
     * StatsManager maps the bridge's integer type 0 to START, 1 to FINISH and anything else to
     * FAIL.
     */
    public static enum MissionAction {
        START,
        FINISH,
        FAIL
    }
}
