/* Host stand-in for runs under Robolectric, doing what the device and its system would: the
 * server stand-in, started once per JVM on a free port, with the app's caltazo.server setting
 * pointed at it before any app class reads it; the manifest's content providers created, the
 * billing stand-in bound as the store's service, and MusicService created and bound for the media
 * browser, as the system does. */
package com.caltazo.radio.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.media.MediaBrowserServiceCompat;

import com.caltazo.radio.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;

public final class Host {
    private static StubServer server;
    private static int port;
    private static ServiceController<MusicService> musicService;
    /** The store's billing service that bootApp hands to the app. */
    public static com.android.vending.billing.IInAppBillingService.Stub billing = new BillingStandIn();

    public static synchronized StubServer server() {
        if (server == null) {
            try {
                server = new StubServer();
                server.start(port);
                port = Integer.parseInt(server.baseUrl().substring(server.baseUrl().lastIndexOf(':') + 1));
                System.setProperty("caltazo.server", server.baseUrl());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /**
     * What the system does when the app's process starts: creates the content providers of the
     * manifest, registers the store's billing service, then creates MusicService and registers its
     * browser binder with the host.
     */
    public static ServiceController<MusicService> bootApp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        android.content.pm.PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS);
        if (info.providers != null) {
            for (android.content.pm.ProviderInfo provider : info.providers) {
                Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class))
                        .create(provider.authority);
            }
        }
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(billingIntent,
                new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        android.support.v4.media.session.MediaSessionCompat session = org.robolectric.util.ReflectionHelpers.getField(service.get(), "mSession");
        ShadowTransportControls.SESSIONS.put((android.media.session.MediaSession.Token) service.get().getSessionToken().getToken(),
                (android.media.session.MediaSession) session.getMediaSession());
        musicService = service;
        return service;
    }

    /** The MusicService that bootApp made. */
    public static ServiceController<MusicService> musicService() {
        return musicService;
    }

    /** Delivers the intents the app started MusicService with, as the system would. */
    public static void deliverServiceCommands() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (musicService != null && intent.getComponent() != null
                    && MusicService.class.getName().equals(intent.getComponent().getClassName())) {
                musicService.withIntent(intent).startCommand(0, 0);
            }
        }
    }

    /** Lets the main looper and the app's background work run for the given time. */
    public static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // The host's clock moves with real time, so delayed work and stream positions do too.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews under the view, in layout order. */
    public static java.util.List<String> shownTexts(android.view.View view) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        if (!view.isShown()) {
            return texts;
        }
        if (view instanceof android.widget.TextView) {
            CharSequence text = ((android.widget.TextView) view).getText();
            if (text != null && text.length() > 0) texts.add(text.toString());
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts.addAll(shownTexts(group.getChildAt(i)));
        }
        return texts;
    }

    /** The view of the pager's current page. */
    public static android.view.View currentPage(android.support.v4.view.ViewPager pager) {
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((android.support.v4.app.Fragment) page).getView();
    }

    /** Taps the text: the nearest view under it, itself or a parent, that takes clicks. */
    public static void tapRow(android.view.View root, String text) {
        android.view.View view = find(root, text);
        if (view == null) throw new AssertionError("nothing shows " + text + ": " + shownTexts(root));
        while (!view.hasOnClickListeners()) view = (android.view.View) view.getParent();
        view.performClick();
    }

    /** The shown TextView with exactly this text, or null. */
    public static android.widget.TextView find(android.view.View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
            return (android.widget.TextView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.widget.TextView found = find(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Stand-in for Facebook's sign-in (which can't be had here): the result its login activity
     * hands back when the user grants the login, carrying the given access token.
     */
    public static Intent facebookLoginResult(String token) throws Exception {
        Class<?> requestClass = Class.forName("com.facebook.login.LoginClient$Request");
        Object request = org.robolectric.util.ReflectionHelpers.callConstructor(requestClass,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.facebook.login.LoginBehavior.class, com.facebook.login.LoginBehavior.NATIVE_WITH_FALLBACK),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(java.util.Set.class, new java.util.HashSet<>(java.util.Arrays.asList("public_profile", "email"))),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.facebook.login.DefaultAudience.class, com.facebook.login.DefaultAudience.FRIENDS),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "rerequest"),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, com.facebook.FacebookSdk.getApplicationId()),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, "host-auth"));
        com.facebook.AccessToken accessToken = new com.facebook.AccessToken(token, com.facebook.FacebookSdk.getApplicationId(), "host-user",
                java.util.Arrays.asList("public_profile", "email"), null, com.facebook.AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        Object result = org.robolectric.util.ReflectionHelpers.callStaticMethod(Class.forName("com.facebook.login.LoginClient$Result"), "createTokenResult",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(requestClass, request),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(com.facebook.AccessToken.class, accessToken));
        return new Intent().putExtra("com.facebook.LoginFragment:Result", (android.os.Parcelable) result);
    }

    /**
     * Stand-in for Google's sign-in (which can't be had here): the result its sign-in activity
     * hands back for a signed-in account with the given server auth code.
     */
    public static Intent googleSignInResult(String serverAuthCode) throws Exception {
        com.google.android.gms.auth.api.signin.GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignInAccount.zaa(
                "{\"id\":\"host-user\",\"email\":\"listener@gmail.invalid\",\"serverAuthCode\":\"" + serverAuthCode
                        + "\",\"expirationTime\":4102444800,\"obfuscatedIdentifier\":\"host\",\"grantedScopes\":[\"email\",\"profile\"]}");
        return new Intent().putExtra("googleSignInAccount", account)
                .putExtra("googleSignInStatus", com.google.android.gms.common.api.Status.RESULT_SUCCESS);
    }

    /** Stops the server; the next server() starts a new one on the same port. */
    public static synchronized void stopServer() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
