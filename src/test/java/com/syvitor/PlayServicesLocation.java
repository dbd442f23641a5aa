package com.syvitor;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.GmsClientSupervisor;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.Tasks;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Google Play services' location side of a phone, as far as the Nearby screen asks. Robolectric's
 * device has no Play services app for the clients to bind to: here it is there (its check passes),
 * a client's binding to it connects at once and calls the client back, and its fused location
 * provider answers from the device's GPS as Robolectric's location shadow holds it (the last known
 * fix, and the fixes that come after a request for updates, until they are removed). Nothing goes
 * to a service.
 */
@Implements(LocationServices.class)
public class PlayServicesLocation {

    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager gps = context.getSystemService(LocationManager.class);
        Map<LocationCallback, LocationListener> listeners = new ConcurrentHashMap<>();
        return (FusedLocationProviderClient) Proxy.newProxyInstance(FusedLocationProviderClient.class.getClassLoader(),
                new Class<?>[] {FusedLocationProviderClient.class}, (client, method, args) -> {
                    if (method.getName().equals("getLastLocation") && args == null) {
                        return Tasks.forResult(gps.getLastKnownLocation(LocationManager.GPS_PROVIDER));
                    }
                    if (method.getName().equals("requestLocationUpdates") && args[1] instanceof LocationCallback && args[2] instanceof Looper) {
                        LocationCallback callback = (LocationCallback) args[1];
                        LocationListener listener = fix -> callback.onLocationResult(LocationResult.create(List.of(fix)));
                        listeners.put(callback, listener);
                        gps.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, (Looper) args[2]);
                        return Tasks.forResult(null);
                    }
                    if (method.getName().equals("removeLocationUpdates") && args[0] instanceof LocationCallback) {
                        LocationListener listener = listeners.remove(args[0]);
                        if (listener != null) {
                            gps.removeUpdates(listener);
                        }
                        return Tasks.forResult(null);
                    }
                    throw new UnsupportedOperationException(method.toString());
                });
    }

    /** Play services is installed and up to date. */
    @Implements(GoogleApiAvailabilityLight.class)
    public static class Availability {

        @Implementation
        protected int isGooglePlayServicesAvailable(Context context, int minimumVersion) {
            return ConnectionResult.SUCCESS;
        }
    }

    /**
     * A location client's connection to Play services (GoogleApiClient's for LocationServices.API):
     * bound and connected as soon as it asks. Other clients (analytics, ...) connect as they would.
     */
    @Implements(BaseGmsClient.class)
    public static class Connection {

        @RealObject
        private BaseGmsClient<?> client;
        private BaseGmsClient.BaseConnectionCallbacks callbacks;
        private boolean connected;

        @Implementation
        protected void __constructor__(Context context, Looper looper, GmsClientSupervisor supervisor, GoogleApiAvailabilityLight availability,
                int serviceId, BaseGmsClient.BaseConnectionCallbacks callbacks, BaseGmsClient.BaseOnConnectionFailedListener failed, String name) {
            this.callbacks = callbacks;
            Shadow.invokeConstructor(BaseGmsClient.class, client, ClassParameter.from(Context.class, context), ClassParameter.from(Looper.class, looper),
                    ClassParameter.from(GmsClientSupervisor.class, supervisor), ClassParameter.from(GoogleApiAvailabilityLight.class, availability),
                    ClassParameter.from(int.class, serviceId), ClassParameter.from(BaseGmsClient.BaseConnectionCallbacks.class, callbacks),
                    ClassParameter.from(BaseGmsClient.BaseOnConnectionFailedListener.class, failed), ClassParameter.from(String.class, name));
        }

        private boolean location() {
            return client.getClass().getName().startsWith("com.google.android.gms.internal.location.");
        }

        @Implementation
        protected void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress) {
            if (!location()) {
                reflector(Real.class, client).connect(progress);
                return;
            }
            connected = true;
            new Handler(client.getLooper()).post(() -> {
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
                if (connected) {
                    callbacks.onConnected(null);
                }
            });
        }

        @Implementation
        protected boolean isConnected() {
            return location() ? connected : reflector(Real.class, client).isConnected();
        }

        @Implementation
        protected void disconnect() {
            if (location()) {
                connected = false;
            } else {
                reflector(Real.class, client).disconnect();
            }
        }
    }

    @ForType(BaseGmsClient.class)
    interface Real {
        @Direct
        void connect(BaseGmsClient.ConnectionProgressReportCallbacks progress);

        @Direct
        boolean isConnected();

        @Direct
        void disconnect();
    }
}
