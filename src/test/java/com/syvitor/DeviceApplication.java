package com.syvitor;

import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.provider.Settings;

import com.syvitor.common.SyviTorApplication;

import org.robolectric.Robolectric;

/**
 * The app as Robolectric's device starts it, with what a phone does before Application.onCreate
 * and Robolectric leaves out: the manifest's content providers are created (androidx.startup's
 * provider starts WorkManager there), and the secure setting mock_location, which
 * SyviTorApplication reads, answers "0" (off) instead of nothing. Retrofit, which picks its platform
 * by the VM's name, starts as on a phone's Dalvik VM, so that its callbacks run on the main thread.
 */
public class DeviceApplication extends SyviTorApplication {

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            for (ProviderInfo provider : getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers) {
                Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
            }
        } catch (ReflectiveOperationException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Settings.Secure.putString(getContentResolver(), "mock_location", "0");
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        super.onCreate();
    }
}
