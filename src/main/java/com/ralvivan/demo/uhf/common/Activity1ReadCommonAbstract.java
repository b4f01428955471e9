/*
 * Runs the read screen that model-specific subclasses share: read validates the word pointer and
 * word count, then hands the bank, pointer and count to the subclass's onRead. The subclass
 * reports each tag read through addNewMassageToListview and can block repeat reads with
 * enableBtnRead.
 */
package com.ralvivan.demo.uhf.common;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.ralvivan.demo.uhf.R;
import com.ralvivan.demo.uhf.util.DataTransfer;
import com.ralvivan.support.openapi.StUhf;

/**
 * Read screen (activity21readactivity): bank, word pointer and word count; each tag read is a row
 * (UII, data).
 */
public abstract class Activity1ReadCommonAbstract extends ActivityCommonAbstract {
    private Spinner spinnerBanks;
    private EditText etPointer;
    private EditText etCount;
    private Button btnRead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity21readactivity);
        spinnerBanks = findViewById(R.id.idE21ReadActivity_spinnerBanks);
        etPointer = findViewById(R.id.idE21ReadActivity_etPointer);
        etCount = findViewById(R.id.idE21ReadActivity_etOrdedCount);
        btnRead = findViewById(R.id.idE21ReadActivity_btnRead);
        btnRead.setOnClickListener(v -> read());
    }

    /**
     * Checks run in order: pointer missing or above 65535, count missing or above 255, count zero,
     * then the target panel. Example: pointer 2 and count 0 give only the
     * AssignedReadNumGreaterThanZero toast, and onRead is not called.
     */
    private void read() {
        Integer ptr = number(etPointer);
        Integer count = number(etCount);
        if (ptr == null || ptr > 65535) {
            showToast(getString(R.string.InputCorrectReadAddr));
        } else if (count == null || count > 255) {
            showToast(getString(R.string.InputCorrectReadLength));
        } else if (count == 0) {
            showToast(getString(R.string.AssignedReadNumGreaterThanZero));
        } else if (checkDestination()) {
            // The spinner position is passed to StUhf.Bank.ValueOf, so the spinner entries must
            // follow the order that method expects.
            onRead(StUhf.Bank.ValueOf(spinnerBanks.getSelectedItemPosition()), ptr, count);
        }
    }

    /** Called on the UI thread with checked input. */
    protected abstract void onRead(StUhf.Bank bank, int ptr, int wordCount);

    protected void enableBtnRead(final boolean enabled) {
        // Posted to the UI thread, so a worker may re-enable the button when a read ends.
        runOnUiThread(() -> btnRead.setEnabled(enabled));
    }

    protected void addNewMassageToListview(StUhf.UII uii, byte[] data) {
        addRow(DataTransfer.xGetString(uii.getBytes()), DataTransfer.xGetString(data));
    }
}
