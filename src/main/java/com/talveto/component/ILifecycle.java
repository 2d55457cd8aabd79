/*
 * Lifecycle hooks that ComponentManager calls on each loaded plugin as its own Activity events
 * arrive; the onExit results are ANDed together.
 */
package com.talveto.component;

import android.content.Intent;

/**
 * Activity lifecycle SPI.
 */
public interface ILifecycle {

    void init();

    void onResume();

    void onPause();

    /**
     * Do something before exit.
     */
    Boolean onExit();

    void onDestroy();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent intent);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
