package com.alnevio.screensyncdonation;

import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * What Android does at the app's start and Robolectric leaves out: it creates the content
 * providers that the manifest declares, which start Picasso and the Facebook SDK; and the media
 * provider of the Android version the app targets.
 */
final class Host {

    /**
     * Tests read the rows the app inserted through this instance.
     */
    static LegacyMediaProvider media;

    /** Lets the main looper run, a frame at a time, until the condition holds (10 s at most). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is wall time, since background threads such as Picasso's decoders run on
        // it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Gives background threads time to finish before the looper runs again.
            Thread.sleep(20);
            // A frame passes, so views draw and Picasso's fit() learns their size.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
        }
    }

    /** The next service that the app started, past the Facebook SDK's own. */
    static Intent nextService() {
        // Skips component-less intents; returns null once the queue is empty.
        Intent started;
        do {
            started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    static void start() {
        // FileProvider keeps each authority's roots in a static cache; a new test has a new data
        // folder, as a new install has.
        try {
            // A private field; if FileProvider renames it, every test fails here with an
            // AssertionError.
            java.lang.reflect.Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // Registered under MediaStore's authority so it replaces Robolectric's fake for the whole
        // test.
        media = Robolectric.setupContentProvider(LegacyMediaProvider.class, MediaStore.AUTHORITY);
        // The authorities carry the app's package prefix, as the declared providers do.
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alnevio.screensyncdonation.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.alnevio.screensyncdonation.FacebookInitProvider");
    }
}
