package android.hardware.scanner;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the vendor platform's android.hardware.scanner.ScannerManager (absent from
 * android-all), the app side of the system scanner service that drives the built-in imager. It
 * keeps the service's state: whether an app holds the scanner, the parameters set, the status
 * listener, a running scan and the label in front of the imager (put there with present). A scan
 * decodes that label once and reports it to the listener with STATUS_DECODED.
 */
public class ScannerManager {
    public static final int STATUS_DECODED = 1;

    private static final ScannerManager INSTANCE = new ScannerManager();

    private final Map<Integer, Integer> params = new HashMap<Integer, Integer>();
    private StatusChangeListener listener;
    private boolean locked;
    private boolean scanning;
    private byte[] label;

    public interface StatusChangeListener {
        void onStatusChangeListener(int code, byte[] barcodeData);
    }

    public static ScannerManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean lock() {
        if (locked) {
            return false;
        }
        locked = true;
        return true;
    }

    public synchronized boolean release() {
        if (!locked) {
            return false;
        }
        locked = false;
        scanning = false;
        return true;
    }

    /** Refused while no app holds the scanner. */
    public synchronized boolean setParam(int what, int args) {
        if (!locked) {
            return false;
        }
        params.put(what, args);
        return true;
    }

    public synchronized Integer getParam(int what) {
        return params.get(what);
    }

    public synchronized void setStatusChangeListener(StatusChangeListener listener) {
        this.listener = listener;
    }

    public boolean startScan(int timeout) {
        synchronized (this) {
            if (!locked || scanning) {
                return false;
            }
            scanning = true;
        }
        decode();
        return true;
    }

    public synchronized boolean stopScan() {
        if (!scanning) {
            return false;
        }
        scanning = false;
        return true;
    }

    /** A label comes in front of the imager; a running scan reads it. */
    public void present(byte[] label) {
        synchronized (this) {
            this.label = label;
        }
        decode();
    }

    private void decode() {
        StatusChangeListener target;
        byte[] data;
        synchronized (this) {
            if (!scanning || label == null || listener == null) {
                return;
            }
            target = listener;
            data = label;
            label = null;
            scanning = false;
        }
        target.onStatusChangeListener(STATUS_DECODED, data);
    }
}
