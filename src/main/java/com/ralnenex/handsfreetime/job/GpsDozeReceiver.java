/*
 * A BroadcastReceiver whose onReceive, enableGpsDoze and disableGpsDoze bodies take no action, so
 * receiving a broadcast or calling either method has no effect.
 */
package com.ralnenex.handsfreetime.job;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GpsDozeReceiver extends BroadcastReceiver {
    
    @Override
    public void onReceive(Context context, Intent intent) {
    }
    
    public void enableGpsDoze(Context context) {
    }
    
    public void disableGpsDoze(Context context) {
    }
    
    public GpsDozeReceiver() {
        super();
    }
}
