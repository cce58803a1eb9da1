/*
 * Subclasses the Nordic DFU base service only to name DfuActivity as the activity its progress
 * notification opens; all the update work is inherited.
 */
package com.quavilor.android.bluetooth.firmware;

import android.app.Activity;

import com.quavilor.android.activities.firmware.DfuActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The firmware update service DfuActivity starts; the DFU library does the work.
 */
public class DfuService extends DfuBaseService {

    @Override
    protected Class<? extends Activity> getNotificationTarget() {
        return DfuActivity.class;
    }
}
