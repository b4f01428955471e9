package com.ralvivan.demo.uhf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvivan.KeyCode;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Goes through the demo app as a user does: starts the launcher, clicks views by their R.id names, types into
 * fields, follows each started activity and tells what the screen shows (texts, fields, list rows, toasts).
 */
public final class DemoDriver {
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private int toastsSeen;

    /** Starts the app from its launcher. */
    public DemoDriver() {
        // A handheld has been up for a while; the model F command loop paces its cancel frames by this clock.
        SystemClock.sleep(1000);
        screens.add(Robolectric.buildActivity(Activity0ModelSelection.class).setup());
    }

    public Activity screen() {
        return screens.get(screens.size() - 1).get();
    }

    public static int id(String name) {
        try {
            return R.id.class.getField(name).getInt(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no view id " + name);
        }
    }

    /** The view on the dialog shown over the screen, else on the screen. */
    public <V extends View> V view(String name) {
        Dialog dialog = dialog();
        V view = dialog != null ? dialog.findViewById(id(name)) : null;
        view = view != null ? view : screen().findViewById(id(name));
        if (view == null) {
            throw new IllegalArgumentException(name + " is not on " + screen().getClass().getSimpleName());
        }
        return view;
    }

    /** Clicks the view, then lets the app work until the screen settles or another screen opens. */
    public DemoDriver click(String name) {
        return press(name).settle();
    }

    /** Clicks the view and runs what the click posted, without waiting for the workers. */
    public DemoDriver press(String name) {
        view(name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Lets the app work until the screen shows the text (at most 10 s). */
    public DemoDriver until(String text) {
        return await(() -> describe().contains(text), 10_000);
    }

    public DemoDriver type(String name, String text) {
        this.<EditText>view(name).setText(text);
        return this;
    }

    public DemoDriver choose(String name, int position) {
        this.<AdapterView<?>>view(name).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        return this;
    }

    /** Presses OK on the dialog shown. */
    public DemoDriver ok() {
        ((AlertDialog) dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return settle();
    }

    /** Opens the screen's options menu and picks the item with this title. */
    public DemoDriver menu(String title) {
        Menu menu = new RoboMenu(screen());
        screen().onCreateOptionsMenu(menu);
        screen().onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                screen().onOptionsItemSelected(menu.getItem(i));
                return settle();
            }
        }
        throw new IllegalArgumentException("no menu item " + title);
    }

    /** Presses and releases the Scan key (the platform's key broadcasts, as on an ST908); doesn't wait for workers. */
    public DemoDriver scan() {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent key = new Intent("com.ralvivan.intent.action.broadcast.keyevent.scan")
                    .putExtra("keyCode", KeyCode.Scan.getKeycode()).putExtra("action", action);
            screen().sendOrderedBroadcast(key, null);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** Leaves the current screen. */
    public DemoDriver back() {
        screen().finish();
        screens.remove(screens.size() - 1).pause().stop().destroy();
        return this;
    }

    /** Runs the main looper until the worker threads have been quiet for a while (at most 10 s). */
    public DemoDriver settle() {
        return await(() -> false, 10_000);
    }

    /** Runs the main looper until the condition holds, a new screen opens, or the time is up. */
    public DemoDriver await(Supplier<Boolean> condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        String last = null;
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(screen()).getNextStartedActivity();
            if (started != null) {
                open(started);
                return this;
            }
            if (condition.get()) {
                return this;
            }
            String now = describe();
            if (!now.equals(last)) {
                last = now;
                quietSince = System.currentTimeMillis();
            } else if (System.currentTimeMillis() - quietSince > 1500 && !anyWorkerRunning()) {
                return this;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return this;
            }
        }
        return this;
    }

    private static boolean anyWorkerRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getName().startsWith("Thread-") && t.isAlive() && t.getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts the screen shows, one line a view, then the toasts shown since the last call. */
    public String describe() {
        StringBuilder sb = new StringBuilder("[" + screen().getClass().getName().replace("com.ralvivan.demo.uhf.", "") + "]\n");
        describe(screen().getWindow().getDecorView(), sb);
        if (dialog() != null) {
            sb.append("[dialog]\n");
            describe(dialog().getWindow().getDecorView(), sb);
        }
        return sb.toString();
    }

    /** The latest toast, when toasts were shown since the last call. */
    public List<String> newToasts() {
        List<String> texts = new ArrayList<>();
        if (ShadowToast.shownToastCount() > toastsSeen) {
            texts.add(ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = ShadowToast.shownToastCount();
        return texts;
    }

    private void describe(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            String name = name(view);
            if (adapter != null && view instanceof android.widget.Spinner) {
                Object item = ((AdapterView<?>) view).getSelectedItem();
                sb.append(name).append(": ").append(item).append('\n');
                return;
            }
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                View row = adapter.getView(i, null, (ViewGroup) view);
                StringBuilder cells = new StringBuilder();
                collectTexts(row, cells);
                sb.append(name).append('[').append(i).append("]:").append(cells).append('\n');
            }
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                boolean checked = view instanceof CompoundButton && ((CompoundButton) view).isChecked();
                sb.append(name(view)).append(": ").append(text).append(checked ? " [x]" : "").append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                describe(group.getChildAt(i), sb);
            }
        }
    }

    private static void collectTexts(View view, StringBuilder cells) {
        if (view instanceof TextView) {
            cells.append(' ').append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private static String name(View view) {
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return Integer.toHexString(view.getId());
        }
    }
}
