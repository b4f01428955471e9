package android.location;

import android.os.Bundle;

/**
 * Stands in for LocationManager as the vendor platform extends it: the vendor adds
 * addGpsReceiverMsgCarer and removeGpsReceiverMsgCarer to android.location.LocationManager. Here
 * that class is android-all's and can't be replaced, so GpsController reaches its LocationManager
 * through this type: the framework's own call goes to that LocationManager, while the two carer
 * hooks exist on no LocationManager here and throw UnsupportedOperationException.
 */
public final class VendorLocationManager {
    private final LocationManager locationManager;

    public VendorLocationManager(LocationManager locationManager) {
        this.locationManager = locationManager;
    }

    public boolean sendExtraCommand(String provider, String command, Bundle extras) {
        return locationManager.sendExtraCommand(provider, command, extras);
    }

    public boolean addGpsReceiverMsgCarer(GpsReceiverMsgCarer carer) {
        throw new UnsupportedOperationException("LocationManager.addGpsReceiverMsgCarer is the vendor platform's");
    }

    public void removeGpsReceiverMsgCarer(GpsReceiverMsgCarer carer) {
        throw new UnsupportedOperationException("LocationManager.removeGpsReceiverMsgCarer is the vendor platform's");
    }
}
