/*
 * Tests of the main screen: the consent overlay, drawer navigation, back handling, the recording
 * guard and the warning bar. start() stores the connection mode and the consent flag in shared
 * preferences before building MainActivity, so each test picks its starting state. idle() drains
 * the main looper after each action that posts fragment or view changes. shown() looks among the
 * fragment manager's fragments for the visible one of a type, and page() reads the URL its WebView
 * last loaded.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.fragment.BaseMonitorFragment;
import com.vallabex.fetalheartrate.ui.fragment.HistoryListFragment;
import com.vallabex.fetalheartrate.ui.fragment.WebViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.vallabex.fetalheartrate.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    @After
    public void notRecording() {
        // The recording flag is static, so it is reset before and after each test to keep one
        // test's value from reaching the next.
        BaseMonitorFragment.mRecording = false;
    }

    /**
     * The tests use mode 1 for the Bluetooth monitor and mode 2 for the wired one.
     */
    private static MainActivity start(int mode, boolean consent) {
        storeMode(mode);
        prefs("PrivacyPolicy").edit().putBoolean("PrivacyPolicy", consent).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String title(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_title)).getText().toString();
    }

    private static int overlay(MainActivity main) {
        return main.findViewById(R.id.privacy_policy_framelayout).getVisibility();
    }

    /** The one fragment of the type that is shown, or null. */
    private static <T extends Fragment> T shown(MainActivity main, Class<T> type) {
        T found = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && !f.isHidden()) {
                // A second visible fragment of the same type fails here instead of one of them
                // being returned silently.
                assertNull(found);
                found = type.cast(f);
            }
        }
        return found;
    }

    private static String page(MainActivity main) {
        // Assumes a WebViewFragment is shown; with none, shown() returns null and this throws.
        WebView web = shown(main, WebViewFragment.class).getView().findViewById(R.id.web_view);
        return shadowOf(web).getLastLoadedUrl();
    }

    private static void nav(MainActivity main, int id) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static void back(MainActivity main) {
        main.onBackPressed();
        idle();
    }

    @Test
    public void firstStartShowsConsentWhoseLinksOpenTheirPages() {
        MainActivity main = start(1, false);
        assertEquals(View.VISIBLE, overlay(main));
        TextView text = main.findViewById(R.id.privacyPolicyMainView);
        Spanned spanned = (Spanned) text.getText();

        // The clickable spans over characters 48 to 53 of the consent text belong to the first
        // link; the first of them is clicked directly, standing for a tap on that link.
        spanned.getSpans(48, 53, ClickableSpan.class)[0].onClick(text);
        idle();
        // The overlay is hidden while the linked page is shown.
        assertEquals(View.GONE, overlay(main));
        assertEquals(main.getString(R.string.userservicestitle), title(main));
        assertTrue(page(main).endsWith("/service_cn.html"));

        // Back without consent returns to the monitor under the overlay.
        back(main);
        assertEquals(View.VISIBLE, overlay(main));
        assertEquals(main.getString(R.string.monitor), title(main));
        assertNull(shown(main, WebViewFragment.class));
        assertFalse(main.isFinishing());

        // The spans over characters 55 to 60 belong to the second link.
        spanned.getSpans(55, 60, ClickableSpan.class)[0].onClick(text);
        idle();
        assertEquals(main.getString(R.string.privacypolicytitle), title(main));
        assertTrue(page(main).endsWith("/privacy_cn.html"));
    }

    @Test
    public void agreeingStoresConsentRefusingFinishes() {
        MainActivity main = start(1, false);
        // Refusing finishes the activity and must leave the consent flag unset.
        main.findViewById(R.id.alert_disagree_button).performClick();
        assertTrue(main.isFinishing());
        // The default of false lets both an absent key and a stored false pass.
        assertFalse(prefs("PrivacyPolicy").getBoolean("PrivacyPolicy", false));

        // start() stores false again, so this run begins from the overlay too.
        main = start(1, false);
        main.findViewById(R.id.alert_agree_button).performClick();
        idle();
        assertTrue(prefs("PrivacyPolicy").getBoolean("PrivacyPolicy", false));
        assertEquals(View.GONE, overlay(main));
        // After agreeing, the monitor fragment is the visible screen.
        assertNotNull(shown(main, BaseMonitorFragment.class));
        assertFalse(main.isFinishing());
    }

    @Test
    public void drawerSwitchesScreensAndBackReturnsToMonitor() {
        MainActivity main = start(2, true);
        assertEquals(View.GONE, overlay(main));
        // The history screen replaces the monitor, so only one of the two is visible.
        nav(main, R.id.nav_history);
        assertEquals(main.getString(R.string.history), title(main));
        assertNotNull(shown(main, HistoryListFragment.class));
        assertNull(shown(main, BaseMonitorFragment.class));

        back(main);
        assertEquals(main.getString(R.string.monitor), title(main));
        assertNotNull(shown(main, BaseMonitorFragment.class));
        assertNull(shown(main, HistoryListFragment.class));
        // Coming back did not arm the exit: one more back stays.
        back(main);
        assertFalse(main.isFinishing());

        // About hides the monitor, and the main item brings it back with its title.
        nav(main, R.id.nav_about);
        assertEquals(main.getString(R.string.about), title(main));
        assertNull(shown(main, BaseMonitorFragment.class));
        nav(main, R.id.nav_main);
        assertEquals(main.getString(R.string.monitor), title(main));
        assertNotNull(shown(main, BaseMonitorFragment.class));
    }

    @Test
    public void recreatingKeepsOneSetOfScreens() {
        storeMode(2);
        prefs("PrivacyPolicy").edit().putBoolean("PrivacyPolicy", true).commit();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // The fragment count before recreating is the baseline; a recreated activity that added
        // its screens again would have more.
        int screens = controller.get().getSupportFragmentManager().getFragments().size();

        MainActivity main = controller.recreate().get();
        idle();
        assertEquals(screens, main.getSupportFragmentManager().getFragments().size());
        assertNotNull(shown(main, BaseMonitorFragment.class));
        // The controller is taken through pause, stop and destroy so the activity's lifecycle is
        // ended at the close of the test.
        controller.pause().stop().destroy();
    }

    @Test
    public void aboutShowsTheManifestVersion() throws Exception {
        // Read relative to the working directory, so the test must run from the module folder that
        // holds src/main.
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        // The first versionName attribute in the manifest is the expected text.
        Matcher version = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(manifest);
        assertTrue(version.find());
        MainActivity main = start(2, true);
        nav(main, R.id.nav_about);
        assertEquals(version.group(1), ((TextView) main.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void secondBackWithin2sLeavesTheMonitor() {
        MainActivity main = start(2, true);
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opening without animation leaves the drawer fully open at once.
        drawer.openDrawer(Gravity.START, false);
        back(main);
        // The drawer slides shut as frames are drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Drawing one frame into a 1×1 bitmap lets the drawer run its closing animation.
        main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // The back that only closed the drawer must not arm the exit or show its toast.
        assertNull(toast());

        back(main);
        // The first back on the monitor shows the exit toast and arms the exit without finishing.
        assertEquals(main.getString(R.string.exit_app), toast());
        assertFalse(main.isFinishing());
        // After 2000 ms the arm has lapsed, so the next back only arms it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        back(main);
        assertFalse(main.isFinishing());
        // This back comes within the 2 s window, so it finishes the activity.
        back(main);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backNeverLeavesWhileRecording() {
        MainActivity main = start(2, true);
        BaseMonitorFragment.mRecording = true;
        back(main);
        back(main);
        // Both presses are refused with the recording toast.
        assertEquals(main.getString(R.string.exit_if_recording), toast());
        assertFalse(main.isFinishing());
        // The refused presses armed nothing.
        BaseMonitorFragment.mRecording = false;
        back(main);
        assertEquals(main.getString(R.string.exit_app), toast());
        assertFalse(main.isFinishing());
    }

    @Test
    public void warningBarShowsOnlyInBluetoothMode() {
        MainActivity ble = start(1, true);
        // In Bluetooth mode a warning shows the bar with its message, and clearing it hides the
        // bar.
        ble.onWarning(true, "x");
        assertEquals(View.VISIBLE, ble.findViewById(R.id.layout_error).getVisibility());
        assertEquals("x", ((TextView) ble.findViewById(R.id.tv_error)).getText().toString());
        ble.onWarning(false, "x");
        assertEquals(View.GONE, ble.findViewById(R.id.layout_error).getVisibility());

        MainActivity wired = start(2, true);
        wired.onWarning(true, "x");
        // In wired mode the bar stays hidden even for a warning.
        assertEquals(View.GONE, wired.findViewById(R.id.layout_error).getVisibility());
    }
}
