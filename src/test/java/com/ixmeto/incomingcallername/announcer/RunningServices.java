package com.ixmeto.incomingcallername.announcer;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Android's side of the app's services. Robolectric records startService and stopService but runs
 * no service: this delivers them as Android does, keeps each service running until it is stopped
 * or stops itself, and lists the running ones to ActivityManager.getRunningServices.
 */
final class RunningServices {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Map<Class<? extends Service>, ServiceController<? extends Service>> running = new LinkedHashMap<>();
    /** The actions of the start commands delivered, in order. */
    final List<String> startActions = new ArrayList<>();
    private int startId;

    /** Delivers the stops, then the starts, asked for so far, and ends the services that stopped themselves. */
    void deliver() {
        ShadowApplication android = shadowOf(app);
        for (Intent stop; (stop = android.getNextStoppedService()) != null; ) {
            destroy(serviceClass(stop));
        }
        for (Intent start; (start = android.getNextStartedService()) != null; ) {
            Class<? extends Service> serviceClass = serviceClass(start);
            ServiceController<? extends Service> service = running.get(serviceClass);
            if (service == null) {
                service = Robolectric.buildService(serviceClass, start).create();
                running.put(serviceClass, service);
            }
            startActions.add(start.getAction());
            service.withIntent(start).startCommand(0, ++startId);
            endIfStopped(serviceClass);
        }
        for (Class<? extends Service> serviceClass : new ArrayList<>(running.keySet())) {
            endIfStopped(serviceClass);
        }
        List<ActivityManager.RunningServiceInfo> infos = new ArrayList<>();
        for (Class<? extends Service> serviceClass : running.keySet()) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(app, serviceClass);
            infos.add(info);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(infos);
    }

    /** The running instance of this service, or null. */
    <T extends Service> T get(Class<T> serviceClass) {
        ServiceController<? extends Service> service = running.get(serviceClass);
        return service == null ? null : serviceClass.cast(service.get());
    }

    private void endIfStopped(Class<? extends Service> serviceClass) {
        if (shadowOf(running.get(serviceClass).get()).isStoppedBySelf()) {
            destroy(serviceClass);
        }
    }

    private void destroy(Class<? extends Service> serviceClass) {
        ServiceController<? extends Service> service = running.remove(serviceClass);
        if (service != null) {
            service.destroy();
        }
    }

    private static Class<? extends Service> serviceClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
