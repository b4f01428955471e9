/*
 * Lays out the inventory screen that model-specific subclasses share. onCreate builds a Views
 * holder that finds the mode radio group and Start/Stop button and forwards each press to the
 * subclass's uiOnInverntryButton. Subclasses offer their modes with setModes, read the checked one
 * with getSpecifiedInventoryMode, flip the running state with setStateStarted and setStateStoped,
 * and report each tag found through addNewUiiMassageToListview. The running flag lives in Views
 * and is read through isStateInventoring.
 */
package com.ralvivan.demo.uhf.common;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;

import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.util.DataTransfer;
import com.ralvivan.support.openapi.StUhf;

/**
 * Inventory screen (activity20inventory): the mode radio buttons, Start/Stop, and a row per tag found
 * (UII, times seen).
 */
public abstract class Activity0InventoryCommonAbstract extends ActivityCommonAbstract {
    /**
     * Each mode carries the id of its radio button, which getSpecifiedInventoryMode maps back to
     * the mode.
     */
    public enum InventoryMode {
        SingleStep(R.id.idE20InventoryMain_llInvestory_rbSingleStep),
        AntiCollision(R.id.idE20InventoryMain_llInvestory_rbAntiCollision);

        private final int radioButton;

        InventoryMode(int radioButton) {
            this.radioButton = radioButton;
        }
    }

    private Views views;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity20inventory);
        // The Views field initializers call findViewById, so it is built only after super.onCreate
        // has received the layout; built earlier, its fields would be null.
        views = new Views();
    }

    protected Views getViews() {
        return views;
    }

    /** Start/Stop was pressed. */
    protected abstract void uiOnInverntryButton();

    protected void enableBtnInventory(boolean enabled) {
        views.enableInventoryButton(enabled);
    }

    /**
     * The UII bytes are turned into text by DataTransfer.xGetString and passed to countRow, which
     * the rows (UII, times seen) come from.
     */
    protected void addNewUiiMassageToListview(StUhf.UII uii) {
        countRow(DataTransfer.xGetString(uii.getBytes()));
    }

    /** Subclasses add their items each time the menu opens. */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Android calls this each time the menu opens; clearing first keeps items added by earlier
        // openings from piling up.
        menu.clear();
        return super.onPrepareOptionsMenu(menu);
    }

    public final class Views {
        private final RadioGroup rgModes = findViewById(R.id.idE20InventoryMain_llInvestory_rgRbs);
        private final Button btnStart = findViewById(R.id.idE20InventoryMain_llInvestory_btnStart);
        /**
         * volatile, so a state set on one thread, such as a worker, is seen at once by another,
         * such as the UI thread handling Start/Stop.
         */
        private volatile boolean inventoring;

        private Views() {
            btnStart.setOnClickListener(v -> uiOnInverntryButton());
        }

        /** Offers only these modes; the first is checked. */
        public void setModes(InventoryMode... modes) {
            for (InventoryMode m : InventoryMode.values()) {
                findViewById(m.radioButton).setVisibility(View.GONE);
            }
            for (InventoryMode m : modes) {
                findViewById(m.radioButton).setVisibility(View.VISIBLE);
            }
            // An empty modes argument throws ArrayIndexOutOfBoundsException here, so callers pass
            // at least one mode.
            rgModes.check(modes[0].radioButton);
        }

        public InventoryMode getSpecifiedInventoryMode() {
            for (InventoryMode m : InventoryMode.values()) {
                if (rgModes.getCheckedRadioButtonId() == m.radioButton) {
                    return m;
                }
            }
            // Reached when no offered radio button is checked, e.g. when the group reports -1.
            return null;
        }

        public void enableInventoryButton(final boolean enabled) {
            // Posted to the UI thread, so worker threads may call it.
            runOnUiThread(() -> btnStart.setEnabled(enabled));
        }

        public boolean isStateInventoring() {
            return inventoring;
        }

        public void setStateStarted() {
            setState(true);
        }

        public void setStateStoped() {
            setState(false);
        }

        /** The state changes at once; Start/Stop and the modes follow on the UI thread. */
        private void setState(final boolean running) {
            // The flag changes before the UI post, so isStateInventoring reports the new state
            // even while the button still shows the old text.
            inventoring = running;
            runOnUiThread(() -> {
                btnStart.setText(running ? R.string.idStop : R.string.idStart);
                for (InventoryMode m : InventoryMode.values()) {
                    // The mode buttons stay disabled while running, so the mode cannot change in
                    // the middle of an inventory.
                    findViewById(m.radioButton).setEnabled(!running);
                }
            });
        }
    }
}
