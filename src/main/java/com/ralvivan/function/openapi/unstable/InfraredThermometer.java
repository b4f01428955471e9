package com.ralvivan.function.openapi.unstable;

/**
 * The public types of the infrared thermometer; com.ralvivan.InfraredThermometerBase drives it.
 */
public final class InfraredThermometer {
    private InfraredThermometer() {
    }

    /** Called on the port's reader thread with each reading. */
    public interface TemperatureListener {
        void onNewTemperature(ObjectTemperature objectTemperature);
    }

    /** A reading corrected for the emissivity it was taken with. */
    public abstract static class ObjectTemperature {
        public abstract float getAsObjectTemperatureByCentigrade();

        public abstract float getObjectEmissivity();
    }
}
