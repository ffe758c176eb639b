package com.alnevio.screensyncdonation;

import com.facebook.internal.FacebookInitProvider;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

/**
 * What Android does at the app's start and Robolectric leaves out: it creates the content
 * providers that the manifest declares, which start Picasso and the Facebook SDK.
 */
final class Host {

    static void start() {
        Robolectric.setupContentProvider(PicassoProvider.class, "com.alnevio.screensyncdonation.com.squareup.picasso");
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.alnevio.screensyncdonation.FacebookInitProvider");
    }
}
