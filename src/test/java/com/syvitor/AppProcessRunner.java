package com.syvitor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with one app process per test: each test method gets its own sandbox class loader,
 * so the app's static state starts fresh, as it does when a phone starts the app.
 */
public class AppProcessRunner extends RobolectricTestRunner {

    public AppProcessRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // Crashlytics hands a crash on to the default handler, and exits the JVM when there is none.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.err.println("App crash in " + thread.getName());
            e.printStackTrace();
        });
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process." + method.getDeclaringClass().getName() + "." + method.getName())
                .build();
    }
}
