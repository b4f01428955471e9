package com.ralvivan.demo.uhf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ralvivan.support.openapi.StUhf;

/**
 * The launcher: the user picks the UHF model (or lets it be detected); the interrogator is opened and
 * the function menu shown. Leaving this screen for good closes the interrogator.
 */
public class Activity0ModelSelection extends Activity {
    private static final int[] BUTTONS = {R.id.idActivity0ModelSelection_btnModuleA,
            R.id.idActivity0ModelSelection_btnModuleF, R.id.idActivity0ModelSelection_btnModuleAutoDetect};
    /** The model of each button; null detects it. */
    private static final StUhf.InterrogatorModel[] MODELS = {StUhf.InterrogatorModel.InterrogatorModelA,
            StUhf.InterrogatorModel.InterrogatorModelF, null};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity0_model_selection);
        for (int i = 0; i < BUTTONS.length; i++) {
            final StUhf.InterrogatorModel model = MODELS[i];
            findViewById(BUTTONS[i]).setOnClickListener(v -> open(model));
        }
    }

    /** Detecting and opening talk to the module, so they run off the UI thread. */
    private void open(final StUhf.InterrogatorModel model) {
        enableButtons(false);
        new Thread(() -> {
            boolean ok;
            try {
                StUhf uhf = model == null ? StUhf.getUhfInstance() : StUhf.getUhfInstance(model);
                // Only models A and F have screens here.
                ok = uhf != null && Main2Activity.hasScreens(uhf.getInterrogatorModel())
                        && (uhf == App.uhf() || uhf.init());
                if (ok) {
                    App.setUhf(uhf);
                }
            } catch (RuntimeException e) {
                ok = false;
            }
            final boolean opened = ok;
            runOnUiThread(() -> {
                enableButtons(true);
                if (opened) {
                    startActivity(new Intent(this, Main2Activity.class));
                } else {
                    Toast.makeText(this, R.string.strSomethingWrongHasBeenDetected_ExitThisAppAndRetryPlease,
                            Toast.LENGTH_LONG).show();
                }
            });
        }).start();
    }

    private void enableButtons(boolean enabled) {
        for (int id : BUTTONS) {
            findViewById(id).setEnabled(enabled);
        }
    }

    @Override
    protected void onDestroy() {
        if (isFinishing() && App.uhf() != null) {
            App.uhf().uninit();
            App.setUhf(null);
        }
        super.onDestroy();
    }
}
