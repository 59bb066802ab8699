/*
 * Activity that builds its own Equalizer, BassBoost, Virtualizer, LoudnessEnhancer and
 * PresetReverb on the player's audio session, and binds them to five band sliders, four EqView
 * dials and eleven preset buttons. onCreate first has the helper classes set up their effects on
 * the session. It then creates these local instances from the static Settings state, and only
 * afterwards builds the views and reloads Settings from the JSON stored under "settings". Band,
 * preset and dial changes go straight to the local effects and are also passed to the save methods
 * of Equalizers, BassBoosts, Virtualizers, Loud, Reverb, Extras and PreferenceUtil. The on/off
 * switch enables or disables all five local effects together, and onDestroy releases them.
 */
package com.music.player.audiomp3.music.ui.activities;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.music.player.audiomp3.music.R;
import com.music.player.audiomp3.music.equalizer.BassBoosts;
import com.music.player.audiomp3.music.equalizer.EqualizerModel;
import com.music.player.audiomp3.music.equalizer.EqualizerSettings;
import com.music.player.audiomp3.music.equalizer.Equalizers;
import com.music.player.audiomp3.music.equalizer.Loud;
import com.music.player.audiomp3.music.equalizer.PlayingPagerAdapter;
import com.music.player.audiomp3.music.equalizer.Reverb;
import com.music.player.audiomp3.music.equalizer.Settings;
import com.music.player.audiomp3.music.equalizer.Virtualizers;
import com.music.player.audiomp3.music.utils.ColorUtil;
import com.music.player.audiomp3.music.utils.Extras;
import com.music.player.audiomp3.music.utils.MusicPlayerRemote;
import com.music.player.audiomp3.music.utils.PreferenceUtil;
import com.music.player.audiomp3.music.utils.Util;
import com.music.player.audiomp3.music.view.EqView;
import com.music.player.audiomp3.music.view.verticalSeekBar.VerticalSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnClickListener so that all eleven preset buttons are routed through the single
 * onClick switch.
 */
public class equalizerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Effects owned by this activity, all created in onCreate on the player's session and released
     * in onDestroy; presetReverb stays null if its constructor threw.
     */
    public Equalizer mEqualizer;
    public BassBoost mBassBoost;
    public PresetReverb presetReverb;
    public Virtualizer mVirtualizer;
    public LoudnessEnhancer mLoudnessEnhancer;
    private ImageView backpress;
    private RelativeLayout enable;
    private ViewPager effectpager;
    private View eqView, eqViews;

    private EqView bassBoost;
    private EqView virtualizerBoost;
    private EqView loudnessBoost;
    private EqView reverb;

    private float inc;
    private int accentcolor;

    /**
     * Last values computed by the dial listeners. The init methods reuse them when a saved level
     * is found, so each is still 0 if its listener has not run yet.
     */
    private short virtualstr;
    private short bassstr, presetreverb;
    private int gain;
    eqClick mCallback;

    public interface eqClick {

        void backclick();
    }

    TextView txt_preset;
    private TextView textView;
    private Switch switchCompat;
    /**
     * Local copy of the switch state kept by Extras; it is read in initView and refreshed after
     * every write in switchEq and the switch listener.
     */
    boolean ison;
    private LinearLayout normal, flat, folk, jazz, metal, hiphop, pop, rock, Dance, classic, Custom;
    private TextView normal_txt, flat_txt, folk_txt, jazz_txt, metal_txt, hiphop_txt, pop_txt, rock_txt, Dance_txt, Classic_txt, custom_txt;

    private VerticalSeekBar seekBar;
    /**
     * Slot i holds the slider for equalizer band i, filled by initEq; frequency skips band indexes
     * at or past this length.
     */
    private VerticalSeekBar[] seekBarFinal = new VerticalSeekBar[5];

    private ArrayAdapter<String> arrayAdapter;
    private String ateKey;

    private final String TAG = equalizerActivity.class.getSimpleName();

    /**
     * Key in the default SharedPreferences under which saveEqualizerSettings writes, and
     * loadEqualizerSettings reads, the EqualizerSettings JSON.
     */
    private String PREF_KEY = "settings";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The theme is applied before setContentView so that the inflated layout and the theme
        // colours resolved in initView use it.
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }        setContentView(R.layout.activity_equalizer);

        // The helper classes and all five local effects below attach to this one session id taken
        // from the player.
        int sessionId = MusicPlayerRemote.getAudioSessionId();

        Equalizers.initEq(sessionId);
        BassBoosts.initBass(sessionId);
        Virtualizers.initVirtualizer(sessionId);
        Loud.initLoudnessEnhancer(sessionId);
        // Unlike the other four helpers, Reverb.initReverb takes no session id.
        Reverb.initReverb();

        // These defaults apply only when no model exists yet in this process: reverb preset 0 and
        // bass strength 52 (0.52f * 100 truncated to a short).
        if (Settings.equalizerModel == null) {
            Settings.equalizerModel = new EqualizerModel();
            Settings.equalizerModel.setReverbPreset((short) 0);
            Settings.equalizerModel.setBassStrength((short) (0.52f * 100));
        }

        mEqualizer = new Equalizer(0, sessionId);
        mBassBoost = new BassBoost(0, sessionId);
        // These enabled states hold only until switchEq in initView applies the Extras switch
        // state to every local effect.
        mBassBoost.setEnabled(Settings.isEqualizerEnabled);
        mVirtualizer = new Virtualizer(0, sessionId);
        mLoudnessEnhancer = new LoudnessEnhancer(sessionId);
        BassBoost.Settings bassBoostSettingTemp = mBassBoost.getProperties();
        // The current properties are round-tripped through their string form to get a separate
        // Settings object; only its strength is then replaced before it is written back.
        BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
        bassBoostSetting.strength = Settings.equalizerModel.getBassStrength();
        mBassBoost.setProperties(bassBoostSetting);


        // Construction can throw (the log names UnsupportedOperationException). presetReverb then
        // stays null, which is why every later use of it sits in a try block or behind a null
        // check.
        try {
            presetReverb = new PresetReverb(0, sessionId);
            presetReverb.setPreset(Settings.equalizerModel.getReverbPreset());
            presetReverb.setEnabled(Settings.isEqualizerEnabled);
        } catch (Exception e) {
            Log.e(TAG, "onCreate: UnsupportedOperationException==> " + e.getMessage());
        }
        mEqualizer.setEnabled(Settings.isEqualizerEnabled);


        // With presetPos 0 the per-band levels in Settings.seekbarpos are applied; for example,
        // {300,0,0,0,-300} raises band 0 by 300 and lowers band 4 by 300. Any other value is
        // passed to usePreset as a device preset index.
        if (Settings.presetPos == 0) {
            for (short i = 0; i < mEqualizer.getNumberOfBands(); i++) {
                mEqualizer.setBandLevel(i, (short) Settings.seekbarpos[i]);
            }
        } else {
            mEqualizer.usePreset((short) Settings.presetPos);
        }

        // The effects above were configured from Settings as it stood before this load. The values
        // loaded next are read by the next onCreate in the same process, because Settings holds
        // them in static fields.
        initView();
        loadEqualizerSettings();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The effects kept on the session by Equalizers, BassBoosts and the others stay on.
        mEqualizer.release();
        mBassBoost.release();
        mVirtualizer.release();
        mLoudnessEnhancer.release();
        // presetReverb is null when its constructor threw in onCreate.
        if (presetReverb != null) presetReverb.release();
    }

    /**
     * Copies the four fields of Settings.equalizerModel into an EqualizerSettings and stores it as
     * JSON. Only the back-arrow click calls this; apply() writes asynchronously, and nothing is
     * written while equalizerModel is null.
     */
    private void saveEqualizerSettings() {
        if (Settings.equalizerModel != null) {
            EqualizerSettings settings = new EqualizerSettings();
            settings.bassStrength = Settings.equalizerModel.getBassStrength();
            settings.presetPos = Settings.equalizerModel.getPresetPos();
            settings.reverbPreset = Settings.equalizerModel.getReverbPreset();
            settings.seekbarpos = Settings.equalizerModel.getSeekbarpos();

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            Gson gson = new Gson();
            String json = gson.toJson(settings);
            sharedPreferences.edit().putString(PREF_KEY, json).apply();
        }
    }

    /**
     * Builds a new EqualizerModel from the stored JSON and copies the same values into the static
     * Settings fields.
     */
    private void loadEqualizerSettings() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Gson gson = new Gson();
        // With nothing stored, "{}" yields an EqualizerSettings with every field at its Java
        // default (0 or null). Those defaults are copied, but a null seekbarpos keeps the levels.
        String json = sharedPreferences.getString(PREF_KEY, "{}");
        EqualizerSettings settings = gson.fromJson(json, EqualizerSettings.class);

        EqualizerModel equalizerModel = new EqualizerModel();
        equalizerModel.setBassStrength(settings.bassStrength);
        equalizerModel.setPresetPos(settings.presetPos);
        equalizerModel.setReverbPreset(settings.reverbPreset);
        equalizerModel.setSeekbarpos(settings.seekbarpos);

        // Both flags are set to true on every load, whatever the stored data or the switch state
        // in Extras says.
        Settings.isEqualizerEnabled = true;
        Settings.isEqualizerReloaded = true;

        Settings.bassStrength = settings.bassStrength;
        Settings.presetPos = settings.presetPos;
        Settings.reverbPreset = settings.reverbPreset;
        if (settings.seekbarpos != null) Settings.seekbarpos = settings.seekbarpos;
        Settings.equalizerModel = equalizerModel;
    }

    /**
     * Finds and styles the views, inflates the two pager pages, wires the preset buttons and the
     * back arrow, and then sets up the effects. switchEq must run after every view field it
     * touches has been assigned, and before the init methods apply the saved dial and slider
     * values.
     */
    private void initView() {
        enable = findViewById(R.id.enable);
        switchCompat = findViewById(R.id.switch_button);


        effectpager = findViewById(R.id.effect_pager);
        // The temporary LinearLayout only supplies layout params. With attachToRoot false, the
        // page comes back unattached and is handed to PlayingPagerAdapter below.
        eqView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.equalizer_view, new LinearLayout(getApplicationContext()), false);
        // The dials live in the inflated page, not in the activity layout, so they are looked up
        // on eqView.
        bassBoost = eqView.findViewById(R.id.bassboost);
        bassBoost.setLabelSize(30);
        bassBoost.setIndicatorColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        bassBoost.setProgressPrimaryColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        bassBoost.setAccentColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        virtualizerBoost = eqView.findViewById(R.id.virtualizerboost);
        virtualizerBoost.setLabelSize(30);
        virtualizerBoost.setIndicatorColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        virtualizerBoost.setProgressPrimaryColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        virtualizerBoost.setAccentColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        loudnessBoost = eqView.findViewById(R.id.loudboost);
        loudnessBoost.setLabelSize(30);
        loudnessBoost.setIndicatorColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        loudnessBoost.setProgressPrimaryColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        loudnessBoost.setAccentColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));


        backpress = findViewById(R.id.backpress);
        eqViews = LayoutInflater.from(getApplicationContext()).inflate(R.layout.equalizer_views, new LinearLayout(getApplicationContext()), false);
        reverb = eqViews.findViewById(R.id.reverb);
        reverb.setLabelSize(30);
        reverb.setIndicatorColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        reverb.setProgressPrimaryColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));
        reverb.setAccentColor(ColorUtil.resolveThemeColor(this, R.attr.colorPrimary));


        // read the saved equalizer switch state
        ison = Extras.getInstance().geteqSwitch();

        normal = findViewById(R.id.normal);
        flat = findViewById(R.id.flat);
        folk = findViewById(R.id.folk);
        metal = findViewById(R.id.metal);
        hiphop = findViewById(R.id.hiphop);
        jazz = findViewById(R.id.jazz);
        pop = findViewById(R.id.pop);
        rock = findViewById(R.id.rock);
        Dance = findViewById(R.id.Dance);
        classic = findViewById(R.id.classic);
        Custom = findViewById(R.id.Custom);

        normal_txt = findViewById(R.id.normal_txt);
        flat_txt = findViewById(R.id.flat_txt);
        folk_txt = findViewById(R.id.folk_txt);
        metal_txt = findViewById(R.id.metal_txt);
        hiphop_txt = findViewById(R.id.hiphop_txt);
        jazz_txt = findViewById(R.id.jazz_txt);
        pop_txt = findViewById(R.id.pop_txt);
        rock_txt = findViewById(R.id.rock_txt);
        Dance_txt = findViewById(R.id.Dance_txt);
        Classic_txt = findViewById(R.id.Classic_txt);
        custom_txt = findViewById(R.id.custom_txt);

        normal.setOnClickListener(this);
        flat.setOnClickListener(this);
        folk.setOnClickListener(this);
        metal.setOnClickListener(this);
        hiphop.setOnClickListener(this);
        jazz.setOnClickListener(this);
        pop.setOnClickListener(this);
        rock.setOnClickListener(this);
        Dance.setOnClickListener(this);
        classic.setOnClickListener(this);
        Custom.setOnClickListener(this);


        // Page 0 holds the bass, virtualizer and loudness dials; page 1 holds the reverb dial.
        viewList = new ArrayList<>(2);
        viewList.add(eqView);
        viewList.add(eqViews);
        playingPagerAdapter = new PlayingPagerAdapter(viewList);
        effectpager.setAdapter(playingPagerAdapter);


        switchEq();

        initBassBoost();
        initEq();
        initVirtualizerBoost();
        initLoudnessBoost();
        initPresetReverbBoost();

        // The back arrow is the only path in this class that saves the equalizer settings before
        // finishing.
        backpress.setOnClickListener(v -> {
            saveEqualizerSettings();
            finish();
        });

        // Runs last so the stored preset is highlighted once all views exist.
        updatePreset();
    }

    /**
     * Resets all eleven buttons to the border background with white text, then fills the button
     * whose index matches PreferenceUtil's last preset. It uses the same 0–10 numbering as
     * onClick; for example, 7 fills rock, and any value outside 0–10 fills Normal.
     */
    private void updatePreset() {
        normal_txt.setTextColor(Color.WHITE);
        flat_txt.setTextColor(Color.WHITE);
        folk_txt.setTextColor(Color.WHITE);
        metal_txt.setTextColor(Color.WHITE);
        hiphop_txt.setTextColor(Color.WHITE);
        jazz_txt.setTextColor(Color.WHITE);
        pop_txt.setTextColor(Color.WHITE);
        rock_txt.setTextColor(Color.WHITE);
        Dance_txt.setTextColor(Color.WHITE);
        Classic_txt.setTextColor(Color.WHITE);
        custom_txt.setTextColor(Color.WHITE);

        normal.setBackgroundResource(R.drawable.rounded_courner_border_background);
        flat.setBackgroundResource(R.drawable.rounded_courner_border_background);
        folk.setBackgroundResource(R.drawable.rounded_courner_border_background);
        metal.setBackgroundResource(R.drawable.rounded_courner_border_background);
        hiphop.setBackgroundResource(R.drawable.rounded_courner_border_background);
        jazz.setBackgroundResource(R.drawable.rounded_courner_border_background);
        pop.setBackgroundResource(R.drawable.rounded_courner_border_background);
        rock.setBackgroundResource(R.drawable.rounded_courner_border_background);
        Dance.setBackgroundResource(R.drawable.rounded_courner_border_background);
        classic.setBackgroundResource(R.drawable.rounded_courner_border_background);
        Custom.setBackgroundResource(R.drawable.rounded_courner_border_background);


        int preset = PreferenceUtil.getInstance(this).getLastEqualizerPreset();

        switch (preset) {
            case 0:
                normal.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 1:
                flat.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 2:
                folk.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 3:
                metal.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 4:
                hiphop.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 5:
                jazz.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 6:
                pop.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 7:
                rock.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 8:
                Dance.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 9:
                classic.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            case 10:
                Custom.setBackgroundResource(R.drawable.rounded_courner_background);
                break;
            default:
                normal.setBackgroundResource(R.drawable.rounded_courner_background);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (PreferenceUtil.getInstance(this).getThemeName() != null) {
            setTheme(Util.getTheme(PreferenceUtil.getInstance(this).getThemeName()));
        }
    }

    /**
     * Each case clears all highlights through updateUi, fills the tapped button, applies its index
     * with frequency and stores it as the last preset. The mapping is normal 0, flat 1, folk 2,
     * metal 3, hiphop 4, jazz 5, pop 6, rock 7, Dance 8, classic 9, Custom 10. frequency reads the
     * index as a position in the device's preset list, so the result depends on how many presets
     * the equalizer reports.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        normal_txt.setTextColor(Color.WHITE);
        flat_txt.setTextColor(Color.WHITE);
        folk_txt.setTextColor(Color.WHITE);
        metal_txt.setTextColor(Color.WHITE);
        hiphop_txt.setTextColor(Color.WHITE);
        jazz_txt.setTextColor(Color.WHITE);
        pop_txt.setTextColor(Color.WHITE);
        rock_txt.setTextColor(Color.WHITE);
        Dance_txt.setTextColor(Color.WHITE);
        Classic_txt.setTextColor(Color.WHITE);
        custom_txt.setTextColor(Color.WHITE);
        switch (id) {
            // Index 10 reaches frequency's custom branch only when the device reports exactly ten
            // presets. With five presets the list has six entries, so pos 10 is out of range and
            // only the highlight and the stored preset change. With twelve presets, usePreset(10)
            // is applied.
            case R.id.Custom:
                updateUi();
                Custom.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(10);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(10);
                break;
            // With ten device presets, 8 selects device preset 8 through usePreset. With exactly
            // eight presets, 8 is the trailing custom entry and the saved band levels are applied
            // instead.
            case R.id.Dance:
                updateUi();
                Dance.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(8);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(8);

                break;
            case R.id.classic:
                updateUi();
                classic.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(9);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(9);

                break;
            case R.id.flat:
                updateUi();
                flat.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(1);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(1);

                break;
            case R.id.folk:
                updateUi();
                folk.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(2);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(2);

                break;
            case R.id.hiphop:
                updateUi();
                hiphop.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(4);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(4);

                break;
            case R.id.jazz:
                updateUi();
                jazz.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(5);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(5);

                break;
            case R.id.metal:
                updateUi();
                metal.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(3);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(3);

                break;
            case R.id.normal:
                updateUi();
                normal.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(0);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(0);

                break;
            case R.id.pop:
                updateUi();
                pop.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(6);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(6);

                break;
            case R.id.rock:
                updateUi();
                rock.setBackgroundResource(R.drawable.rounded_courner_background);
                frequency(7);
                PreferenceUtil.getInstance(this).setLastEqualizerPreset(7);

                break;
        }


    }

    /**
     * Clears every highlight by giving all eleven buttons the border background and white text;
     * onClick calls it before filling the tapped button.
     */
    public void updateUi() {
        normal.setBackgroundResource(R.drawable.rounded_courner_border_background);
        normal_txt.setTextColor(Color.WHITE);
        flat_txt.setTextColor(Color.WHITE);
        folk_txt.setTextColor(Color.WHITE);
        metal_txt.setTextColor(Color.WHITE);
        hiphop_txt.setTextColor(Color.WHITE);
        jazz_txt.setTextColor(Color.WHITE);
        pop_txt.setTextColor(Color.WHITE);
        rock_txt.setTextColor(Color.WHITE);
        Dance_txt.setTextColor(Color.WHITE);
        Classic_txt.setTextColor(Color.WHITE);
        custom_txt.setTextColor(Color.WHITE);

        flat.setBackgroundResource(R.drawable.rounded_courner_border_background);
        folk.setBackgroundResource(R.drawable.rounded_courner_border_background);
        metal.setBackgroundResource(R.drawable.rounded_courner_border_background);
        hiphop.setBackgroundResource(R.drawable.rounded_courner_border_background);
        jazz.setBackgroundResource(R.drawable.rounded_courner_border_background);
        pop.setBackgroundResource(R.drawable.rounded_courner_border_background);
        rock.setBackgroundResource(R.drawable.rounded_courner_border_background);
        Dance.setBackgroundResource(R.drawable.rounded_courner_border_background);
        classic.setBackgroundResource(R.drawable.rounded_courner_border_background);
        Custom.setBackgroundResource(R.drawable.rounded_courner_border_background);
    }

    /**
     * Applies the stored switch state once and then installs the listener. The first enableDisable
     * call sets the switch's checked state before any listener exists, so it does not re-enter
     * this code. Inside the listener, setChecked receives the state the switch already has, so the
     * listener does not fire a second time.
     */
    private void switchEq() {

        // The enable layout is shown while the effects are off and hidden while they are on.
        if (ison) {
            enableDisable(true);
            enable.setVisibility(View.GONE);
            ison = Extras.getInstance().geteqSwitch();
        } else {
            enableDisable(false);
            enable.setVisibility(View.VISIBLE);
            ison = Extras.getInstance().geteqSwitch();
        }

        switchCompat.setOnCheckedChangeListener((buttonView, isChecked) -> {

            if (isChecked) {
                enable.setVisibility(View.GONE);
                // The new state is written to Extras first and then read back into ison, so ison
                // always matches what Extras returns.
                Extras.getInstance().eqSwitch(true);
                ison = Extras.getInstance().geteqSwitch();
                enableDisable(true);
            } else {
                enable.setVisibility(View.VISIBLE);
                Extras.getInstance().eqSwitch(false);
                ison = Extras.getInstance().geteqSwitch();
                enableDisable(false);
            }
        });
    }


    /**
     * Applies one on/off state to the switch, all five local effects, the pager, both pages and
     * the bass, virtualizer and loudness dials.
     */
    private void enableDisable(Boolean isEnable) {
        switchCompat.setChecked(isEnable);
        mEqualizer.setEnabled(isEnable);
        mBassBoost.setEnabled(isEnable);
        mVirtualizer.setEnabled(isEnable);
        mLoudnessEnhancer.setEnabled(isEnable);
        // presetReverb is null when its constructor threw in onCreate; this catch covers that case
        // as well as any error from the effect.
        try {
            presetReverb.setEnabled(isEnable);
        } catch (Exception e) {
            Log.e(TAG, "enableDisable: UnsupportedOperationException===> " + e.getMessage());
        }
        effectpager.setEnabled(isEnable);
        eqView.setEnabled(isEnable);
        eqViews.setEnabled(isEnable);
        bassBoost.setEnabled(isEnable);
        virtualizerBoost.setEnabled(isEnable);
        loudnessBoost.setEnabled(isEnable);
    }

    private List<View> viewList;
    private PlayingPagerAdapter playingPagerAdapter;

    /**
     * Dial value pro maps to strength pro * 50, so 10 gives 500. The saved "BassBoost" value maps
     * back by * 20 / 1000, so 500 gives 10 and the dial returns to the same position.
     */
    private void initBassBoost() {
        bassBoost.setOnProgressChangedListener(pro -> {
            bassstr = (short) (pro * 50);
            mBassBoost.setStrength(bassstr);
            BassBoosts.saveBass(bassstr);
        });

        // Defaults to 0 when no "BassBoost" value has been stored.
        int stregth = Extras.getInstance().saveEq().getInt("BassBoost", 0);

        // saved strength scaled down to the dial's range (integer division)
        int finalstrength = stregth * 20 / 1000;

        // A stored strength below 50 scales to 0 (for example 40 * 20 / 1000 = 0); the dial is
        // then set to 1 and the effect is left unchanged.
        if (finalstrength > 0) {
            bassBoost.setProgress(finalstrength);
            // bassstr holds whatever the listener last computed, or 0 if the listener has not run;
            // it is not the scaled saved value.
            mBassBoost.setStrength(bassstr);
            BassBoosts.saveBass(bassstr);
        } else {
            bassBoost.setProgress(1);
        }

        bassBoost.setLabel(getString(R.string.Bass));
    }

    /**
     * Binds the five layout sliders to equalizer bands. Each slider's range is the band level
     * range shifted to start at 0. Its starting position comes from the effect or from saved
     * levels, its label from the band's centre frequency, and its listener writes user moves back
     * to the effect.
     */
    private void initEq() {
        try {
            // The layout and seekBarFinal cover five bands. On a sixth band, the store into
            // seekBarFinal throws, and the outer catch logs the error and ends the loop.
            for (int i = 0; i < mEqualizer.getNumberOfBands(); i++) {
                final short eqbands = (short) i;
                final short[] bandLevel = mEqualizer.getBandLevelRange();
                // These new views are kept only when i is past 4; cases 0 to 4 replace them with
                // the layout's slider and label.
                seekBar = new VerticalSeekBar(getApplicationContext());
                textView = new TextView(getApplicationContext());
                switch (i) {
                    case 0:
                        seekBar = findViewById(R.id.seek_bar1);
                        textView = findViewById(R.id.level1);
                        break;
                    case 1:
                        seekBar = findViewById(R.id.seek_bar2);
                        textView = findViewById(R.id.level2);
                        break;
                    case 2:
                        seekBar = findViewById(R.id.seek_bar3);
                        textView = findViewById(R.id.level3);
                        break;
                    case 3:
                        seekBar = findViewById(R.id.seek_bar4);
                        textView = findViewById(R.id.level4);
                        break;
                    case 4:
                        seekBar = findViewById(R.id.seek_bar5);
                        textView = findViewById(R.id.level5);
                        break;
                }

                seekBarFinal[i] = seekBar;
                // The layout id is replaced by the band index (0 to 4). This happens after
                // findViewById has already used the layout id for this slider.
                seekBar.setId(eqbands);
                if (bandLevel != null) {
                    // Example: a level range of -1500 to 1500 millibels gives a max of 3000, and
                    // level 0 then sits at progress 1500.
                    seekBar.setMax(bandLevel[1] - bandLevel[0]);

                    // When the preset position in Extras names a device preset, the slider shows
                    // the effect's current level. Otherwise it shows the saved "level" + i; for
                    // example, saved 300 with minimum -1500 gives progress 1800.
                    if (Extras.getInstance().getPresetPos() < mEqualizer.getNumberOfPresets()) {
                        seekBarFinal[i].setProgress(mEqualizer.getBandLevel((short) i) - bandLevel[0]);
                    } else {
                        seekBarFinal[i].setProgress(Extras.getInstance().saveEq().getInt("level" + i, 0) - bandLevel[0]);
                    }
                }

                // getCenterFreq returns milliHertz. 60000 is shown as "60Hz", while 14000000
                // becomes "14kHz"; integer division truncates, so 3600000 shows "3kHz".
                int freq = mEqualizer.getCenterFreq((short) i);
                if (freq < 1000000) {
                    textView.setText(freq / 1000 + "Hz");
                } else {
                    freq = freq / 1000000;
                    textView.setText(freq + "kHz");
                }

                // This runs once per band. On earlier passes the later slots of seekBarFinal are
                // still null, so frequency stops at the first null slot inside its own catch; the
                // fifth pass updates every slider.
                frequency(Extras.getInstance().getPresetPos());

                final short minLevel = mEqualizer.getBandLevelRange()[0];
                final short maxLevel = mEqualizer.getBandLevelRange()[1];

                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {

                        try {
                            // Only user moves reach the effect. The setProgress calls from
                            // frequency and initEq arrive with fromUser false and are ignored.
                            if (fromUser) {
                                if (bandLevel != null) {
                                    // This reverses the shift applied to the slider range:
                                    // progress 1800 with minimum -1500 becomes level 300. The
                                    // moved level goes to the effect and to Equalizers.savePrefs,
                                    // but the stored preset position and the highlighted button
                                    // stay unchanged.
                                    progress = bar.getProgress()
                                            + bandLevel[0];
                                    mEqualizer.setBandLevel(eqbands,
                                            (short) progress);
                                    mEqualizer.getNumberOfPresets();
                                    Equalizers.savePrefs(eqbands, progress);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar bar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar bar) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "Failed to init Eqilizer");
        }
    }

    /**
     * Applies position pos in getPresetNames. A device preset is applied through usePreset and the
     * sliders are synced to the resulting levels; the trailing custom entry is applied from the
     * saved "level" + i values. pos is also saved in Extras as the preset position. A pos at or
     * past the list size changes nothing, and any exception, including a null slider slot, ends
     * the method silently.
     */
    public void frequency(int pos) {
        try {
            List<String> presets = getPresetNames();
            if (presets == null || presets.size() == 0) {
                return;
            }
            // This fallback is replaced whenever pos is in range; it is not used afterwards.
            int selectedPreset = Extras.getInstance().getPresetPos();

            if (pos < presets.size()) {
                Extras.getInstance().savePresetPos(pos);
                selectedPreset = pos;

                short numberOfPresets = mEqualizer.getNumberOfPresets();
                short numOfBands = mEqualizer.getNumberOfBands();

                // A -1 count from the effect stops the method after pos has already been saved to
                // Extras.
                if (numberOfPresets == -1 || numOfBands == -1) {
                    return;
                }

                if (selectedPreset < numberOfPresets) {
                    mEqualizer.usePreset((short) (selectedPreset));
                    for (short i = 0; i < numOfBands; i++) {
                        final short[] bandLevelRange = mEqualizer.getBandLevelRange();
                        int progress = mEqualizer.getBandLevel(i);
                        // Bands beyond the five slider slots still get the preset applied by
                        // usePreset; only their slider update is skipped.
                        if (bandLevelRange != null && i < seekBarFinal.length) {
                            seekBarFinal[i]
                                    .setProgress(progress - bandLevelRange[0]);
                        }
                    }
                } else {
                    // Custom: the effect's bands and the sliders take the stored "level" + i
                    // values.
                    final short min = mEqualizer.getBandLevelRange()[0];
                    for (short i = 0; i < numOfBands; i++) {
                        mEqualizer.setBandLevel(i, (short) Extras.getInstance().saveEq().getInt("level" + i, 0));

                        final short[] bandLevelRange = mEqualizer.getBandLevelRange();
                        if (bandLevelRange != null && i < seekBarFinal.length) {
                            Log.d(TAG, "frequency: " + Extras.getInstance().saveEq().getInt("level" + i,
                                    0));
                            seekBarFinal[i]
                                    .setProgress(Extras.getInstance().saveEq().getInt("level" + i,
                                            0) - bandLevelRange[0]);
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
    }

    /**
     * Returns the device preset names in index order followed by the custom label, so custom sits
     * at index numberOfPresets; ten presets give eleven entries, with custom at 10. With no
     * presets the list is empty and frequency returns early.
     */
    private List<String> getPresetNames() {
        List<String> list = new ArrayList<>();
        short numberOfPresets = mEqualizer.getNumberOfPresets();
        if (numberOfPresets != 0) {
            for (short i = 0; i < numberOfPresets; i++) {
                list.add(mEqualizer.getPresetName(i));
                Log.d(TAG, i + list.get(i));
            }
            list.add(getString(R.string.custom));
        }
        return list;
    }

    /**
     * Uses the same scaling as the bass dial: pro * 50 gives the strength, and the saved
     * "VirtualBoost" value maps back by * 20 / 1000, so 750 gives 15, which gives 750 again. Below
     * 50 the dial is set to 1. The strength re-applied below is the listener's last virtualstr, or
     * 0 if the listener has not run.
     */
    private void initVirtualizerBoost() {
        virtualizerBoost.setOnProgressChangedListener(pro -> {
            virtualstr = (short) (pro * 50);
            mVirtualizer.setStrength(virtualstr);
            Virtualizers.saveVirtual(virtualstr);
        });
        virtualizerBoost.setLabel(getString(R.string.Virtual));
        int stregth = Extras.getInstance().saveEq().getInt("VirtualBoost", 0);

        int finalstrength = stregth * 20 / 1000;

        if (finalstrength > 0) {
            virtualizerBoost.setProgress(finalstrength);
            mVirtualizer.setStrength(virtualstr);
            Virtualizers.saveVirtual(virtualstr);
        } else {
            virtualizerBoost.setProgress(1);
        }
    }

    /**
     * Dial value pro maps to a target gain of pro * 5 millibels. The saved "Loud" value maps back
     * by * 20 / 100, so 100 gives 20, which gives 100 again. A stored gain below 5 scales to 0,
     * and the dial is set to 1.
     */
    private void initLoudnessBoost() {
        loudnessBoost.setOnProgressChangedListener(pro -> {
            gain = (short) (pro * 5);
            mLoudnessEnhancer.setTargetGain(gain);

            Loud.saveLoudnessEnhancer(gain);
        });

        int stregth = Extras.getInstance().saveEq().getInt("Loud", 0);

        int finalstrength = stregth * 20 / 100;


        if (finalstrength > 0) {
            loudnessBoost.setProgress(finalstrength);
            // gain is the listener's last value, or 0 if the listener has not run; it is not the
            // scaled saved gain.
            mLoudnessEnhancer.setTargetGain(gain);
            Loud.saveLoudnessEnhancer(gain);
        } else {
            loudnessBoost.setProgress(1);
        }
        loudnessBoost.setLabel(getString(R.string.loudness));
    }

    /**
     * pro * 0.3f is truncated to a preset number: 20 gives 6, 10 gives 3 and 3 gives 0. The saved
     * "PresetReverb" value maps back by * 20 / 6, so 3 gives 10, which gives 3 again, while 1
     * gives 3, which gives 0.
     */
    private void initPresetReverbBoost() {
        reverb.setOnProgressChangedListener(pro -> {
            presetreverb = (short) (pro * 0.3f);
            try {
                presetReverb.setPreset(presetreverb);
                Reverb.saveReverb(presetreverb);
            } catch (Exception e) {
                Log.e(TAG, "initPresetReverbBoost: " + e.getMessage());
            }
        });
        int stregth = Extras.getInstance().saveEq().getInt("PresetReverb", 0);

        int finalstrength = stregth * 20 / 6;
        // A stored preset of 0 leaves the dial at 1 and the reverb effect unchanged.
        if (finalstrength > 0) {
            reverb.setProgress(finalstrength);
            try {
                // presetreverb is the listener's last value, or 0 if the listener has not run. The
                // try block also covers a null presetReverb.
                presetReverb.setPreset(presetreverb);
                Reverb.saveReverb(presetreverb);
            } catch (Exception e) {
                Log.e(TAG, "initPresetReverbBoost: " + e.getMessage());
            }
        } else {
            reverb.setProgress(1);
        }

        reverb.setLabel(getString(R.string.reverb));
    }
}
