package com.valviren.m_pathshala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mpathshala.Model.HelpItem;
import com.valviren.m_pathshala.ui.activity.LoginActivity;
import com.valviren.m_pathshala.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.file.Paths;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import schoolapi.SchoolApiServer;

/** Runs the app under Robolectric against the school API stand-in, reached through the JVM's proxy settings. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected SchoolApiServer server;

    @Before
    public void startStandIn() throws Exception {
        server = SchoolApiServer.start(0, Paths.get("stubs/school-api/school.json"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The app keeps its session in statics, which outlive one test in Robolectric's sandbox.
        Utilities.usertype = "-S";
        Utilities.userid = Utilities.regno = Utilities.username = "";
        Utilities.loginuserid = Utilities.selecteditem = Utilities.selecteditemdetail = "";
        Utilities.JsonObj = null;
        // So is LocalBroadcastManager, with the receivers of earlier tests' screens.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Robolectric's network infos have no type name, which Utilities.haveNetworkConnection reads.
        for (NetworkInfo info : connectivity().getAllNetworkInfo()) {
            ReflectionHelpers.setField(info, "mTypeName",
                    info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the device off the network and stops the stand-in, so only the caches answer. */
    protected void goOffline() {
        server.stop();
        for (NetworkInfo info : connectivity().getAllNetworkInfo()) {
            shadowOf(info).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
        }
    }

    @After
    public void stopStandIn() {
        server.stop();
    }

    /** Idles the main looper, while background tasks run, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Logs in through the login screen and returns the intent it starts. */
    protected Intent login(String mobile, String password, boolean management) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Spinner) login.findViewById(R.id.spinner1)).setSelection(management ? 1 : 0);
        ((EditText) login.findViewById(R.id.input_email)).setText(mobile);
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(login).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Logs in, opens the main screen and picks the school (or child) at the given DashBoard row. */
    protected MainActivity loginAndPick(String mobile, boolean management, int row) {
        Intent intent = login(mobile, "pass123", management);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = main.findViewById(R.id.list);
        assertNotNull(list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the drawer entry with the given label and waits for its screen to settle. */
    protected static void openDrawerItem(MainActivity main, String label) {
        ListView drawer = main.findViewById(R.id.navigation_list);
        Adapter items = drawer.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (label.equals(((HelpItem) items.getItem(i)).getName())) {
                shadowOf(drawer).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no drawer entry " + label);
    }

    /** Waits for the list's rows and returns their data as text. */
    protected static String rows(ListView list) {
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            text.append(list.getAdapter().getItem(i)).append('\n');
        }
        return text.toString();
    }

    /** Waits until the list with that id in the screen now in the container has rows; returns them. */
    protected static String rows(MainActivity main, int listId) {
        ListView[] list = new ListView[1];
        waitFor(() -> {
            list[0] = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(listId);
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        return rows(list[0]);
    }

    /** The view of the screen now in the main screen's container. */
    protected static View screen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    /** Pulls the screen's list down to refresh it, as a swipe does. */
    protected static void swipeRefresh(MainActivity main) {
        SwipeRefreshLayout swipe = screen(main).findViewById(R.id.swiperefresh);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
    }

    /** Waits until no AsyncTask runs and their results have reached the screens. */
    protected static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The style of the row's text with that id; no typeface is the normal one. */
    protected static int style(View row, int textId) {
        Typeface face = ((TextView) row.findViewById(textId)).getTypeface();
        return face == null ? Typeface.NORMAL : face.getStyle();
    }

    /**
     * On the list screen now shown: a row view recycled from the bold row to a normal one is drawn
     * normal in textId (bold &lt; 0: the screen has no bold rows); while two quick refreshes run,
     * the rows still shown can be drawn and (tap) tapped; after them each row shows once.
     */
    protected static void refreshTwice(MainActivity main, int bold, int normal, int textId, boolean tap) {
        ListView list = screen(main).findViewById(R.id.list);
        String shown = rows(list);
        ListAdapter adapter = list.getAdapter();
        if (bold >= 0) {
            View row = adapter.getView(bold, null, list);
            assertEquals(Typeface.BOLD, style(row, textId));
            assertEquals(Typeface.NORMAL, style(adapter.getView(normal, row, list), textId));
        }
        swipeRefresh(main);
        adapter.getView(0, null, list);
        if (tap) {
            shadowOf(list).performItemClick(0);
        }
        swipeRefresh(main);
        settle();
        assertEquals(shown, rows(list));
    }

    /**
     * With the stand-in gone but the device online, a refresh of the screen fails; its cached rows
     * are still there for reopen to show offline.
     */
    protected void failedRefreshKeepsCache(MainActivity main, Runnable reopen, String row) {
        server.stop();
        swipeRefresh(main);
        settle();
        goOffline();
        reopen.run();
        String cached = rows(main, R.id.list);
        assertTrue(cached, cached.contains(row));
    }

    /** Taps the row of the screen's list that shows the given text. */
    protected static void tap(MainActivity main, int listId, String text) {
        ListView list = main.getSupportFragmentManager().findFragmentById(R.id.container).getView().findViewById(listId);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(text)) {
                shadowOf(list).performItemClick(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The texts of all TextViews under the view, each followed by a line break. */
    protected static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The html the WebView was given, once its load has finished. */
    protected static String webText(WebView web) {
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /**
     * Stops the stand-in while the device stays online and reopens the drawer entry, so its fetch
     * fails; then takes the device offline and reopens it, so only its cache answers.
     */
    protected void reopenAfterFailedFetch(MainActivity main, String label) {
        server.stop();
        openDrawerItem(main, label);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        goOffline();
        openDrawerItem(main, label);
    }

    /** Destroys the view of the screen in the container and creates it again, the fragment kept. */
    protected static void recreateView(MainActivity main) {
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment screen = fm.findFragmentById(R.id.container);
        fm.beginTransaction().detach(screen).commitNow();
        fm.beginTransaction().attach(screen).commitNow();
    }

    protected static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        return Robolectric.buildActivity(type, next).setup().get();
    }
}
