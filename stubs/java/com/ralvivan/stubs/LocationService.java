package com.ralvivan.stubs;

import android.content.Context;
import android.location.ILocationManager;
import android.location.LocationManager;
import android.location.VendorLocationManager;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Stands in for the platform's location service (the system server behind LocationManager) with
 * the handheld's GPS provider: the provider "gps" takes the extra command "_rawdata_" and writes
 * the bundle's "rawdata" bytes, passed through the platform's GPS pipeline (VendorLocationManager),
 * to its GPS receiver. It keeps what the receiver got, and what the platform got of the messages
 * that the receiver sends (receiverSends); other providers, commands and calls change nothing.
 */
public final class LocationService implements InvocationHandler {
    private final ByteArrayOutputStream receiverInput = new ByteArrayOutputStream();
    private final ByteArrayOutputStream platformInput = new ByteArrayOutputStream();

    /** A LocationManager whose service this is. */
    public LocationManager newLocationManager(Context context) {
        return new LocationManager(context, (ILocationManager) Proxy.newProxyInstance(
                ILocationManager.class.getClassLoader(), new Class<?>[]{ILocationManager.class}, this));
    }

    public synchronized byte[] receiverInput() {
        return receiverInput.toByteArray();
    }

    /** The GPS receiver sends a message; it passes the platform's GPS pipeline before the platform keeps it. */
    public synchronized void receiverSends(byte[] message) {
        byte[] passed = VendorLocationManager.fromReceiver(message);
        if (passed != null) {
            platformInput.write(passed, 0, passed.length);
        }
    }

    public synchronized byte[] platformInput() {
        return platformInput.toByteArray();
    }

    @Override
    public synchronized Object invoke(Object proxy, Method method, Object[] args) {
        if (method.getName().equals("sendExtraCommand") && "gps".equals(args[0]) && "_rawdata_".equals(args[1])
                && args[2] != null) {
            byte[] data = ((Bundle) args[2]).getByteArray("rawdata");
            if (data != null) {
                data = VendorLocationManager.toReceiver(data);
            }
            if (data != null) {
                receiverInput.write(data, 0, data.length);
            }
        }
        return null;
    }
}
