package com.alnevio.screensyncdonation.util;

import com.google.api.services.youtube.YouTubeScopes;

/**
 * Values shared by the YouTube Live code.
 */
public class Utils {
    /** The OAuth scopes the Google account credential asks for. */
    public static String[] SCOPES = {YouTubeScopes.YOUTUBE};
}
