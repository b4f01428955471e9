package com.ralvivan.system.gps;

import android.location.GpsReceiverMsgCarer;

/**
 * The carer that a GpsController filter hands the platform's LocationManager.
 */
abstract class GpsMiddleLayerGpsReceiverMsgCarerProxyAbstract implements GpsReceiverMsgCarer {
}
