/*
 * Calls SplashEntryIntentResolver.resolve with the splash class name and a set holding one scheme.
 * It is given two kinds of intent: a VIEW intent carrying a link, and an explicit intent to the
 * splash with push JSON in its "data" extra. A link comes back only with an allowed scheme, host
 * app-links.example with no port or user, a path that is "/applinks" or under it, and a length
 * within the limit. Push data with a non-blank "route" becomes a "weldalor" link to "/applinks"
 * with the trimmed route as a query parameter.
 */
package com.rendavel.main.splash;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SplashEntryIntentResolverTest {
    private static final String SPLASH = "com.rendavel.main.customer.CustomerSplashActivity";
    private static final Set<String> SCHEMES = Collections.singleton("rendavel-talk");

    private static Uri view(String uri) {
        return SplashEntryIntentResolver.INSTANCE.resolve(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), SPLASH, SCHEMES);
    }

    private static Uri push(String data) {
        Intent intent = new Intent().setComponent(new ComponentName("com.rendavel.main.customer", SPLASH));
        intent.putExtra("data", data);
        return SplashEntryIntentResolver.INSTANCE.resolve(intent, SPLASH, SCHEMES);
    }

    @Test
    public void appLinksPassOnlyForTheAppsSchemeHostAndPath() {
        // Scheme and host match regardless of case, and the Uri is returned with its original
        // case.
        assertEquals("RENDAVEL-TALK://App-Links.example/applinks/junior/login?code=1",
                view("RENDAVEL-TALK://App-Links.example/applinks/junior/login?code=1").toString());
        assertEquals("/applinks", view("rendavel-talk://app-links.example/applinks").getPath());
        assertNull(view("https://app-links.example/applinks/x"));
        assertNull(view("rendavel-talk://other.example/applinks/x"));
        // A port, user info, or a path that merely starts with "applinks" is refused.
        assertNull(view("rendavel-talk://app-links.example:8080/applinks/x"));
        assertNull(view("rendavel-talk://me@app-links.example/applinks/x"));
        assertNull(view("rendavel-talk://app-links.example/applinksX"));
        // 8200 extra characters put the link past the accepted length.
        assertNull(view("rendavel-talk://app-links.example/applinks/" + "a".repeat(8200)));
        // An empty scheme set refuses even a link that otherwise passes.
        assertNull(SplashEntryIntentResolver.INSTANCE.resolve(
                new Intent(Intent.ACTION_VIEW, Uri.parse("rendavel-talk://app-links.example/applinks")),
                SPLASH, Collections.emptySet()));
    }

    @Test
    public void pushDataBecomesAnAppLinkRoute() {
        // The spaces around the route are trimmed in the query value.
        Uri uri = push("{\"route\":\" /course/detail?id=7 \"}");
        assertEquals("weldalor", uri.getScheme());
        assertEquals("app-links.example", uri.getHost());
        assertEquals("/applinks", uri.getPath());
        assertEquals("/course/detail?id=7", uri.getQueryParameter("route"));
        assertNull(push("{\"route\":\"   \"}"));
        assertNull(push("not json"));
        // A 4097-character route is refused.
        assertNull(push("{\"route\":\"" + "r".repeat(4097) + "\"}"));
        // An intent with neither data nor extra resolves to null.
        assertNull(SplashEntryIntentResolver.INSTANCE.resolve(new Intent(), SPLASH, SCHEMES));
    }
}
