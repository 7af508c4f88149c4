package com.calberio.paperboy.chrome;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * A Service for keeping the bound service alive.
 */
public class KeepAliveService extends Service {
    /**
     * Every bind gets the same plain Binder, which offers no calls of its own.
     */
    private static final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

}
