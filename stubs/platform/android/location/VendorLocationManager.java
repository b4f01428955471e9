package android.location;

import android.os.Bundle;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Stands in for LocationManager as the vendor platform extends it: the vendor adds
 * addGpsReceiverMsgCarer and removeGpsReceiverMsgCarer to android.location.LocationManager. Here
 * that class is android-all's and can't be replaced, so GpsController reaches its LocationManager
 * through this type: the framework's own call goes to that LocationManager, while the carer hooks
 * register with the platform's GPS pipeline, which keeps one carer for the device and hands it each
 * message on its way to the GPS receiver (toReceiver) and from it (fromReceiver).
 */
public final class VendorLocationManager {
    private static final AtomicReference<GpsReceiverMsgCarer> CARER = new AtomicReference<>();

    private final LocationManager locationManager;

    public VendorLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public boolean sendExtraCommand(String provider, String command, Bundle extras) {
        return locationManager.sendExtraCommand(provider, command, extras);
    }

    public boolean addGpsReceiverMsgCarer(GpsReceiverMsgCarer carer) {
        CARER.set(carer);
        return true;
    }

    public void removeGpsReceiverMsgCarer(GpsReceiverMsgCarer carer) {
        CARER.compareAndSet(carer, null);
    }

    /** A message on its way to the GPS receiver: what the carer returns goes on in its place. */
    public static byte[] toReceiver(byte[] message) {
        GpsReceiverMsgCarer carer = CARER.get();
        return carer == null ? message : carer.handlePassThroughMessageToReceiver(message);
    }

    /** A message from the GPS receiver: what the carer returns goes on in its place. */
    public static byte[] fromReceiver(byte[] message) {
        GpsReceiverMsgCarer carer = CARER.get();
        return carer == null ? message : carer.handlePassThroughMessageFromReceiver(message);
    }
}
