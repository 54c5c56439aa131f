package com.taltator.addapptr.module;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.util.Log;

/**
 * The Google advertising id and the limit-ad-tracking flag, asked once from Google Play services'
 * advertising id service. Until that answers, the id is null and tracking is not limited.
 */
public class AdvertisingIdHelper {

    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private static volatile String advertisingId;
    private static volatile boolean limitAdTracking;
    private static boolean requested;

    private AdvertisingIdHelper() {
    }

    public static String getGoogleAdvertisingIdString() {
        return advertisingId;
    }

    public static boolean isLimitAdTrackingEnabled() {
        return limitAdTracking;
    }

    /**
     * Binds to the advertising id service once per process and reads both values on a background
     * thread.
     */
    public static synchronized void fetch(Context context) {
        if (requested) {
            return;
        }
        requested = true;
        final Context appContext = context.getApplicationContext();
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        try {
            appContext.bindService(intent, new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, final IBinder service) {
                    final ServiceConnection connection = this;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            read(service);
                            appContext.unbindService(connection);
                        }
                    }).start();
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            }, Context.BIND_AUTO_CREATE);
        } catch (RuntimeException e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdvertisingIdHelper.class, "Advertising id service is not available: " + e);
            }
        }
    }

    private static void read(IBinder service) {
        if (service == null) {
            return;
        }
        try {
            Parcel reply = call(service, 1, false);
            advertisingId = reply.readString();
            reply.recycle();
            reply = call(service, 2, true);
            limitAdTracking = reply.readInt() != 0;
            reply.recycle();
        } catch (Exception e) {
            if (Logger.isLoggable(Log.WARN)) {
                Logger.w(AdvertisingIdHelper.class, "Cannot read the advertising id: " + e);
            }
        }
    }

    private static Parcel call(IBinder service, int code, boolean withArgument) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            if (withArgument) {
                data.writeInt(1);
            }
            service.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}
