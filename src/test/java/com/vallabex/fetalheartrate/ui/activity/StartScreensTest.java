/*
 * Each test builds one of the start screens with Robolectric, types into its fields and taps its
 * buttons through the Screens helpers, then checks what was stored in preferences, the latest
 * toast, which activity was started next and whether the screen finished. Robolectric gives every
 * test fresh preferences, so the first-start cases rely on no mode or password being stored.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.fragment.MonitorLineFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static com.vallabex.fetalheartrate.ui.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The screens before the monitor: splash, mode choice, password login and setting, consent. */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

    private static SplashActivity splash() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by the splash's close time, after which the splash must have
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashActivity.CLOSE_TIME));
        assertTrue(splash.isFinishing());
        return splash;
    }

    @Test
    public void firstStartOffersModeChoiceAndWiredOpensWiredMonitor() {
        // With no stored mode, the splash opens the mode choice.
        ConnectModeActivity choice = follow(splash(), ConnectModeActivity.class);
        choice.findViewById(R.id.iv_line_mode).performClick();
        // The wired choice stores mode 2 and then finishes.
        assertEquals(2, mode());
        assertTrue(choice.isFinishing());
        boolean wired = false;
        // follow() starts MainActivity from the choice's intent; any MonitorLineFragment among its
        // fragments marks the wired monitor.
        for (Fragment f : follow(choice, MainActivity.class).getSupportFragmentManager().getFragments()) {
            wired |= f instanceof MonitorLineFragment;
        }
        assertTrue(wired);
    }

    @Test
    public void laterStartGoesStraightToMain() {
        storeMode(1);
        // A stored mode skips the choice, and the splash starts MainActivity directly.
        assertEquals(MainActivity.class.getName(), started(splash()));
    }

    private static PasswordLoginActivity login(String entry) {
        PasswordLoginActivity login = Robolectric.buildActivity(PasswordLoginActivity.class).setup().get();
        // The entry goes into the first field, and the login button is found by its string.
        type(login.getWindow().getDecorView(), R.id.password_login_edit_text1, entry);
        tap(login, R.string.login);
        return login;
    }

    @Test
    public void storedPasswordOpensModeChoiceOrMain() {
        storePassword("2468");
        PasswordLoginActivity login = login("2468");
        // The right password with no stored mode leads to the mode choice.
        assertEquals(ConnectModeActivity.class.getName(), started(login));
        assertTrue(login.isFinishing());
        storeMode(2);
        // Once a mode is stored, the same login starts MainActivity instead.
        assertEquals(MainActivity.class.getName(), started(login("2468")));
    }

    @Test
    public void loginRefusesEmptyAndWrongEntries() {
        // Nothing stored: the empty entry must not pass as the stored default "".
        PasswordLoginActivity login = login("");
        // The toast is compared with the exact message the screen shows for an empty entry.
        assertEquals("密码不能为空", toast());
        assertNull(started(login));
        assertFalse(login.isFinishing());
        storePassword("2468");
        // With a password stored, a different entry gives the wrong-password message and starts
        // nothing.
        login = login("1357");
        assertEquals("密码错误", toast());
        assertNull(started(login));
        assertFalse(login.isFinishing());
    }

    private static SettingPasswordActivity setPassword(String first, String second) {
        SettingPasswordActivity set = Robolectric.buildActivity(SettingPasswordActivity.class).setup().get();
        type(set.getWindow().getDecorView(), R.id.setting_password_edit_text1, first);
        type(set.getWindow().getDecorView(), R.id.setting_password_edit_text2, second);
        tap(set, R.string.set_password);
        return set;
    }

    @Test
    public void settingPasswordStoresItAndOpensMain() {
        SettingPasswordActivity set = setPassword("8642", "8642");
        assertEquals("8642", password());
        // With no stored mode, setting a password also stores mode 1.
        assertEquals(1, mode());
        assertEquals(MainActivity.class.getName(), started(set));
        assertTrue(set.isFinishing());
        // A stored mode is kept.
        storeMode(2);
        setPassword("9753", "9753");
        assertEquals("9753", password());
        assertEquals(2, mode());
    }

    @Test
    public void settingPasswordRefusesEmptyOrDifferingEntries() {
        // An empty second entry is refused before the two are compared.
        SettingPasswordActivity set = setPassword("1234", "");
        assertEquals("密码不能为空", toast());
        assertNull(started(set));
        // Two different entries are refused with their own message.
        set = setPassword("1234", "4321");
        assertEquals("两次输入的密码不一致", toast());
        assertNull(started(set));
        // Neither refusal stores a password or a mode.
        assertNull(password());
        assertFalse(prefs("mode").contains("mode"));
    }

    @Test
    public void consentScreenAgreeStoresAndOpensMainRefuseFinishes() {
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Refusing finishes the screen, starts nothing and leaves no consent key.
        tap(policy, R.string.disagree);
        assertTrue(policy.isFinishing());
        assertNull(started(policy));
        assertFalse(prefs("PrivacyPolicy").contains("PrivacyPolicy"));

        policy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // Agreeing stores consent, stores mode 1 when none is set, and starts MainActivity.
        tap(policy, R.string.agree);
        assertTrue(prefs("PrivacyPolicy").getBoolean("PrivacyPolicy", false));
        assertEquals(1, mode());
        assertEquals(MainActivity.class.getName(), started(policy));
        assertTrue(policy.isFinishing());
    }
}
