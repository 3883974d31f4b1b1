/*
 * A process-wide singleton that binds one Android service and passes its connection events on to
 * every registered listener. setContext must run before bindService, because bindService uses the
 * stored Context. A listener added after the service has connected does not get the earlier
 * onServiceConnected call.
 */
package com.alnolix.lar.apos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Binds the terminal's device service and tells every listener of its connection. */
public class DeviceHelper {
    private static final DeviceHelper INSTANCE = new DeviceHelper();

    /**
     * Copy-on-write, so a listener can be added while a callback loop iterates the list; listeners
     * are called in the order they were added.
     */
    private final List<ServiceConnection> listeners = new CopyOnWriteArrayList<>();
    private Context context;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            for (ServiceConnection listener : listeners) {
                listener.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            for (ServiceConnection listener : listeners) {
                listener.onServiceDisconnected(name);
            }
        }
    };

    private DeviceHelper() {
    }

    public static DeviceHelper me() {
        return INSTANCE;
    }

    /** Called by Pinpad.build with the Context it was given. */
    public void setContext(Context context) {
        this.context = context;
    }

    public void addConnectionListener(ServiceConnection listener) {
        listeners.add(listener);
    }

    public void bindService() {
        Intent intent = new Intent("com.usdk.apiservice").setPackage("com.usdk.apiservice");
        // BIND_AUTO_CREATE starts the service if needed; connection events arrive later through
        // the connection field, not from this call.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }
}
