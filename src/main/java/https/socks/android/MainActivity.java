/*
 * Drives the main screen of a tunnel client: it builds the drawer, tabs and input views, lets the
 * user pick a server plus either a payload entry from the loaded config or one of seven manual
 * setup modes, and writes the chosen values into preferences before starting or stopping the
 * tunnel service. A start click runs saveSelectedConfig, savePrefs and toggleConnection, which
 * asks for VPN consent through VpnService.prepare and continues in onActivityResult. Tunnel state
 * reaches the screen through the TunnelStatus.StateListener callback and a local broadcast
 * receiver, and both end in refreshStatus on the main thread. A countdown of granted time lives in
 * remainingMillis; it is persisted on every tick and extended by rewarded ads, pending extras or
 * the trial grant. onCreate must set settingsManager and the other helpers before initViews, and
 * onResume starts the subtitle Timer that onPause cancels.
 */
package https.socks.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.StrictMode;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.slipkprojects.ultrasshservice.SocksHttpService;

import https.socks.android.activities.AboutActivity;
import https.socks.android.activities.BaseActivity;
import https.socks.android.activities.ConfigGeralActivity;
import https.socks.android.activities.CustomDNS;
import https.socks.android.view.ExportActivity;
import https.socks.android.view.ImportActivity;
import https.socks.android.wifi.MainActivityWifi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdError;
import unnamed.AdLoadError;
import unnamed.AdRequest;
import unnamed.AppPreferences;
import unnamed.AppProcess;
import unnamed.AppSettings;
import unnamed.BannerAdListener;
import unnamed.Bootstrap;
import unnamed.ConfigFile;
import unnamed.ConfigManager;
import unnamed.ConfigUpdater;
import unnamed.ConfigVersion;
import unnamed.ConnectionStatus;
import unnamed.CrashHandler;
import unnamed.CryptoUtil;
import unnamed.CustomToast;
import unnamed.DeviceIdentity;
import unnamed.DrawerHelper;
import unnamed.InitializationStatus;
import unnamed.InterstitialAd;
import unnamed.InterstitialAdLoadCallback;
import unnamed.LogAdapter;
import unnamed.MobileAds;
import unnamed.NetUtils;
import unnamed.OnInitializationCompleteListener;
import unnamed.OnUserEarnedRewardListener;
import unnamed.PayloadAdapter;
import unnamed.PayloadGeneratorDialog;
import unnamed.RewardItem;
import unnamed.RewardedAd;
import unnamed.RewardedAdLoadCallback;
import unnamed.ScreenContentCallback;
import unnamed.ServerAdapter;
import unnamed.ServerDialog;
import unnamed.ServerSaveListener;
import unnamed.SetupAdapter;
import unnamed.StringDecoder;
import unnamed.TrafficMonitor;
import unnamed.TrafficReader;
import unnamed.TunnelServiceController;
import unnamed.TunnelStatus;
import unnamed.TunnelThread;
import unnamed.UpdateChecker;
import unnamed.ValueDecoder;

/**
 * Implements the click, checked-change, navigation and tunnel-state callbacks itself, so the
 * start, DNS and retry buttons, the drawer menu and TunnelStatus all call back into this one
 * instance.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, NavigationView.OnNavigationItemSelectedListener, TunnelStatus.StateListener {

    static {
        StringDecoder.decode(3136781153560405329L);
        StringDecoder.decode(3136780371876357457L);
        StringDecoder.decode(3136780496430409041L);
    }

    /**
     * Request code for the VPN permission activity, checked again in onActivityResult.
     */
    private final static int VPN_REQUEST_CODE = 2002;
    /**
     * Tag for the Log calls made from the interstitial load callbacks and the in-app update check.
     */
    private final static String logTag = MainActivity.class.getSimpleName();

    /**
     * Page titles for the two ViewPager tabs; TabPagerAdapter.getPageTitle indexes this list by
     * page position, so it needs at least two entries.
     */
    private static final String[] tabTitles = {
            StringDecoder.decode(3136780303156880721L),
            StringDecoder.decode(3136780333221651793L)
        };
    private EditText customPayloadEdit;
    /**
     * Static and public, so it refers to the views of whichever instance last ran initViews;
     * updateTrafficStats writes the formatted inbound total here while connected.
     */
    public static TextView bytesInText;
    /**
     * Receives the formatted outbound total from updateTrafficStats while the tunnel is active.
     */
    public static TextView bytesOutText;
    /**
     * Banner row used by showStatusMessage; initViews starts it hidden, and showStatusMessage
     * shows it and schedules its hiding 3 seconds later.
     */
    public static View bannerLayout;
    private TextView customProxyText;
    private Switch setupSwitch;
    private Spinner setupSpinner;

    private Spinner payloadSpinner;
    private TextInputLayout payloadLayout;
    /**
     * Backing list of payloadAdapter; reloadPayloads refills it from configManager.getPayloads(),
     * so spinner positions equal indices into that JSON array, which saveSelectedConfig and
     * savePrefs rely on when they call getJSONObject with the spinner position.
     */
    private ArrayList<JSONObject> payloadList;
    private EditText sslPayloadEdit;
    private TextInputLayout sslPayloadLayout;
    private EditText sniSslEdit;
    private TextInputLayout sniPayloadLayout;
    private EditText customSslEdit;
    private TextInputLayout sniLayout;
    private EditText dnsEdit,
            payloadSpoofEdit,
            sniSpoofEdit,
            remoteIpSpoofEdit;
    private TextInputLayout dnsLayout;
    private ServerAdapter serverAdapter;
    /**
     * Seven labels for setupSpinner; the position chosen, 0 to 6, selects the visible fields in
     * the spinner and switch listeners and the connection type written by saveSelectedConfig.
     */
    String[] setupItems = {
            StringDecoder.decode(3136758467543147857L),
            StringDecoder.decode(3136758269974652241L),
            StringDecoder.decode(3136758342989096273L),
            StringDecoder.decode(3136758656521708881L),
            StringDecoder.decode(3136758742421054801L),
            StringDecoder.decode(3136758519082755409L),
            StringDecoder.decode(3136758643636806993L)
        };

    /**
     * prefs comes from settingsManager, defaultPrefs is the default SharedPreferences file, and
     * statsPrefs is the separate file holding the per-day traffic totals that updateTrafficStats
     * maintains.
     */
    private SharedPreferences prefs,
        defaultPrefs,
        statsPrefs;

    private Toolbar toolbar;
    private PayloadAdapter payloadAdapter;
    private ArrayList<JSONObject> serverList;
    private Spinner serverSpinner;
    private TextView timerText,
        toastText,
        toastButtonText;
    private ConfigManager configManager;
    private Button startButton;
    /**
     * False until the first onResume runs onStartState, and reset in onDestroy, so the stored time
     * is reloaded once per activity instance rather than on every resume.
     */
    private boolean sessionStarted;
    /**
     * Last millisecond amount handled by loadTimer or saveTimeAndLoad; remainingMillis, not this
     * field, is what the countdown uses.
     */
    private long pendingTime;
    /**
     * TunnelThread started by toggleConnection when the stored connection type reads 7 after
     * startVpn; interrupted when the user stops an active tunnel.
     */
    private Thread vpnThread;
    /**
     * True from startTimer until stopTimer or onFinish. Every caller of startTimer either checks
     * it or stops the running countdown first, so two countdowns do not run at once.
     */
    private boolean timerRunning;
    /**
     * Current countdown; replaced on each startTimer, cancelled by stopTimer, and cancelled and
     * cleared in onDestroy.
     */
    private CountDownTimer timer;
    /**
     * Created in onResume to refresh the toolbar subtitle once a second, and cancelled in onPause.
     */
    private Timer subtitleTimer;
    /**
     * Last dialog built by showUpdateDialog; while it is showing, later calls return early, which
     * matters because fetchUpdateInfo runs on every onResume.
     */
    private AlertDialog updateDialog;
    /**
     * Milliseconds left on the countdown; onTick overwrites it every second and saveTimer persists
     * it, so the value survives a restart and loadTimer can read it back.
     */
    private long remainingMillis;
    /**
     * Created in onCreate on the main thread; the traffic Timer and the tunnel state callback post
     * through it because views may only be touched on the main thread.
     */
    private Handler mainHandler;
    private LogAdapter logAdapter;
    private DrawerHelper uiHelper;
    private AppSettings settingsManager;
    /**
     * Set when a rewarded ad finishes loading in showRewardedDialog and cleared after it is
     * dismissed or fails to show, so each loaded ad is shown at most once.
     */
    public RewardedAd rewardedAd;
    public boolean rewardedLoading;
    private AppPreferences.Editor configEditor;
    private InterstitialAd interstitialAd;
    /**
     * Reset to false on each start click; updateState sets it on the first connected report, so
     * the vibration and toast come once per connection attempt even if the connected level
     * repeats.
     */
    private boolean connectionNotified;
    /**
     * Request code compared in onActivityResult to recognise a returned import document.
     */
    private int importRequestCode;
    private RecyclerView logRecycler;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextInputLayout sshSpoofLayout,
        sslSpoofLayout,
        remotePayloadLayout;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private LinearLayout messageLayout,
        hideBytesLayout;
    private TextView messageText;
    private CheckBox useDnsCheck;
    private ReviewManager reviewManager;
    private ReviewInfo reviewInfo;
    private TextView marqueeText,
        ipCheckText;
    private Button checkIpButton,
        retryButton;
    private Switch ipCheckSwitch,
        airplaneSwitch;
    /**
     * Drives periodic IP checks by clicking checkIpButton through its listener; started and
     * stopped by ipCheckSwitch in onCreate.
     */
    private AutoIpChecker ipChecker;
    /**
     * While true, the auto checker's ticks are ignored instead of clicking checkIpButton.
     */
    private boolean ipCheckPaused;
    private AdView topAdView,
        bannerAdView;
    private AppUpdateManager appUpdateManager;
    /**
     * Progress of the save animation in startSaveProgress, counted from 0 to 100 by a worker
     * thread and reset to 0 when the dialog closes.
     */
    int progressValue;
    ProgressDialog progressDialog;
    /**
     * Built in the constructor so it already exists when onCreate registers it with
     * LocalBroadcastManager and when onDestroy unregisters it.
     */
    private BroadcastReceiver stateReceiver;

    public MainActivity() {
        StringDecoder.decode(3136757887722562897L);
        StringDecoder.decode(3136757819003086161L);
        ipCheckPaused = false;
        progressValue = 0;
        stateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without an action is ignored, so the equals call below is never made
                // on null.
                String action = intent.getAction();
                if (action == null) {
                    return;
                }
                // isFinishing() stops a late broadcast from refreshing the views of an activity
                // that is already closing.
                if (action.equals(StringDecoder.decode(3136759648659154257L)) && !isFinishing()) {
                    refreshStatus();
                }
            }
        };
        new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState state) {
                handleState(state);
            }

            public void handleState(InstallState state) {
                // A downloaded update shows the snackbar that offers to finish the update.
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateSnackbar();
                }
            }
        };
    }

    /**
     * Picks the subtitle from the current network type, appending the device's local address for
     * Wi-Fi or mobile data, and a fixed text when neither is connected. The Timer scheduled in
     * onResume calls it once a second through runOnUiThread.
     */
    private void updateSubtitle() {
        ConnectivityManager connectivityManager = getSystemService(ConnectivityManager.class);
        // getNetworkInfo returns null on devices without that radio.
        NetworkInfo wifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

        String subtitle;

        // Wi-Fi is tested first, so when both networks report connected the Wi-Fi prefix is the
        // one shown.
        if (wifi != null && wifi.isConnected()) {
            subtitle = StringDecoder.decode(3136757565600015697L) + NetUtils.getLocalIp();
        } else if (mobile != null && mobile.isConnected()) {
            subtitle = StringDecoder.decode(3136757668679230801L) + NetUtils.getLocalIp();
        } else {
            subtitle = StringDecoder.decode(3136757647204394321L);
        }

        // The text appearance is applied again on every refresh along with the text; it needs only
        // the activity and a style resource.
        toolbar.setSubtitle(subtitle);
        toolbar.setSubtitleTextAppearance(
            MainActivity.this,
            org.slimfast.tunnel.R.style.Toolbar_SubTitleText
            );

    }

    /**
     * The snackbar stays until the user acts; its action asks appUpdateManager to complete the
     * downloaded update, which installs it and restarts the app.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(
            findViewById(android.R.id.content),
            StringDecoder.decode(3136782588079482193L),
            Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction(StringDecoder.decode(3136782669683860817L), view -> appUpdateManager.completeUpdate());
        snackbar.show();
    }

    /**
     * Shows only an ad that loadInterstitial has already stored; the ad's callback clears the
     * field after it is dismissed or fails, so each ad appears once and a null field means nothing
     * happens.
     */
    private void showInterstitialIfReady() {
        InterstitialAd ad = interstitialAd;
        if (ad != null) {
          ad.show(this);
        }
    }

    /**
     * Asks before wiping the app's data. On KitKat and later
     * ActivityManager.clearApplicationUserData wipes it and ends the process; on older releases a
     * shell command with the package name appended runs instead. Any failure is only printed, and
     * the negative button just closes the dialog.
     */
    private void showClearDataDialog() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setIcon(org.slimfast.tunnel.R.drawable.icon);
        builder.setTitle(StringDecoder.decode(3136775600167691601L));
        builder.setMessage(StringDecoder.decode(3136775673182135633L));
        builder.setPositiveButton(StringDecoder.decode(3136774775533970769L),
                                  new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            try {
                                                    if (Build.VERSION_CODES.KITKAT <= Build.VERSION.SDK_INT) {
                                                        getSystemService(ActivityManager.class)
                                                                .clearApplicationUserData();
                                                    } else {
                                                        String pkgName = getApplicationContext()
                                                                             .getPackageName();
                                                        Runtime.getRuntime().exec(StringDecoder.decode(3136758978644256081L) +
                                                                                  pkgName);
                                                    }
                                            } catch (Exception e) {
                                                    e.printStackTrace();
                                            }
                                        }
                                    });
        builder.setNegativeButton(StringDecoder.decode(3136774792713839953L),
                                  null);
        builder.show();
    }

    /**
     * Lets the user build a payload and copies the result into customPayloadEdit;
     * onNavigationItemSelected opens it only when the setup switch is on with mode 1, the only
     * mode where that field is visible. Cancelling leaves the field untouched.
     */
    private void showPayloadGenDialog() {
        PayloadGeneratorDialog dialog = new PayloadGeneratorDialog(this);
        dialog
          .setPositiveButton(StringDecoder.decode(3136774797008807249L),
          new PayloadGeneratorDialog.OnGenerateListener() {
            @Override
            public void onGenerate(String e) {
              customPayloadEdit.setText(e);
            }
          });
        dialog
          .setNegativeButton(StringDecoder.decode(3136774844253447505L),
          new PayloadGeneratorDialog.OnCancelListener() {
            @Override
            public void onCancel() {}
          }
          );
        dialog
          .show();
      }

    /**
     * Clears the tunnel log only when the auto-clear setting is on; toggleConnection calls it
     * right after starting a TunnelThread, so each new tunnel starts with an empty log when that
     * setting is chosen.
     */
    private void checkVpnPermissionState() {
        if (settingsManager.isAutoClearLogEnabled()) {
          TunnelStatus.clearLog();
        }
    }

    /**
     * Does nothing when no rewarded ad has loaded. The content callback drops the ad after it is
     * dismissed or fails so it is not shown twice, and an earned reward adds the trial grant
     * through resetTrialTimer, which also restarts the countdown.
     */
    private void showRewardedAd() {
        RewardedAd ad = rewardedAd;
        if (ad == null) {
            return;
        }
        ad.setFullScreenContentCallback(new ScreenContentCallback() {
          @Override
          public void onDismissed() {
            rewardedAd = null;
          }

          @Override
          public void onFailedToShow(AdError adError) {
            rewardedAd = null;
          }

          @Override
          public void onShowed() {}

        });
        rewardedAd.show(this, new OnUserEarnedRewardListener() {
          @Override
          public void onUserEarnedReward(RewardItem rewardItem) {
            resetTrialTimer();
          }

        });
      }

      /**
       * Vibrates for 200 ms unless the stored vibration preference, which defaults to true, is
       * off; updateState uses it once per connection attempt.
       */
      private void vibrateShort() {
        if (PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean(StringDecoder.decode(3136788214486639953L), true)) {
            Vibrator vibrator = getSystemService(Vibrator.class);
            vibrator.vibrate(200);
        }
    }

    /**
     * Grants time when a stored value reads 0, which is also what getLong returns when nothing was
     * ever saved, then makes sure the countdown is running. updateStartButton calls it for one
     * particular tunnel state, so it can run on every status refresh in that state.
     */
    private void checkTrialTimer() {
        SharedPreferences setPrefs =
        getSharedPreferences(StringDecoder.decode(3136774865728283985L), 0);
        long savedTime = setPrefs.getLong(StringDecoder.decode(3136774827073578321L), 0);
        if (savedTime == 0) {
            // Toast duration 1 is Toast.LENGTH_LONG.
            Toast.makeText(this, StringDecoder.decode(3136775209325667665L), 1).show();

            // 7,200,000 ms is 2 hours; saveTimeAndLoad adds it to remainingMillis, so starting
            // from 0 the timer then shows 0 days, 2 hours, 0 minutes and 0 seconds.
            saveTimeAndLoad(7200000L);
        }

        if (timerRunning == false) {
            startTimer();
        }
    }

    /**
     * Assembles the exportable config: a stored JSON object string gets two stored strings and two
     * JSON arrays parsed from defaultPrefs added under fixed keys. When any stored text fails to
     * parse it returns null rather than a partial object.
     */
    private JSONObject buildConfigJson() {
        String configStr = defaultPrefs.getString(StringDecoder.decode(3136761564214568273L), StringDecoder.decode(3136761654408881489L));
        try {
            JSONArray configurations = new JSONArray(defaultPrefs
            .getString(StringDecoder.decode(3136761675883717969L), StringDecoder.decode(3136761641523979601L)));
            JSONArray serverGroups = new JSONArray(defaultPrefs
            .getString(StringDecoder.decode(3136761989416330577L), StringDecoder.decode(3136761967941494097L)));

            // JSONObject.put returns the same object, which lets the four puts chain onto the
            // parsed base object.
            return new JSONObject(configStr)
            .put(StringDecoder.decode(3136761972236461393L),
            defaultPrefs.getString(StringDecoder.decode(3136762075315676497L), StringDecoder.decode(3136762040955938129L)))
            .put(StringDecoder.decode(3136762053840840017L),
            defaultPrefs.getString(StringDecoder.decode(3136761826207573329L), StringDecoder.decode(3136761890632082769L)))
            .put(StringDecoder.decode(3136761886337115473L), configurations)
            .put(StringDecoder.decode(3136787553061676369L), serverGroups);
        } catch(JSONException e) {
            return null;
        }
    }

    /**
     * Launches the in-app rating flow only when the info object is already stored; that object
     * arrives asynchronously, so an earlier call does nothing. The flow's outcome is ignored.
     */
    private void requestReview() {
        if (reviewInfo != null) {
            reviewManager.launchReviewFlow(this, reviewInfo)
                .addOnCompleteListener(result -> noopReviewCallback(result));
        }
    }

    /**
     * Pattern values alternate wait and vibrate times: 0 ms wait, 100 ms on, 100 ms off, 100 ms
     * on, about 300 ms in all. Repeat index -1 plays it once; used when the tunnel reports
     * UNKNOWN_LEVEL.
     */
    private void vibratePattern() {
        if (PreferenceManager
                .getDefaultSharedPreferences(this).getBoolean(StringDecoder.decode(3136788296091018577L), true)
                ) {
            Vibrator vibrator = getSystemService(Vibrator.class);
            long[] pattern = {
                0,
                100,
                100,
                100
            };
            vibrator.vibrate(pattern,
                             -1);
        }
    }

    /**
     * Counts remainingMillis down in 1-second ticks. Each tick stores the remaining time and
     * redraws the text; reaching zero marks the countdown stopped, clears the stats file and
     * broadcasts SocksHttpService.ACTION_STOP locally to end the tunnel.
     */
    private void startTimer() {
        System.currentTimeMillis();
        timer = new CountDownTimer(remainingMillis, 1000) {

            @Override
            public void onFinish() {
                timerRunning = false;
                stopTimer();
                clearStats();
                // Sent through LocalBroadcastManager, so only receivers registered inside this
                // process see it.
                Intent timeOutIntent = new Intent(SocksHttpService.ACTION_STOP);
                LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(timeOutIntent);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                remainingMillis = millisUntilFinished;
                saveTimer();
                updateTimerText();
            }
        };
        // With no time left, start() calls onFinish at once, which needs timer and timerRunning
        // already set.
        timerRunning = true;
        timer.start();
    }

    /**
     * Hides the three spoof layouts and their fields; every setup mode except 4 hides them, since
     * only mode 4 uses them.
     */
    private void hideSpoofViews() {
        sshSpoofLayout.setVisibility(View.GONE);
        payloadSpoofEdit.setVisibility(View.GONE);
        sslSpoofLayout.setVisibility(View.GONE);
        sniSpoofEdit.setVisibility(View.GONE);
        remotePayloadLayout.setVisibility(View.GONE);
        remoteIpSpoofEdit.setVisibility(View.GONE);
    }

    /**
     * Inflates the layout, binds the views, restores saved field text and selections, and wires
     * the spinner and switch listeners. It relies on settingsManager already being set by onCreate
     * and ends with setupPager, which needs the inflated views.
     */
    private void initViews() {

        // Must come before every findViewById call below; they return null without the inflated
        // layout.
        setContentView(org.slimfast.tunnel.R.layout.activity_main_drawer);

        topAdView = findViewById(org.slimfast.tunnel.R.id.adBannerfirstView);
            // The top banner loads only with network access; its listener reveals the view only
            // after an ad has loaded.
            if (NetUtils.isOnline(this)) {
                topAdView.setAdListener(new BannerAdListener() {
                    @Override
                    public void onLoaded() {
                        if (topAdView != null) {
                            topAdView.setVisibility(View.VISIBLE);
                        }
                    }
                  });
                  AdRequest adRequest = new AdRequest.Builder()
                  .build();

                topAdView.loadAd(adRequest);
            }

        toolbar = findViewById(org.slimfast.tunnel.R.id.toolbar_main);
        setSupportActionBar(toolbar);
        prefs = settingsManager.getPrefs();
        SharedPreferences.Editor editor = prefs.edit();
        SharedPreferences ssprefs = settingsManager.getPrefs();
        timerText = findViewById(org.slimfast.tunnel.R.id.timerTextView);
        bytesInText = findViewById(org.slimfast.tunnel.R.id.bytes_in);
        bytesOutText = findViewById(org.slimfast.tunnel.R.id.bytes_out);
        useDnsCheck = findViewById(org.slimfast.tunnel.R.id.useDns);
        // Starts unchecked; refreshStatus later restores the stored state from the default
        // preferences.
        useDnsCheck.setChecked(false);
        toastText = findViewById(org.slimfast.tunnel.R.id.toastxt);
        toastButtonText = findViewById(org.slimfast.tunnel.R.id.btntoastxt);
        toastText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        toastButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        bannerLayout = findViewById(org.slimfast.tunnel.R.id.htoRelativeLayout1);
        // Hidden until showStatusMessage makes it visible.
        bannerLayout.setVisibility(View.GONE);
        customProxyText = findViewById(org.slimfast.tunnel.R.id.customP);
        drawerLayout = findViewById(org.slimfast.tunnel.R.id.drawer);
        navigationView = findViewById(org.slimfast.tunnel.R.id.navigation);
        hideBytesLayout = findViewById(org.slimfast.tunnel.R.id.hidebyts);
        startButton = findViewById(org.slimfast.tunnel.R.id.activity_starterButtonMain);

        // checkIp opens an HTTP connection from a Handler callback; with permitAll, StrictMode
        // raises no NetworkOnMainThreadException when that runs on the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
        .permitAll().build();
        StrictMode.setThreadPolicy(policy);

        // The completion callback does nothing; ad loads elsewhere go ahead without waiting for
        // it.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initAdsError) {}
        });

        // Stores connection values for the current selection; any exception inside it is caught
        // and printed, so it cannot stop initViews.
        saveSelectedConfig();

        payloadLayout = findViewById(org.slimfast.tunnel.R.id.payloadLayout);
        sniLayout = findViewById(org.slimfast.tunnel.R.id.sniLayout);
        customPayloadEdit = findViewById(org.slimfast.tunnel.R.id.edCustomPayload);
        // Each edit field below starts with a stored string, or the given default when none is
        // stored, so text typed earlier reappears after a restart.
        customPayloadEdit.setText(prefs.getString(StringDecoder.decode(3136764136899978577L),
                                                      StringDecoder.decode(3136764111130174801L)));

        customSslEdit = findViewById(org.slimfast.tunnel.R.id.edCustomSSL);
        customSslEdit.setText(prefs.getString(StringDecoder.decode(3136763368100832593L),
                                                  StringDecoder.decode(3136763329446126929L)));

        sslPayloadLayout = findViewById(org.slimfast.tunnel.R.id.sslpayloadLayout);
        sniPayloadLayout = findViewById(org.slimfast.tunnel.R.id.snipayloadLayout);

        sslPayloadEdit = findViewById(org.slimfast.tunnel.R.id.sslCustomPayload);
        sslPayloadEdit.setText(prefs.getString(StringDecoder.decode(3136763342331028817L),
                                                   StringDecoder.decode(3136763411050505553L)));

        sniSslEdit = findViewById(org.slimfast.tunnel.R.id.sniCustomSSL);
        sniSslEdit.setText(prefs.getString(StringDecoder.decode(3136763406755538257L),
                                               StringDecoder.decode(3136763200597108049L)));

        dnsLayout = findViewById(org.slimfast.tunnel.R.id.DnsLayout);
        dnsEdit = findViewById(org.slimfast.tunnel.R.id.textDns);
        dnsEdit.setText(prefs.getString(StringDecoder.decode(3136763213482009937L),
                                            StringDecoder.decode(3136763312266257745L)));

        sshSpoofLayout = findViewById(org.slimfast.tunnel.R.id.sshspoof);
        sslSpoofLayout = findViewById(org.slimfast.tunnel.R.id.sslspoof);
        payloadSpoofEdit = findViewById(org.slimfast.tunnel.R.id.payspoof);
        payloadSpoofEdit.setText(prefs.getString(StringDecoder.decode(3136763325151159633L),
                                                     StringDecoder.decode(3136763655863641425L)));

        sniSpoofEdit = findViewById(org.slimfast.tunnel.R.id.snispoof);
        sniSpoofEdit.setText(prefs.getString(StringDecoder.decode(3136763668748543313L),
                                                 StringDecoder.decode(3136763728878085457L)));

        remotePayloadLayout = findViewById(org.slimfast.tunnel.R.id.rpspoof);
        remoteIpSpoofEdit = findViewById(org.slimfast.tunnel.R.id.ripspoof);
        remoteIpSpoofEdit.setText(prefs.getString(StringDecoder.decode(3136763724583118161L),
                                                      StringDecoder.decode(3136763505539786065L)));

        setupSpinner = findViewById(org.slimfast.tunnel.R.id.setupSpinner);

        // The adapter shows setupItems; setSelection then restores the stored mode index,
        // defaulting to 0.
        SetupAdapter setupAdapter = new SetupAdapter (
        this,
        org.slimfast.tunnel.R.id.setupSpinner,
        setupItems
        );

        setupSpinner.setAdapter(setupAdapter);
        setupSpinner
            .setSelection(prefs
            .getInt(StringDecoder.decode(3136763501244818769L), 0));

        // Each setup mode shows only the input fields it needs.
        setupSpinner
        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {
                    // The position is stored so initViews and onResume can restore the same mode
                    // later.
                    prefs
                        .edit()
                        .putInt(StringDecoder.decode(3136771945150522705L),
                        position)
                        .apply();


                // Position-to-fields table: 0 hides every input, 1 shows the custom payload, 2 the
                // custom SSL field with its SNI layout, 3 the SSL payload with its SNI, 4 the
                // spoof fields, 5 the DNS field, and 6 hides all and may show a stored message.
                switch (position) {
                case 0:
                    // Only mode 0 writes an extra int here; its value 1 is the same number
                    // saveSelectedConfig stores for mode 0.
                    prefs
                        .edit()
                        .putInt(StringDecoder.decode(3136771717517256017L),
                        1)
                        .apply();

                    // messageLayout is assigned further down in initViews; spinner selection
                    // callbacks arrive after layout, by which time it is set.
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                case 1:
                    customPayloadEdit.setVisibility(View.VISIBLE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.VISIBLE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();
                    break;

                case 2:
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.VISIBLE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();
                    break;

                case 3:
                    sniSslEdit.setVisibility(View.VISIBLE);
                    sslPayloadLayout.setVisibility(View.VISIBLE);
                    sniPayloadLayout.setVisibility(View.VISIBLE);
                    sslPayloadEdit.setVisibility(View.VISIBLE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();
                    break;

                case 4:
                    sshSpoofLayout.setVisibility(View.VISIBLE);
                    payloadSpoofEdit.setVisibility(View.VISIBLE);

                    sslSpoofLayout.setVisibility(View.VISIBLE);
                    sniSpoofEdit.setVisibility(View.VISIBLE);

                    remotePayloadLayout.setVisibility(View.VISIBLE);
                    remoteIpSpoofEdit.setVisibility(View.VISIBLE);

                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    break;

                case 5:
                    dnsLayout.setVisibility(View.VISIBLE);
                    dnsEdit.setVisibility(View.VISIBLE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    hideSpoofViews();
                    break;

                case 6:
                    sshSpoofLayout.setVisibility(View.GONE);
                    payloadSpoofEdit.setVisibility(View.GONE);

                    sslSpoofLayout.setVisibility(View.GONE);
                    sniSpoofEdit.setVisibility(View.GONE);

                    remotePayloadLayout.setVisibility(View.GONE);
                    remoteIpSpoofEdit.setVisibility(View.GONE);

                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);

                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);

                    // Mode 6 shows a stored message and locks the spinner only when a stored flag
                    // is true; otherwise every input simply stays hidden.
                    if (prefs.getBoolean(StringDecoder.decode(3136771824891438417L),
                                             false)) {
                        messageLayout.setVisibility(View.VISIBLE);
                        // Disabling the spinner keeps the user on mode 6 while that message
                        // applies; a later setControlsEnabled call for a disconnected state
                        // enables it again.
                        setupSpinner.setEnabled(false);
                        messageText.setText(
                        prefs.getString(StringDecoder.decode(3136771781941765457L),
                                                      StringDecoder.decode(3136771812006536529L)));
                    }

                    break;
                default:
                    break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // The switch chooses between the config's payload list and the manual setup modes; its
        // state is stored so initViews and onResume restore it.
        setupSwitch = findViewById(org.slimfast.tunnel.R.id.ckSetup);
        setupSwitch.setChecked(prefs.getBoolean(StringDecoder.decode(3136763479769982289L),
                                   false));

        setupSwitch.setOnCheckedChangeListener(new CompoundButton.
                                                   OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton button,
                                       boolean isChecked) {

            prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136771807711569233L),
                        isChecked)
            .apply();

            // Checked: hide the payload spinner, show the setup spinner and apply the stored
            // mode's fields again, since the inputs may still reflect the payload view.
            if (isChecked == true) {
                payloadSpinner.setVisibility(View.GONE);
                setupSpinner.setVisibility(View.VISIBLE);

                switch (prefs
                .getInt(StringDecoder.decode(3136771038912423249L),
                        0)
                        ) {
                  case 0:
                        prefs
                        .edit()
                        .putInt(StringDecoder.decode(3136771137696671057L),
                            1)
                        .apply();

                        customPayloadEdit.setVisibility(View.GONE);
                        customSslEdit.setVisibility(View.GONE);
                        payloadLayout.setVisibility(View.GONE);
                        sniLayout.setVisibility(View.GONE);
                        messageLayout.setVisibility(View.GONE);
                        sslPayloadEdit.setVisibility(View.GONE);
                        sniSslEdit.setVisibility(View.GONE);
                        sslPayloadLayout.setVisibility(View.GONE);
                        sniPayloadLayout.setVisibility(View.GONE);
                        dnsLayout.setVisibility(View.GONE);
                        dnsEdit.setVisibility(View.GONE);
                        hideSpoofViews();

                        break;
                  case 1:

                    customPayloadEdit.setVisibility(View.VISIBLE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.VISIBLE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                  case 2:

                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.VISIBLE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                  case 3:

                    sniSslEdit.setVisibility(View.VISIBLE);
                    sslPayloadLayout.setVisibility(View.VISIBLE);
                    sniPayloadLayout.setVisibility(View.VISIBLE);
                    sslPayloadEdit.setVisibility(View.VISIBLE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                  case 4:

                    sshSpoofLayout.setVisibility(View.VISIBLE);
                    payloadSpoofEdit.setVisibility(View.VISIBLE);

                    sslSpoofLayout.setVisibility(View.VISIBLE);
                    sniSpoofEdit.setVisibility(View.VISIBLE);

                    remotePayloadLayout.setVisibility(View.VISIBLE);
                    remoteIpSpoofEdit.setVisibility(View.VISIBLE);

                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);

                    break;

                  case 5:

                    dnsLayout.setVisibility(View.VISIBLE);
                    dnsEdit.setVisibility(View.VISIBLE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;
                  case 6:

                    sshSpoofLayout.setVisibility(View.GONE);
                    payloadSpoofEdit.setVisibility(View.GONE);

                    sslSpoofLayout.setVisibility(View.GONE);
                    sniSpoofEdit.setVisibility(View.GONE);
                    remotePayloadLayout.setVisibility(View.GONE);
                    remoteIpSpoofEdit.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);

                    if (prefs.getBoolean(StringDecoder.decode(3136771124811769169L),
                                             false)) {
                        messageLayout.setVisibility(View.VISIBLE);
                        setupSpinner.setEnabled(false);
                        messageText.setText(
                        prefs.getString(StringDecoder.decode(3136770944423142737L),
                        StringDecoder.decode(3136770888588567889L)));
                    }

                    break;
                  default:
                    break;
                }
          } else {
            dnsLayout.setVisibility(View.GONE);
            dnsEdit.setVisibility(View.GONE);
            payloadSpinner.setVisibility(View.VISIBLE);
            setupSpinner.setVisibility(View.GONE);
            customPayloadEdit.setVisibility(View.GONE);
            customSslEdit.setVisibility(View.GONE);
            payloadLayout.setVisibility(View.GONE);
            sniLayout.setVisibility(View.GONE);
            messageLayout.setVisibility(View.GONE);
            sslPayloadEdit.setVisibility(View.GONE);
            sniSslEdit.setVisibility(View.GONE);
            sslPayloadLayout.setVisibility(View.GONE);
            sniPayloadLayout.setVisibility(View.GONE);
            hideSpoofViews();
          }
        }
        });

        // Written on every initViews: a stored flag goes back to false and a stored int to 2.
        ssprefs.edit().putBoolean(StringDecoder.decode(3136763587144164689L),
          false).apply();
        ssprefs.edit().putInt(StringDecoder.decode(3136762783985280337L), 2).apply();
        // Created before reloadServers and reloadPayloads read from it, and before onCreate reads
        // its version for the config label.
        configManager = new ConfigManager(this);
        serverSpinner = findViewById(org.slimfast.tunnel.R.id.serverSpinner);
        payloadSpinner = findViewById(org.slimfast.tunnel.R.id.payloadSpinner);
        serverList = new ArrayList<>();
        payloadList = new ArrayList<>();
        navigationView.setNavigationItemSelectedListener(this);
        // The toggle adds the drawer button to the toolbar; syncState draws it to match the
        // drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                                                              org.slimfast.tunnel.R.string.app_name,
                                                              org.slimfast.tunnel.R.string.app_name);
        drawerToggle.syncState();
        drawerLayout.setDrawerListener(drawerToggle);
        // Both adapters are handed the lists that reloadServers and reloadPayloads later clear and
        // fill, each change followed by notifyDataSetChanged.
        serverAdapter = new ServerAdapter (
        this,
        org.slimfast.tunnel.R.id.serverSpinner,
        serverList
        );

        payloadAdapter =
            new PayloadAdapter(
            this,
            org.slimfast.tunnel.R.id.payloadSpinner,
            payloadList
            );

        // Set before the adapter is attached; restoreSelections sets it again after the server
        // list is filled.
        serverSpinner.setSelection(prefs.getInt(StringDecoder.decode(3136762891359462737L),
                                                                      0));

        // Stores the chosen server index on every selection; restoreSelections reads an index back
        // at startup.
        serverSpinner
        .setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {


                  SharedPreferences.Editor editor =
                      settingsManager.getPrefs().edit();
                  int serverPos = serverSpinner.getSelectedItemPosition();
                  editor
                      .putInt(StringDecoder.decode(3136770901473469777L),
                              serverPos)
                      .apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
        });

        messageLayout = findViewById(org.slimfast.tunnel.R.id.messageLayout);
        messageText = findViewById(org.slimfast.tunnel.R.id.tvMessage);
        // Default index 1 here; restoreSelections later sets the payload spinner from a stored
        // index defaulting to 0.
        payloadSpinner.setSelection(prefs.getInt(StringDecoder.decode(3136762706675869009L),
                                                              1));

        // Stores the chosen payload index on every selection.
        payloadSpinner
        .setOnItemSelectedListener(
            new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent,
                                           View view, int position, long id) {

                  SharedPreferences.Editor editor =
                      settingsManager.getPrefs().edit();
                  int payloadPos = payloadSpinner.getSelectedItemPosition();
                  editor
                      .putInt(StringDecoder.decode(3136770974487913809L),
                              payloadPos)
                      .apply();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Adapters are attached before the lists are filled; reloadServers and reloadPayloads
        // notify them as entries arrive.
        serverSpinner.setAdapter(serverAdapter);
        payloadSpinner.setAdapter(payloadAdapter);
        // Silent check: on startup a config that is not newer shows nothing.
        checkUpdates(true);
        reloadServers();
        // Runs after reloadServers so the stored server index refers to a filled list.
        restoreSelections();
        reloadPayloads();
        startButton.setOnClickListener(this);
        useDnsCheck.setOnClickListener(this);

        settingsManager.getPrefs().getBoolean(StringDecoder.decode(3136762723855738193L),
                                      false);

        editor.putBoolean(StringDecoder.decode(3136763054568219985L), false);

        // Read after setupSpinner.setSelection above, so this is the stored mode, not a live
        // choice by the user.
        int setupPos =
        setupSpinner.getSelectedItemPosition();

          // Applies the same position-to-fields table as the spinner listener, driven here by the
          // stored switch flag.
          if (prefs
            .getBoolean(StringDecoder.decode(3136763144762533201L),
                      false)) {
              setupSpinner.setVisibility(View.VISIBLE);
              payloadSpinner.setVisibility(View.GONE);

              switch(setupPos) {
                  case 0:
                                prefs
                                .edit()
                                .putInt(StringDecoder.decode(3136762977258808657L),
                                    1)
                                .apply();
                                customPayloadEdit.setVisibility(View.GONE);
                                customSslEdit.setVisibility(View.GONE);
                                payloadLayout.setVisibility(View.GONE);
                                sniLayout.setVisibility(View.GONE);
                                messageLayout.setVisibility(View.GONE);
                                sslPayloadEdit.setVisibility(View.GONE);
                                sniSslEdit.setVisibility(View.GONE);
                                sslPayloadLayout.setVisibility(View.GONE);
                                sniPayloadLayout.setVisibility(View.GONE);
                                dnsLayout.setVisibility(View.GONE);
                                dnsEdit.setVisibility(View.GONE);
                                hideSpoofViews();

                                break;
                  case 1:

                    customPayloadEdit.setVisibility(View.VISIBLE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.VISIBLE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                  case 2:

                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.VISIBLE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                  case 3:

                    sniSslEdit.setVisibility(View.VISIBLE);
                    sslPayloadLayout.setVisibility(View.VISIBLE);
                    sniPayloadLayout.setVisibility(View.VISIBLE);
                    sslPayloadEdit.setVisibility(View.VISIBLE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                  case 4:

                    sshSpoofLayout.setVisibility(View.VISIBLE);
                    payloadSpoofEdit.setVisibility(View.VISIBLE);

                    sslSpoofLayout.setVisibility(View.VISIBLE);
                    sniSpoofEdit.setVisibility(View.VISIBLE);

                    remotePayloadLayout.setVisibility(View.VISIBLE);
                    remoteIpSpoofEdit.setVisibility(View.VISIBLE);

                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);

                    break;

                  case 5:

                    dnsLayout.setVisibility(View.VISIBLE);
                    dnsEdit.setVisibility(View.VISIBLE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    messageLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);
                    hideSpoofViews();

                    break;

                  case 6:

                    sshSpoofLayout.setVisibility(View.GONE);
                    payloadSpoofEdit.setVisibility(View.GONE);

                    sslSpoofLayout.setVisibility(View.GONE);
                    sniSpoofEdit.setVisibility(View.GONE);
                    remotePayloadLayout.setVisibility(View.GONE);
                    remoteIpSpoofEdit.setVisibility(View.GONE);
                    dnsLayout.setVisibility(View.GONE);
                    dnsEdit.setVisibility(View.GONE);
                    customPayloadEdit.setVisibility(View.GONE);
                    customSslEdit.setVisibility(View.GONE);
                    payloadLayout.setVisibility(View.GONE);
                    sniLayout.setVisibility(View.GONE);
                    sslPayloadEdit.setVisibility(View.GONE);
                    sniSslEdit.setVisibility(View.GONE);
                    sslPayloadLayout.setVisibility(View.GONE);
                    sniPayloadLayout.setVisibility(View.GONE);

                    if (prefs
                    .getBoolean(StringDecoder.decode(3136763033093383505L),
                              false)) {
                              messageLayout.setVisibility(View.VISIBLE);
                              setupSpinner.setEnabled(false);
                              messageText
                              .setText(prefs.
                              getString(StringDecoder.decode(3136762990143710545L),
                              StringDecoder.decode(3136763003028612433L)));
                    }
                    break;
                  default:
                  break;
              }
          } else {
              dnsLayout.setVisibility(View.GONE);
              dnsEdit.setVisibility(View.GONE);
              setupSpinner.setVisibility(View.GONE);
              payloadSpinner.setVisibility(View.VISIBLE);
              customPayloadEdit.setVisibility(View.GONE);
              customSslEdit.setVisibility(View.GONE);
              payloadLayout.setVisibility(View.GONE);
              sniLayout.setVisibility(View.GONE);
              messageLayout.setVisibility(View.GONE);
              sslPayloadEdit.setVisibility(View.GONE);
              sniSslEdit.setVisibility(View.GONE);
              sslPayloadLayout.setVisibility(View.GONE);
              sniPayloadLayout.setVisibility(View.GONE);
              hideSpoofViews();
          }

        // Applies the table again from the switch's own checked state, which was set from prefs
        // above; when both agree the second pass gives the same result.
        if (setupSwitch.isChecked()) {

          switch (setupPos) {
            case 0:
                  prefs
                  .edit()
                  .putInt(StringDecoder.decode(3136763015913514321L),
                          1)
                  .apply();
                  customPayloadEdit.setVisibility(View.GONE);
                  customSslEdit.setVisibility(View.GONE);
                  payloadLayout.setVisibility(View.GONE);
                  sniLayout.setVisibility(View.GONE);
                  messageLayout.setVisibility(View.GONE);
                  sslPayloadEdit.setVisibility(View.GONE);
                  sniSslEdit.setVisibility(View.GONE);
                  sslPayloadLayout.setVisibility(View.GONE);
                  sniPayloadLayout.setVisibility(View.GONE);
                  dnsLayout.setVisibility(View.GONE);
                  dnsEdit.setVisibility(View.GONE);
                  hideSpoofViews();

                  break;

            case 1:

              customPayloadEdit.setVisibility(View.VISIBLE);
              customSslEdit.setVisibility(View.GONE);
              payloadLayout.setVisibility(View.VISIBLE);
              sniLayout.setVisibility(View.GONE);
              messageLayout.setVisibility(View.GONE);
              sslPayloadEdit.setVisibility(View.GONE);
              sniSslEdit.setVisibility(View.GONE);
              sslPayloadLayout.setVisibility(View.GONE);
              sniPayloadLayout.setVisibility(View.GONE);
              dnsLayout.setVisibility(View.GONE);
              dnsEdit.setVisibility(View.GONE);
              hideSpoofViews();
              break;

            case 2:
              customPayloadEdit.setVisibility(View.GONE);
              customSslEdit.setVisibility(View.VISIBLE);
              payloadLayout.setVisibility(View.GONE);
              sniLayout.setVisibility(View.VISIBLE);
              messageLayout.setVisibility(View.GONE);
              sslPayloadEdit.setVisibility(View.GONE);
              sniSslEdit.setVisibility(View.GONE);
              sslPayloadLayout.setVisibility(View.GONE);
              sniPayloadLayout.setVisibility(View.GONE);
              dnsLayout.setVisibility(View.GONE);
              dnsEdit.setVisibility(View.GONE);
              hideSpoofViews();

              break;
            case 3:
              customPayloadEdit.setVisibility(View.GONE);
              customSslEdit.setVisibility(View.GONE);
              payloadLayout.setVisibility(View.GONE);
              sniLayout.setVisibility(View.GONE);
              messageLayout.setVisibility(View.GONE);
              sslPayloadEdit.setVisibility(View.VISIBLE);
              sniSslEdit.setVisibility(View.VISIBLE);
              sslPayloadLayout.setVisibility(View.VISIBLE);
              sniPayloadLayout.setVisibility(View.VISIBLE);
              dnsLayout.setVisibility(View.GONE);
              dnsEdit.setVisibility(View.GONE);
              hideSpoofViews();
              break;

            case 4:
              sshSpoofLayout.setVisibility(View.VISIBLE);
              payloadSpoofEdit.setVisibility(View.VISIBLE);

              sslSpoofLayout.setVisibility(View.VISIBLE);
              sniSpoofEdit.setVisibility(View.VISIBLE);

              remotePayloadLayout.setVisibility(View.VISIBLE);
              remoteIpSpoofEdit.setVisibility(View.VISIBLE);

              dnsLayout.setVisibility(View.GONE);
              dnsEdit.setVisibility(View.GONE);
              customPayloadEdit.setVisibility(View.GONE);
              customSslEdit.setVisibility(View.GONE);
              payloadLayout.setVisibility(View.GONE);
              sniLayout.setVisibility(View.GONE);
              messageLayout.setVisibility(View.GONE);
              sslPayloadEdit.setVisibility(View.GONE);
              sniSslEdit.setVisibility(View.GONE);
              sslPayloadLayout.setVisibility(View.GONE);
              sniPayloadLayout.setVisibility(View.GONE);

              break;

            case 5:

              dnsLayout.setVisibility(View.VISIBLE);
              dnsEdit.setVisibility(View.VISIBLE);
              customPayloadEdit.setVisibility(View.GONE);
              customSslEdit.setVisibility(View.GONE);
              payloadLayout.setVisibility(View.GONE);
              sniLayout.setVisibility(View.GONE);
              messageLayout.setVisibility(View.GONE);
              sslPayloadEdit.setVisibility(View.GONE);
              sniSslEdit.setVisibility(View.GONE);
              sslPayloadLayout.setVisibility(View.GONE);
              sniPayloadLayout.setVisibility(View.GONE);
              hideSpoofViews();
              break;

            case 6:
              sshSpoofLayout.setVisibility(View.GONE);
              payloadSpoofEdit.setVisibility(View.GONE);

              sslSpoofLayout.setVisibility(View.GONE);
              sniSpoofEdit.setVisibility(View.GONE);
              remotePayloadLayout.setVisibility(View.GONE);
              remoteIpSpoofEdit.setVisibility(View.GONE);
              dnsLayout.setVisibility(View.GONE);
              dnsEdit.setVisibility(View.GONE);
              customPayloadEdit.setVisibility(View.GONE);
              customSslEdit.setVisibility(View.GONE);
              payloadLayout.setVisibility(View.GONE);
              sniLayout.setVisibility(View.GONE);
              sslPayloadEdit.setVisibility(View.GONE);
              sniSslEdit.setVisibility(View.GONE);
              sslPayloadLayout.setVisibility(View.GONE);
              sniPayloadLayout.setVisibility(View.GONE);

              if (prefs
              .getBoolean(StringDecoder.decode(3136762229934499153L),
                        false)) {
                        messageLayout.setVisibility(View.VISIBLE);
                        setupSpinner.setEnabled(false);
                        messageText
                        .setText(prefs
                        .getString(StringDecoder.decode(3136762255704302929L),
                        StringDecoder.decode(3136762354488550737L)));
              }
              break;
            default:
              break;
          }
      }
          // Builds the log list and tabs last, once every view lookup above has run.
          setupPager();
}

  /**
   * stopTimer calls timer.cancel(), and timer is null before the first startTimer and after
   * onDestroy; checking timerRunning avoids that call when no countdown exists.
   */
  private void stopTimerIfRunning() {
    if (timerRunning) {
      stopTimer();
    }
  }


  /**
   * Turns the current selection into stored connection values. With the setup switch off it reads
   * boolean flags from the selected payload entry; with it on, the setup mode and the typed fields
   * decide. Writes go two ways: each st.edit().apply() persists at once, while writes on editor
   * are applied only at the end, so an exception midway keeps the former and drops the latter.
   */
  private synchronized void saveSelectedConfig() {
    try {
      SharedPreferences st = settingsManager.getPrefs();
      SharedPreferences.Editor editor = st.edit();
      // Switch off: the selected payload entry decides, but only while two stored flags are both
      // false; otherwise nothing is written on this path.
      if (!setupSwitch.isChecked()) {
        if (
        !st
        .getBoolean(StringDecoder.decode(3136792260345832785L),
                  false)
        && !st
              .getBoolean(StringDecoder.decode(3136792058482369873L),
                        true)
        ) {
        // getSelectedItemPosition returns -1 when nothing is selected; getJSONObject(-1) then
        // throws and the catch below ends the method.
        int payloadPos = payloadSpinner.getSelectedItemPosition();
        boolean isPayload = configManager.getPayloads().getJSONObject(payloadPos).getBoolean(StringDecoder.decode(3136792131496813905L));
        boolean isCustom = configManager.getPayloads().getJSONObject(payloadPos).getBoolean(StringDecoder.decode(3136791401352373585L));
        boolean isSSL = configManager.getPayloads().getJSONObject(payloadPos).getBoolean(StringDecoder.decode(3136791375582569809L));
        boolean isFED = configManager.getPayloads().getJSONObject(payloadPos).getBoolean(StringDecoder.decode(3136791500136621393L));
        boolean isDNS = configManager.getPayloads().getJSONObject(payloadPos).getBoolean(StringDecoder.decode(3136791465776883025L));

        // Flags are tested in this order and the first true one wins: the first flag stores type
        // 3, custom 4, DNS 7, SSL 5, the fifth flag 6, and none of them 2. An entry with both the
        // custom and SSL flags set is stored as type 4.
        if (isPayload) {

          st.edit()
            .putInt(StringDecoder.decode(3136791285388256593L),
            3)
            .apply();

            String host = configManager.getPayloads().getJSONObject(payloadPos).getString(StringDecoder.decode(3136791255323485521L));
            String portStr = StringDecoder.decode(3136791341222831441L);
            editor.putString(portStr,
                             host);
        } else if (isCustom) {
          st.edit()
          .putInt(StringDecoder.decode(3136791680525247825L),
          4)
          .apply();
          String customRes = configManager.getPayloads().getJSONObject(payloadPos).getString(StringDecoder.decode(3136791650460476753L));
          String cr = configManager.getPayloads().getJSONObject(payloadPos).getString(StringDecoder.decode(3136791753539691857L));
          editor.putString(StringDecoder.decode(3136791770719561041L),
                           customRes);
          editor.putString(StringDecoder.decode(3136791560266163537L),
                           cr);
        } else if (isDNS) {
          st.edit()
          .putInt(StringDecoder.decode(3136791534496359761L),
            7)
          .apply();
        } else if (isSSL) {
          st.edit()
          .putInt(StringDecoder.decode(3136791573151065425L),
            5)
          .apply();
          String dnsRes = configManager.getPayloads().getJSONObject(payloadPos).getString(StringDecoder.decode(3136790873071396177L));
          String dr = configManager.getPayloads().getJSONObject(payloadPos).getString(StringDecoder.decode(3136790838711657809L));
          editor.putString(StringDecoder.decode(3136790924611003729L),
                           dnsRes);
          editor.putString(StringDecoder.decode(3136790903136167249L),
                           dr);
        } else if (isFED) {

          st
            .edit()
            .putInt(StringDecoder.decode(3136790739927410001L),
                    6)
            .apply();

          String proxyRes = configManager.getPayloads().getJSONObject(payloadPos).getString(StringDecoder.decode(3136790795761984849L));
          String proxyResKey = StringDecoder.decode(3136790748517344593L);
            editor.putString(proxyResKey,
                             proxyRes);
        } else {
            st
            .edit()
            .putInt(StringDecoder.decode(3136791130769433937L),
                            2)
            .apply();

          String sslRes = configManager.getPayloads().getJSONObject(payloadPos).getString(StringDecoder.decode(3136791100704662865L));
          String sslResKey = StringDecoder.decode(3136791203783877969L);
            editor.putString(sslResKey,
                             sslRes);
        }
        }
    } else {

      // Switch on: the setup mode decides, and modes 0 to 5 store types 1 to 6, the position plus
      // one. The server spinner index picks which server entry supplies the host.
      int setupPos = setupSpinner.getSelectedItemPosition();
      int serverPos = serverSpinner.getSelectedItemPosition();

        switch (setupPos) {
          case 0:

            st
            .edit()
            .putBoolean(StringDecoder.decode(3136787334018344273L),
                    false)
            .apply();

            st.edit()
            .putInt(StringDecoder.decode(3136787132154881361L),
                            1)
            .apply();
            break;
          case 1:

            st
            .edit()
            .putInt(StringDecoder.decode(3136787187989456209L),
                            2)
            .apply();

            // Typed text is written twice, once on editor and once through its own immediate
            // apply.
            String payload = customPayloadEdit.getText().toString();
            String cuPayKey = StringDecoder.decode(3136786470729917777L);
            editor.putString(cuPayKey,
                             payload);

            String serverHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136786535154427217L));
            String serverHostKey = StringDecoder.decode(3136786505089656145L);
            editor.putString(serverHostKey,
                             serverHost);

            st
            .edit()
            .putString(StringDecoder.decode(3136786333290964305L),
                           payload).apply();
            break;
          case 2:

            st.edit().putInt(StringDecoder.decode(3136786307521160529L),
                                3).apply();

            String sslCust = customSslEdit.getText().toString();
            String sslCustKey = StringDecoder.decode(3136786363355735377L);
            editor.putString(sslCustKey,
                             sslCust);

            String sslServerHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136786754197759313L));
            String sslServerHostKey = StringDecoder.decode(3136786719838020945L);
            editor.putString(sslServerHostKey,
                             sslServerHost);

            st
            .edit()
            .putString(StringDecoder.decode(3136786822917236049L),
                           sslCust).apply();
            break;
          case 3:

            st
            .edit()
            .putInt(StringDecoder.decode(3136786595283969361L),
                            4)
            .apply();

            String sslPay = sslPayloadEdit.getText().toString();
            String sni = sniSslEdit.getText().toString();
            editor.putString(StringDecoder.decode(3136786565219198289L),
                             sni);
            editor.putString(StringDecoder.decode(3136786676888347985L),
                             sslPay);
            String sslPayHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136785916679136593L));
            editor.putString(StringDecoder.decode(3136785882319398225L),
                             sslPayHost);

            st
            .edit()
            .putString(StringDecoder.decode(3136785985398613329L),
                           sslPay).apply();

            st
            .edit()
            .putString(StringDecoder.decode(3136785779240183121L),
                           sni).apply();
            break;
          case 4:

            st
            .edit()
            .putInt(StringDecoder.decode(3136785847959659857L),
                            5)
            .apply();

            String spoofPayload = payloadSpoofEdit.getText().toString();
            String spoofSni = sniSpoofEdit.getText().toString();
            String spoofIp = remoteIpSpoofEdit.getText().toString();

            editor.putString(StringDecoder.decode(3136785817894888785L),
                             spoofSni);
            editor.putString(StringDecoder.decode(3136786204441945425L),
                             spoofPayload);
            editor.putString(StringDecoder.decode(3136786268866454865L),
                             spoofIp);
            String spoofHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136786045528155473L));
            editor.putString(StringDecoder.decode(3136786011168417105L),
                             spoofHost);

            st
            .edit()
            .putString(StringDecoder.decode(3136786114247632209L),
                           spoofPayload)
            .apply();

            st
            .edit()
            .putString(StringDecoder.decode(3136786101362730321L),
                           spoofSni)
            .apply();

            st
            .edit()
            .putString(StringDecoder.decode(3136785336858551633L),
                           spoofIp)
            .apply();
            break;
          case 5:

            st.edit().putInt(StringDecoder.decode(3136785392693126481L),
                        6).apply();

            // Mode 5 takes host and port from the selected server entry and the text typed into
            // the DNS field.
            String dnsCust = dnsEdit.getText().toString();
            String dnsHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136785225189401937L));
            String dnsPort = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136785203714565457L));

            editor.putString(StringDecoder.decode(3136785263844107601L),
                             dnsCust);

            editor.putString(StringDecoder.decode(3136785628916327761L),
                             StringDecoder.decode(3136785603146523985L));

            editor.putString(StringDecoder.decode(3136785714815673681L),
                             StringDecoder.decode(3136785680455935313L));

            st
            .edit()
            .putString(StringDecoder.decode(3136785504362276177L),
                           dnsHost)
            .apply();

            st
            .edit()
            .putString(StringDecoder.decode(3136785465707570513L),
                           dnsPort)
            .apply();

            st
              .edit()
              .putString(StringDecoder.decode(3136785525837112657L),
                  dnsCust)
              .apply();
            break;
          case 6:
            // Mode 6 reads a JSON file from app storage instead of the inputs; its type field, 2
            // to 6, picks which of its strings are stored. Any other type stores nothing further,
            // and an absent key throws into the catch below.
            ConfigFile configFile = new ConfigFile(this, StringDecoder.decode(3136784817167508817L));

            JSONObject config = new JSONObject(configFile.read());
            String host = config.getString(StringDecoder.decode(3136784873002083665L));
            String port = config.getString(StringDecoder.decode(3136784838642345297L));
            String user = config.getString(StringDecoder.decode(3136784855822214481L));
            String pass = config.getString(StringDecoder.decode(3136784641073849681L));
            String app = config.getString(StringDecoder.decode(3136784701203391825L));
            String ssl_host = config.getString(StringDecoder.decode(3136785066275611985L));
            String hp = config.getString(StringDecoder.decode(3136785139290056017L));
            String payload2 = config.getString(StringDecoder.decode(3136784920246723921L));
            int type = config.getInt(StringDecoder.decode(3136785031915873617L));

            switch (type) {
              case 2:
                st.edit().putInt(StringDecoder.decode(3136785001851102545L),
                            2).apply();

                editor.putString(StringDecoder.decode(3136784233051956561L),
                                 host);

                String typeTwoHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136784349016073553L));
                editor.putString(StringDecoder.decode(3136784129972741457L),
                                 typeTwoHost);

                st
                .edit()
                .putString(StringDecoder.decode(3136784095613003089L),
                               host)
                .apply();

                break;
              case 3:
                st.edit().putInt(StringDecoder.decode(3136784207282152785L),
                            3).apply();

                editor.putString(StringDecoder.decode(3136784177217381713L),
                                 port);

                String typeThreeHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136784516519798097L));
                editor.putString(StringDecoder.decode(3136784619599013201L),
                                 typeThreeHost);
                st
                .edit()
                .putString(StringDecoder.decode(3136784585239274833L),
                               port)
                .apply();
                break;
              case 4:
                st.edit().putInt(StringDecoder.decode(3136784409145615697L),
                            4).apply();

                editor.putString(StringDecoder.decode(3136784464980190545L),
                                 user);

                editor.putString(StringDecoder.decode(3136784439210386769L),
                                 pass);

                String typeFourHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136783730540782929L));
                editor.putString(StringDecoder.decode(3136783696181044561L),
                                 typeFourHost);

                st
                .edit()
                .putString(StringDecoder.decode(3136783799260259665L),
                               user)
                .apply();

                st
                .edit()
                .putString(StringDecoder.decode(3136783593101829457L),
                               pass)
                .apply();

                break;
              case 5:
                st.edit().putInt(StringDecoder.decode(3136783661821306193L),
                            5).apply();

                editor.putString(StringDecoder.decode(3136783992533787985L),
                                 app);

                editor.putString(StringDecoder.decode(3136783966763984209L),
                                 ssl_host);

                editor.putString(StringDecoder.decode(3136784014008624465L),
                                 hp);

                String typeFiveHost = configManager.getServers().getJSONObject(serverPos).getString(StringDecoder.decode(3136783859389801809L));
                editor.putString(StringDecoder.decode(3136783825030063441L),
                                 typeFiveHost);

                st
                .edit()
                .putString(StringDecoder.decode(3136783928109278545L),
                               ssl_host)
                .apply();

                st
                .edit()
                .putString(StringDecoder.decode(3136791972583023953L),
                               app)
                .apply();

                st
                .edit()
                .putString(StringDecoder.decode(3136792032712566097L),
                               hp)
                .apply();

                break;
              case 6:
                st.edit().putInt(StringDecoder.decode(3136792002647795025L),
                            6).apply();

                editor.putString(StringDecoder.decode(3136791783604462929L),
                                 payload2);

                editor.putString(StringDecoder.decode(3136791805079299409L),
                                 StringDecoder.decode(3136791848028972369L));

                editor.putString(StringDecoder.decode(3136792234576029009L),
                                 StringDecoder.decode(3136792200216290641L));

                st
                .edit()
                .putString(StringDecoder.decode(3136792299000538449L),
                           payload2)
                .apply();

                break;
              default:
                break;
            }
            break;
            default:
            break;
        }
        }
        // Reached only when no exception occurred; it commits every editor write queued above.
        editor.apply();
      } catch(Exception e) {
        e.printStackTrace();
    }
  }

  /**
   * Downloads the remote config. When silent is false, the user also sees why nothing changed.
   */
  private void checkUpdates(boolean silent) {
    // Fetches the remote config through ConfigUpdater. Content without the first marker is
    // decrypted with ConfigManager.KEY and offered through showAlsDialog when its version is
    // newer; content with the second marker, or a version that is not newer, reports through
    // showStatusMessage.
    ConfigUpdater.Listener
    action = new ConfigUpdater.Listener() {
        @Override
        public void onResult(String content) {
          try {

            if (!content.contains(StringDecoder.decode(3136760928559408465L))) {

              String decrypted = CryptoUtil.decrypt(
                                                ConfigManager.KEY,
                                                content
                                                );

              // The still-encrypted content goes to showAlsDialog, which decrypts again to display
              // its message and saves the encrypted form.
              if (isConfigValid(decrypted)) {
                showAlsDialog(content);
              } else {
                if (silent) {
                  return;
                } else {
                  showStatusMessage(
                    StringDecoder.decode(3136760748170782033L),
                    StringDecoder.decode(3136760052386080081L)
                    );

                    return;
                }
              }

            } else if (content.contains(StringDecoder.decode(3136760048091112785L))) {

              if (silent) {
                return;
              } else {
                showStatusMessage(
                  StringDecoder.decode(3136759936421963089L),
                  StringDecoder.decode(3136760292904248657L)
                  );
                  return;
              }
            }

          } catch (Exception e) {
            // A decryption or JSON failure lands here and is only printed, whatever silent is.
            e.printStackTrace();
          }
        }
    };
          ConfigUpdater updater = new ConfigUpdater(this, action);
          updater.start(silent);
  }

  /**
   * Splits remainingMillis into days, hours, minutes and seconds by subtracting the whole larger
   * units. For 93,784,000 ms: 1 day, 26 h minus 24 = 2 h, 1,563 min minus 1,560 = 3 min, 93,784 s
   * minus 93,780 = 4 s.
   */
  private void updateTimerText() {
    TimeUnit timer = TimeUnit.MILLISECONDS;
    long days = timer.toDays(remainingMillis);
    long hours = timer.toHours(remainingMillis) -
        TimeUnit.DAYS.toHours(timer.toDays(remainingMillis));

    long minutes = timer.toMinutes(remainingMillis) -
        TimeUnit.HOURS.toMinutes(timer.toHours(remainingMillis));

    long seconds = timer.toSeconds(remainingMillis) -
        TimeUnit.MINUTES.toSeconds(timer.toMinutes(remainingMillis));

    String format =
String.format(
    StringDecoder.decode(3136783249504445777L),
    days, hours, minutes, seconds
    );

    timerText.setText(format);
  }


  /**
   * Brings the controls in line with the tunnel: shows the stored proxy text, restores the DNS
   * checkbox, relabels the start button and locks or unlocks the inputs. Called from the broadcast
   * receiver, updateState and onCreate.
   */
  private void refreshStatus() {
    SharedPreferences def =  PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
    SharedPreferences prefs = settingsManager.getPrefs();
    boolean running = TunnelStatus.isTunnelActive();
    prefs.getInt(StringDecoder.decode(3136786848687039825L),
    1);

    String proxyStr = def.getString(StringDecoder.decode(3136786904521614673L),
                                            StringDecoder.decode(3136787282478736721L));
    customProxyText.setText(proxyStr);
    boolean useDnsChecked = def.getBoolean(StringDecoder.decode(3136787346903246161L),
            false);
    useDnsCheck.setChecked(useDnsChecked);
    // The DNS checkbox can only change while no tunnel is active.
    useDnsCheck.setEnabled(running == false);
    updateStartButton(startButton, this);
    setControlsEnabled(running);
  }

  /**
   * Shown on first run and from the drawer's offline item; its button opens a fixed link in an app
   * the user picks.
   */
  private void showFacebookDialog() {

    LayoutInflater inflater = this.getSystemService(LayoutInflater.class);
    View dialogView = inflater.inflate(org.slimfast.tunnel.R.layout.facebook, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);
    TextView textView = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.notiftext1);
    Button getButton = (Button) dialogView.findViewById(org.slimfast.tunnel.R.id.getTime);
    textView.setText(StringDecoder.decode(3136757295017076049L));
    getButton.setText(StringDecoder.decode(3136757273542239569L));
    AlertDialog dialog = builder.create();
    dialog.setCancelable(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.show();

    getButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();

                String url = StringDecoder.decode(3136770841343927633L);
                // FLAG_ACTIVITY_NEW_TASK lets the target open in its own task; createChooser makes
                // the system ask which app to use.
                Intent i = new Intent(StringDecoder.decode(3136770733969745233L), Uri.parse(url));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(i,
                                                        getText(org.slimfast.tunnel.R.string.open_with)
                                                        ));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });
    // show() on an already showing dialog only makes its window visible again, so this second call
    // adds no dialog.
    dialog.show();

}

  /**
   * Returns the installed versionName, or a fixed fallback when the package lookup fails;
   * fetchUpdateInfo compares it with the server's version and showUpdateDialog prints it.
   */
  @SuppressLint("StringFormatMatches")
  private String getAppVersion(Context context) {
    context.getPackageManager();
    String appName = StringDecoder.decode(3136787587421414737L);
    try {
      String packageName = context.getPackageName();
      PackageInfo packageInfo =
          context.getPackageManager().getPackageInfo(packageName,
                                                     0);
      appName = String.format(
        packageInfo.versionName
        );
    } catch (PackageManager.NameNotFoundException e) {}
    return appName;
  }

  /**
   * Joins every log entry from logAdapter with a separator after each one, for the copy-logs menu
   * item.
   */
  private String getLogsText() {
    StringBuilder builder = new StringBuilder();
    for (int index = 0; index < logAdapter.getLogCount(); index++)
      builder.append(logAdapter.getLogText(index) +
        StringDecoder.decode(3136787647550956881L));
    return builder.toString();
  }

  /**
   * Shows the device identifier from DeviceIdentity and copies it to the clipboard on request;
   * tapping outside does not close it.
   */
  private void showIdentityDialog() {

    LayoutInflater inflater = this.getSystemService(LayoutInflater.class);
    View dialogView = inflater.inflate(org.slimfast.tunnel.R.layout.renew, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);
    TextView textView = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.notiftext1);
    TextView infoText = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.confimsg);
    TextView copyButton = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton1);
    TextView cancelButton = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton2);
    textView.setText(StringDecoder.decode(3136783378353464657L));
    infoText.setText(DeviceIdentity.get());
    copyButton.setText(StringDecoder.decode(3136782605259351377L));
    cancelButton.setText(StringDecoder.decode(3136782635324122449L));
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.show();

    copyButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
                ClipboardManager clipboard = getSystemService(ClipboardManager.class);
                ClipData clip = ClipData.newPlainText(StringDecoder.decode(3136759236342293841L),
                DeviceIdentity.get());
                clipboard.setPrimaryClip(clip);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });

    dialog.show();

}

  /**
   * Both buttons only close the dialog; tapping outside does not.
   */
  private void showHelpDialog() {


    LayoutInflater inflater = this.getSystemService(LayoutInflater.class);
    View dialogView = inflater.inflate(org.slimfast.tunnel.R.layout.renew, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);
    TextView textView = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.notiftext1);
    TextView infoText = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.confimsg);
    TextView closeButton = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton1);
    TextView cancelButton = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton2);
    textView.setText(StringDecoder.decode(3136782175762621777L));
    infoText.setText(StringDecoder.decode(3136782274546869585L));
    closeButton.setText(StringDecoder.decode(3136781110610732369L));
    cancelButton.setText(StringDecoder.decode(3136781089135895889L));
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.show();

    closeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    cancelButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    });

    dialog.show();

}

  /**
   * Takes a pasted encrypted config; the import button hands the text to saveImportedData and
   * cancel only closes the dialog.
   */
  private void showImportDialog() {

    View importView = LayoutInflater.from(this)
                       .inflate(org.slimfast.tunnel.R.layout.dialog_import, null);

    TextInputEditText importData = (TextInputEditText) importView.findViewById(
        org.slimfast.tunnel.R.id.import_data);

    Button importBtn = (Button) importView.findViewById(org.slimfast.tunnel.R.id.config_import);
    Button cancelBtn = (Button) importView.findViewById(org.slimfast.tunnel.R.id.config_cancel);
    MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this);
    builder.setView(importView);
    final AlertDialog dialog = builder.create();
    importBtn.setOnClickListener(view -> saveImportedData(importData, dialog, view));
    cancelBtn.setOnClickListener(view -> dismissDialog(dialog, view));
    dialog.show();
  }

  /**
   * Reads the document line by line. readLine drops line endings and they aren't added back, so a
   * multi-line file becomes one string. On an IOException the text read so far is returned.
   */
  private String readUriText(Uri uri) {
    StringBuilder textBuilder = new StringBuilder();
    try {
        BufferedReader reader = new BufferedReader(
            new InputStreamReader(getContentResolver().openInputStream(uri))
            );

            String line = StringDecoder.decode(3136778117018527057L);

        while ((line = reader.readLine()) != null) {
            textBuilder.append(line);
        }

        reader.close();
    } catch (IOException e) {
        e.printStackTrace();
    }
    return textBuilder.toString();
  }

    /**
     * Parses decrypted config text, takes its version string and asks configManager whether it is
     * newer than the loaded version. Malformed JSON or an absent key returns false.
     */
    private boolean isConfigValid(String content) {
        try {
          String key = configManager.getVersion();
          JSONObject json = new JSONObject(content);
          // The parameter is reused to hold the version string taken from the JSON.
          content = json.getString(StringDecoder.decode(3136788832961930577L));
          return configManager.isNewer(content, key);
        } catch (JSONException e) {
          e.printStackTrace();
        }

          return false;
    }

    /**
     * Keeps the rating info only when the request succeeded; launching the rating flow needs it.
     */
    private void onReviewResult(Task task) {
      if (task.isSuccessful()) {
        reviewInfo = (ReviewInfo) task.getResult();
      }
    }

    /**
     * Imports pasted config text. Decryption runs first only as a check: if it throws, nothing is
     * written. On success the text, still encrypted, replaces a file in internal storage, the
     * lists reload and the process restarts. The dialog is dismissed either way.
     */
    private void saveImportedData(TextInputEditText importData, AlertDialog dialog, View v) {
        String content = importData.getText().toString();
        if (content != null) {
          try {
          try {
          // Decrypting first rejects content that is not a valid config.
          CryptoUtil.decrypt(
                                                ConfigManager.KEY,
                                                content
                                                );

              File file = new File(getFilesDir(), StringDecoder.decode(3136781170740274513L));
              // FileOutputStream truncates an existing file, so the import fully replaces the
              // previous content.
              OutputStream os = new FileOutputStream(file);
              byte [] data = content.getBytes();
              os.write(data);
              os.flush();
              os.close();
              reloadServers();
              reloadPayloads();
              AppProcess.restart(this);
          } catch (IOException e){
              e.printStackTrace();
          }
          } catch (Exception e) {
              e.printStackTrace();
          }
        }

        dialog.dismiss();
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

  private static void noopReviewCallback(Task task) {}


  /**
   * Saves the selection, then asks for VPN consent. VpnService.prepare returns an Intent only when
   * the user must still approve; null means consent exists, and the method calls onActivityResult
   * itself with -1, which is RESULT_OK, so both paths finish in the same place.
   */
  private void startVpn() {
    Intent intent = VpnService.prepare(this);
    saveSelectedConfig();
    if (intent != null) {
      // Marks the state as waiting for user input while the consent screen is up.
      TunnelStatus.updateStateString(
      StringDecoder.decode(3136778628119635281L),
      StringDecoder.decode(3136778714018981201L),
          org.slimfast.tunnel.R.string.state_user_vpn_permission,
          ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
      try {
        // The answer comes back to onActivityResult under VPN_REQUEST_CODE.
        startActivityForResult(intent,
                               VPN_REQUEST_CODE);
      } catch (ActivityNotFoundException elision) {
        // Devices without the consent activity only get a logged error; no tunnel starts.
        TunnelStatus.logError(org.slimfast.tunnel.R.string.no_vpn_support_image);
      }
    } else {
      onActivityResult(VPN_REQUEST_CODE,
                        -1,
                        null);
    }
  }

  /**
   * Calls updateTrafficStats once a second, starting at once. A TimerTask runs on the Timer's own
   * thread, so the work is posted to mainHandler before it touches views.
   */
  private void startTicker() {
    Timer ticker = new Timer();
    ticker
      .schedule(new TimerTask() {
        @Override
        public void run() {
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              updateTrafficStats();
            }
          });
        }
      }, 0,
      1000);
  }

  /**
   * Loads one interstitial for later. A loaded ad goes into interstitialAd, and its content
   * callback clears the field after dismissal or failure so showInterstitialIfReady does not reuse
   * it; a failed load also leaves the field null.
   */
  private void loadInterstitial() {
    AdRequest adRequest = new AdRequest.Builder()
        .build();
    InterstitialAd.load(
         this,
         StringDecoder.decode(3136776867183043921L),
         adRequest,
         new InterstitialAdLoadCallback() {
           @Override
           public void onAdFailedToLoad(AdLoadError adError) {
             Log.i(MainActivity.logTag,
                                    adError.getMessage());
             interstitialAd = null;
           }

           @Override
           public void onAdLoaded(InterstitialAd ad) {
             interstitialAd = ad;
             Log.i(MainActivity.logTag,
                   StringDecoder.decode(3136759777508173137L));
             ad.setFullScreenContentCallback(new ScreenContentCallback() {
                   @Override
                   public void onDismissed() {
                     interstitialAd = null;
                     Log.d(
                           StringDecoder.decode(3136759515515168081L),
                           StringDecoder.decode(3136759532695037265L));
                   }

                   @Override
                   public void onFailedToShow(AdError adError) {
                     interstitialAd = null;
                     Log.d(
                           StringDecoder.decode(3136759558464841041L),
                           StringDecoder.decode(3136759575644710225L));
                   }

                   @Override
                   public void onShowed() {
                     Log.d(
                           StringDecoder.decode(3136759476860462417L),
                           StringDecoder.decode(3136759425320854865L));
                   }
                 });
           }
         });
  }

  /**
   * Builds a non-cancelable update dialog. A dialog already showing makes the call return at once,
   * which matters because fetchUpdateInfo runs on every onResume. For one title value the button
   * row is hidden; otherwise OK opens siteurl in an app the user picks.
   */
  private void showUpdateDialog(String title,
                                String message,
                                String siteurl,
                                String link) {
    if (updateDialog != null && updateDialog.isShowing()) return;

    LayoutInflater inflater = this.getSystemService(LayoutInflater.class);
    View dialogView = inflater.inflate(org.slimfast.tunnel.R.layout.karl_appupdate, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);
    TextView textView = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.happTextView1);
    TextView tvMessage = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.happTextView2);
    TextView tvVersion = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.happTextView3);
    LinearLayout btnlayout = (LinearLayout) dialogView.findViewById(org.slimfast.tunnel.R.id.happLinearLayout1);
    Button okButton = (Button) dialogView.findViewById(org.slimfast.tunnel.R.id.hdevButton1);
    textView.setText(title);
    tvMessage.setText(message);
    // The version line joins the installed versionName and the link argument between fixed texts.
    tvVersion.setText(StringDecoder.decode(3136787780694943057L) + getAppVersion(this) +
          StringDecoder.decode(3136787033370633553L) + link);

    if (title.equals(StringDecoder.decode(3136787041960568145L))) {
        btnlayout.setVisibility(View.GONE);
        okButton.setVisibility(View.GONE);

    } else {
        btnlayout.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    AlertDialog dialog = builder.create();
    // Stored before showing so the guard above sees it on the next call.
    updateDialog = dialog;
    dialog.setCancelable(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.show();

    okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            Intent updateIntent = new Intent(StringDecoder.decode(3136770785509352785L), Uri.parse(siteurl));
            updateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(updateIntent,
                                                    getText(org.slimfast.tunnel.R.string.open_with)
                                                    ));
        }
    });


    }

  /**
   * Clears and refills payloadList from configManager, notifying the adapter as it goes. An
   * exception stops the loop and leaves the entries added so far.
   */
  private void reloadPayloads() {
    try {
      if (payloadList.size() > 0) {
        payloadList.clear();
        payloadAdapter.notifyDataSetChanged();
      }
      for (int i = 0; i < configManager.getPayloads().length(); i++) {
        JSONObject item = configManager.getPayloads().getJSONObject(i);
        payloadList.add(item);
        payloadAdapter.notifyDataSetChanged();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Offers a rewarded ad for more time. Loading starts after the dialog is shown; onAdLoaded hides
   * the progress bar and makes the first button visible, which plays the ad through
   * showRewardedAd. The second button adds 30 minutes at once, 30 × 60 × 1000 = 1,800,000 ms,
   * through addTime.
   */
  private void showRewardedDialog() {

    LayoutInflater inflater = this.getSystemService(LayoutInflater.class);
    View dialogView = inflater.inflate(org.slimfast.tunnel.R.layout.dialog_ad, null);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);
    TextView textView = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.notiftext1);
    TextView confiInfo = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.confimsg);
    Button copy1 = (Button) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton1);
    Button cancel1 = (Button) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton2);
    ProgressBar pbar = (ProgressBar) dialogView.findViewById(org.slimfast.tunnel.R.id.progress);
    pbar.getProgress();
    textView.setText(StringDecoder.decode(3136777902270162257L));
    confiInfo.setText(StringDecoder.decode(3136778031119181137L));
    copy1.setText(StringDecoder.decode(3136776798463567185L));
    cancel1.setText(StringDecoder.decode(3136776914427684177L));
    AlertDialog dialog = builder.create();
    dialog.setCancelable(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.show();

    copy1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                dialog.dismiss();
                showRewardedAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    cancel1.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            addTime(30 * 60 * 1000);
            dialog.dismiss();
        }
    });

    AdRequest adRequest = new AdRequest.Builder()
        .build();

    RewardedAd.load(
          this,
          getString(org.slimfast.tunnel.R.string.ad_rewarded_coins),
          adRequest,
          new RewardedAdLoadCallback() {

            @Override
            public void onAdFailedToLoad(AdLoadError adError) {
              // A failed load leaves rewardedAd null, so pressing the first button finds nothing
              // to show and showRewardedAd returns.
              rewardedAd = null;
              rewardedLoading = false;
            }

            @Override
            public void onAdLoaded(RewardedAd ad) {
              pbar.setVisibility(View.GONE);
              copy1.setVisibility(View.VISIBLE);
              rewardedAd = ad;
              rewardedLoading = false;
            }

          });
}

/**
 * Plays a progress animation and saves the config when it ends. A worker thread raises
 * progressValue by 1 every 15 ms, about 1.5 seconds for 100 steps, posting each value to the
 * dialog; reaching 100 dismisses it, and the dismiss listener writes the bytes to a file and
 * restarts the process.
 */
private void startSaveProgress(String content) {
	byte[] data = content.getBytes();
	progressDialog = new ProgressDialog(MainActivity.this, org.slimfast.tunnel.R.style.AppCompatAlertDialogStyle);
	progressDialog.setMax(100);
	progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	progressDialog.getWindow().setBackgroundDrawableResource(org.slimfast.tunnel.R.drawable.background);
	progressDialog.getWindow().getAttributes().windowAnimations = org.slimfast.tunnel.R.style.dialog;

	progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface p1) {
			try {
				// FileOutputStream replaces the file's content, so the restart loads the new
				// config.
				File assets = new File(getFilesDir(), StringDecoder.decode(3136760288609281361L));
				OutputStream os = new FileOutputStream(assets);
				os.write(data);
				os.flush();
				os.close();

				AppProcess.restart(MainActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reset so a later call starts from 0; the worker's loop runs only while progressValue
			// is below 100.
			progressValue = 0;

		}

	});

	new Thread(new Runnable() {

			@Override
			public void run() {

				while (progressValue < 100) {

					progressValue++;

					try {
						Thread.sleep(15);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// A post may read a value newer than the one just set; if several read 100,
					// the later dismiss calls find the dialog already closed and do nothing, so
					// the listener runs once.
					MainActivity.this.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.setProgress(progressValue);

							if ( progressValue == 100) {
								progressDialog.dismiss();

							}
						}
					});
				}
			}

	}).start();

	progressDialog.show();
}


  /**
   * Same clear-and-refill as reloadPayloads, for the server list behind serverSpinner.
   */
  private void reloadServers() {
  try {
    if (serverList.size() > 0) {
      serverList.clear();
      serverAdapter.notifyDataSetChanged();
    }
    for (int i = 0; i < configManager.getServers().length(); i++) {
      JSONObject item = configManager.getServers().getJSONObject(i);
      serverList.add(item);
      serverAdapter.notifyDataSetChanged();
    }
  } catch (Exception e) {
    e.printStackTrace();
  }
}

/**
 * Copies fields of the selected server and payload entries into stored keys. Payload flags, tested
 * in order, choose which server field to store; port, user, password and the decoded host and port
 * are copied for every flag combination, and a custom payload's text too. One editor is applied at
 * the end, so any exception, such as a -1 spinner position, stores nothing.
 */
private void savePrefs() {
  try {
    SharedPreferences.Editor editor =
        settingsManager.getPrefs().edit();

    int serverPos = serverSpinner.getSelectedItemPosition();
    int payloadPos = payloadSpinner.getSelectedItemPosition();

    boolean isSSH =
      configManager.getPayloads()
      .getJSONObject(payloadPos)
      .getBoolean(StringDecoder.decode(
                            3136790993330480465L));

    boolean isSSL =
      configManager.getPayloads()
      .getJSONObject(payloadPos)
      .getBoolean(StringDecoder.decode(
                            3136791019100284241L));

    boolean isFED =
      configManager.getPayloads()
      .getJSONObject(payloadPos)
      .getBoolean(StringDecoder.decode(
                            3136791062049957201L));

    boolean isDNS =
      configManager.getPayloads()
      .getJSONObject(payloadPos)
      .getBoolean(StringDecoder.decode(
                            3136791031985186129L));

    // onClick runs this after saveSelectedConfig, so for any key both methods write, the value
    // stored here is the one left.
    if (isSSH) {

    String host =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136790310430680401L));

    String hostKey = StringDecoder.decode(3136790276070942033L);
    editor.putString(hostKey,
                        host);

    } else if (isSSL) {

    String sniHost =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136790379150157137L));

    String sniHostKey = StringDecoder.decode(3136790344790418769L);
    editor.putString(sniHostKey,
                        sniHost);

    } else if (isFED) {

    String proHost =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136790172991726929L));

    String proKey = StringDecoder.decode(3136790138631988561L);
    editor.putString(proKey,
                        proHost);

    } else if (isDNS) {

    editor.putString(StringDecoder.decode(3136790241711203665L),
                        StringDecoder.decode(3136790215941399889L));

    editor.putString(StringDecoder.decode(3136790602488456529L),
                        StringDecoder.decode(3136790568128718161L));
    } else {

    String dnsHost =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136790666912965969L));

    String dnsKey = StringDecoder.decode(3136790636848194897L);
    editor.putString(dnsKey,
                        dnsHost);
    }

    String sshPort =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136790465049503057L));

    String sshUser =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136790512294143313L));

    String sshPass =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136790477934404945L));

    String host =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136789764969833809L));

    String port =
      configManager.getServers()
      .getJSONObject(serverPos)
      .getString(StringDecoder.decode(
                            3136789734905062737L));

    // ValueDecoder converts the server's host and port strings before they are saved; the raw
    // strings are not stored under these keys.
    String associateHost = ValueDecoder.decode(host);
    String associateHostKey = StringDecoder.decode(3136789790739637585L);
    editor.putString(associateHostKey,
                        associateHost);

    String associatePort = ValueDecoder.decode(port);
    String associatePortKey = StringDecoder.decode(3136789618940945745L);
    editor.putString(associatePortKey,
                        associatePort);

    String sshPortKey =
    StringDecoder.decode(
                        3136789584581207377L);
    editor.putString(sshPortKey,
                        sshPort);

    String sshUserKey =
    StringDecoder.decode(
                        3136789696250357073L);

    editor.putString(sshUserKey,
                        sshUser);

    String sshPassKey =
    StringDecoder.decode(
                        3136789679070487889L);
    editor.putString(sshPassKey,
                        sshPass);

      boolean custom =
        configManager.getPayloads()
        .getJSONObject(payloadPos)
        .getBoolean(StringDecoder.decode(
                            3136790018372904273L));

      String payload =
        configManager.getPayloads()
        .getJSONObject(payloadPos)
        .getString(StringDecoder.decode(
                            3136790061322577233L));

      String encodedPayload =
        configManager.getPayloads()
        .getJSONObject(payloadPos)
        .getString(StringDecoder.decode(
                            3136789906703754577L));

      if (custom) {
        String payloadKey = StringDecoder.decode(
                            3136789962538329425L);
        editor.putString(payloadKey,
                            payload);

        String cuKey = StringDecoder.decode(3136789936768525649L);
        editor.putString(cuKey,
                            payload);

        String cuEncKey = StringDecoder.decode(3136789232393889105L);
        editor.putString(cuEncKey,
                            encodedPayload);
      }
    editor.apply();
    } catch (Exception e) {
    e.printStackTrace();
  }
}

  /**
   * Loads the banner into the same view that initViews bound as topAdView; closing an opened ad
   * hides the view.
   */
  private void loadBannerAd() {
    bannerAdView = (AdView) findViewById(org.slimfast.tunnel.R.id.adBannerfirstView);
    AdRequest adRequest = new AdRequest.Builder()
        .build();
    bannerAdView.loadAd(
                                adRequest);

    bannerAdView.setAdListener(new BannerAdListener() {
        @Override
        public void onClicked() {

        }

        @Override
        public void onFailedToLoad(AdLoadError adError) {

        }

        @Override
        public void onLoaded() {

        }

        @Override
        public void onOpened() {

        }

        @Override
        public void onClosed() {

            bannerAdView.setVisibility(View.GONE);
        }
    });
  }


  /**
   * Empties the visible log list for the clear-logs menu item.
   */
  private void clearLogs() {
    logAdapter.clear();
  }

  /**
   * Decrypts the fetched config only to read its message for the dialog; the save button hands the
   * original encrypted text to startSaveProgress, so the saved file holds the encrypted form.
   * Decryption and JSON errors propagate to the caller, where checkUpdates' catch prints them.
   */
  private void showAlsDialog(String encryptedConfig) throws GeneralSecurityException, JSONException {
        String decrypted = CryptoUtil.decrypt(
                                                ConfigManager.KEY,
                                                encryptedConfig
                                                );


        JSONObject json = new JSONObject(decrypted);
        String content = json.getString(StringDecoder.decode(3136788111407424849L));

        LayoutInflater inflater = this.getSystemService(LayoutInflater.class);
        View dialogView = inflater.inflate(org.slimfast.tunnel.R.layout.dialog_als, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dialogView);
        TextView textView = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.notiftext1);
        TextView infoText = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.confimsg);
        Button saveButton = (Button) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton1);
        textView.setText(StringDecoder.decode(3136787969673504081L));
        infoText.setText(content);
        saveButton.setText(StringDecoder.decode(3136788064162784593L));

        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              try {
                startSaveProgress(encryptedConfig);
                dialog.dismiss();
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
        });

        dialog.show();
  }

  /**
   * Needs timer to be set, which stopTimerIfRunning and the timerRunning checks at each call site
   * ensure. The remaining time is stored before the flag clears.
   */
  private void stopTimer() {
    timer.cancel();
    saveTimer();
    timerRunning = false;
  }

  /**
   * Thresholds are decimal (1E12, 1E9, 1E6, 1000) while divisors are powers of two (2^40, 2^30,
   * 2^20, 1024). For 1,500,000 bytes the third branch applies: 1,500,000 / 1,048,576 ≈ 1.43. For
   * 1000 bytes the result is 1000 / 1024 ≈ 0.98 in the smallest unit. Below 1000 the value is
   * formatted with its own pattern and no divisor.
   */
  private String formatBytes(
                             double bytes) {
    float value = (float) bytes;
    String unit;
    float divisor;
    if (value >= 1E12F) {
      unit = StringDecoder.decode(3136776042549323089L);
      divisor = 1.0995116E12F;
    } else if (value >= 1E09F) {
      unit = StringDecoder.decode(3136776064024159569L);
      divisor = 1.0737418E09F;
    } else if (value >= 1E06F) {
      unit = StringDecoder.decode(3136776068319126865L);
      divisor = 1.048576E06F;
    } else if (value >= 1000.0F) {
      unit = StringDecoder.decode(3136775883635533137L);
      divisor = 1024.0F;
    } else {
      return
String.format(
          StringDecoder.decode(3136775887930500433L),
            value
          );
    }
    return
String.format(
        StringDecoder.decode(3136775849275794769L),
          value / divisor,
          unit
          );
  }

  /**
   * Erases every entry in one preferences file; the countdown's onFinish calls it when time runs
   * out.
   */
  private void clearStats() {
    SharedPreferences.Editor editor =
        getSharedPreferences(StringDecoder.decode(3136783515792418129L),
                             0).edit();
    editor.clear();
    editor.apply();
}

  /**
   * Reads the stored time into both pendingTime and remainingMillis and redraws the timer text. A
   * value never stored reads as 0.
   */
  private void loadTimer() {
    pendingTime = getSharedPreferences(
    StringDecoder.decode(3136783180784969041L),
                                                          0
                                                          ).getLong(StringDecoder.decode(3136783142130263377L),
                                       0);
    remainingMillis = pendingTime;
    updateTimerText();
  }

/**
 * Schedules a relaunch and finishes. From API level S an explicit mutability flag is required,
 * hence FLAG_IMMUTABLE there; FLAG_CANCEL_CURRENT replaces any earlier pending intent with the
 * same request code, so only one relaunch is queued.
 */
private void restartApp() {
    int flag = 0;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
		flag = (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
	} else {
		flag = (PendingIntent.FLAG_CANCEL_CURRENT);
	}
	Intent intent = new Intent(this, MainActivity.class);
	PendingIntent pendingIntent = PendingIntent.getActivity(this, 123456, intent, flag);
	AlarmManager alarmManager = getSystemService(AlarmManager.class);
	// Relaunch the activity one second after this one finishes.
	alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pendingIntent);
	finish();
}

  /**
   * Runs once per instance from onResume: reloads the stored time and, when the tunnel's last
   * state matches one value, resumes the countdown if it is not already running.
   */
  private void onStartState() {
    loadTimer();
    String actualState = TunnelStatus.getLastState();
    if (StringDecoder.decode(3136783060525884753L).equals(actualState)) {
      if (timerRunning == false) {
        startTimer();
      }
    }

    sessionStarted = true;
  }

  /**
   * Persists remainingMillis; called on every tick and by stopTimer and applyPendingTime.
   */
  private void saveTimer() {
    SharedPreferences.Editor editor =
        getSharedPreferences(
            StringDecoder.decode(3136783447072941393L),
                             0).edit();
    editor.putLong(
    StringDecoder.decode(3136783408418235729L),
                   remainingMillis);
    editor.apply();
  }

  /**
   * Creates the rating manager and asks for its info asynchronously; the completion handler keeps
   * the info only on success.
   */
  private void requestReviewFlow() {
    reviewManager =
        ReviewManagerFactory.create(this);

    reviewManager.requestReviewFlow().addOnCompleteListener(task -> onReviewResult(task));
  }

  /**
   * Applies, once, an extra amount kept in defaultPrefs. The stored marker must be exactly 1; the
   * extra goes through addTime while the countdown runs, or only through saveTimeAndLoad
   * otherwise, and the marker is reset to 0. With 1,000,000 ms left and an extra of 3,600,000,
   * saveTimeAndLoad writes 4,600,000.
   */
  private void applyPendingTime() {
    if (defaultPrefs
        .getLong(StringDecoder.decode(3136775028937041233L),
                 0) == 1) {
      long extra =
          defaultPrefs
          .getLong(StringDecoder.decode(3136775132016256337L),
                   0);

      if (timerRunning) {
        addTime(extra);
      } else {
        saveTimeAndLoad(extra);
      }

      defaultPrefs.edit().putLong(StringDecoder.decode(3136775106246452561L), 0).apply();

      saveTimer();
    }
  }

  /**
   * Stores both spinner positions; -1 is stored when a spinner has no selection.
   */
  private void saveSelections() {
    configEditor =
        settingsManager.getPrefs().edit();
    int serverIdx = serverSpinner.getSelectedItemPosition();
    int payloadIdx = payloadSpinner.getSelectedItemPosition();

    configEditor.putInt(StringDecoder.decode(3136782862957389137L)
                                            , serverIdx);
    configEditor.putInt(StringDecoder.decode(3136782746993272145L)
                                            , payloadIdx);
    configEditor.apply();
  }

  /**
   * Adds, not sets, 7,200,000 ms (2 hours) and restarts the countdown: with 600,000 ms left the
   * result is 7,800,000. Called when a rewarded ad grants its reward.
   */
  private void resetTrialTimer() {
    saveTimeAndLoad(7200000L);
    if (timerRunning) {
      stopTimer();
    }
    startTimer();
  }


  /**
   * Writing Settings.Global and sending this broadcast need a system-level permission. Without
   * it a SecurityException is thrown, and its message is shown.
   */
  private void setAirplaneMode(
                               boolean enabled) {

    // Value 1 turns the setting on and 0 turns it off.
    try {
    Settings.Global.putInt(
      getContentResolver(),
      StringDecoder.decode(3136765760397616465L),
      enabled ?
                      1
           : 0
    );

    Intent i = new Intent(
      StringDecoder.decode(3136765086087750993L)
      );

    i.putExtra(
      StringDecoder.decode(3136764965828666705L),
      enabled
     );

    sendBroadcast(i);
    } catch (SecurityException e) {
      Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Adds additionalMillis to the remaining time and restarts the countdown so it runs from the new
   * total; used for the 30-minute button and pending extras.
   */
  private void addTime(long additionalMillis) {
    saveTimeAndLoad(additionalMillis);
    if (timerRunning) {
      stopTimer();
    }
    startTimer();
  }

  /**
   * Sets both spinners from stored indices, 0 when none is stored.
   */
  private void restoreSelections() {
    AppPreferences prefs = settingsManager.getPrefs();
    int savedServerIdx =
        prefs.getInt(StringDecoder.decode(3136782497885168977L),
                                     0);
    serverSpinner
      .setSelection(savedServerIdx);

    int savedPayloadIdx =
        prefs.getInt(StringDecoder.decode(3136782502180136273L),
                                     0);
    payloadSpinner
      .setSelection(savedPayloadIdx);
  }

  /**
   * Asks the store for update info and, when an update is available and the immediate type is
   * allowed, starts the full-screen update flow with request code 11. A failed launch is only
   * logged.
   */
  private void initUpdateChecks() {
    AppUpdateManager manager =
        AppUpdateManagerFactory.create(this);
    manager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
        @Override
        public void onSuccess(AppUpdateInfo info) {
          if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            try {
              manager.startUpdateFlowForResult(info,
                        AppUpdateType.IMMEDIATE, MainActivity.this,
                        11);
            } catch (
                IntentSender.SendIntentException e) {
              Log.d(MainActivity.logTag,
                    StringDecoder.decode(3136759317946672465L) +
                    e.getMessage());
            }
          }
        }
      }
    );
  }

  /**
   * Stores remainingMillis + extra and then refreshes through loadTimer; pendingTime holds the
   * extra until loadTimer overwrites it. With 1,200,000 ms left and an extra of 7,200,000, the
   * stored total is 8,400,000.
   */
  private void saveTimeAndLoad(long extra) {
    SharedPreferences st =
        getSharedPreferences(StringDecoder.decode(3136782991806408017L),
                             0);
    pendingTime = extra;
    SharedPreferences.Editor editor = st.edit();
    long newTotal = remainingMillis + pendingTime;
    editor.putLong(StringDecoder.decode(3136783090590655825L),
                   newTotal);
    editor.apply();
    loadTimer();
  }

  /**
   * Shows waiting texts, then runs checkIp 500 ms later. checkIp blocks while it connects, so the
   * delay lets the texts be drawn first. new Handler() binds to the calling thread's Looper, so
   * checkIp runs on that same thread.
   */
  public void checkIpAddress() {
    ipCheckText
      .setText(StringDecoder.decode(3136764557806773585L));
    checkIpButton
      .setText(StringDecoder.decode(3136764295813768529L));

    new Handler().postDelayed(new Runnable () {
        @Override
        public void run() {
          checkIp();
        }
      }, 500);
  }

  /**
   * Stops the tunnel when it is active; otherwise stores connection type 7 and runs startVpn. The
   * stored value is read back after startVpn, which saves the selection first, and a TunnelThread
   * starts only if it still reads 7.
   */
  public void toggleConnection(
                               final View.OnClickListener listener) {
    boolean connected = TunnelStatus.isTunnelActive();
    if (connected) {
      // listener is cast to Context; onClick passes this activity, so the cast holds for that
      // call.
      TunnelServiceController.stop((Context) listener);
      if (vpnThread != null && vpnThread.isAlive()) {
        vpnThread.interrupt();
      }
    } else {

      prefs
            .edit()
            .putInt(StringDecoder.decode(3136778739788784977L),
            7)
            .apply();

      startVpn();

      if (
      prefs
            .getInt(StringDecoder.decode(3136778795623359825L),
            0)
            == 7
      ) {
        vpnThread = new TunnelThread(MainActivity.this);
        vpnThread.start();
        checkVpnPermissionState();
      }
    }
  }

  /**
   * Toggles DNS-related stored flags as well as showing a message. With the DNS checkbox checked
   * it sets flags, shows the banner with msg and buttonText for 3 seconds and makes its button
   * open CustomDNS; unchecked, it clears a flag, stores a fixed setup string and refreshes the
   * proxy text without the banner.
   */
  public void showStatusMessage(String msg,
                                String buttonText) {

    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    if (useDnsCheck.isChecked()) {
      prefs
        .edit()
        .putBoolean(StringDecoder.decode(3136789296818398545L),
               true)
        .apply();
      String setup = StringDecoder.decode(3136789077775066449L);
      prefs
        .edit()
        .putString(setup,
               StringDecoder.decode(3136789043415328081L))
        .apply();

      String customProxy = prefs.getString(StringDecoder.decode(3136789107839837521L),
                                               StringDecoder.decode(3136789485796959569L));
      // The proxy text view mirrors the stored custom proxy string after the flags change.
      customProxyText.setText(customProxy);

      Animation layoutAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                                                              org.slimfast.tunnel.R.anim.fade_in);
      bannerLayout.setVisibility(View.VISIBLE);
      toastText.setText(msg);
      toastButtonText.setText(buttonText);
      String dnsOption = StringDecoder.decode(3136789563106370897L);
      String text = useDnsCheck.getText().toString();
      // Branches on the checkbox's current label text rather than its checked state.
      if (text.equals(dnsOption)) {

        prefs
          .edit()
          .putBoolean(StringDecoder.decode(3136789369832842577L),
                     false)
          .apply();

        prefs
          .edit()
          .putBoolean(StringDecoder.decode(3136789421372450129L),
                     true)
          .apply();

        prefs
          .edit()
          .putBoolean(StringDecoder.decode(3136789391307679057L),
                     false)
          .apply();

        prefs.edit()
          .putString(StringDecoder.decode(3136788618213565777L),
                     StringDecoder.decode(3136788751357551953L)
                     ).apply();

        prefs.edit()
          .putString(StringDecoder.decode(3136788716997813585L),
                     StringDecoder.decode(3136788489364546897L)
                     ).apply();
      }
    // The banner button picks one of three flag combinations by the checkbox label, opens
    // CustomDNS and keeps the banner visible.
    toastButtonText.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View p1) {

        if (useDnsCheck.getText().toString().equals(StringDecoder.decode(3136761237797053777L))) {

          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136761040228558161L),
                true)
            .apply();

          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136761023048688977L),
                false)
            .apply();

          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136761061703394641L),
                false)
            .apply();

        } else if (useDnsCheck.getText().toString().equals(StringDecoder.decode(3136761456840385873L))) {

          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136761538444764497L),
                false)
            .apply();

          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136761315106465105L),
                true).apply();
          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136761285041694033L),
                false)
            .apply();

          prefs.edit()
            .putString(StringDecoder.decode(3136761336581301585L),
                StringDecoder.decode(3136760645091566929L))
            .apply();

          prefs.edit()
            .putString(StringDecoder.decode(3136760610731828561L),
                StringDecoder.decode(3136760657976468817L))
            .apply();
      } else if (useDnsCheck.getText().toString().equals(StringDecoder.decode(3136760486177776977L))) {

          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136760563487188305L),
            false)
            .apply();

          prefs
            .edit()
            .putBoolean(StringDecoder.decode(3136760889904702801L),
            false)
            .apply();

          prefs
             .edit()
             .putBoolean(StringDecoder.decode(3136760877019800913L),
            true)
             .apply();
      }
      Intent dnsIntent = new Intent(MainActivity.this,
                                CustomDNS.class);
      startActivity(
        dnsIntent
      );
      bannerLayout.setVisibility(View.VISIBLE);
      }

    });
    // Hides the banner 3 seconds later, whatever was clicked in the meantime.
    new Handler().postDelayed(new Runnable() {

                @Override
    public void run() {

        bannerLayout.setVisibility
          (View.GONE);
    }

    }, 3000);

      // The fade-in starts after the banner is visible and its hiding is scheduled.
      bannerLayout.startAnimation(
                                      layoutAnim
                                      );
    } else {

    prefs
        .edit()
        .putBoolean(StringDecoder.decode(3136788592443762001L),
                   false)
        .apply();

    prefs
        .edit()
        .putString(StringDecoder.decode(3136788579558860113L),
                  StringDecoder.decode(3136788957515982161L)
                  ).apply();
    String customProxyKey = StringDecoder.decode(3136788966105916753L);
    String customProxyDefault = StringDecoder.decode(3136788794307224913L);
    String customProxy = prefs.getString(customProxyKey,
                                             customProxyDefault);
    customProxyText.setText(customProxy);
  }
}

  /**
   * Builds the log list and the two-page ViewPager with its tabs. Selecting a page swaps the
   * toolbar menu: page 0 inflates main_menu and page 1 maun_menu, clearing the old items first so
   * they don't pile up.
   */
  public void setupPager() {
    LinearLayoutManager layoutManager =
        new LinearLayoutManager(this);

    logAdapter =
        new LogAdapter(layoutManager, this);
    logRecycler =
        (RecyclerView) findViewById(org.slimfast.tunnel.R.id.recyclerLog);
    logRecycler.setAdapter(logAdapter);
    logRecycler.setLayoutManager(layoutManager);
    // Starts the adapter's log feed once it is attached to the RecyclerView with its layout
    // manager.
    logAdapter.start();

    viewPager =
        (ViewPager) findViewById(org.slimfast.tunnel.R.id.viewpager);
    tabLayout =
        (TabLayout) findViewById(org.slimfast.tunnel.R.id.tablayout);

    List<String> titlesList =
        Arrays.asList(tabTitles);

    TabPagerAdapter pagerAdapter =
        new TabPagerAdapter(titlesList);

    viewPager.setAdapter(pagerAdapter);
    // With two pages and a limit of 2 ViewPager keeps both, so it never asks to destroy one;
    // TabPagerAdapter has no destroyItem override, and the base PagerAdapter version throws.
    viewPager.setOffscreenPageLimit(2);

    tabLayout.setTabMode(TabLayout.MODE_FIXED);
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    tabLayout.setupWithViewPager(viewPager);

    viewPager.setOnPageChangeListener (new
ViewPager.SimpleOnPageChangeListener() {

        @Override
        public void onPageSelected(int p1) {

            if (p1 == 0) {

            toolbar.getMenu().clear();
            getMenuInflater().inflate(
                                                 org.slimfast.tunnel.R.menu.main_menu,
                                                 toolbar.getMenu()
                                                 );

            } else if (p1 == 1) {

            toolbar.getMenu().clear();
            getMenuInflater().inflate(
                                                 org.slimfast.tunnel.R.menu.maun_menu,
                                                 toolbar.getMenu()
                                                 );
        }

        }

});
}

  /**
   * Pages are views already in the inflated layout, found by id, rather than created per page;
   * isViewFromObject matches them because instantiateItem returns the view itself as the page key.
   */
  public class TabPagerAdapter extends PagerAdapter {

    private List<String> titles;

    public TabPagerAdapter(List<String> titles) {
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two ids in instantiateItem and the two entries of tabTitles.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        int[] tabIds = {org.slimfast.tunnel.R.id.tab1, org.slimfast.tunnel.R.id.tab2};
        // position must be 0 or 1; any other value is outside the id array and throws.
        return findViewById(tabIds[position]);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
  }

    /**
     * Called each second through startTicker. Reads the current inbound and outbound counters,
     * hands them to TrafficMonitor, and adds them to per-day totals in statsPrefs; while connected
     * the stored totals are shown through formatBytes, otherwise two stored values are set to 0.
     */
    @SuppressLint("SuspiciousIndentation")
    public void updateTrafficStats() {

      boolean connected = TunnelStatus.isTunnelActive();

      List<Long> trafficData = TrafficReader.read();
      // Index 0 is the inbound counter and 1 the outbound one, so TrafficReader must return at
      // least two entries.
      long currentIn = trafficData.get(0).longValue();
      long currentOut = trafficData.get(1).longValue();
      TrafficMonitor.update(currentIn, currentOut);

      Calendar calendar = Calendar.getInstance();
      SimpleDateFormat formatter = new SimpleDateFormat(StringDecoder.decode(3136762350193583441L));
      String currentDate = formatter.format(calendar.getTime());
      String savedDate = statsPrefs.getString(StringDecoder.decode(3136762139740185937L),
                                                  StringDecoder.decode(3136762109675414865L));

      SharedPreferences.Editor editor = statsPrefs.edit();
        // Counters are kept per day; a new date starts from scratch.
        if (savedDate.equals(currentDate)) {
          // Same day: each call adds the current readings to the stored totals, so 10,000 stored
          // plus 2,000 read gives 12,000.
          long storedIn = statsPrefs.getLong(StringDecoder.decode(3136762204164695377L),
                                                 0);
          long storedOut = statsPrefs.getLong(StringDecoder.decode(3136762169804957009L),
                                                  0);
          editor.putLong(StringDecoder.decode(3136762556352013649L),
                             currentIn + storedIn);
          editor.putLong(StringDecoder.decode(3136762521992275281L),
                             currentOut + storedOut);
        } else {
          // New day: clearing removes the old totals and only the new date is written back.
          editor.clear();
          editor.putString(StringDecoder.decode(3136762633661424977L),
                               currentDate);
        }
        editor.apply();

        if (connected) {
          // Read right after editor.apply(); SharedPreferences updates its in-memory copy at once,
          // so values just written are visible here.
          long savedOut = statsPrefs.getLong(StringDecoder.decode(3136762414618092881L),
                                                 0);
          bytesOutText.setText(formatBytes(savedOut));
          long savedIn = statsPrefs.getLong(StringDecoder.decode(3136762380258354513L),
                                                0);
          bytesInText.setText(formatBytes(savedIn));
       } else {
          statsPrefs
            .edit()
            .putLong(StringDecoder.decode(3136762491927504209L),
            0)
             .apply();
          statsPrefs
            .edit()
            .putLong(StringDecoder.decode(3136762457567765841L),
            0)
             .apply();
       }
    }


    /**
     * Snapshots the loaded config's version, links, servers and payloads as strings into
     * defaultPrefs; showAskPassDialog calls it before reading a server array from those
     * preferences.
     */
    public void saveConfigs() {
    String serverGroup = configManager.getServers().toString();
    String configGroup = configManager.getPayloads().toString();
    String key = configManager.getVersion();
    String links = configManager.getLinks();
    defaultPrefs.edit().putString(StringDecoder.decode(3136761744603194705L),
                                      key)
                                      .apply();
    defaultPrefs.edit().putString(StringDecoder.decode(3136761710243456337L), links)
    .apply();
    defaultPrefs.edit().putString(StringDecoder.decode(3136761757488096593L),
                                      serverGroup)
                                      .apply();
    defaultPrefs.edit().putString(StringDecoder.decode(3136761585689404753L),
                                      configGroup)
                                      .apply();
  }


  /**
   * Encrypts the JSON from buildConfigJson with ConfigManager.KEY; an encryption error returns a
   * fixed string instead. saveExportFile writes the result to a file.
   */
  public String exportConfig() {
    String error = StringDecoder.decode(3136787531586839889L);
      try {
          return CryptoUtil.encrypt(
                                                 ConfigManager.KEY,
                                                 buildConfigJson().toString()
                                                 );
      } catch (GeneralSecurityException e) {}
          return error;
   }

  /**
   * Connected: every spinner, the switch and all inputs are disabled and the spinner positions
   * saved, so the stored selection matches the running tunnel. Disconnected: a stored flag is set
   * and everything is enabled again.
   */
  void setControlsEnabled(boolean connected) {
    if (connected) {
      payloadSpinner.setEnabled(false);
      serverSpinner.setEnabled(false);
      setupSpinner.setEnabled(false);
      setupSwitch.setEnabled(false);
      customPayloadEdit.setEnabled(false);
      customSslEdit.setEnabled(false);
      dnsEdit.setEnabled(false);
      sniSslEdit.setEnabled(false);
      sslPayloadEdit.setEnabled(false);
      payloadSpoofEdit.setEnabled(false);
      sniSpoofEdit.setEnabled(false);
      remoteIpSpoofEdit.setEnabled(false);
      saveSelections();
  } else {

    prefs
      .edit()
      .putBoolean(

          StringDecoder.decode(3136778112723559761L),
                 true
                 )
      .apply();

      payloadSpinner.setEnabled(true);
      serverSpinner.setEnabled(true);
      setupSpinner.setEnabled(true);
      setupSwitch.setEnabled(true);
      customPayloadEdit.setEnabled(true);
      customSslEdit.setEnabled(true);
      dnsEdit.setEnabled(true);
      sniSslEdit.setEnabled(true);
      sslPayloadEdit.setEnabled(true);
      payloadSpoofEdit.setEnabled(true);
      sniSpoofEdit.setEnabled(true);
      remoteIpSpoofEdit.setEnabled(true);
  }
}

  /**
   * Fetches a fixed URL through an HTTP proxy on port 80 with a 3-second connect timeout, counts
   * the body's bytes, and reports success for exactly 333 bytes or for status 200, failure
   * otherwise. It blocks the calling thread, which the permitAll policy set in initViews allows on
   * the main thread.
   */
  @SuppressLint("WrongConstant")
  public void checkIp() {
    URL url;
    try {

      url = new URL(StringDecoder.decode(3136764403187950929L));
      String success = StringDecoder.decode(3136764836979647825L);
      String failure = StringDecoder.decode(3136764587871544657L);
      int length = 0;
      HttpURLConnection conn = null;

      try {

        conn = (HttpURLConnection) url.openConnection(new
            Proxy(Proxy.Type.HTTP, new InetSocketAddress(
                                                                  StringDecoder.decode(3136763943626450257L),
                                  80)));
        conn.setRequestMethod(StringDecoder.decode(3136764003755992401L));

                conn.setConnectTimeout(3000);
                conn.connect();

          conn.getContentLength();

          InputStream inputStream = conn.getInputStream();
            byte[] buffer = new byte[4096];


            int read;
          // The body is read to the end only to count its length.
          while ((read = inputStream.read(buffer)) != -1)
                  length += read;

              inputStream.markSupported();

            // A 333-byte body and a plain 200 both count as success but set different button
            // labels.
            if (length == 333) {
                ipCheckText.setText(success);
                checkIpButton.setText(StringDecoder.decode(3136763952216384849L));
                checkIpButton.setEnabled(true);

            } else if (conn.getResponseCode() == 200) {
                    ipCheckText.setText(success);
                checkIpButton.setText(StringDecoder.decode(3136763797597562193L));
                checkIpButton.setEnabled(true);

            } else {
                    inputStream.close();

                ipCheckText.setText(failure);
                checkIpButton.setText(StringDecoder.decode(3136763849137169745L));
                checkIpButton.setEnabled(true);
            }

      } catch (IOException e) {
            checkIpButton.setText(StringDecoder.decode(3136763831957300561L));
            checkIpButton.setEnabled(true);
            ipCheckText.setText(failure);
      } finally {
        // Disconnect runs after success and failure alike.
        if (conn != null) conn.disconnect();
      }

    } catch (MalformedURLException serror) {

        // Only a malformed URL string reaches here; its message is shown as a toast.
        Toast.makeText(
                        getApplicationContext(),
                        serror.getMessage(),
                        Toast.LENGTH_LONG
                        )
                        .show();
    }
  }

  /**
   * Flips the stored theme between two values and applies the opposite night mode: 1 is
   * MODE_NIGHT_NO and 2 is MODE_NIGHT_YES. recreate() redraws the activity in the new mode. Public
   * with a View parameter, so it can serve as a layout onClick handler.
   */
  public void darkModes(View view) {
    if (new AppSettings(this).getThemeMode().equals(
      StringDecoder.decode(3136758076701123921L))) {
        AppCompatDelegate.setDefaultNightMode(
        1);

      new AppSettings(this)
      .setThemeMode(StringDecoder.decode(3136758080996091217L));

    } else {
        AppCompatDelegate.setDefaultNightMode(
            2);

      new AppSettings(this)
      .setThemeMode(StringDecoder.decode(3136758098175960401L));
    }

    recreate();
  }

  /**
   * Asks UpdateChecker for version info; when the server's version string differs from the
   * installed versionName in any way, not only when higher, it stores one response field and shows
   * the update dialog. Parse errors are ignored. onCreate and every onResume call it.
   */
  public void fetchUpdateInfo() {
    new UpdateChecker (this, new UpdateChecker.Listener() {
        @Override
        public void onStart() {}

        @Override
        public void onSuccess(String result) {
          SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
          try {

            JSONObject response = new JSONObject(result);
            String version = response.getString(StringDecoder.decode(3136771219301049681L));
            String appName = getAppVersion(MainActivity.this);

            if (!version.equals(appName)) {
              try {
                defaultPrefs
                  .edit()
                  .putString(StringDecoder.decode(3136771189236278609L), response
                  .getString(StringDecoder.decode(3136771249365820753L)))
                  .apply();
                showUpdateDialog(
                                       StringDecoder.decode(3136770489156609361L),
                                       response.getString(StringDecoder.decode(3136770386077394257L)),
                                       response.getString(StringDecoder.decode(3136770364602557777L)),
                                       response.getString(StringDecoder.decode(3136770471976740177L))
                                       );
              } catch (JSONException e) {}
            }
          }
          catch (Exception e) {}
        }

        @Override
        public void onError(String result) {}
    }).execute(new String[0]);
  }

  /**
   * Handles two results: a document picked for import, whose text replaces a config file before
   * the app restarts; and VPN consent, either from the consent screen or called directly by
   * startVpn with -1.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == importRequestCode && resultCode == RESULT_OK) {
      try {
          String inText =
              readUriText(data.getData());
          // The imported text replaces the file before restartApp relaunches the activity.
          File file = new File(getFilesDir(), StringDecoder.decode(3136778658184406353L));
          OutputStream os = new FileOutputStream(file);
          byte [] content = inText.getBytes();
          os.write(content);
          os.flush();
          os.close();
            restartApp();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    // Consent granted: offline shows a message; a stored flag defaulting to true, a non-empty
    // stored string or a stored type of 7 starts the tunnel service; otherwise the state is set to
    // cancelled and a message shown.
    if ((requestCode == VPN_REQUEST_CODE && resultCode == RESULT_OK)) {

        String theTechyDad;
        // Holds the number passed to StringDecoder.decode for the button text; that call happens
        // only when the message is shown.
        long key;
        SharedPreferences prefs = settingsManager.getPrefs();

        if (!NetUtils.isOnline(this)) {
            theTechyDad = StringDecoder.decode(3136779053321397585L);
            key = 3136779074796234065L;

      } else if (prefs.getBoolean(
        StringDecoder.decode(3136779087681135953L), true)
           || !settingsManager.getString(StringDecoder.decode(3136778885817673041L))
                .isEmpty() ||
                prefs
              .getInt(StringDecoder.decode(3136778950242182481L),
              0)
              == 7
          ) {
            // Returns here so the message at the end is not shown once the service has been
            // started.
            TunnelServiceController.start(this);
        return;
      } else {
            TunnelStatus.updateStateString(StringDecoder.decode(3136778232982644049L),
            StringDecoder.decode(3136778078363821393L),
                  org.slimfast.tunnel.R.string.state_user_vpn_password_cancelled,
                  ConnectionStatus.LEVEL_NOTCONNECTED);
                  theTechyDad = StringDecoder.decode(3136778091248723281L);
            key = 3136778104133625169L;
      }

            showStatusMessage(theTechyDad,
            StringDecoder.decode(key));
    }
  }


  /**
   * Replaces the default back action with a dialog; super is not called, so back never closes the
   * activity by itself. The first button opens the home screen and leaves the app running; the
   * second closes the dialog and exits through AppProcess.exit.
   */
  @Override
      public void onBackPressed() {
    LayoutInflater inflater = this.getSystemService(LayoutInflater.class);
    View dialogView = inflater.inflate(org.slimfast.tunnel.R.layout.renew, null);

    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(dialogView);
    TextView textView = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.notiftext1);
    TextView infoText = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.confimsg);
    TextView homeButton = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton1);
    TextView exitButton = (TextView) dialogView.findViewById(org.slimfast.tunnel.R.id.appButton2);
    textView.setText(StringDecoder.decode(3136781939539420497L));
    infoText.setText(StringDecoder.decode(3136781909474649425L));
    homeButton.setText(StringDecoder.decode(3136782326086477137L));
    exitButton.setText(StringDecoder.decode(3136782369036150097L));
    AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    dialog.getWindow().setGravity(Gravity.CENTER);
    dialog.show();

    homeButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Intent startMain = new Intent(StringDecoder.decode(3136759120378176849L));
                startMain.addCategory(StringDecoder.decode(3136758420298507601L));
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

    exitButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dialog.dismiss();
            AppProcess.exit(MainActivity.this);
        }
    });

    dialog.show();

}




  /**
   * Required by CompoundButton.OnCheckedChangeListener; the switches in this screen use their own
   * listeners.
   */
  @Override
  public void onCheckedChanged(CompoundButton p1, boolean p2) {}

  /**
   * Start button: store the selection through both save methods, toggle the tunnel, reset the
   * connected notice and preload an interstitial. DNS checkbox: showStatusMessage. Retry button:
   * the rewarded dialog only while the tunnel is active, a toast otherwise.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {
        case org.slimfast.tunnel.R.id.activity_starterButtonMain:

          // saveSelectedConfig runs before savePrefs, and both run before toggleConnection starts
          // or stops anything.
          saveSelectedConfig();
          savePrefs();
          toggleConnection(this);
          connectionNotified = false;
          loadInterstitial();
        break;

        case org.slimfast.tunnel.R.id.useDns:
          showStatusMessage(
            StringDecoder.decode(3136778550810223953L),
            StringDecoder.decode(3136777661751993681L)
            );

        break;

        case org.slimfast.tunnel.R.id.retry_button:
          boolean connected =
          TunnelStatus.isTunnelActive();

          if (connected) {
                    // Connection is active, show the dialog
                    showRewardedDialog();
                    Toast.makeText(this, StringDecoder.decode(3136777700406699345L), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(this, StringDecoder.decode(3136777627392255313L), Toast.LENGTH_SHORT).show();
                }
            break;
            default:
        break;
      }
    }

  /**
   * Forwards the change to the drawer toggle so its button matches the new configuration.
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    if (uiHelper.getToggle() != null)
      uiHelper.getToggle().onConfigurationChanged(newConfig);
  }

  /**
   * Order matters: mainHandler, settingsManager and defaultPrefs are set before initViews uses
   * them, and initViews creates configManager, which the config label further down reads.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mainHandler = new Handler();

    settingsManager = new AppSettings(this);
    uiHelper = new DrawerHelper(this);
    // Every thread in the process without its own handler reports uncaught exceptions to
    // CrashHandler.
    Thread.setDefaultUncaughtExceptionHandler(
                                              new CrashHandler(this)
                                              );

    defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this);
    appUpdateManager = AppUpdateManagerFactory.create(this);

      initViews();
      prefs = settingsManager.getPrefs();
      statsPrefs = getSharedPreferences(StringDecoder.decode(3136757432456029521L)
                                                    , 0);

      // First run: show the welcome dialog, clear the flag so it happens once, apply defaults and
      // try the in-app rating flow.
      boolean firstRun = prefs.getBoolean(StringDecoder.decode(3136757544125179217L), true);
      int savedVersion = prefs.getInt(StringDecoder.decode(3136765588598924625L), 0);

      if (firstRun == true) {
              showFacebookDialog();
              SharedPreferences.Editor editor = prefs.edit();
              editor.putBoolean(StringDecoder.decode(3136765653023434065L), false);
              editor.apply();

              AppSettings.applyDefaults(this);
              requestReview();
          }

          try {
              int currentVersion = ConfigVersion.get(this);
              // Stores the new config version when it rose. Only upgrades from version 12 or
              // earlier, not first runs, apply defaults again and migrate: saved 10 with current
              // 15 migrates, saved 13 does not. A first run has already applied defaults above.
              if(savedVersion < currentVersion) {
              SharedPreferences.Editor editor = prefs.edit();
              editor.putInt(StringDecoder.decode(3136765451159971153L), currentVersion);
              editor.apply();
              if (!firstRun && savedVersion <= 12) {
                  AppSettings.applyDefaults(this);
                  AppSettings.migrate(this);
                }
              }

          } catch (IOException e) {

          }
      Bootstrap.init();
      IntentFilter filter = new IntentFilter();
      filter.addAction(StringDecoder.decode(3136765515584480593L));
      filter.addAction(StringDecoder.decode(3136765485519709521L));
      // Local broadcasts reach stateReceiver only inside this process; onDestroy unregisters it.
      LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver,
          filter);
      refreshStatus();
      fetchUpdateInfo();
      requestReviewFlow();
      requestReview();
      initUpdateChecks();
      loadBannerAd();

      // TrafficMonitor.running is static, so a monitor already started by an earlier instance is
      // not started again.
      if (!TrafficMonitor.running) {
          TrafficMonitor.start();
      }

      startTicker();

      marqueeText = findViewById(org.slimfast.tunnel.R.id.marqueeText);
      marqueeText.setSelected(true);
      checkIpButton = findViewById(org.slimfast.tunnel.R.id.btn_chck_ip);

      ipCheckSwitch = findViewById(org.slimfast.tunnel.R.id.checkbox1);
      ipCheckText = findViewById(org.slimfast.tunnel.R.id.txt_chck_ip);
      airplaneSwitch = findViewById(org.slimfast.tunnel.R.id.airplane_mode_switch);

      retryButton = findViewById(org.slimfast.tunnel.R.id.retry_button);
      retryButton.setOnClickListener(this);

      TextView configstats = findViewById(org.slimfast.tunnel.R.id.configstats);
      // Shows the loaded config's version after a fixed prefix.
      configstats.setText(StringDecoder.decode(3136765721742910801L) + configManager.getVersion());

      // The auto checker clicks checkIpButton, so automatic and manual checks share the same path
      // through checkIpAddress.
      ipChecker = new AutoIpChecker(getApplicationContext(), this);
      ipChecker.setListener(new AutoIpChecker.Listener() {
        @Override
        public void onCheck() {
          if (!ipCheckPaused) {
            checkIpButton.performClick();
          }
        }
});

      airplaneSwitch.setOnCheckedChangeListener(new CompoundButton
        .OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          setAirplaneMode(isChecked);
        }
      });

      ipCheckSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // While auto checks run the manual button is disabled; each checkIp outcome enables it
          // again when it finishes.
          if (isChecked) {
            ipChecker.start();
            checkIpButton.setEnabled(false);
            checkIpAddress();
          } else {
            ipChecker.stop();
            checkIpButton.setEnabled(true);
          }
        }
      });

      checkIpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          checkIpAddress();
        }
      });
    }

  /**
   * Starts with main_menu; setupPager swaps it when the second page is selected.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(
                                                  org.slimfast.tunnel.R.menu.main_menu,
                                                              menu);
    return true;
  }

  /**
   * Stops receiving state broadcasts and cancels the countdown; sessionStarted resets so a new
   * instance reloads the timer.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();

    LocalBroadcastManager.getInstance(this)
      .unregisterReceiver(stateReceiver);
    sessionStarted = false;
    if (timer != null) {
      timer.cancel();
      timer = null;
    }

  }

  /**
   * The drawer toggle handles its button first. Import needs no active VPN; export also needs the
   * setup switch on with a mode other than 0 or 6. Each case then falls through to super's return
   * value.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (uiHelper.getToggle() != null)
      if (uiHelper.getToggle().onOptionsItemSelected(item))
        return true;

    switch (item.getItemId()) {

      case org.slimfast.tunnel.R.id.miOption:
        Intent setupIntent =
            new Intent(this,
                                               ConfigGeralActivity.class);
        startActivity(setupIntent);
        break;

      case org.slimfast.tunnel.R.id.miCopyLogs:
        // Before Honeycomb only the older text clipboard exists; later releases take a ClipData.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
          android.text.ClipboardManager clipboard =
          (android.text.ClipboardManager) getSystemService(StringDecoder.decode(3136775733311677777L));
          clipboard.setText(getLogsText());
        } else {
                ClipboardManager clipboard =
                getSystemService(ClipboardManager.class);
                ClipData clip =
            ClipData.newPlainText(StringDecoder.decode(3136775819211023697L),
                                                                      getLogsText());
          clipboard.setPrimaryClip(clip);
          }
        break;

      case org.slimfast.tunnel.R.id.miLimparLogs:
        clearLogs();
      break;

      case org.slimfast.tunnel.R.id.mImport:

      if (!NetUtils.isVpnActive(this)) {
        Intent importIntent =
            new Intent(this,
                                                 ImportActivity.class);
        startActivity(importIntent);

      } else {
          showStatusMessage(StringDecoder.decode(3136775952355009873L),
                            StringDecoder.decode(3136776270182589777L));
      }
        break;

      case org.slimfast.tunnel.R.id.mExport:

        if (!NetUtils.isVpnActive(this)) {
              // Modes 0 and 6 each get their own message instead of opening the export screen.
              if (setupSwitch.isChecked()) {

                int sSpinPos = setupSpinner.getSelectedItemPosition();

                if (sSpinPos == 0) {
                    showStatusMessage(StringDecoder.decode(3136776265887622481L),
                                      StringDecoder.decode(3136776115563767121L));
                } else if (sSpinPos == 6) {
                    showStatusMessage(StringDecoder.decode(3136776111268799825L),
                                      StringDecoder.decode(3136775479908607313L));
                } else {
           Intent exportIntent = new Intent(this,
                                                   ExportActivity.class);
          startActivity(exportIntent);
                }
            } else {
            showStatusMessage(StringDecoder.decode(3136775475613640017L),
                              StringDecoder.decode(3136775338174686545L));
        }
        } else {
              showStatusMessage(StringDecoder.decode(3136775351059588433L),
                                StringDecoder.decode(3136775737606645073L));
        }

        break;

      case org.slimfast.tunnel.R.id.clear:
        showClearDataDialog();
      break;

    case org.slimfast.tunnel.R.id.offline:
      showFacebookDialog();
      break;

    case org.slimfast.tunnel.R.id.help:
      showHelpDialog();
      break;

    default:
      break;
  }

    return
    super.onOptionsItemSelected(item);

}


  /**
   * Saves the selection, stops tunnel state callbacks and cancels the subtitle Timer; onResume
   * always precedes onPause, so subtitleTimer is set by then.
   */
  @Override
  protected void onPause() {
    super.onPause();
    saveSelectedConfig();

    TunnelStatus.removeStateListener(this);
    subtitleTimer.cancel();
  }

  @Override
  public void onPostCreate(Bundle savedInstanceState,
                           PersistableBundle persistentState) {
    super.onPostCreate(savedInstanceState,
                       persistentState);
    if (uiHelper.getToggle() != null)
      uiHelper.getToggle().syncState();
  }

  /**
   * Each resume starts a one-second Timer for the subtitle, which onPause cancels.
   */
  @Override
  public void onResume() {
    // Resume order: reload the timer once per instance, apply pending time, save the spinner
    // positions, listen for state, check for app updates, then restore the setup switch and mode.
    super.onResume();
    if (!sessionStarted) {
      onStartState();
    }
    applyPendingTime();
    saveSelections();
    TunnelStatus.addStateListener(this);

    fetchUpdateInfo();

    boolean layoutVisible = prefs.getBoolean(StringDecoder.decode(3136782832892618065L)
                , false);

    setupSwitch.setChecked(layoutVisible);
    setupSpinner
    .setSelection(
prefs.getInt
(StringDecoder.decode(3136782802827846993L), 0));

    // Mode 6 shows its stored message only while the switch is on and a stored flag is true.
    if (setupSwitch.isChecked()
        && setupSpinner.getSelectedItemPosition() == 6
        && prefs.getBoolean(
          StringDecoder.decode(3136782025438766417L),
                 false)) {
          messageLayout.setVisibility(View.VISIBLE);
          messageText.setText(prefs.getString(StringDecoder.decode(3136782051208570193L),
                        StringDecoder.decode(3136782132812948817L)));
    }

    TunnelStatus.addStateListener(this);

    // A fresh Timer on each resume, since a cancelled Timer cannot be scheduled again.
    subtitleTimer = new Timer();
    subtitleTimer.
    schedule
    (new TimerTask() {
      @Override
        public void run() {

      runOnUiThread(new Runnable() {

        @Override
          public void run() {
                updateSubtitle();
            }
                }
                );
          }
        }, 0, 1000);

  }

  @Override
  protected void onStart() {
    super.onStart();
  }

  /**
   * Drawer actions; the payload generator opens only with the setup switch on and mode 1,
   * otherwise a message is shown. The drawer closes after every item, including unknown ones.
   */
  @Override
  public boolean onNavigationItemSelected(MenuItem item) {
    switch
    (item.getItemId()) {

      case org.slimfast.tunnel.R.id.miAbout:
      Intent aboutIntent =
                                  new Intent(this,
            AboutActivity.class);

      startActivity(aboutIntent);
      break;

          case org.slimfast.tunnel.R.id.mPayloadGen:

            if (!setupSwitch.isChecked()) {
              showStatusMessage(StringDecoder.decode(3136787600306316625L),
                                StringDecoder.decode(3136787845119452497L));
            } else {
              if
                  (setupSpinner
                      .getSelectedItemPosition() == 1) {
                       showPayloadGenDialog();
              } else {
              showStatusMessage(StringDecoder.decode(3136787858004354385L),
                                StringDecoder.decode(3136787699090564433L));
              }
            }
        break;
        case org.slimfast.tunnel.R.id.askpass:
          showAskPassDialog();

        break;
        case org.slimfast.tunnel.R.id.tk_identity:
          showIdentityDialog();

        break;

        case org.slimfast.tunnel.R.id.wifi:
          Intent wifiIntent = new Intent(this,
            MainActivityWifi.class);
            startActivity(wifiIntent);
        break;

        case org.slimfast.tunnel.R.id.updateresources:

          checkUpdates(false);
        break;

        case org.slimfast.tunnel.R.id.addcoins:
        Intent serverStatusIntent = new Intent(this, ServerStatusActivity.class);
        startActivity(serverStatusIntent);
        break;

      case org.slimfast.tunnel.R.id.priv:
      showImportDialog();
      break;

      default:
      break;
    }

    drawerLayout.closeDrawer(GravityCompat.START);
    return true;
  }

  /**
   * Public with a View parameter, the form a layout's onClick attribute needs; opens the Wi-Fi
   * screen.
   */
  public void tk8(View view) {
    Intent i = new Intent(this, MainActivityWifi.class);
    startActivity(i);
  }

  /**
   * Writes the encrypted export to a file in app storage and reloads the server list; any error,
   * including a null result from buildConfigJson, is caught and printed.
   */
  public void saveExportFile() {
    try {
      File file = new File(getFilesDir(), StringDecoder.decode(3136787527291872593L));
      OutputStream os = new FileOutputStream(file);
      byte[] data =
          exportConfig().getBytes();
      os.write(data);
      os.flush();
      os.close();
      reloadServers();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Tunnel state may arrive off the main thread, so all view work is posted to mainHandler. Every
   * update refreshes the controls. While the tunnel is active, the connected level shows the
   * traffic row, vibrates and toasts once per attempt, shows a ready interstitial and preloads the
   * next; UNKNOWN_LEVEL hides the row, stops the countdown, toasts and vibrates.
   */
  @Override
  public void updateState(
               final String state,
               String logMsg,
               int localizedResId,
               final ConnectionStatus level,
               Intent intent) {
    mainHandler.post(new Runnable() {
        @Override
        public void run() {
          refreshStatus();

          // Nothing below runs while the tunnel is inactive, even for UNKNOWN_LEVEL.
          if (TunnelStatus.isTunnelActive()) {

            if (level.equals(ConnectionStatus.LEVEL_CONNECTED)) {
              if (!connectionNotified) {
                connectionNotified = true;

                vibrateShort();
                CustomToast.make(
                MainActivity.this,
                StringDecoder.decode(3136759884882355537L),
                    CustomToast.DEFAULT_DURATION, 1)
                    .show();
              }

              hideBytesLayout.setVisibility(View.VISIBLE);
              // Shows the preloaded ad first, then starts loading a replacement for the next
              // event.
              showInterstitialIfReady();
              loadInterstitial();
            }

            level.equals(ConnectionStatus.LEVEL_NOTCONNECTED);
            level.equals(ConnectionStatus.LEVEL_CONNECTING_SERVER_REPLIED);
            level.equals(ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            level.equals(ConnectionStatus.LEVEL_AUTH_FAILED);

            if (level.equals(ConnectionStatus.UNKNOWN_LEVEL)) {

              hideBytesLayout.setVisibility(View.GONE);
              stopTimerIfRunning();

              CustomToast.make(
  MainActivity.this,
  StringDecoder.decode(3136759652954121553L),
  CustomToast.DEFAULT_DURATION, 3)
  .show();

              vibratePattern();
              showInterstitialIfReady();
            }

            level.equals(ConnectionStatus.LEVEL_NONETWORK);
          }
        }
      });
  }


  /**
   * Opens the server editor; a saved server is appended to the server array kept in defaultPrefs
   * after saveConfigs refreshes that snapshot, and saveExportFile then writes the export file.
   */
  public void showAskPassDialog() {
    ServerDialog serverDialog =
        new ServerDialog(this);
    serverDialog.init();

    serverDialog.setOnSaveListener(new ServerSaveListener() {

        @Override
        public void onSave(JSONObject servConf) {

          try {
            saveConfigs();
            JSONArray array = new JSONArray
              (
              defaultPrefs
                .getString(StringDecoder.decode(3136771403984643409L),
                StringDecoder.decode(3136771369624905041L)
                )
              );

              // The new server goes at the end of the array; existing entries are kept.
              array.put(servConf);

              defaultPrefs
              .edit()
              .putString(StringDecoder.decode(3136771391099741521L),
                            array.toString())
                            .apply();
              saveExportFile();

          } catch (JSONException e) {
            Toast.makeText(
                getBaseContext(),
                e.getMessage(),
                Toast.LENGTH_LONG
                )
              .show();
          }
        }
        });

    serverDialog.show();
  }


  /**
   * The label defaults to stop. For one tunnel state the button keeps that label and
   * checkTrialTimer runs; otherwise the label becomes start when no tunnel is active. The button
   * is enabled in both cases.
   */
  public void updateStartButton(
                                Button button,
                                Activity act) {
      String actualState = TunnelStatus.getLastState();
      boolean connected = TunnelStatus
              .isTunnelActive();

      if (button != null) {
          int textRes = org.slimfast.tunnel.R.string.stop;

          if (StringDecoder.decode(3136778507860550993L).equals(actualState)) {

          button.setEnabled(true);

          checkTrialTimer();
          } else {
          if (!connected) {
              textRes = org.slimfast.tunnel.R.string.start;
              }
          button.setEnabled(true);
          }
          button.setText(textRes);
        }
    }
}
