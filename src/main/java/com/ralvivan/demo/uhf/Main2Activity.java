/*
 * Shows the function menu for the opened interrogator. onCreate picks the screen table of model F,
 * or else of model A, and for each menu item either starts that item's screen when tapped or hides
 * the item when the table has no screen for it. ITEMS, MODEL_A and MODEL_F are parallel arrays:
 * index i of a table is the screen for ITEMS[i], so all three must keep the same length and order.
 * Without an open interrogator the menu closes itself.
 */
package com.ralvivan.demo.uhf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvivan.support.openapi.StUhf;

/**
 * The function menu (activity1_function_selection): one item per screen the opened model has.
 */
public class Main2Activity extends Activity {
    /**
     * Menu items in the order both screen tables follow; adding an item means adding an entry at
     * the same index in MODEL_A and MODEL_F.
     */
    private static final int[] ITEMS = {R.id.idMain2Activity_glApps_inInventory, R.id.idMain2Activity_glApps_inRead,
            R.id.idMain2Activity_glApps_inWrite, R.id.idMain2Activity_glApps_inLock,
            R.id.idMain2Activity_glApps_inUnlock, R.id.idMain2Activity_glApps_inSettings};
    /**
     * The null first entry hides the inventory item for model A.
     */
    private static final Class<?>[] MODEL_A = {null, com.ralvivan.demo.uhf.modelA.Activity1Read.class,
            com.ralvivan.demo.uhf.modelA.Activity2Write.class, com.ralvivan.demo.uhf.modelA.Activity4Lock.class,
            com.ralvivan.demo.uhf.modelA.Activity5Unlock.class, com.ralvivan.demo.uhf.modelA.Activity7Settings.class};
    private static final Class<?>[] MODEL_F = {com.ralvivan.demo.uhf.modelF.Activity0Inventory.class,
            com.ralvivan.demo.uhf.modelF.Activity1Read.class, com.ralvivan.demo.uhf.modelF.Activity2Write.class,
            com.ralvivan.demo.uhf.modelF.Activity4Lock.class, com.ralvivan.demo.uhf.modelF.Activity5Unlock.class,
            com.ralvivan.demo.uhf.modelF.Activity7Settings.class};

    /**
     * Activity0ModelSelection calls this before keeping an interrogator, so keep it in step with
     * the tables onCreate can choose.
     */
    static boolean hasScreens(StUhf.InterrogatorModel model) {
        return model == StUhf.InterrogatorModel.InterrogatorModelA || model == StUhf.InterrogatorModel.InterrogatorModelF;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity1_function_selection);
        // Restored after the process was restarted: no interrogator is open, the model is chosen again.
        if (App.uhf() == null) {
            finish();
            return;
        }
        // Any model other than F gets MODEL_A; only A and F pass hasScreens when opening, so here
        // this means model A.
        Class<?>[] screens = App.uhf().getInterrogatorModel() == StUhf.InterrogatorModel.InterrogatorModelF
                ? MODEL_F : MODEL_A;
        for (int i = 0; i < ITEMS.length; i++) {
            final Class<?> screen = screens[i];
            View item = findViewById(ITEMS[i]);
            if (screen == null) {
                item.setVisibility(View.GONE);
            } else {
                // screen is a fresh final local on each pass, so each listener starts its own
                // item's screen.
                item.setOnClickListener(v -> startActivity(new Intent(this, screen)));
            }
        }
    }
}
