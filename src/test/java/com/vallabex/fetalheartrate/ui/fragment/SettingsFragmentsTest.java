/*
 * Hosts SetFragment and ChangeSettingPassword one at a time in a plain FragmentActivity and works
 * their views as a user would. Mode tests store a mode, check the matching radio button, click the
 * other one, and read back the stored mode and what the listener reported. The static recording
 * flag decides whether the change is taken. Password tests store a password, fill the three fields
 * through change, and read back the stored password, the latest toast and whether the host
 * activity is finishing.
 */
package com.vallabex.fetalheartrate.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.RadioButton;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.activity.ChangeSettingPassword;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.vallabex.fetalheartrate.ui.Screens.*;
import static org.junit.Assert.*;

/** SetFragment and ChangeSettingPassword, which no screen shows, in a plain FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentsTest {

    /**
     * Holds each mode the fragment reports, in order; an empty list means none was reported.
     */
    private final List<Integer> reported = new ArrayList<>();

    @Before
    @After
    public void notRecording() {
        BaseMonitorFragment.mRecording = false;
    }

    private static ActivityController<FragmentActivity> host(Fragment fragment) {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        // commitNow adds the fragment at once, so its view exists when the controller is returned.
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return controller;
    }

    private FragmentActivity modeSetting(int stored) {
        // Stored before the fragment is created, so the fragment can start with the matching
        // button checked.
        storeMode(stored);
        SetFragment set = new SetFragment();
        set.setOnModeChangeListener(reported::add);
        return host(set).get();
    }

    @Test
    public void modeChoiceIsStoredAndReported() {
        FragmentActivity activity = modeSetting(1);
        assertTrue(((RadioButton) activity.findViewById(R.id.rbn_ble_mode)).isChecked());
        activity.findViewById(R.id.rbn_line_mode).performClick();
        assertEquals(2, mode());
        assertEquals(Collections.singletonList(2), reported);
    }

    @Test
    public void modeChoiceIsRefusedWhileRecording() {
        FragmentActivity activity = modeSetting(2);
        BaseMonitorFragment.mRecording = true;
        // With recording on, the click must be refused: a toast appears, the stored mode stays 2,
        // the line button stays checked and nothing is reported.
        activity.findViewById(R.id.rbn_ble_mode).performClick();
        assertEquals(activity.getString(R.string.set_if_recording), toast());
        assertEquals(2, mode());
        assertTrue(((RadioButton) activity.findViewById(R.id.rbn_line_mode)).isChecked());
        assertTrue(reported.isEmpty());
    }

    private static void change(View root, String old, String first, String second) {
        // Types the old password, the new one, then the new one again; the button is clicked only
        // after all three fields are filled.
        type(root, R.id.change_setting_password_edit_text_oldpassword, old);
        type(root, R.id.change_setting_password_edit_text1, first);
        type(root, R.id.change_setting_password_edit_text2, second);
        root.findViewById(R.id.change_setting_password_button).performClick();
    }

    @Test
    public void passwordChangeStoresTheNewOne() {
        storePassword("1111");
        ChangeSettingPassword fragment = new ChangeSettingPassword();
        ActivityController<FragmentActivity> controller = host(fragment);
        change(fragment.getView(), "1111", "2222", "2222");
        assertEquals("2222", password());
        // A successful change finishes the hosting activity.
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void passwordChangeRefusesWrongOldAndEmptyOrDifferingNew() {
        storePassword("1111");
        ChangeSettingPassword fragment = new ChangeSettingPassword();
        FragmentActivity activity = host(fragment).get();
        // Tests three cases in order: old password wrong, repeat entry empty, entries differing.
        // Each gives its own toast and leaves 1111 stored.
        change(fragment.getView(), "3333", "2222", "2222");
        assertEquals("旧密码错误", toast());
        change(fragment.getView(), "1111", "2222", "");
        assertEquals("新密码不能为空", toast());
        change(fragment.getView(), "1111", "2222", "4444");
        assertEquals("两次输入的密码不一致", toast());
        assertEquals("1111", password());
        assertFalse(activity.isFinishing());
    }
}
