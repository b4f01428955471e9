package android.location;

/**
 * Stands in for the vendor platform's android.location.GpsReceiverMsgCarer (absent from
 * android-all): a hook that the platform's GPS pipeline hands every message on its way to the GPS
 * receiver and from it; the bytes it returns go on in place of the message.
 */
public interface GpsReceiverMsgCarer {
    byte[] handlePassThroughMessageToReceiver(byte[] to);

    byte[] handlePassThroughMessageFromReceiver(byte[] from);
}
