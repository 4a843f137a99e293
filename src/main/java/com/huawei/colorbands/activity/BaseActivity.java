package com.huawei.colorbands.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.huawei.colorbands.service.BandService;

/**
 * Base of the app's screens: a main-thread handler whose messages go to baseHandler(Message), and
 * a binding to BandService made in onCreate, reported to onServiceBindSuccess. It sets no content,
 * so subclasses may still request window features after super.onCreate.
 */
public class BaseActivity extends Activity {

    /** Exists from construction, so a subclass can post to it anywhere in its onCreate. */
    public Handler baseHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            baseHandler(msg);
        }
    };

    /** The band service's binder once bound, else null. */
    public BandService.BandServiceBinder bandService;

    private boolean isBound = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            onServiceBindSuccess(name, service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bandService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindService();
    }

    /**
     * Messages sent to baseHandler arrive here; subclasses override to handle them.
     */
    public void baseHandler(Message msg) {
    }

    /**
     * Binds BandService (creating it if needed). MainActivity overrides this, as its fragments bind
     * the service themselves.
     */
    public void bindService() {
        isBound = bindService(new Intent(this, BandService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Called on the main thread once BandService is bound; keeps its binder in bandService.
     */
    public void onServiceBindSuccess(ComponentName name, IBinder service) {
        bandService = (BandService.BandServiceBinder) service;
    }

    @Override
    protected void onDestroy() {
        if (isBound) {
            unbindService(serviceConnection);
            isBound = false;
        }
        super.onDestroy();
    }
}
