package com.ralvivan.demo.uhf.common;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.demo.uhf.App;
import com.ralvivan.demo.uhf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the demo screens share: toasts and reader calls from any thread, the result list
 * (common_lv2overlap) and the target tag panel (common_dstoptypes) when the layout has them.
 */
public abstract class ActivityCommonAbstract extends Activity {
    private static final String[] COLUMNS = {"tv0", "tv1"};
    private final List<Map<String, String>> rows = new ArrayList<>();
    private SimpleAdapter adapter;
    private TextView tvCount;
    private DestinationTagSpecifics destination;

    /**
     * The target types the screen offers, the first one selected; screens without a target panel
     * keep null.
     */
    protected DestinationTagSpecifics.TargetTagType[] getDestinationType() {
        return null;
    }

    /** onCreate of a screen on this layout: binds the result list and the target panel it has. */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Restored after the process was restarted: no interrogator is open, so back to the menu.
        if (App.uhf() == null) {
            finish();
        }
        ListView lv = findViewById(R.id.idE2CommenLv2Overlap_lvShow);
        if (lv != null) {
            adapter = new SimpleAdapter(this, rows, R.layout.common_lv2overlap_tv1, COLUMNS,
                    new int[]{R.id.idE2CommenLv2OverlapTv1_tv0, R.id.idE2CommenLv2OverlapTv1_tv1});
            lv.setAdapter(adapter);
            tvCount = findViewById(R.id.idE2CommenLv2Overlap_tvTagsCount);
        }
        if (findViewById(R.id.idE2CommenDestOpTypes_spnrTypes) != null) {
            destination = new DestinationTagSpecifics(this, getDestinationType());
        }
    }

    public DestinationTagSpecifics getDestinationTagSpecifics() {
        return destination;
    }

    /** Shows what is wrong with the target panel's input and returns false, or returns true. */
    protected boolean checkDestination() {
        String error = destination.check();
        if (error != null) {
            showToast(error);
        }
        return error == null;
    }

    public void showToast(String msg) {
        showToast(msg, Toast.LENGTH_SHORT);
    }

    public void showToast(final String msg, final int duration) {
        runOnUiThread(() -> Toast.makeText(this, msg, duration).show());
    }

    /** Runs a blocking reader call off the UI thread; an exception it throws is shown as a toast. */
    protected void inBackground(final Runnable job) {
        new Thread(() -> {
            try {
                job.run();
            } catch (RuntimeException e) {
                showToast(String.valueOf(e.getMessage()));
            }
        }).start();
    }

    /** Appends a result row, from any thread. */
    protected void addRow(final String first, final String second) {
        runOnUiThread(() -> {
            Map<String, String> row = new HashMap<>();
            row.put(COLUMNS[0], first);
            row.put(COLUMNS[1], second);
            rows.add(row);
            refresh();
        });
    }

    /** Counts one more sighting of first in its row, appending the row at its first sighting. */
    protected void countRow(final String first) {
        runOnUiThread(() -> {
            for (Map<String, String> row : rows) {
                if (row.get(COLUMNS[0]).equals(first)) {
                    row.put(COLUMNS[1], String.valueOf(Integer.parseInt(row.get(COLUMNS[1])) + 1));
                    refresh();
                    return;
                }
            }
            addRow(first, "1");
        });
    }

    private void refresh() {
        adapter.notifyDataSetChanged();
        tvCount.setText(String.valueOf(rows.size()));
    }

    /** The field as a non-negative decimal number, or null. */
    protected static Integer number(EditText et) {
        String s = et.getText().toString().trim();
        return s.matches("[0-9]{1,9}") ? Integer.valueOf(s) : null;
    }

    @Override
    protected void onDestroy() {
        if (destination != null) {
            destination.release();
        }
        super.onDestroy();
    }
}
