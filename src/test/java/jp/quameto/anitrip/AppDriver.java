package jp.quameto.anitrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.user.CookieSessionManager;
import backend.BackendServer;
import jp.quameto.anitrip.activity.StartupActivity;
import jp.quameto.anitrip.activity.firstboot.SignInWithAuthIdActivity;

/**
 * Drives the app as a user does in the tests and the start: the API stand-in on a free port,
 * activities launched from the intents the app sends, taps and typed text, and the texts that
 * show.
 */
public final class AppDriver {
    /** The seeded user that signs in with an auth id and code. */
    public static final String AUTH_ID = "M10000001";
    public static final String AUTH_CODE = "24681357";

    private AppDriver() {
    }

    /** Starts the API stand-in and points the app at it. */
    public static BackendServer startServer() {
        BackendServer server = BackendServer.start(0);
        // A fresh process: the session cookie's keeper outlives Robolectric's per-test application,
        // and the request queue that the application's start may already have built holds it.
        try {
            java.lang.reflect.Field cookies = CookieSessionManager.class.getDeclaredField("instance");
            cookies.setAccessible(true);
            cookies.set(null, new java.lang.ref.WeakReference<CookieSessionManager>(null));
            java.lang.reflect.Field queue = ButaimeguriApplication.class.getDeclaredField("requestQueue");
            queue.setAccessible(true);
            if (queue.get(null) != null) {
                ((com.android.volley.RequestQueue) queue.get(null)).stop();
            }
            queue.set(null, null);
            java.lang.reflect.Field images = ButaimeguriApplication.class.getDeclaredField("imageLoader");
            images.setAccessible(true);
            images.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        System.setProperty("butaimeguri.api.port", String.valueOf(server.port()));
        // The device's network: Robolectric's default one carries no validated internet.
        ConnectivityManager connectivity = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        return server;
    }

    /** Signs in as the seeded user through the auth id screen, as J3 does. */
    public static void signIn() {
        SignInWithAuthIdActivity screen = launch(SignInWithAuthIdActivity.class);
        type(screen, R.id.signInAuthIdEditText, AUTH_ID);
        type(screen, R.id.signInAuthCodeEditText, AUTH_CODE);
        click(screen, R.id.nextButton);
        waitFor("sign-in", ButaimeguriApplication::isLoggedIn);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts and resumes an activity for the intent, as the system does. */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app(), type));
    }

    /** The app from its launcher: StartupActivity, then the screen it opens. */
    public static Activity start() {
        StartupActivity startup = launch(StartupActivity.class);
        return follow(startup);
    }

    /** Launches the screen that the activity's last intent asked for. */
    public static Activity follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(app()).getNextStartedActivity();
        }
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        return launch(activityClass(next), next);
    }

    /** Asserts that the activity started a screen of the given class and launches it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Activity next = follow(from);
        assertEquals(expected, next.getClass());
        return (T) next;
    }

    @SuppressWarnings("unchecked")
    public static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done, giving the stand-in's answers time to arrive. */
    public static void waitFor(String what, BooleanSupplier done) {
        for (int i = 0; i < 3000; i++) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits until a text shows on the activity's screen or one of its dialogs. */
    public static void waitForText(Activity activity, String text) {
        waitFor("\"" + text + "\" on " + activity.getClass().getSimpleName(),
                () -> visibleTexts(activity).stream().anyMatch(t -> t.contains(text)));
    }

    public static void click(Activity activity, int id) {
        View view = find(activity, id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        EditText edit = (EditText) find(activity, id);
        edit.setText(text);
        idle();
    }

    /** Finds a view in the activity or in a dialog fragment that it shows. */
    public static View find(Activity activity, int id) {
        for (View root : roots(activity)) {
            View view = root.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
        }
        return null;
    }

    /** The texts of the visible text views, the shown dialogs' first. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        List<View> roots = roots(activity);
        for (int i = roots.size() - 1; i >= 0; i--) {
            collect(roots.get(i), texts);
        }
        return texts;
    }

    private static List<View> roots(Activity activity) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            addDialogs(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), roots);
        }
        // the last shown dialog that still shows (a progress dialog may show and close after it)
        List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                if (!roots.contains(shown.get(i).getWindow().getDecorView())) {
                    roots.add(shown.get(i).getWindow().getDecorView());
                }
                break;
            }
        }
        return roots;
    }

    private static void addDialogs(List<Fragment> fragments, List<View> roots) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null
                    && ((DialogFragment) fragment).getDialog().isShowing()) {
                roots.add(((DialogFragment) fragment).getDialog().getWindow().getDecorView());
            }
            addDialogs(fragment.getChildFragmentManager().getFragments(), roots);
        }
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Forgets the screens the app started so far. */
    public static void forgetStarted() {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drained
        }
    }

    /** Waits for the next screen the app starts (after forgetStarted). */
    public static Intent waitForStarted() {
        Intent[] next = new Intent[1];
        waitFor("a started screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    /**
     * Until the returned selector is put back, the app's requests whose path ends so wait for the
     * latch and then connect through the proxy.
     */
    public static ProxySelector route(String pathEnd, CountDownLatch release, Proxy proxy) {
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!uri.getPath().endsWith(pathEnd)) return direct.select(uri);
                try {
                    release.await(30, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return List.of(proxy);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return direct;
    }
}
