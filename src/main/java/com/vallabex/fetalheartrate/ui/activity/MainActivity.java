/*
 * Runs the main screen: a drawer-driven set of fragments that are all added once to one container
 * and then switched by show/hide transactions, never replaced. onCreate asks for runtime
 * permissions, wires the toolbar drawer toggle and builds the fragments. The stored connection
 * mode picks Bluetooth or line monitoring. A stored privacy-policy flag decides whether a policy
 * fragment covers the screen until the user agrees or leaves. Drawer items, the back arrow and the
 * back key all share one toolbar state: the menu icon with the monitor title on the main page, and
 * a back arrow elsewhere. Back handling reads the tv_title text to tell whether the main page is
 * showing.
 */
package com.vallabex.fetalheartrate.ui.activity;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.vallabex.fetalheartrate.R;
import com.vallabex.fetalheartrate.ui.BaseActivity;
import com.vallabex.fetalheartrate.ui.fragment.AboutFragment;
import com.vallabex.fetalheartrate.ui.fragment.BaseMonitorFragment;
import com.vallabex.fetalheartrate.ui.fragment.HistoryListFragment;
import com.vallabex.fetalheartrate.ui.fragment.MonitorBLEFragment;
import com.vallabex.fetalheartrate.ui.fragment.MonitorLineFragment;
import com.vallabex.fetalheartrate.ui.fragment.PrivacyPolicyFragment;
import com.vallabex.fetalheartrate.ui.fragment.SetFragment;
import com.vallabex.fetalheartrate.ui.fragment.WebViewFragment;

/**
 * Receives drawer selections, connection and warning callbacks from the monitor fragment, and the
 * privacy-policy callbacks. Each callback updates the shared toolbar state and which fragment is
 * visible.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener,
        BaseMonitorFragment.OnMonitorListener, PrivacyPolicyFragment.PrivacyPolicyDelegate {
    private static final String TAG = "MainActivity_TAG";

    /**
     * Request code passed with the permission request made in requestPermission.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 1000;
    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tv_error)
    TextView tv_error;
    @BindView(R.id.layout_error)
    LinearLayout layout_error;
    @BindView(R.id.rl_fragment)
    RelativeLayout rl_fragment;
    @BindView(R.id.nav_view)
    NavigationView nav_view;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer_layout;
    @BindView(R.id.iv_connect)
    ImageView iv_connect;
    @BindView(R.id.iv_back)
    ImageView iv_back;
    /**
     * Container for the privacy policy fragment, laid over the main content. It is visible until
     * the policy is agreed, and it is hidden by agreeing or by opening either web page.
     */
    private FrameLayout policyFrameLayout;
    private ActionBarDrawerToggle mToggle;
    private HistoryListFragment historyFragment;
    private AboutFragment aboutFragment;
    private SetFragment setFragment;
    /**
     * Connection mode read from the "mode" preferences when the fragments are built. 1, which is
     * also the default when nothing is stored, selects Bluetooth monitoring; any other value
     * selects line monitoring. onWarning also reads it.
     */
    private int mode;
    private BaseMonitorFragment mMonitorFragment;
    private PrivacyPolicyFragment privacyPolicyFragment;
    private WebViewFragment privacyPolicyWebFragment;
    private WebViewFragment userServicesWebFragment;
    /**
     * Holds the "PrivacyPolicy" boolean. It is assigned only inside initFragments' first-run
     * branch, so onBackPressed and agreePrivacyPolicy depend on initFragments having run that
     * branch.
     */
    private SharedPreferences privacyPolicySP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because the bound views (tv_title, toolbar, ...)
        // are used right after it in initViews. initFragments builds every fragment again, so the
        // fragment manager is given no saved state and restores none of the old ones.
        setContentView(R.layout.activity_main);
        super.onCreate(null);

        policyFrameLayout = findViewById(R.id.privacy_policy_framelayout);

        // Permissions are only requested, not awaited: views and fragments are built right away,
        // whatever the user answers.
        requestPermission();
        initViews();
        initFragments();

        Log.d(TAG, "onCreate: ");
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. Otherwise the result depends on whether the privacy
        // policy has been agreed.
        if (drawer_layout.isDrawerOpen(Gravity.START)) {
            drawer_layout.closeDrawer(Gravity.START);
        } else {

            // Before agreement, back never leaves the activity. It returns to the monitor page in
            // the main toolbar state and shows the policy overlay again, even if a policy web page
            // had hidden it.
            if (!privacyPolicySP.getBoolean("PrivacyPolicy", false)) {
                getSupportFragmentManager().beginTransaction()
                        .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                        .hide(aboutFragment)
                        .hide(historyFragment)
                        .show(mMonitorFragment)
                        .hide(privacyPolicyWebFragment)
                        .hide(userServicesWebFragment)
                        .commit();

                policyFrameLayout.setVisibility(View.VISIBLE);

                iv_back.setImageBitmap(null);
                mToggle.setDrawerIndicatorEnabled(true);
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_left_menu_24dp);
                iv_back.setEnabled(false);
                tv_title.setText(getResources().getString(R.string.monitor));
            } else {
                // After agreement, the title tells which page is showing. Any title other than
                // monitor means a secondary page, so back returns to the monitor page. On the
                // monitor page, back goes through the exit checks.
                String mainTitle = getResources().getString(R.string.monitor);
                String currentTitle = tv_title.getText().toString();
                if (!currentTitle.equals(mainTitle)) {
                    iv_back.setImageBitmap(null);
                    mToggle.setDrawerIndicatorEnabled(true);
                    toolbar.setNavigationIcon(R.drawable.ic_toolbar_left_menu_24dp);
                    iv_back.setEnabled(false);
                    showMainFragment();
                } else if (exitApp()) {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * True for 2000 ms after a first back press on the monitor page. A second press inside that
     * window exits.
     */
    private boolean mWaitForQuit = false;

    private boolean exitApp() {
        // A running recording, read from a static flag on the monitor fragment class, blocks exit
        // outright and does not open the quit window.
        if (BaseMonitorFragment.mRecording) {
            Toast.makeText(this, getResources().getString(R.string.exit_if_recording), Toast.LENGTH_SHORT).show();
            return false;
        }

        // The first press opens the window and shows a hint. Example: presses at 0 ms and 1500 ms
        // exit. Presses at 0 ms and 2500 ms only show the hint twice, because the flag was reset
        // at 2000 ms.
        if (!mWaitForQuit) {
            waitForQuit();
            Toast.makeText(this, getResources().getString(R.string.exit_app), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void waitForQuit() {
        mWaitForQuit = true;

        // The Handler uses the looper of the thread that calls it, here the main thread, so the
        // reset runs on the UI thread, the same thread that reads the flag.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mWaitForQuit = false;
            }
        }, 2000);
    }

    /**
     * 权限控制
     */
    private void requestPermission() {
        // Bluetooth, coarse location and audio recording are checked together. If any one of them
        // is not granted, the whole array is passed to the request.
        String[] permissions = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.RECORD_AUDIO};
        boolean needRequest = false;

        /**
         * 判断权限状态
         */
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                needRequest = true;
                break;
            }
        }

        if (needRequest) {
            /**
             * 动态申请权限
             */
            ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
        }
    }

    private void initViews() {
        tv_title.setText(R.string.monitor);

        nav_view.setNavigationItemSelectedListener(this);

        // init tv_title
        tv_title.setText(R.string.monitor);

        // The toggle ties the drawer to the toolbar's navigation button. syncState matches the
        // toggle's icon to the drawer state, and the custom menu icon set on the next line then
        // replaces that icon.
        mToggle = new ActionBarDrawerToggle(this, drawer_layout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer_layout.addDrawerListener(mToggle);
        mToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.ic_toolbar_left_menu_24dp);
    }

    /**
     * Attaches a click listener to the whole warning bar, not only to its text.
     */
    public void setWarningOnClickListener(View.OnClickListener onClickListener) {
        layout_error.setOnClickListener(onClickListener);
    }

    /**
     * The mode parameter hides the field of the same name. Only the icon changes; the stored mode
     * field is not updated here.
     */
    @Override
    public void onConnectModeChanged(int mode, boolean isConnected) {
        // 1: Bluetooth mode, 2: line mode
        if (mode == 1) {
            if (isConnected) {
                iv_connect.setImageResource(R.mipmap.ble_connect);
            } else {
                iv_connect.setImageResource(R.mipmap.ble_disconnect);
            }
        } else if (mode == 2) {
            if (isConnected) {
                iv_connect.setImageResource(R.drawable.ic_line_mode_connected);
            } else {
                iv_connect.setImageResource(R.drawable.ic_line_mode_disconnected);
            }
        }
    }

    @Override
    public void onWarning(boolean show, @NonNull String warning) {
        // The warning bar shows only in Bluetooth mode when asked to. Any other call hides it,
        // even with a non-empty warning.
        if (mode == 1 && show) {
            layout_error.setVisibility(View.VISIBLE);
            tv_error.setText(warning);
        } else {
            layout_error.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化所有fragment
     */
    private void initFragments() {
        // Fragments are built only when no monitor fragment is attached yet, so calling this again
        // does not add a second set.
        if (mMonitorFragment == null || !mMonitorFragment.isAdded()) {
            historyFragment = new HistoryListFragment();
            aboutFragment = new AboutFragment();
            privacyPolicyFragment = new PrivacyPolicyFragment();
            // The delegate is set here, before the fragment is added, so its agree, disagree and
            // link callbacks reach this activity.
            privacyPolicyFragment.delegate = this;
            // Both web pages are created up front and kept hidden, so opening one later is only a
            // show/hide switch.
            privacyPolicyWebFragment = WebViewFragment.newInstance("https://data.example/uploads-app/download/FetalHeartRate/privacy_cn.html");
            userServicesWebFragment = WebViewFragment.newInstance("https://data.example/uploads-app/download/FetalHeartRate/service_cn.html");

            SharedPreferences sp = getSharedPreferences("mode", MODE_PRIVATE);
            mode = sp.getInt("mode", 1);
            // Mode 2, or any value other than 1, picks the line-mode monitor fragment.
            if (mode == 1) {
                mMonitorFragment = new MonitorBLEFragment();
            } else {
                mMonitorFragment = new MonitorLineFragment();
            }

            privacyPolicySP = getSharedPreferences("PrivacyPolicy", MODE_PRIVATE);
            // Both branches add the same five fragments to rl_fragment, with only the monitor left
            // visible. The policy fragment goes into its own overlay container only while the
            // policy is not yet agreed.
            if (!privacyPolicySP.getBoolean("PrivacyPolicy", false)) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rl_fragment, mMonitorFragment)
                        .add(R.id.rl_fragment, historyFragment)
                        .hide(historyFragment)
                        .add(R.id.rl_fragment, aboutFragment)
                        .hide(aboutFragment)
                        .add(R.id.privacy_policy_framelayout, privacyPolicyFragment)
                        .show(privacyPolicyFragment)
                        .add(R.id.rl_fragment, privacyPolicyWebFragment)
                        .hide(privacyPolicyWebFragment)
                        .add(R.id.rl_fragment, userServicesWebFragment)
                        .hide(userServicesWebFragment)
                        .commit();
            } else {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.rl_fragment, mMonitorFragment)
                        .add(R.id.rl_fragment, historyFragment)
                        .hide(historyFragment)
                        .add(R.id.rl_fragment, aboutFragment)
                        .hide(aboutFragment)
                        .add(R.id.rl_fragment, privacyPolicyWebFragment)
                        .hide(privacyPolicyWebFragment)
                        .add(R.id.rl_fragment, userServicesWebFragment)
                        .hide(userServicesWebFragment)
                        .commit();

                // In this branch no fragment was added to the overlay container, so it is hidden.
                policyFrameLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every item except nav_main switches the toolbar to back-arrow mode. nav_main puts the
        // drawer toggle back, as back does.
        switch (item.getItemId()) {
            case R.id.nav_main:
                iv_back.setImageBitmap(null);
                mToggle.setDrawerIndicatorEnabled(true);
                toolbar.setNavigationIcon(R.drawable.ic_toolbar_left_menu_24dp);
                iv_back.setEnabled(false);
                showMainFragment();
                break;
            case R.id.nav_history:
                showHistoryFragment();
                // With the drawer indicator off, iv_back shows the back image and becomes the way
                // back. The indicator's slide animation is turned off as well.
                mToggle.setDrawerIndicatorEnabled(false);
                mToggle.setDrawerSlideAnimationEnabled(false);
                iv_back.setImageResource(R.drawable.ic_back);
                iv_back.setEnabled(true);
                break;
            case R.id.nav_about:
                showAboutFragment();
                mToggle.setDrawerIndicatorEnabled(false);
                mToggle.setDrawerSlideAnimationEnabled(false);
                iv_back.setImageResource(R.drawable.ic_back);
                iv_back.setEnabled(true);
                break;
            case R.id.privacypolicyweb:
                showPrivacyPolicy();
                mToggle.setDrawerIndicatorEnabled(false);
                mToggle.setDrawerSlideAnimationEnabled(false);
                iv_back.setImageResource(R.drawable.ic_back);
                iv_back.setEnabled(true);
                break;
            case R.id.userservicesweb:
                showUserServices();
                mToggle.setDrawerIndicatorEnabled(false);
                mToggle.setDrawerSlideAnimationEnabled(false);
                iv_back.setImageResource(R.drawable.ic_back);
                iv_back.setEnabled(true);
                break;
            default:
                Log.e(TAG, "unknown navigation item");
                break;
        }

        // The drawer closes for every item, unknown ones included.
        drawer_layout.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * 展示主界面
     */
    private void showMainFragment() {
        // Shows the monitor fragment and hides the four others. The policy fragment and its
        // overlay are left alone, so callers handle policyFrameLayout themselves. The monitor
        // title set here is what back handling later reads as "on the main page".
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(mMonitorFragment)
                .hide(historyFragment)
                .hide(aboutFragment)
                .hide(privacyPolicyWebFragment)
                .hide(userServicesWebFragment)
                .commit();
        tv_title.setText(getResources().getString(R.string.monitor));
    }

    /**
     * 展示历史记录界面
     */
    private void showHistoryFragment() {
        // Same switch as showMainFragment, with history shown. Its title makes back and iv_back
        // treat this page as a secondary one.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(historyFragment)
                .hide(mMonitorFragment)
                .hide(aboutFragment)
                .hide(privacyPolicyWebFragment)
                .hide(userServicesWebFragment)
                .commit();
        tv_title.setText(getResources().getString(R.string.history));
    }

    /**
     * 展示关于界面
     */
    private void showAboutFragment() {
        // Same switch with the about page shown and the about title set.
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .show(aboutFragment)
                .hide(historyFragment)
                .hide(mMonitorFragment)
                .hide(privacyPolicyWebFragment)
                .hide(userServicesWebFragment)
                .commit();
        tv_title.setText(getResources().getString(R.string.about));
    }

    /**
     * iv_back acts only away from the main page. On the monitor page a click does nothing, so it
     * never reaches the exit checks.
     */
    @OnClick(R.id.iv_back)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                String mainTitle = getResources().getString(R.string.monitor);
                String currentTitle = tv_title.getText().toString();
                if (!currentTitle.equals(mainTitle)) {
                    onBackPressed();
                }
                break;
        }
    }

    @Override
    public void agreePrivacyPolicy() {

        //换成true
        SharedPreferences.Editor edit = privacyPolicySP.edit();
        // commit writes synchronously, so the flag is saved before the overlay is hidden. Later
        // runs of initFragments take the agreed branch.
        edit.putBoolean("PrivacyPolicy", true).commit();
        policyFrameLayout.setVisibility(View.GONE);
        showMainFragment();
    }

    @Override
    public void disagreePrivacyPolicy() {
        // Finishing without writing leaves the flag false, so the overlay shows again the next
        // time this activity is created.
        finish();
    }

    /**
     * Opens the policy web page and hides the overlay. Before agreement, back brings the overlay
     * back. Sets the same back-arrow toolbar state as the drawer items.
     */
    @Override
    public void showPrivacyPolicy() {
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(aboutFragment)
                .hide(historyFragment)
                .hide(mMonitorFragment)
                .show(privacyPolicyWebFragment)
                .hide(userServicesWebFragment)
                .commit();
        policyFrameLayout.setVisibility(View.GONE);

        mToggle.setDrawerIndicatorEnabled(false);
        mToggle.setDrawerSlideAnimationEnabled(false);
        iv_back.setImageResource(R.drawable.ic_back);
        iv_back.setEnabled(true);
        tv_title.setText(getResources().getString(R.string.privacypolicytitle));
    }

    /**
     * Same as showPrivacyPolicy, with the user services page shown instead.
     */
    @Override
    public void showUserServices() {
        getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .hide(aboutFragment)
                .hide(historyFragment)
                .hide(mMonitorFragment)
                .hide(privacyPolicyWebFragment)
                .show(userServicesWebFragment)
                .commit();
        policyFrameLayout.setVisibility(View.GONE);

        mToggle.setDrawerIndicatorEnabled(false);
        mToggle.setDrawerSlideAnimationEnabled(false);
        iv_back.setImageResource(R.drawable.ic_back);
        iv_back.setEnabled(true);
        tv_title.setText(getResources().getString(R.string.userservicestitle));
    }
}
