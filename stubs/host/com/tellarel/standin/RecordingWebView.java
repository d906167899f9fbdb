// Stand-in screen for the WebView under Robolectric (the Android host here): nothing renders a page,
// so this shadow keeps, in order, every URL a WebView is given (the game page's javascript: callbacks
// included) for the example and the tests to read, as a person would see them on screen.
package com.tellarel.standin;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    private static final List<String> URLS = new ArrayList<>();

    @Implementation
    @Override
    protected void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        synchronized (URLS) {
            URLS.add(url);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    /**
     * The URLs given since the last call, oldest first.
     */
    public static List<String> takeUrls() {
        synchronized (URLS) {
            List<String> urls = new ArrayList<>(URLS);
            URLS.clear();
            return urls;
        }
    }
}
