/*
 * Wraps the platform ScannerManager in an eagerly created singleton whose scanner operations
 * synchronize on that instance. Each operation except isLocked first calls initScanner, so the
 * static manager is fetched lazily on first use, then forwards to it. The locked flag mirrors
 * whether a lock has succeeded and not yet been released, which lets lock and release skip
 * redundant manager calls. Scan results reach callers through ScanStatusListener, whose inner
 * proxy forwards each platform callback to onStatusChanged.
 */
package com.ralvivan.system.barcode.scanner.zebra;

import android.hardware.scanner.ScannerManager;

/**
 * 斑马扫码模块管理
 */
public final class ZebraBarcodeScanner
{
    private final static ZebraBarcodeScanner instance =
            new ZebraBarcodeScanner();

    /**
     * Shared by all callers and set only through initScanner, which synchronizes on the class
     * rather than the instance.
     */
    private static ScannerManager scannerManager;

    private boolean locked = false;

    private ZebraBarcodeScanner()
    {
    }

    public final static synchronized ZebraBarcodeScanner getInstance()
    {
        return instance;
    }

    /**
     * 锁定 scanner模块
     * 
     */
    public final synchronized boolean lock()
    {
        if (null == scannerManager)
        {
            initScanner();
        }
        // Repeated lock calls return true without asking the manager again; a failed manager lock
        // leaves locked false.
        if (locked) return true;
        locked = scannerManager.lock();
        return locked;
    }

    public synchronized boolean isLocked()
    {
        return locked;
    }

    /**
     * 解锁 scanner模块
     */
    public final synchronized boolean release()
    {
        if (null == scannerManager)
        {
            initScanner();
        }
        // Releasing while not locked succeeds without calling the manager; a failed manager
        // release keeps locked true and returns false.
        if (locked)
        {
            if (scannerManager.release())
            {
                locked = false;
            } else
                return false;
        }
        return true;
    }

    /**
     * 设置扫码模块参数
     */
    public final synchronized boolean setParam(int what, int args)
    {
        if (null == scannerManager)
        {
            initScanner();
        }
        return scannerManager.setParam(what, args);
    }

    /**
     * 设置扫码数据回调
     *
     * @param cb
     */
    public final synchronized void setStatusChangeListener(
            ScanStatusListener cb)
    {
        if (null == cb)
        {
            throw new IllegalArgumentException();
        }
        if (null == scannerManager)
        {
            initScanner();
        }
        scannerManager.setStatusChangeListener(cb.proxy);
    }

    /**
     * 开始扫描
     *
     * @param timeOut 目前只支持 0
     */
    public final synchronized boolean startScan(int timeOut)
    {
        // Any nonzero timeout is rejected before the manager is touched.
        if (0 != timeOut)
        {
            throw new IllegalArgumentException();
        }
        if (null == scannerManager)
        {
            initScanner();
        }
        return scannerManager.startScan(timeOut);
    }

    /**
     * 停止扫描
     */
    public final synchronized boolean stopScan()
    {
        if (null == scannerManager)
        {
            initScanner();
        }
        return scannerManager.stopScan();
    }

    private static final synchronized void initScanner()
    {
        if (null == scannerManager)
        {
            scannerManager = ScannerManager.getInstance();
        }
    }

    /**
     * 扫描数据回调类
     *
     * 实现 onStatusChanged 以接收回调
     *
     */
    public abstract static class ScanStatusListener
    {
        /**
         * Each listener owns one proxy, which is the object registered with the manager; it hands
         * the code and the raw barcode bytes to onStatusChanged unchanged.
         */
        private BarcodeZebraSE4710SystemApiProxyBarCodeScannerStatusChangeListenerProxyAbstract
                proxy =
                new BarcodeZebraSE4710SystemApiProxyBarCodeScannerStatusChangeListenerProxyAbstract()
                {
                    @Override
                    public void onStatusChangeListener(int code,
                            byte[] barcodeData)
                    {
                        onStatusChanged(code, barcodeData);
                    }
                };

        /**
         * 回调
         * @param code
         * @param barcodeData
         */
        protected abstract void onStatusChanged(int code, byte[] barcodeData);
    }
}
