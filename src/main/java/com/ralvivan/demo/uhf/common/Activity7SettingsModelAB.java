/*
 * Edits the power and frequency plan of models A and B. Power is read and set through App.uhf(),
 * and the plan through the subclass's getFrequency and setFrequency, each inside inBackground so
 * the module is not called from the UI thread. Choosing a standard plan on the mode spinner shows
 * it from STANDARD; the position after them is Custom, built in entered from the base checkbox,
 * begin bar, channel count, spacing and hop spinners. Getting a plan selects the matching standard
 * position, or Custom, and fills the controls through show.
 */
package com.ralvivan.demo.uhf.common;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.support.openapi.StUhf;

import java.util.Locale;

/**
 * Settings of models A and B (activity27settingsactivity): the power, and the frequency plan (one of the
 * standard plans, or a custom one: base, begin frequency, channel count and spacing, hop order).
 */
public abstract class Activity7SettingsModelAB extends ActivityCommonAbstract {
    /** The begin frequency bar counts 25 kHz steps from 840 MHz. */
    private static final int BAR_START_KHZ = 840000;
    /**
     * Bar steps are 25 kHz, the largest value that the begin frequency may have after rounding to
     * a 50 or 125 kHz base.
     */
    private static final int BAR_STEP_KHZ = 25;
    /**
     * Highest frequency any channel of a custom plan may reach; also the top of the begin bar.
     */
    private static final int MAX_KHZ = 960000;
    /** The standard plans in E2FrequencyMode order; Custom follows them. */
    private static final StUhf.Frequency[] STANDARD = {
            StUhf.Frequency.getNewInstanceOfChineseStandard920To925(),
            StUhf.Frequency.getNewInstanceOfChineseStandard840To845(),
            StUhf.Frequency.getNewInstanceOfETSIStandard(),
            StUhf.Frequency.getNewInstanceOfFixedFrequnce()};

    private EditText etPower;
    private Spinner spnrMode;
    private CheckBox cb125khz;
    private SeekBar sbBegin;
    private TextView tvBegin;
    private EditText etChannelNum;
    private Spinner spnrChannelSpace;
    private Spinner spnrHop;
    private TextView tvRange;

    /**
     * Called inside inBackground; null means the plan could not be read.
     */
    protected abstract StUhf.Frequency getFrequency();

    /**
     * Called inside inBackground; the result picks the success or failure toast.
     */
    protected abstract boolean setFrequency(StUhf.Frequency frequency);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity27settingsactivity);
        etPower = findViewById(R.id.idE27SettingsActivity_Power_etShow);
        spnrMode = findViewById(R.id.idE27SettingsActivity_Frequency_spnrMode);
        cb125khz = findViewById(R.id.idE27SettingsActivity_Frequency_cb125khz);
        sbBegin = findViewById(R.id.idE27SettingsActivity_Frequency_sbBegainFrequency);
        tvBegin = findViewById(R.id.idE27SettingsActivity_Frequency_tvBegainFrequency);
        etChannelNum = findViewById(R.id.idE27SettingsActivity_Frequency_etChannelNum);
        spnrChannelSpace = findViewById(R.id.idE27SettingsActivity_Frequency_spnrChannelSpace);
        spnrHop = findViewById(R.id.idE27SettingsActivity_Frequency_spnrHop);
        tvRange = findViewById(R.id.idE27SettingsActivity_Frequency_tvRange);
        // (960000 - 840000) / 25 gives 4800 steps, so the bar spans 840.000 to 960.000 MHz.
        sbBegin.setMax((MAX_KHZ - BAR_START_KHZ) / BAR_STEP_KHZ);
        sbBegin.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The label follows every move, whether by the user or by show.
                showBegin();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Changing the base changes how beginKhz rounds, so the label is redrawn.
        cb125khz.setOnCheckedChangeListener((button, checked) -> showBegin());
        spnrMode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions past STANDARD mean Custom; the controls then keep their values for
                // editing.
                if (position < STANDARD.length) {
                    show(STANDARD[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        findViewById(R.id.idE27SettingsActivity_Power_btnRead).setOnClickListener(v -> inBackground(() -> {
            // null means the module gave no power.
            final Integer power = App.uhf().getPower();
            if (power == null) {
                showToast(getString(R.string.idGetPowerFail));
            } else {
                runOnUiThread(() -> etPower.setText(String.valueOf(power)));
            }
        }));
        findViewById(R.id.idE27SettingsActivity_Power_btnSet).setOnClickListener(v -> {
            final Integer power = number(etPower);
            if (power == null) {
                showToast(getString(R.string.idInvalidPowerFormat));
                return;
            }
            // The 3 to 32 range is checked before the module is called; out-of-range values never
            // reach setPower.
            if (power < 3 || power > 32) {
                showToast(getString(R.string.idPleaseEnterTheCorrectPowerValue_3_32));
                return;
            }
            inBackground(() -> showToast(getString(App.uhf().setPower(power) ? R.string.idSetPowerSuccess : R.string.idSetPowerFail)));
        });
        findViewById(R.id.idE27SettingsActivity_Frequency_btnFrequencyGet).setOnClickListener(v -> inBackground(() -> {
            final StUhf.Frequency f = getFrequency();
            if (f == null) {
                showToast(getString(R.string.FrequencyGetFailure));
            } else {
                runOnUiThread(() -> {
                    // Defaults to the Custom position; if several standard plans match, the last
                    // one wins.
                    int mode = STANDARD.length;
                    for (int i = 0; i < STANDARD.length; i++) {
                        if (STANDARD[i].asSameAs(f)) {
                            mode = i;
                        }
                    }
                    spnrMode.setSelection(mode);
                    show(f);
                });
            }
        }));
        findViewById(R.id.idE27SettingsActivity_Frequency_btnFrequencySet).setOnClickListener(v -> {
            final StUhf.Frequency f = entered();
            if (f != null) {
                inBackground(() -> showToast(getString(setFrequency(f) ? R.string.FrequencySetSuccessful : R.string.FrequencySetFailure)));
            }
        });
    }

    private int base() {
        // The base step in kHz: 125 when checked, otherwise 50.
        return cb125khz.isChecked() ? 125 : 50;
    }

    /** The bar's frequency, rounded down to the base. */
    private int beginKhz() {
        int khz = BAR_START_KHZ + sbBegin.getProgress() * BAR_STEP_KHZ;
        // khz % 1000 is the part above the whole MHz, and its remainder by the base is dropped.
        // Example: progress 3 gives 840075; with base 50, 75 % 50 = 25, so 840050; with base 125,
        // 75 % 125 = 75, so 840000.
        return khz - khz % 1000 % base();
    }

    private void showBegin() {
        tvBegin.setText(String.format(Locale.ROOT, "%.3f MHz", beginKhz() / 1000.0));
    }

    private void show(StUhf.Frequency f) {
        int base = f.getFrequencyBase().getMatchedFrequencyByKhz();
        // Begin in kHz is the whole MHz times 1000 plus the decimal part counted in base steps:
        // 920 MHz, 5 steps of 125 gives 920625.
        int begin = f.getBeginFrequencyIntByMhz() * 1000 + f.getBeginFrequencyDecimalByMhzByBase() * base;
        cb125khz.setChecked(base == 125);
        // Inverse of the bar mapping: (920625 - 840000) / 25 = 3225.
        sbBegin.setProgress((begin - BAR_START_KHZ) / BAR_STEP_KHZ);
        etChannelNum.setText(String.valueOf(f.getChannelCount()));
        // The spacing spinner shows spacing minus one, kept at least 0 for a spacing of 0.
        spnrChannelSpace.setSelection(Math.max(0, f.getChennalSpaceByBase() - 1));
        // The hop spinner entries follow the order of the Hop enum, as entered also assumes.
        spnrHop.setSelection(f.getHopMode().ordinal());
        showRange(begin, f.getChannelCount(), f.getChennalSpaceByBase() * base);
    }

    private void showRange(int beginKhz, int channels, int spaceKhz) {
        // The last channel is begin plus (channels - 1) spacings: 920625 kHz, 16 channels, 250 kHz
        // apart ends at 924.375 MHz.
        tvRange.setText(String.format(Locale.ROOT, "%.3f - %.3f MHz", beginKhz / 1000.0,
                (beginKhz + (channels - 1) * spaceKhz) / 1000.0));
    }

    /** The plan chosen, or null after a toast saying what is wrong with a custom one. */
    private StUhf.Frequency entered() {
        int mode = spnrMode.getSelectedItemPosition();
        if (mode < STANDARD.length) {
            return STANDARD[mode];
        }
        Integer channels = number(etChannelNum);
        // Spacing counts base steps: spinner position 0 means one step.
        int space = spnrChannelSpace.getSelectedItemPosition() + 1;
        if (channels == null || channels > 255) {
            showToast(getString(R.string.ChannelNumberIllegal));
            return null;
        }
        if (channels == 0) {
            showToast(getString(R.string.ChannelNumberCannotZero));
            return null;
        }
        int begin = beginKhz();
        // Example with base 50 and space 1: begin 955000 and 100 channels end at 959950 and pass;
        // 102 channels end at 960050 and are refused.
        if (begin + (channels - 1) * space * base() > MAX_KHZ) {
            showToast(getString(R.string.FMAXCannotPass960Mhz));
            return null;
        }
        showRange(begin, channels, space * base());
        // Begin splits into whole MHz and base steps above it: 920625 with base 125 gives 920 and
        // 5; beginKhz already rounded it to the base, so the division is exact.
        return StUhf.Frequency.getNewInstanceOfCustom(cb125khz.isChecked() ? StUhf.Frequency.Base.FB125Khz
                        : StUhf.Frequency.Base.FB50Khz, begin / 1000, begin % 1000 / base(), channels, space,
                StUhf.Frequency.Hop.values()[spnrHop.getSelectedItemPosition()]);
    }
}
