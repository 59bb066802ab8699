/*
 * Hosts the app's main screen: a navigation drawer, a toolbar and a fragment container, all
 * wrapped in the superclass's sliding music panel. Drawer taps and some toolbar actions go through
 * setMusicChooser. It either swaps a fragment into drawer_content_container, starts another
 * activity, or shows a dialog, and stores the choice only for the library and playlist keys. A
 * fragment swapped in this way becomes currentFragment, which handleBackPress delegates to.
 * Pressing back on the last back-stack entry shows a rating dialog until a rating is recorded;
 * that dialog leads either to the store page or to an encrypted feedback upload over Retrofit.
 * When a storage permission request is granted, the views are rebuilt and the last stored choice
 * is selected again.
 */
package com.music.player.audiomp3.music.ui.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.fuzzproductions.ratingbar.RatingBar;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.cutter.CutterActivity;
import com.music.player.audiomp3.music.dialogs.SleepTimerDialog;
import com.music.player.audiomp3.music.dialogs.ThemeColorsDialog;
import com.music.player.audiomp3.music.retrofit.RetrofitClient;
import com.music.player.audiomp3.music.retrofit.Service;
import com.music.player.audiomp3.music.slidewindow.activity.AbsSlidingMusicPanelActivity;
import com.music.player.audiomp3.music.ui.fragment.FindDuplicateFragment;
import com.music.player.audiomp3.music.ui.fragment.Mp3CutterFragment;
import com.music.player.audiomp3.music.ui.fragment.SettingsFragment;
import com.music.player.audiomp3.music.ui.fragment.library.LibraryFragment;
import com.music.player.audiomp3.music.ui.fragment.library.pager.PlayListsFragment;
import com.music.player.audiomp3.music.utils.CryptLib;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AbsSlidingMusicPanelActivity implements View.OnClickListener {
    /**
     * Keys for setMusicChooser, also persisted through setLastMusicChooser; they run from 0 to 11
     * with no gaps, and BOOKMARK has no case of its own, so it falls to the library default.
     */
    private static final int LIBRARY = 0;
    private static final int EQUALIZER = 1;
    private static final int PLAYLISTS = 2;
    private static final int QUEUELIST = 3;
    private static final int DRIVEMODE = 4;
    private static final int TIMER = 5;
    private static final int MP3CUTTER = 6;
    private static final int THEME = 7;
    private static final int RECORD = 8;
    private static final int FINDDUPLICATE = 9;
    private static final int BOOKMARK = 10;
    private static final int SETTINGS =11;

    private static final String TAG = "MainActivity";
    /**
     * Static, so its value is shared by every instance of this activity; onBackPressed reads it,
     * and when it is false the next back press sets it back to true and leaves handling to the
     * superclass.
     */
    public static boolean isSlidingPanel = true;

    DrawerLayout drawerLayout;
    NavigationView navigationView;
    MaterialToolbar materialToolbar;
    Switch nav_darkSwitch_dayNightMode;
    ConstraintLayout mainLayout;


    /**
     * Set by setCurrentFragment and restoreCurrentFragment; the cast in both places means every
     * fragment shown in the container must implement MainActivityFragmentCallbacks, or a
     * ClassCastException is thrown.
     */
    MainActivityFragmentCallbacks currentFragment;

    /**
     * Kept as a field so the listeners built in showDialog can dismiss the same dialog they belong
     * to.
     */
    Dialog rateDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied only when a name has been stored; otherwise the manifest theme
        // stays. It goes before super.onCreate, which inflates the layout.
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }
        super.onCreate(savedInstanceState);

        // When the permission is already held this call runs initView itself; otherwise it only
        // starts an asynchronous request with code 3, whose answer arrives later in
        // onRequestPermissionsResult.
        isReadWriteStoragePermissionGranted();

        // Runs whatever the permission outcome, so the drawer, toolbar and navigation view are
        // bound before setMusicChooser or restoreCurrentFragment touch them.
        initView();

        // On a fresh start the last stored choice is opened; after recreation the fragment manager
        // has already restored the container's fragment, so only the callback reference is rebound
        // instead of adding a second transaction.
        if (savedInstanceState == null) {
            setMusicChooser(PreferenceUtil.getInstance(this).getLastMusicChooser());
        } else {
            restoreCurrentFragment();
        }
    }

    @Override
    public void restartApp() {
        // Clearing the splash flag before relaunch makes the new launch skip the splash. The
        // launch intent with CLEAR_TOP starts the app again, and finishAffinity closes this
        // activity and the ones below it in the task.
        super.restartApp();
        PreferenceUtil.getInstance(MainActivity.this).setShouldLaunchSplash(false);
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finishAffinity();
    }

    @Override
    protected View createContentView() {
        // The activity_main layout is passed to the superclass, which wraps it in the sliding
        // music panel and returns that as the content view.
        return wrapSlidingMusicPanel(R.layout.activity_main);
    }

    /**
     * Only LIBRARY (0), PLAYLISTS (2) and keys outside the listed constants pass this check and
     * are stored. Picking PLAYLISTS stores 2, so the next cold start opens the playlist screen.
     * Picking TIMER (5) shows its dialog and leaves the stored value unchanged. MP3CUTTER,
     * SETTINGS and FINDDUPLICATE replace the fragment but are not remembered.
     */
    private void setMusicChooser(int key) {
        if (key != EQUALIZER && key != QUEUELIST && key != SETTINGS && key != DRIVEMODE && key != THEME &&
                key != TIMER && key != MP3CUTTER && key != RECORD && key != FINDDUPLICATE && key != BOOKMARK) {
            PreferenceUtil.getInstance(this).setLastMusicChooser(key);
        }
        navigationView.setCheckedItem(key);
        switch (key) {
            case LIBRARY:
                navigationView.setCheckedItem(R.id.nav_library);
                materialToolbar.setTitle("Library");
                setCurrentFragment(LibraryFragment.newInstance(), "Library");
                break;
            case EQUALIZER:
                navigationView.setCheckedItem(R.id.nav_equalizer);
                // Branches that start an activity or show a dialog leave the fragment container
                // unchanged, so currentFragment keeps pointing at the fragment that was shown
                // before.
                startActivity(new Intent(getApplicationContext(), equalizerActivity.class));
                break;
            case PLAYLISTS:
                navigationView.setCheckedItem(R.id.nav_playlists);
                materialToolbar.setTitle("Playlist");
                setCurrentFragment(PlayListsFragment.newInstance(), "Playlist");
                break;
            case QUEUELIST:
                navigationView.setCheckedItem(R.id.nav_queuelists);
                materialToolbar.setTitle("Queue");
                startActivity(new Intent(getApplicationContext(), PlayingQueueListActivity.class));
                break;
            case DRIVEMODE:
                navigationView.setCheckedItem(R.id.nav_driveMode);
                startActivity(new Intent(getApplicationContext(), DriveModeActivity.class));
                break;
            case TIMER:
                navigationView.setCheckedItem(R.id.nav_timer);
                new SleepTimerDialog().show(getSupportFragmentManager(), "SET_SLEEP_TIMER");
                break;
            case MP3CUTTER:
                navigationView.setCheckedItem(R.id.nav_cutter);
                materialToolbar.setTitle("Mp3 Cutter");
                setCurrentFragment(Mp3CutterFragment.newInstance(), "Mp3 Cutter");
                break;
            case THEME:
                navigationView.setCheckedItem(R.id.nav_theme);
                ThemeColorsDialog.newInstance().show(
                        getSupportFragmentManager(), "THEME");
                break;
            case RECORD:
                navigationView.setCheckedItem(R.id.nav_record);
                startActivity(new Intent(getApplicationContext(), CutterActivity.class).putExtra("recordFragment", true));
                break;
            case SETTINGS:
                navigationView.setCheckedItem(R.id.nav_settings);
                materialToolbar.setTitle("Settings");
                setCurrentFragment(SettingsFragment.newInstance(), "Settings");
                break;
            case FINDDUPLICATE:
                navigationView.setCheckedItem(R.id.nav_findDuplicate);
                materialToolbar.setTitle("Find Duplicate");
                setCurrentFragment(FindDuplicateFragment.newInstance(), "Find Duplicate");
                break;

            // Any key without its own case, such as BOOKMARK (10) or a stored value outside 0 to
            // 11, opens the library.
            default:
                navigationView.setCheckedItem(R.id.nav_library);
                materialToolbar.setTitle("Library");
                setCurrentFragment(LibraryFragment.newInstance(), "Library");
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each call replaces the container's fragment and pushes a back-stack entry named after the
     * screen, so every drawer selection adds one entry that a back press can pop. The fragment is
     * cast right after commit; commit is asynchronous, but the reference is usable at once.
     */
    private void setCurrentFragment(Fragment fragment, String name) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.drawer_content_container, fragment, name)
                .addToBackStack(name)
                .commit();
        currentFragment = (MainActivityFragmentCallbacks) fragment;
    }


    /**
     * With Library and then Playlist opened, the count is 2, so back pops to Library. The count is
     * then 1, so the next back press shows the rating dialog, or finishes the activity if a rating
     * was already recorded. A count of 0 falls through to the superclass.
     */
    @Override
    public void onBackPressed() {
        if (isSlidingPanel) {
            int count = getSupportFragmentManager().getBackStackEntryCount();
            if (count > 1) {
                getSupportFragmentManager().popBackStack();
                return;
            } else if (count == 1) {
                if (!PreferenceUtil.isRateDone()) {
                    showDialog();
                    return;
                } else {
                    finish();
                    return;
                }
            }
            super.onBackPressed();
        } else {
            isSlidingPanel = true;
            super.onBackPressed();
        }
    }

    private void showDialog() {
        // A one-element array, because the lambdas and the listener below can only capture
        // effectively final locals, and they still need to share the latest rating.
        float[] rating = {0};
        rateDialog = new Dialog(MainActivity.this, R.style.Theme_Dialog);
        rateDialog.setContentView(R.layout.rating_dialog);
        rateDialog.getWindow().getAttributes().windowAnimations = R.style.popup_window_animation;
        rateDialog.getWindow().setBackgroundDrawableResource(R.color.dialog_bg);
        TextView noWayTxt = rateDialog.findViewById(R.id.notNow1);
        noWayTxt.setVisibility(View.VISIBLE);
        EditText feedback = rateDialog.findViewById(R.id.feedback);
        TextView titleTxt = rateDialog.findViewById(R.id.title_txt);
        titleTxt.setText(String.format(getString(R.string.rate_title), getString(R.string.app_name)));
        LinearLayout feedback_layout = rateDialog.findViewById(R.id.feedback_layout);
        LinearLayout feeback_layout_submit = rateDialog.findViewById(R.id.feeback_layout_submit);
        LinearLayout rate_submit_layout = rateDialog.findViewById(R.id.rate_submit_layout);
        ImageView imageView = rateDialog.findViewById(R.id.emoji);
        RatingBar ratingBar = rateDialog.findViewById(R.id.ratingBar);
        // The emoji changes only for the whole values 1 to 5, so a fractional rating keeps the
        // previous image. A rating above 3 switches to the rate-and-submit layout. A rating of 3
        // or less leaves the layout as it was until the rate button is pressed.
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rat, boolean fromUser) {


                rating[0] = rat;
                if (rat == 1) {
                    imageView.setImageResource(R.drawable.emoji_1);
                } else if (rat == 2) {
                    imageView.setImageResource(R.drawable.emoji_2);
                } else if (rat == 3) {
                    imageView.setImageResource(R.drawable.emoji_3);
                } else if (rat == 4) {
                    imageView.setImageResource(R.drawable.emoji_4);
                } else if (rat == 5) {
                    imageView.setImageResource(R.drawable.emoji_5);
                }
                if (!(rat <= 3)) {
                    feedback_layout.setVisibility(View.GONE);
                    rate_submit_layout.setVisibility(View.VISIBLE);
                    feeback_layout_submit.setVisibility(View.GONE);
                }
            }
        });
        TextView rateNow = rateDialog.findViewById(R.id.button);
        rateNow.setBackground(getDrawable(R.drawable.rate_us_btn));
        TextView desc = rateDialog.findViewById(R.id.msg1);
        TextView submit = rateDialog.findViewById(R.id.submit);
        submit.setBackground(getDrawable(R.drawable.rate_us_btn));
        TextView textQuote = rateDialog.findViewById(R.id.text_quote);
        // Needs a network connection first. A rating of 3 or less, including 0 when the bar was
        // never touched, turns the dialog into a feedback form and locks the bar. A higher rating
        // opens the store, records the rating so the dialog is not shown again, and closes the
        // activity.
        rateNow.setOnClickListener(v -> {
            if (Util.isNetworkAvailable(getApplicationContext())) {
                if (rating[0] <= 3) {
                    desc.setText(String.format(getString(R.string.feedback_txt), getString(R.string.app_name)));
                    titleTxt.setText("Your opinion matters to us!");
                    desc.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                    submit.setVisibility(View.VISIBLE);
                    rate_submit_layout.setVisibility(View.GONE);
                    ratingBar.setVisibility(View.VISIBLE);
                    ratingBar.setClickable(false);
                    ratingBar.setEnabled(false);
                    feedback_layout.setVisibility(View.VISIBLE);
                    feeback_layout_submit.setVisibility(View.VISIBLE);
                } else {
                    /*rating above 3: send to the store*/
                    showRateUsPlayStore();
                    PreferenceUtil.setRateDone(true);
                    rateDialog.dismiss();
                    finish();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Please turn on Internet Connection.", Toast.LENGTH_LONG).show();
            }
        });
        // Closes the app without recording a rating, so the same dialog appears on the next exit
        // from the last back-stack entry.
        noWayTxt.setOnClickListener(v -> {
            rateDialog.dismiss();
            finish();
        });
        // Empty feedback is ignored and the dialog stays open. Otherwise the feedback is sent and
        // the rating is recorded. The dialog closes 200 ms later, and the activity keeps running.
        submit.setOnClickListener(v -> {
            /*submit for feedback*/
            String feedbackTxt = feedback.getText().toString();
            if (feedbackTxt.length() != 0) {
                feedbacksubmit((int) rating[0], feedbackTxt);

                PreferenceUtil.setRateDone(true);
                new Handler().postDelayed(() -> rateDialog.dismiss(), 200);
            }
        });
        rateDialog.show();
    }

    /**
     * Builds a JSON object with the star count, the package name and the feedback text. It
     * encrypts that object with a random IV and the key string from resources, then posts it as
     * text/plain through the Retrofit service. A success, an HTTP error, a network failure and any
     * exception thrown here all end with the same thank-you snackbar and close the progress
     * dialog.
     */
    private void feedbacksubmit(int rat, String feedbackTxt) {
        ProgressDialog pd = new ProgressDialog(this);
        try {
            pd.setMessage("submiting");
            pd.show();
            Service apiService =
                    RetrofitClient.getInstance("http://feedback.example").getApiService();
            CryptLib cryptLib = new CryptLib();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("star", String.valueOf(rat));
            jsonObject.put("package", "com.music.player.audiomp3.music");
            jsonObject.put("text", feedbackTxt);
            // If encryption returns null nothing is enqueued, so neither callback runs for this
            // submission.
            String encrypted = cryptLib.encryptPlainTextWithRandomIV(jsonObject.toString(), getResources().getString(R.string.encryption_key));
            if (encrypted != null) {
                Call<ResponseBody> call = apiService.submitFeedback(RequestBody.create(MediaType.parse("text/plain"), encrypted));
                call.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // Only a 2xx reply has its body read; any other status skips straight to
                        // the snackbar.
                        if (response.isSuccessful()) {
                            String responseBody = null;
                            try {
                                responseBody = response.body().string();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            try {
                                Log.e(TAG, "onResponse: body string: " + response.body().string());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The decrypted reply is only logged; it does not change what the user
                            // sees.
                            if (responseBody != null) {

                                try {
                                    Log.e(TAG, "onResponse: data:" + cryptLib.decryptCipherTextWithRandomIV(responseBody, getResources().getString(R.string.encryption_key)));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        Snackbar.make(mainLayout, "Thank you for valuable Feedback.", Snackbar.LENGTH_LONG).show();
                        pd.dismiss();
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        pd.dismiss();
                        Snackbar.make(mainLayout, "Thank you for valuable Feedback.", Snackbar.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            pd.dismiss();
            Snackbar.make(mainLayout, "Thank you for valuable Feedback.", Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * The market: URI is tried first. If no installed app handles it, startActivity throws
     * ActivityNotFoundException, and the catch opens the store's web page for the same package
     * instead.
     */
    private void showRateUsPlayStore() {
        try {
            Uri uri = Uri.parse("market://details?id=" + "com.music.player.audiomp3.music");
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToMarket);
        } catch (Exception e) {
            Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music");
            Intent goToStorePage = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(goToStorePage);
        }
    }


    /**
     * Binds the views, makes the toolbar the action bar and lets its navigation icon open the
     * drawer. The day/night switch starts from the stored mode; toggling it stores the new value,
     * applies it through setDayNightMode and closes the drawer. This method can run several times
     * (onCreate, permission checks, permission results), and each run replaces the listeners set
     * by the previous one.
     */
    private void initView() {
        mainLayout = findViewById(R.id.Main);
        navigationView = findViewById(R.id.navigationView);
        drawerLayout = findViewById(R.id.drawer_layout);
        materialToolbar = findViewById(R.id.topAppBar);
        setSupportActionBar(materialToolbar);
        materialToolbar.setNavigationOnClickListener(v -> drawerLayout.openDrawer(GravityCompat.START));
        navigationView.getHeaderView(0);
        MenuItem item = navigationView.getMenu().findItem(R.id.nav_dark);
        View view = item.getActionView();
        nav_darkSwitch_dayNightMode = view.findViewById(R.id.nav_darkSwitch_dayNightMode);
        nav_darkSwitch_dayNightMode.setChecked(PreferenceUtil.getInstance(getApplicationContext()).getLastDayNightMode());
        nav_darkSwitch_dayNightMode.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PreferenceUtil.getInstance(getApplicationContext()).setLastDayNightMode(isChecked);
            setDayNightMode();
            drawerLayout.closeDrawer(GravityCompat.START);
        });

        setUpDrawerLayout();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_more_option, menu);
        return true;
    }

    /**
     * These toolbar actions bypass setMusicChooser, so none of them changes the stored chooser;
     * action_more still pushes a Settings fragment onto the back stack.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_equalizer:
         startActivity(new Intent(getApplicationContext(), equalizerActivity.class));
                return true;
            case R.id.action_more:
                navigationView.setCheckedItem(R.id.nav_settings);
                materialToolbar.setTitle("Settings");
                setCurrentFragment(SettingsFragment.newInstance(), "Library");
                return true;
            case R.id.action_search:
                startActivity(new Intent(getApplicationContext(), SearchActivity.class));
                return true;

            // Shares a short recommendation with the store link through the system chooser. Any
            // exception is swallowed, so a failed share leaves the screen as it was.
            case R.id.action_share:
                try {
                   Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    String shareBody = "";
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    shareBody = "\nLet me recommend you this application\n\n";
                    shareBody = shareBody + "https://play.google.com/store/apps/details?id=" + "com.music.player.audiomp3.music" + "\n\n";
                   shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                } catch (Exception e) {
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * After recreation, takes whatever fragment the manager restored into the container. The value
     * is null if there is none, and handleBackPress then returns false.
     */
    private void restoreCurrentFragment() {
        currentFragment = (MainActivityFragmentCallbacks) getSupportFragmentManager().findFragmentById(R.id.drawer_content_container);
    }

    /**
     * An open drawer takes the back press first by closing. Otherwise the press goes to the
     * current fragment, and false means nobody consumed it.
     */
    public boolean handleBackPress() {
        if (drawerLayout.isDrawerOpen(navigationView)) {
            drawerLayout.closeDrawer(GravityCompat.START);
            return true;
        }
        return currentFragment == null ? false : currentFragment.handleBackPress();
    }


    /**
     * Required by View.OnClickListener; nothing happens on a click.
     */
    @Override
    public void onClick(View v) {
    }

    private void setUpDrawerLayout() {
        setUpNavigationView();
    }

    private void setUpNavigationView() {
        // Every item closes the drawer at once. The real switch is posted 200 ms later on the main
        // looper, so the fragment transaction or activity start runs after the drawer has begun
        // closing. Returning true marks the item as selected.
        navigationView.setNavigationItemSelectedListener(item -> {
            drawerLayout.closeDrawer(GravityCompat.START);
            switch (item.getItemId()) {

                case R.id.nav_library: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(LIBRARY);
                    }, 200);
                    return true;
                }

                case R.id.nav_playlists: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(PLAYLISTS);
                    }, 200);
                    return true;
                }
                case R.id.nav_equalizer: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(EQUALIZER);
                    }, 200);
                    return true;
                }
                case R.id.nav_queuelists: {

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(QUEUELIST);
                    }, 200);

                    return true;
                }
                case R.id.nav_driveMode: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(DRIVEMODE);
                    }, 200);
                    return true;
                }

                case R.id.nav_cutter: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(MP3CUTTER);
                    }, 200);
                    return true;
                }
                case R.id.nav_theme: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(THEME);
                    }, 200);
                    return true;
                }
                case R.id.nav_timer: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(TIMER);
                    }, 200);
                    return true;
                }

                case R.id.nav_findDuplicate: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(FINDDUPLICATE);
                    }, 200);
                    return true;
                }


                // Tapping the row rather than the switch flips the stored mode and syncs the
                // switch to it. Because setChecked with a changed value also fires the switch
                // listener set in initView, that listener stores the value again, applies the mode
                // and closes the drawer.
                case R.id.nav_dark: {
                    if (nav_darkSwitch_dayNightMode.isChecked()) {
                        PreferenceUtil.getInstance(getApplicationContext()).setLastDayNightMode(false);
                    } else {
                        PreferenceUtil.getInstance(getApplicationContext()).setLastDayNightMode(true);
                    }

                    nav_darkSwitch_dayNightMode.setChecked(PreferenceUtil.getInstance(getApplicationContext()).getLastDayNightMode());
                    setDayNightMode();

                    return true;
                }

                case R.id.nav_settings: {

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(SETTINGS);
                    }, 200);
                    return true;
                }
                case R.id.nav_record: {
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(RECORD);
                    }, 200);
                    return true;
                }

                // Any menu item without its own case opens the library.
                default: {

                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        setMusicChooser(LIBRARY);
                    }, 200);

                    return true;
                }
            }

        });

    }


    /**
     * From API 23, storage access needs a runtime grant. When both read and write are held, this
     * method binds the views and returns true. Otherwise it requests both with code 3 and returns
     * false, and the result comes back asynchronously. Below API 23 the grant comes with
     * installation, so it returns true straight away.
     */
    public boolean isReadWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

                Log.v(TAG, "Permission is granted1");
                initView();
                return true;
            } else {
                Log.v(TAG, "Permission is revoked1");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 3);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted1");
            initView();
            return true;
        }
    }

    /**
     * Checks only the write permission and uses request code 2. Views are bound both when the
     * permission is granted and right after a request is started, while the below-23 path returns
     * true without binding them.
     */
    public boolean isWriteStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG, "Permission is granted2");
                initView();
                return true;
            } else {

                Log.v(TAG, "Permission is revoked2");
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                initView();
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG, "Permission is granted2");
            return true;
        }
    }

    /**
     * Codes 2 and 3 are handled the same way, and only the first result is checked. For code 3 the
     * request listed write before read, so grantResults[0] is the write grant. On a grant the
     * views are rebuilt, the last stored choice is reopened and the callback reference is
     * refreshed. A denial, or an empty result after a cancelled request, changes nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {


            case 2:
                Log.d(TAG, "External storage2");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
                    initView();
                    //resume tasks needing this permission
                    setMusicChooser(PreferenceUtil.getInstance(this).getLastMusicChooser());
                    restoreCurrentFragment();
                }
                break;

            case 3:
                Log.d(TAG, "External storage1");
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.v(TAG, "Permission: " + permissions[0] + "was " + grantResults[0]);
                    initView();
                    //resume tasks needing this permission
                    setMusicChooser(PreferenceUtil.getInstance(this).getLastMusicChooser());
                    restoreCurrentFragment();
                }
                break;
        }
    }

    /**
     * Contract for fragments placed in the container: return true when the fragment consumed the
     * back press itself, false to let the caller handle it.
     */
    public interface MainActivityFragmentCallbacks {
        boolean handleBackPress();
    }

}
