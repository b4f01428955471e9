package com.ralvivan.system.barcode.scanner.zebra;

import android.hardware.scanner.ScannerManager;

/**
 * The status listener that ZebraBarcodeScanner hands the platform's ScannerManager.
 */
abstract class BarcodeZebraSE4710SystemApiProxyBarCodeScannerStatusChangeListenerProxyAbstract
        implements ScannerManager.StatusChangeListener {
}
