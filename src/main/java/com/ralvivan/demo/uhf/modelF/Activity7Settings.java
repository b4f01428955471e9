/*
 * Reads and writes four groups of model F reader settings: power, query session and singulation
 * algorithm with its Q values. Each group has a read button that fills the controls and a set
 * button that sends them. Input checks run on the UI thread, and each reader call runs through
 * inBackground, which turns a thrown RuntimeException into a toast. Results that touch views go
 * back through runOnUiThread. The spinners are positional, with each selection index taken as an
 * enum ordinal or a Q value, so their entries must follow those orders.
 */
package com.ralvivan.demo.uhf.modelF;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.common.ActivityCommonAbstract;
import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfQueryTagGroup;
import com.ralvivan.support.openapi.StUhf.InterrogatorModelF.UmfSingluationAlgorithm;

import java.util.Locale;

/**
 * Model F settings (activity27settingsactivityc), opened by the inventory's "Set Q": the power, the
 * session inventories query, and the singulation algorithm with its Q values.
 */
public final class Activity7Settings extends ActivityCommonAbstract {
    private EditText etPower;
    private Spinner sprSession;
    private Spinner sprAlgorithm;
    private Spinner sprStartQ;
    private EditText etRetryTimes;
    /**
     * Position 1 means the target is toggled and position 0 means it is not.
     */
    private Spinner sprRevert;
    /**
     * Position 0 means repeat until no tag, which is the reverse of sprRevert's mapping.
     */
    private Spinner sprRepeatUntilNoTag;
    private Spinner sprMinQ;
    private Spinner sprMaxQ;
    /**
     * The position is the dynamic threshold multiplier itself.
     */
    private Spinner sprThresholdQ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity27settingsactivityc);
        etPower = findViewById(R.id.idE27SettingsActivityC_Power_etShow);
        sprSession = findViewById(R.id.idE27SettingsActivityC_Session_sprSession);
        sprAlgorithm = findViewById(R.id.idE27SettingsActivityC_Algrithm_sprAlgrithm);
        sprStartQ = findViewById(R.id.idE27SettingsActivityC_Algrithm_sprStartQ);
        etRetryTimes = findViewById(R.id.idE27SettingsActivityC_Algrithm_etRetryTimes);
        sprRevert = findViewById(R.id.idE27SettingsActivityC_Algrithm_sprRevert);
        sprRepeatUntilNoTag = findViewById(R.id.idE27SettingsActivityC_Algrithm_sprRepeatUntilNoTag);
        sprMinQ = findViewById(R.id.idE27SettingsActivityC_Algrithm_sprMinQ);
        sprMaxQ = findViewById(R.id.idE27SettingsActivityC_Algrithm_sprMaxQ);
        sprThresholdQ = findViewById(R.id.idE27SettingsActivityC_Algrithm_sprThresholdQ);

        findViewById(R.id.idE27SettingsActivityC_Power_btnRead).setOnClickListener(v -> inBackground(() -> {
            final StUhf.InterrogatorModelF.UmfAntennaConfig config = App.uhfInterfaceAsModelF().getAntennaConfig();
            if (config == null) {
                showToast(getString(R.string.idGetPowerFail));
            } else {
                // Locale.ROOT always writes a dot as the decimal separator, so the shown text
                // parses back with Float.parseFloat; e.g. 30 is shown as "30.0".
                runOnUiThread(() -> etPower.setText(String.format(Locale.ROOT, "%.1f", config.getPower())));
            }
        }));
        findViewById(R.id.idE27SettingsActivityC_Power_btnSet).setOnClickListener(v -> {
            final float power;
            try {
                power = Float.parseFloat(etPower.getText().toString().trim());
            } catch (NumberFormatException e) {
                showToast(getString(R.string.idInvalidPowerFormat));
                return;
            }
            // Values from 3 to 32 inclusive pass; e.g. "2.5" and "33" are refused without calling
            // the reader.
            if (power < 3 || power > 32) {
                showToast(getString(R.string.idPleaseEnterTheCorrectPowerValue_3_32));
                return;
            }
            inBackground(() -> showToast(getString(Boolean.TRUE.equals(App.uhfInterfaceAsModelF().setPower(power))
                    ? R.string.idSetPowerSuccess : R.string.idSetPowerFail)));
        });

        findViewById(R.id.idE27SettingsActivityC_Session_btnRead).setOnClickListener(v -> inBackground(() -> {
            final UmfQueryTagGroup group = App.uhfInterfaceAsModelF().getQueryTagGroup();
            if (group == null) {
                showToast(getString(R.string.idGetSessionFail));
            } else {
                // The spinner position is the session's ordinal, the same mapping the set button
                // uses.
                runOnUiThread(() -> sprSession.setSelection(group.session().ordinal()));
            }
        }));
        findViewById(R.id.idE27SettingsActivityC_Session_btnSet).setOnClickListener(v -> {
            // The session is read on the UI thread before the background job starts, so the job
            // never touches the spinner.
            final UmfQueryTagGroup.QuerySession session = UmfQueryTagGroup.QuerySession.values()[sprSession.getSelectedItemPosition()];
            inBackground(() -> {
                // Only the session changes: the selection and the target stay as the reader has them.
                UmfQueryTagGroup group = App.uhfInterfaceAsModelF().getQueryTagGroup();
                // If the current group cannot be read, the null check stops the set, and the
                // failure toast is shown.
                boolean ok = group != null && Boolean.TRUE.equals(App.uhfInterfaceAsModelF().setQueryTagGroup(
                        UmfQueryTagGroup.newInstanceOf(group.selected(), session, group.sessionTarget())));
                showToast(getString(ok ? R.string.idSetSessionSuccess : R.string.idSetSessionFail));
            });
        });

        findViewById(R.id.idE27SettingsActivityC_Algrithm_btnGet).setOnClickListener(v -> inBackground(() -> {
            final UmfSingluationAlgorithm a = App.uhfInterfaceAsModelF().getSingulationAlgorithm();
            if (a == null) {
                showToast(getString(R.string.idGetSingulationAlgorithmFail));
            } else {
                runOnUiThread(() -> {
                    // Each spinner is set from an ordinal, the inverse of the mapping the set
                    // button applies.
                    sprAlgorithm.setSelection(a.getAlgorithm().ordinal());
                    sprStartQ.setSelection(a.getStartQ().ordinal());
                    etRetryTimes.setText(String.valueOf(a.getRetryTimes()));
                    sprRevert.setSelection(a.toggleTarget() ? 1 : 0);
                    sprRepeatUntilNoTag.setSelection(a.repeatUntilNoTagsInStatic() ? 0 : 1);
                    sprMinQ.setSelection(a.minQValueInDynamic().ordinal());
                    sprMaxQ.setSelection(a.maxQValueInDynamic().ordinal());
                    // Values above 15 are capped at 15, so the selection always stays in positions
                    // 0 to 15.
                    sprThresholdQ.setSelection(Math.min(15, a.thresholdMultipliterInDynamic()));
                });
            }
        }));
        findViewById(R.id.idE27SettingsActivityC_Algrithm_btnSet).setOnClickListener(v -> {
            // number() gives null for anything but one to nine decimal digits, so negative or
            // non-numeric input is refused here, as is anything over 255; e.g. "300" is rejected.
            Integer retry = number(etRetryTimes);
            if (retry == null || retry > 255) {
                showToast(getString(R.string.idInvalidSingulationAlgorithmFormat));
                return;
            }
            // Every value is captured into the algorithm object on the UI thread, and only the
            // reader call runs in the background.
            final UmfSingluationAlgorithm a = UmfSingluationAlgorithm.getInstance(
                    UmfSingluationAlgorithm.AlgorithmType.values()[sprAlgorithm.getSelectedItemPosition()],
                    q(sprStartQ), retry, sprRevert.getSelectedItemPosition() == 1,
                    sprRepeatUntilNoTag.getSelectedItemPosition() == 0, q(sprMinQ), q(sprMaxQ),
                    sprThresholdQ.getSelectedItemPosition());
            inBackground(() -> showToast(getString(Boolean.TRUE.equals(App.uhfInterfaceAsModelF().setSingulationAlgorithm(a))
                    ? R.string.idSetSingulationAlgorithmSuccess : R.string.idSetSingulationAlgorithmFail)));
        });
    }

    /**
     * The spinner position goes straight to Q.ValueOf, so the entries must be listed in the order
     * that method numbers them.
     */
    private static StUhf.Q q(Spinner spinner) {
        return StUhf.Q.ValueOf(spinner.getSelectedItemPosition());
    }
}
