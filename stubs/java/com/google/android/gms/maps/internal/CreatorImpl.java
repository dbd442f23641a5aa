package com.google.android.gms.maps.internal;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the map renderer that Google Play services supplies on a phone and that can't be
 * had here: the Play services maps client (the real library) loads this class by name from Play
 * services' code. It draws no map. The map view lists its markers, one button each with the
 * marker's title; a tap on one shows its info window from the app's InfoWindowAdapter (or the
 * title and snippet), and a tap on that window calls the app's OnInfoWindowClickListener. The
 * camera's last position is kept. Only the calls the app makes are answered, under the names the
 * client gives them; the others do nothing.
 */
public class CreatorImpl extends Binder {

    private final Handler main = new Handler(Looper.getMainLooper());

    public CreatorImpl() {
        attachInterface(proxy(zzf.class, (name, args) -> {
            switch (name) {
                case "zze": // the CameraUpdateFactory's delegate
                    return proxy(ICameraUpdateFactoryDelegate.class, (update, a) -> update.equals("newLatLngZoom")
                            ? ObjectWrapper.wrap(CameraPosition.fromLatLngZoom((LatLng) a[0], (float) a[1])) : null);
                case "zzj": // the BitmapDescriptorFactory's delegate: a descriptor is its resource id
                    return proxy(com.google.android.gms.internal.maps.zzi.class, (from, a) -> ObjectWrapper.wrap(a == null ? 0 : a[0]));
                case "zzg": // a MapView's delegate
                    return new Map((Context) ObjectWrapper.unwrap((IObjectWrapper) args[0])).view;
                default:
                    return null;
            }
        }), "com.google.android.gms.maps.internal.ICreator");
    }

    interface Call {
        Object answer(String name, Object[] args) throws Exception;
    }

    /** An implementation of the client's interface that answers by method name, with defaults for the rest. */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type, Call call) {
        InvocationHandler handler = (self, method, args) -> {
            switch (method.getName()) {
                case "hashCode":
                    return System.identityHashCode(self);
                case "equals":
                    return self == args[0];
                case "toString":
                    return type.getSimpleName() + "@" + System.identityHashCode(self);
                default:
                    Object result = call.answer(method.getName(), args);
                    Class<?> returns = method.getReturnType();
                    if (result == null && returns.isPrimitive() && returns != void.class) {
                        return returns == boolean.class ? (Object) false : returns == float.class ? (Object) 0f : (Object) 0;
                    }
                    return result;
            }
        };
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /** One map: its view, its markers, the app's info window adapter and click listener, its camera. */
    private final class Map {
        final LinearLayout layout;
        final LinearLayout markerButtons;
        final LinearLayout infoWindowSlot;
        final List<Marker> markers = new ArrayList<>();
        final IGoogleMapDelegate map;
        final IMapViewDelegate view;
        zzi adapter;
        zzad infoWindowClick;
        CameraPosition camera;
        int nextId;

        Map(Context context) {
            layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            markerButtons = new LinearLayout(context);
            markerButtons.setOrientation(LinearLayout.VERTICAL);
            infoWindowSlot = new LinearLayout(context);
            layout.addView(infoWindowSlot);
            layout.addView(markerButtons);
            map = proxy(IGoogleMapDelegate.class, (name, args) -> {
                switch (name) {
                    case "getUiSettings":
                        return proxy(IUiSettingsDelegate.class, (setting, a) -> null);
                    case "setInfoWindowAdapter":
                        adapter = (zzi) args[0];
                        return null;
                    case "setOnInfoWindowClickListener":
                        infoWindowClick = (zzad) args[0];
                        return null;
                    case "animateCamera":
                    case "moveCamera":
                        camera = (CameraPosition) ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                        return null;
                    case "getCameraPosition":
                        return camera;
                    case "addMarker":
                        Marker marker = new Marker((MarkerOptions) args[0]);
                        markers.add(marker);
                        markerButtons.addView(marker.button);
                        return marker.delegate;
                    case "clear":
                        for (Marker each : new ArrayList<>(markers)) {
                            each.remove();
                        }
                        return null;
                    default:
                        return null;
                }
            });
            view = proxy(IMapViewDelegate.class, (name, args) -> {
                switch (name) {
                    case "getView":
                        return ObjectWrapper.wrap(layout);
                    case "getMapAsync": // the map is ready once the app's start is done, as on a phone
                        zzat callback = (zzat) args[0];
                        main.post(() -> {
                            try {
                                callback.zzb(map);
                            } catch (android.os.RemoteException e) {
                                throw new IllegalStateException(e);
                            }
                        });
                        return null;
                    default:
                        return null;
                }
            });
        }

        /** A marker: its options, its button on the map view, and whether its info window shows. */
        final class Marker {
            final MarkerOptions options;
            final String id = "m" + nextId++;
            final Button button;
            final zzah delegate;
            boolean infoWindowShown;

            Marker(MarkerOptions options) {
                this.options = options;
                button = new Button(layout.getContext());
                button.setText(options.getTitle());
                delegate = proxy(zzah.class, (name, args) -> {
                    switch (name) {
                        case "zzj": return options.getPosition();
                        case "zzk": return id;
                        case "zzl": return options.getSnippet();
                        case "zzm": return options.getTitle();
                        case "zzg": return id.hashCode();
                        case "zzE": return args[0] == delegate();
                        case "zzD": showInfoWindow(); return null;
                        case "zzn": hideInfoWindow(); return null;
                        case "zzH": return infoWindowShown;
                        case "zzI": return true;
                        case "zzo": remove(); return null;
                        default: return null;
                    }
                });
                button.setOnClickListener(v -> showInfoWindow());
            }

            zzah delegate() {
                return delegate;
            }

            /** The app's window (getInfoWindow, else getInfoContents), else the title and snippet; a tap on it is the window's click. */
            void showInfoWindow() {
                hideShownWindows();
                try {
                    View window = adapter == null ? null : (View) ObjectWrapper.unwrap(adapter.zzc(delegate));
                    if (window == null && adapter != null) {
                        window = (View) ObjectWrapper.unwrap(adapter.zzb(delegate));
                    }
                    if (window == null) {
                        TextView text = new TextView(layout.getContext());
                        text.setText(options.getTitle() + "\n" + options.getSnippet());
                        window = text;
                    }
                    if (window.getParent() != null) {
                        ((ViewGroup) window.getParent()).removeView(window);
                    }
                    window.setOnClickListener(v -> {
                        try {
                            if (infoWindowClick != null) {
                                infoWindowClick.zzb(delegate);
                            }
                        } catch (android.os.RemoteException e) {
                            throw new IllegalStateException(e);
                        }
                    });
                    infoWindowSlot.addView(window);
                    infoWindowShown = true;
                } catch (android.os.RemoteException e) {
                    throw new IllegalStateException(e);
                }
            }

            void hideInfoWindow() {
                if (infoWindowShown) {
                    infoWindowSlot.removeAllViews();
                    infoWindowShown = false;
                }
            }

            void remove() {
                hideInfoWindow();
                markers.remove(this);
                markerButtons.removeView(button);
            }
        }

        void hideShownWindows() {
            for (Marker marker : markers) {
                marker.hideInfoWindow();
            }
        }
    }
}
