/*
 * Binds to the Play services advertising-id service and waits for its binder. It then reads the id
 * and the tracking flag with two raw binder transactions and unbinds in finally. The
 * ServiceConnection hands the binder from the connection callback to the waiting caller through a
 * one-slot queue.
 */
package rm.com.android.sdk.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from the Google Play services' advertising-id service. Blocks, so it
 * must not run on the main thread. Gives null where no such service is installed.
 */
public final class AdvertisingIdHelper {
    private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String PACKAGE = "com.google.android.gms";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    private AdvertisingIdHelper() {
    }

    public static AdvertisingId.Info getInfo(Context context) throws Exception {
        Intent intent = new Intent(ACTION).setPackage(PACKAGE);
        // A null resolve means no matching service is installed, so the lookup ends with null
        // instead of throwing.
        if (context.getPackageManager().resolveService(intent, 0) == null) {
            return null;
        }
        final LinkedBlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // offer, not put: a second callback arriving when the queue is full is dropped
                // instead of blocking.
                binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        // false means the bind could not start, so there is nothing to wait for.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            // Waits at most 10 seconds; a null here is a timeout and is returned as null.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) {
                return null;
            }
            String id = transact(binder, 1, null).readString();
            // This call writes an int 1 after the interface token, and any nonzero int in the
            // reply reads as limited.
            boolean limited = transact(binder, 2, Boolean.TRUE).readInt() != 0;
            return new AdvertisingId.Info(id, limited);
        } finally {
            // Unbinding in finally also runs after a timeout or a failed transaction.
            context.unbindService(connection);
        }
    }

    private static Parcel transact(IBinder binder, int code, Boolean flag) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (flag != null) {
                data.writeInt(flag ? 1 : 0);
            }
            binder.transact(code, data, reply, 0);
            // readException rethrows any remote exception the service wrote, so it surfaces from
            // getInfo.
            reply.readException();
            return reply;
        } finally {
            // Only the request parcel is recycled here; the reply is returned for the caller to
            // read.
            data.recycle();
        }
    }
}
