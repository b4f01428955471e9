/*
 * Runs the write screen that model-specific subclasses share: write validates the word pointer and
 * the hex data, turns the hex into bytes with DataTransfer.xGetBytes and hands bank, pointer and
 * bytes to the subclass's onWrite. The subclass reports each tag written through
 * addNewMassageToListview and can block repeat writes with enableBtnWrite.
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
 * Write screen (activity22writeactivity): bank, word pointer and hex data in whole words; each tag
 * written is a row (UII, words written).
 */
public abstract class Activity2WriteCommonAbstract extends ActivityCommonAbstract {
    private Spinner spinnerBanks;
    private EditText etPointer;
    private EditText etData;
    private Button btnWrite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity22writeactivity);
        spinnerBanks = findViewById(R.id.idE22WriteActivity_spinnerBanks);
        etPointer = findViewById(R.id.idE22WriteActivity_etPointer);
        etData = findViewById(R.id.idE22WriteActivity_etDataForWrite);
        btnWrite = findViewById(R.id.idE22WriteActivity_btnWrite);
        btnWrite.setOnClickListener(v -> write());
    }

    private void write() {
        Integer ptr = number(etPointer);
        // Spaces are removed before every check, so "1234 ABCD" counts as eight hex digits.
        String hex = etData.getText().toString().replace(" ", "");
        if (ptr == null) {
            showToast(getString(R.string.InputStartAddr));
        } else if (ptr > 65535) {
            showToast(getString(R.string.InputCorrectReadAddr));
        } else if (hex.isEmpty()) {
            showToast(getString(R.string.MastInput_Prompt));
        } else if (!hex.matches("[0-9a-fA-F]*")) {
            showToast(getString(R.string.Jinzhi_16_band));
        } else if (hex.length() % 4 != 0) {
            // Four hex digits make one 16-bit word, so only whole words pass: "12345" is refused,
            // "12345678" is two words.
            showToast(getString(R.string.MastLength_Insufficient));
        } else if (checkDestination()) {
            // The bank is the spinner position passed to StUhf.Bank.ValueOf, as on the read
            // screen.
            onWrite(StUhf.Bank.ValueOf(spinnerBanks.getSelectedItemPosition()), ptr, DataTransfer.xGetBytes(hex));
        }
    }

    /** Called on the UI thread with checked input. */
    protected abstract void onWrite(StUhf.Bank bank, int ptr, byte[] data);

    protected void enableBtnWrite(final boolean enabled) {
        runOnUiThread(() -> btnWrite.setEnabled(enabled));
    }

    protected void addNewMassageToListview(StUhf.UII uii, Integer writtenWords) {
        // A null writtenWords shows as the text "null", since String.valueOf takes it as an
        // object.
        addRow(DataTransfer.xGetString(uii.getBytes()), String.valueOf(writtenWords));
    }
}
