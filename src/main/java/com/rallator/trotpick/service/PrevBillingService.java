/*
 * Runs a repeating one-minute cycle that enqueues a BillingServiceWorker job while a billing
 * member id is stored, switched by START and STOP broadcasts. The receiver routes START to
 * updateBillingTimer, and any other action or a null intent to stopBillingTimer.
 * updateBillingTimer starts the CountDownTimer only when a member id exists and the timer is not
 * already running. When the timer finishes it clears timerActive and calls updateBillingTimer
 * again, which starts the next cycle. The receiver, the timer callbacks and the lifecycle methods
 * share the timerActive flag, and each stop path cancels both the timer and all WorkManager work.
 */
package com.rallator.trotpick.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.work.WorkManager;
import androidx.work.OneTimeWorkRequest;
import unnamed.ScreenTracker;
import unnamed.AppLogger;
import unnamed.PreferenceStore;
import unnamed.ArgChecks;

public final class PrevBillingService extends Service
{
    public PreferenceStore prefUtil;
    /**
     * The same value is the timer's total span and its tick interval, so each cycle lasts one
     * minute before onFinish restarts it.
     */
    public final long intervalMillis = 60000;

    /**
     * Guards against restarting a running timer. It is set only in updateBillingTimer and cleared
     * on finish and on every stop path.
     */
    public boolean timerActive;
    public final BroadcastReceiver billingReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();

                ScreenTracker screenTracker = ScreenTracker.instance;
                screenTracker.logReceive();
                // Only START resumes billing. STOP, an unknown action or a null intent all fall
                // through to stopBillingTimer.
                if (ArgChecks.areEqual(action, "com.rallator.trotpick.PREV_BILLING_START"))
                {
                    updateBillingTimer();
                    return;
                }
            }
            stopBillingTimer();
        }
    };
    /**
     * Assigned in the constructor because its callbacks refer back to this service instance.
     */
    public final CountDownTimer billingTimer;

    public final void registerBillingReceiver()
    {
        // updateBillingTimer reads prefUtil, so prefUtil must be set before then. onCreate runs
        // this method before any bind, start command or broadcast can arrive.
        prefUtil = new PreferenceStore(this);
        ScreenTracker screenTracker = ScreenTracker.instance;
        screenTracker.logReceive();

        IntentFilter intentFilter = new IntentFilter("com.rallator.trotpick.PREV_BILLING_START");
        screenTracker.logFilter();
        intentFilter.addAction("com.rallator.trotpick.PREV_BILLING_STOP");
        registerReceiver(this.billingReceiver, intentFilter);
    }

    public final void updateBillingTimer()
    {
        ScreenTracker.instance.logBillingCheck();
        String memberId = prefUtil.getString("billing_member_id");

        // An empty or missing member id counts as no active member. The timer is stopped and all
        // pending work is cancelled instead of scheduled.
        if (!TextUtils.isEmpty(memberId))
        {
            if (!timerActive)
            {
                // Cancelling before starting resets any leftover countdown, so only one cycle runs
                // at a time.
                billingTimer.cancel();
                billingTimer.start();
                timerActive = true;
            }
        }
        else
        {
            timerActive = false;
            billingTimer.cancel();
            WorkManager workManager = WorkManager.getInstance(this);
            // cancelAllWork cancels every WorkManager request of the app, not only the billing
            // requests enqueued in onTick.
            workManager.cancelAllWork();
        }
    }

    public final void stopBillingTimer()
    {
        timerActive = false;
        billingTimer.cancel();
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.cancelAllWork();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        AppLogger.instance.info("PrevBillingService onBind");
        // Binding refreshes the timer state and then returns null, so clients get no interface to
        // call.
        updateBillingTimer();
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.registerBillingReceiver();
        AppLogger.instance.info("PrevBillingService onCreate");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.timerActive = false;
        this.billingTimer.cancel();
        WorkManager workManager = WorkManager.getInstance(this);
        workManager.cancelAllWork();
        // The receiver is unregistered only after the timer and work are cancelled.
        unregisterReceiver(this.billingReceiver);
        AppLogger.instance.info("PrevBillingService onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        AppLogger.instance.info("PrevBillingService onStartCommand");
        registerBillingReceiver();
        return super.onStartCommand(intent, flags, startId);
    }


    public PrevBillingService() {
        final long millisInFuture = this.intervalMillis;
        final long countDownInterval = this.intervalMillis;
        this.billingTimer = new CountDownTimer(millisInFuture, countDownInterval) {
            @Override
            public void onFinish() {
                AppLogger.instance.verbose("CountDownTimer onFinish");
                // Clearing the flag first lets the restart guard in updateBillingTimer pass.
                // Without it the cycle would stop after one minute.
                timerActive = false;
                updateBillingTimer();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                AppLogger.instance.verbose("CountDownTimer onTick " + millisUntilFinished);
                // 결제 확인 작업 예약
                OneTimeWorkRequest request = new OneTimeWorkRequest.Builder(BillingServiceWorker.class).build();
                WorkManager workManager = WorkManager.getInstance(PrevBillingService.this);
                workManager.enqueue(request);
            }
        };
    }
}
