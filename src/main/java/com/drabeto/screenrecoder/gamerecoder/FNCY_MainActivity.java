/*
 * Hosts the main screen: a two-page pager for recordings and screenshots with image tabs, a toggle
 * for the floating recorder control, an adaptive banner ad and the exit flow. Each onResume reads
 * the SCREEN_RECORD_SETTINGS preferences, matches the toggle to the overlay permission, and calls
 * onStartFloating. That method either asks a running FNCY_ScreenRecordService to build its
 * floating windows through its static members, or starts the service. When the toggle needs
 * permission, onAskPermission opens a settings screen, and RESUME_PERMISSION_FLAG makes the next
 * onResume store whatever the user chose there.
 */
package com.drabeto.screenrecoder.gamerecoder;

import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.drabeto.screenrecoder.gamerecoder.Adapters.FNCY_MainTabAdapter;
import com.drabeto.screenrecoder.gamerecoder.Services.FNCY_ScreenRecordService;
import com.drabeto.screenrecoder.gamerecoder.Utils.FNCY_Help;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.material.tabs.TabLayout;
import com.judemanutd.autostarter.AutoStartPermissionHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class FNCY_MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Request code shared by the overlay and permission-editor screens, so onActivityResult can
     * tell when the user comes back from granting overlays.
     */
    private static final int APP_OVERLAY_PERMISSION = 1000;

    /**
     * Name of the preference file shared with the rest of the app; the fields below are the keys
     * read and written in it.
     */
    private String SCREEN_RECORD_SERVICE = "SCREEN_RECORD_SETTINGS";
    private String FLOATING_WINDOW = "FLOATING_WINDOW";
    private String SSHIDEVIEW = "SSHIDEVIEW";
    private String HIDEVIEW = "HIDEVIEW";
    private String FLOATING_SS = "FLOATING_SS";
    private String VIDEO_RESOLUTION = "VIDEO_RESOLUTION";
    private String VIDEO_QUALITY = "VIDEO_QUALITY";
    private String VIDEO_FRAMERATE = "VIDEO_FRAMERATE";
    private String RECORD_AUDIO = "RECORD_AUDIO";
    private String RECORD_AUDIO_FLAG = "RECORD_AUDIO_FLAG";
    private String SHAKINGIS = "SHAKINGIS";
    private String RECORDING_MODE = "RECORDING_MODE";
    private String VIDEO_COUNTDOWN = "VIDEO_COUNTDOWN";

    private ImageView mBack, mSettings, tab1, tab2;
    private RelativeLayout mToggleBox, mMainTabLayout;
    private ImageView mToggleButton;
    private SharedPreferences mSharedPreferences;

    /**
     * Alternates on the matching-vendor branch of onAskPermission: true opens the vendor
     * permission editor next, false opens the system overlay screen next.
     */
    private boolean PERMISSION_FLAG = true;
    /**
     * Set when the toggle sends the user to a permission screen, so the next onResume stores the
     * real permission state instead of the old preference.
     */
    private boolean RESUME_PERMISSION_FLAG = false;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    private FNCY_MainTabAdapter adapter;
    private int mCurrentTab = 0;

    private FrameLayout adContainerView;
    private PublisherAdView admobadView;
    /**
     * Guards the global-layout callback, which fires on every layout pass, so the banner is built
     * only once.
     */
    private boolean initialLayoutComplete = false;

    /**
     * The window flags and title request come before setContentView, because requestWindowFeature
     * throws once content has been set.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Screen size in pixels, stored in FNCY_Help's static fields before the setSize calls
        // below scale the views.
        FNCY_Help.width = getResources().getDisplayMetrics().widthPixels;
        FNCY_Help.height = getResources().getDisplayMetrics().heightPixels;

        setContentView(R.layout.fncy_activity_main);

        // The container's width is only known after layout, so the banner is loaded from a layout
        // callback instead of directly here.
        adContainerView = findViewById(R.id.ad_view_container);
        adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (!initialLayoutComplete) {
                            initialLayoutComplete = true;
                            loadBanner(getAdSize());
                        }
                    }
                }
        );

        mBack = findViewById(R.id.back_button);
        FNCY_Help.setSize(mBack, 90,90,false);

        mSettings = findViewById(R.id.settings_button);
        FNCY_Help.setSize(mSettings, 45, 45, false);

        mToggleBox = findViewById(R.id.main_toggle_box);
        FNCY_Help.setSize(mToggleBox, 968, 539, false);

        mToggleButton = findViewById(R.id.main_toggle_button);
        FNCY_Help.setSize(mToggleButton, 160, 70, false);

        mMainTabLayout = findViewById(R.id.main_tablayout);

        tabLayout = findViewById(R.id.tablayout);
        viewPager = findViewById(R.id.main_viewpager);

        // Both tabs are added before the adapter is built, so tabLayout.getTabCount() hands the
        // adapter a page count of 2.
        tabLayout.addTab(tabLayout.newTab());
        tabLayout.addTab(tabLayout.newTab());

        // Each tab shows an inflated image instead of text; the pressed and unpressed drawables
        // are swapped to mark the active page.
        tab1 = (ImageView) getLayoutInflater().inflate(R.layout.fncy_tab_item_view, null);
        tab1.setImageResource(R.drawable.screen_recordings_press);
        tabLayout.getTabAt(0).setCustomView(tab1);
        FNCY_Help.setSize(tab1, 395, 86, false);

        tab2 = (ImageView) getLayoutInflater().inflate(R.layout.fncy_tab_item_view, null);
        tab2.setImageResource(R.drawable.screenshort_unpress);
        tabLayout.getTabAt(1).setCustomView(tab2);
        FNCY_Help.setSize(tab2, 395, 86, false);

        adapter = new FNCY_MainTabAdapter(this, getSupportFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the left page of the current scroll, so it stays 0 while dragging
                // between pages 0 and 1 and becomes 1 only once page 1 is reached. Tab 1 shows
                // pressed until then, after which tab 2 does.
                if (position == 0) {
                    tab1.setImageResource(R.drawable.screen_recordings_press);
                    tabLayout.getTabAt(position).setCustomView(tab1);

                    tab2.setImageResource(R.drawable.screenshort_unpress);
                    tabLayout.getTabAt(1).setCustomView(tab2);

                    mCurrentTab = position;
                } else {
                    tab1.setImageResource(R.drawable.screen_recordings_unpress);
                    tabLayout.getTabAt(0).setCustomView(tab1);

                    tab2.setImageResource(R.drawable.screenshort_press);
                    tabLayout.getTabAt(position).setCustomView(tab2);

                    mCurrentTab = position;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // The selected tab follows a swipe, so a tap on the other tab selects it again.
                tabLayout.getTabAt(position).select();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Together with onPageSelected this keeps tabs and pager in step. Selecting a tab that is
        // already selected fires onTabReselected, which does nothing, so the two listeners do not
        // call each other forever.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs every time the screen returns, including after a permission screen, so the toggle image
     * is rebuilt from the permission and preference here.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onResume() {
        super.onResume();

        mSharedPreferences = getSharedPreferences(SCREEN_RECORD_SERVICE, Context.MODE_PRIVATE);

        // Below API 23 neither branch runs, so the toggle image is not updated and onStartFloating
        // is not called from here.
        if (Build.VERSION.SDK_INT >= 23) {
            // Returning from a permission request: the preference becomes whatever the system now
            // allows. If the user denied overlays, FLOATING_WINDOW is stored as false and the
            // toggle shows off.
            if (RESUME_PERMISSION_FLAG) {
                boolean flag = Settings.canDrawOverlays(getApplicationContext());
                if (flag) {
                    mToggleButton.setImageResource(R.drawable.on);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(FLOATING_WINDOW, true);
                    editor.commit();
                } else {
                    mToggleButton.setImageResource(R.drawable.off);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(FLOATING_WINDOW, false);
                    editor.commit();
                }
                onStartFloating();
                RESUME_PERMISSION_FLAG = false;
            } else {
                // Normal resume: the toggle shows on only when the permission is granted and the
                // stored preference is also on.
                boolean flag = Settings.canDrawOverlays(getApplicationContext());
                if (flag && mSharedPreferences.getBoolean(FLOATING_WINDOW, false))
                    mToggleButton.setImageResource(R.drawable.on);
                else
                    mToggleButton.setImageResource(R.drawable.off);

                onStartFloating();
            }
        }

        // The listener is replaced on each resume; it reads mSharedPreferences when clicked, so it
        // always sees the latest stored state.
        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stored state off means the tap turns the control on. Stored on means the tap
                // turns it off.
                if (!mSharedPreferences.getBoolean(FLOATING_WINDOW, false)) {

                    // Turning on without asking needs API 23+ and a granted overlay permission.
                    // Below 23 the permission path is taken even though overlays need no runtime
                    // grant there.
                    if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(getApplicationContext())) {
                        mToggleButton.setImageResource(R.drawable.on);
                        SharedPreferences.Editor editor = mSharedPreferences.edit();
                        editor.putBoolean(FLOATING_WINDOW, true);
                        editor.commit();

                        onStartFloating();

                    } else {
                        // Where the auto-start helper reports a screen for this device, it is
                        // opened before the overlay request.
                        if (AutoStartPermissionHelper.getInstance().isAutoStartPermissionAvailable(FNCY_MainActivity.this)) {
                            AutoStartPermissionHelper.getInstance().getAutoStartPermission(FNCY_MainActivity.this);
                            onAskPermission();
                        } else
                            onAskPermission();

                        // Set after the screens are launched, so the onResume that follows their
                        // return takes the reconcile branch.
                        RESUME_PERMISSION_FLAG = true;
                    }

                } else {
                    mToggleButton.setImageResource(R.drawable.off);
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(FLOATING_WINDOW, false);
                    editor.commit();

                    // The floating window is removed only if the service is attached and reports
                    // the window is showing; otherwise only the preference changes.
                    if (FNCY_ScreenRecordService.attached && FNCY_ScreenRecordService.FLOATINGFLAG)
                        FNCY_ScreenRecordService.removeFloatingWindow();

                }
            }
        });

        // Default settings are written only when FLOATING_WINDOW has never been stored. This runs
        // after the first onStartFloating, so that call reads the getBoolean fallbacks of false.
        if (!mSharedPreferences.contains(FLOATING_WINDOW)) {
            SharedPreferences.Editor editor = mSharedPreferences.edit();

            editor.putBoolean(FLOATING_WINDOW, false);
            editor.putBoolean(FLOATING_SS, false);
            editor.putInt(VIDEO_RESOLUTION, 720);
            editor.putInt(VIDEO_QUALITY, 5);
            editor.putInt(VIDEO_FRAMERATE, 30);
            editor.putBoolean(RECORD_AUDIO, false);
            editor.putBoolean(HIDEVIEW, false);
            editor.putBoolean(SSHIDEVIEW, false);
            editor.putBoolean(RECORD_AUDIO_FLAG, false);
            editor.putBoolean(SHAKINGIS, false);
            editor.putString(RECORDING_MODE, "standard");
            editor.putInt(VIDEO_COUNTDOWN, 3);
            editor.commit();
        }
    }

    /**
     * Each of the two windows is created only if its preference is on and the service's flag says
     * it is not already shown. That makes repeated resumes idempotent.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void onStartFloating() {

        if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(getApplicationContext())) {
            if (FNCY_ScreenRecordService.attached) {
                // With SSHIDEVIEW on, the screenshot window is created only while mMediaRecorder
                // is null. With it off, the window is created regardless.
                if (!FNCY_ScreenRecordService.SSFLAG && mSharedPreferences.getBoolean(FLOATING_SS, false)) {
                    if (mSharedPreferences.getBoolean(SSHIDEVIEW, false)) {
                        if (FNCY_ScreenRecordService.mMediaRecorder == null)
                            FNCY_ScreenRecordService.createSSWindow();
                    } else
                        FNCY_ScreenRecordService.createSSWindow();
                }

                // Same rule for the main floating window, with HIDEVIEW as the switch.
                if (!FNCY_ScreenRecordService.FLOATINGFLAG && mSharedPreferences.getBoolean(FLOATING_WINDOW, false)) {
                    if (mSharedPreferences.getBoolean(HIDEVIEW, false)) {
                        if (FNCY_ScreenRecordService.mMediaRecorder == null)
                            FNCY_ScreenRecordService.createFloatingWindow();
                    } else
                        FNCY_ScreenRecordService.createFloatingWindow();
                }

            } else {
                // Service not attached: it is started only if at least one floating window is
                // wanted, and it presumably builds the windows itself once attached.
                if (mSharedPreferences.getBoolean(FLOATING_WINDOW, false) || mSharedPreferences.getBoolean(FLOATING_SS, false)) {
                    // From Android O, a service started from the background context must be a
                    // foreground service, hence startForegroundService.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(new Intent(getApplicationContext(), FNCY_ScreenRecordService.class));
                    } else {
                        startService(new Intent(getApplicationContext(), FNCY_ScreenRecordService.class));
                    }
                }
            }
        } else {
            // Without overlay permission, or below API 23, an attached service is stopped. The
            // attached flag is cleared first, so later checks treat it as gone.
            if (FNCY_ScreenRecordService.attached) {
                FNCY_ScreenRecordService.attached = false;
                stopService(new Intent(getApplicationContext(), FNCY_ScreenRecordService.class));
            }
        }
    }

    /**
     * Opens the screen where the user can allow drawing over other apps, and returns before the
     * user decides. The result is read in onActivityResult and again in the next onResume.
     */
    public void onAskPermission() {
        String manufacturer = android.os.Build.MANUFACTURER;
        if ("xiaomi".equals(manufacturer.toLowerCase())) {
            // On the matching vendor the two screens alternate between calls. The first tap opens
            // the vendor permission editor, the next opens the system overlay screen, then the
            // cycle repeats.
            if (PERMISSION_FLAG) {
                // On Xiaomi, open the MIUI permission editor first
                Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                ComponentName componentName = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
                intent.setComponent(componentName);
                intent.putExtra("extra_pkgname", getPackageName());
                startActivity(intent);
                PERMISSION_FLAG = false;
            } else {
                // The package URI opens the overlay setting for this app directly instead of the
                // full list.
                Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent1, APP_OVERLAY_PERMISSION);

                PERMISSION_FLAG = true;
            }
        } else {
            Intent intent1 = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent1, APP_OVERLAY_PERMISSION);
        }
    }

    /**
     * Opens the vendor permission editor with the same request code, so its return also produces
     * the granted or denied toast.
     */
    private void showPermissionsDialog() {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
        intent.putExtra("extra_pkgname", getPackageName());

        startActivityForResult(intent, APP_OVERLAY_PERMISSION);
    }

    /**
     * Returns false below API 23, even though overlays need no runtime grant there, so the toast
     * reports a denial on those versions.
     */
    Boolean checkIfOverlayPermissionGranted() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs when the user returns from an overlay or editor screen started with
        // APP_OVERLAY_PERMISSION, and toasts the current grant state.
        if (requestCode == APP_OVERLAY_PERMISSION) {
            if (checkIfOverlayPermissionGranted()) {
                showMessage("Overlay Permission Granted :)");
            } else {
                showMessage("Overlay Permission Denied :(");
            }
        }

        // Results for request code 333 move the pager to its second page.
        if (requestCode == 333)
            viewPager.setCurrentItem(1);
    }

    public static boolean isXiaomi(){
        if ("xiaomi".equalsIgnoreCase(android.os.Build.MANUFACTURER))
            return true;
        else
            return false;
    }

    /**
     * Checks the overlay app-op through a hidden AppOpsManager method found by reflection. Outside
     * a binder call, Binder.getCallingUid returns this process's own uid.
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static boolean canDrawOverlaysUsingReflection(Context context) {

        try {

            AppOpsManager manager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            Class clazz = AppOpsManager.class;
            Method dispatchMethod = clazz.getMethod("checkOp", new Class[]{int.class, int.class, String.class});
            //AppOpsManager.OP_SYSTEM_ALERT_WINDOW = 24
            int mode = (int) dispatchMethod.invoke(manager, new Object[]{24, Binder.getCallingUid(), context.getApplicationContext().getPackageName()});
            // Only MODE_ALLOWED counts as granted; ignored, errored or default modes all return
            // false.
            return AppOpsManager.MODE_ALLOWED == mode;

        } catch (Exception e) {
            // A missing method, access refusal or failed invoke is reported as no permission.
            return false;
        }
    }

    /**
     * Does nothing on other manufacturers. On the matching vendor it tries two editor activity
     * names in turn, then falls back to this app's system details page if both launches throw.
     */
    private void onDisplayPopupPermission() {
        if(!isXiaomi()) return;
        //ask for Display popup window when appear on screen permission
        try {
            Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            localIntent.putExtra("extra_pkgname", getPackageName());
            startActivity(localIntent);
        } catch (Exception e) {
            try {
                Intent localIntent = new Intent("miui.intent.action.APP_PERM_EDITOR");
                localIntent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
                localIntent.putExtra("extra_pkgname", getPackageName());
                startActivity(localIntent);
            } catch (Exception e1) {
                // Otherwise jump to application details
                Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                startActivity(localIntent);
            }
        }
    }

    /**
     * True only when the manufacturer matches and at least one of the two system properties
     * returns a non-null line.
     */
    private boolean isMiUi() {
        return android.os.Build.MANUFACTURER.toLowerCase().equals("xiaomi")
                && (null != getSystemProperty("ro.miui.ui.version.code") || null != getSystemProperty("ro.miui.ui.version.name"));
    }

    /**
     * Runs the getprop shell command and returns the first line it prints. It returns null if the
     * output is empty or reading fails.
     */
    public static String getSystemProperty(String key) {

        BufferedReader reader = null;

        try {

            // The key is concatenated into the command string, so a key containing spaces would be
            // split into separate arguments.
            Process mProcess = Runtime.getRuntime().exec("getprop " + key);
            reader = new BufferedReader(new InputStreamReader(mProcess.getInputStream()), 1024);
            String shellReadLine = reader.readLine();
            reader.close();
            return shellReadLine;
        } catch (IOException e) {
            return null;
        } finally {
            // Closes the reader if an exception skipped the close above.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Click handler, presumably bound from the layout; it opens the settings screen.
     */
    public void onSettingsClick(View view) {
        Intent intent = new Intent(getApplicationContext(), FNCY_SettingsActivity.class);
        startActivity(intent);
    }

    public void onBackClick(View view) {
        onBackPressed();
    }

    /**
     * Leaving this screen always goes through FNCY_ExitActivity. The shared interstitial is shown
     * first when it has finished loading.
     */
    @Override
    public void onBackPressed() {
        try {
            if (FNCY_Help.interstitialAd.isLoaded()) {
                // The exit screen opens only after the ad is dismissed. The listener is set before
                // show() so the close event cannot be missed.
                FNCY_Help.interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        startActivity(new Intent(getApplicationContext(), FNCY_ExitActivity.class));
                    }
                });
                FNCY_Help.interstitialAd.show();
            } else
                startActivity(new Intent(getApplicationContext(), FNCY_ExitActivity.class));
        } catch (Exception e) {
            // Any exception here, including when FNCY_Help.interstitialAd is null, still leads to
            // the exit screen.
            startActivity(new Intent(getApplicationContext(), FNCY_ExitActivity.class));
        }
    }

    /**
     * Creates a fresh ad view each time. removeAllViews keeps an earlier banner from stacking in
     * the container.
     */
    private void loadBanner(AdSize adSize) {
        admobadView = new PublisherAdView(this);
        admobadView.setAdUnitId(getString(R.string.banner_id));
        admobadView.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_light));

        adContainerView.removeAllViews();
        adContainerView.addView(admobadView);
        // The size is set after the view is attached and before loadAd, because a size is needed
        // before the request is made.
        admobadView.setAdSizes(adSize);

        PublisherAdRequest adRequest =
                new PublisherAdRequest.Builder()
                        .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                        .build();

        admobadView.loadAd(adRequest);
    }

    /**
     * Computes an adaptive banner whose width in dp matches the container. Example: a container
     * 1080 px wide at density 2.75 gives (int)(1080 / 2.75) = 392 dp.
     */
    private AdSize getAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // A container not yet measured reports 0, so the full screen width is used instead.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationBannerAdSizeWithWidth(this, adWidth);
    }

    /**
     * Uses the application context, so the toast is not tied to this activity's lifetime.
     */
    void showMessage(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
