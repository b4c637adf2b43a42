/*
 * Supplies the ServiceConnection that MainActivity passes to bindService for the billing service;
 * both callbacks are empty, so the binder received on connect is not kept.
 */
package com.rallator.trotpick.view.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 결재를 위한 서비스에 대한 ServiceConnection 정의
 */
public final class BillingServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
