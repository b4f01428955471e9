/*
 * Drives a fingerprint module attached over a serial port through one shared FingerprintManager:
 * init powers the module on and opens a Commander, each operation then exchanges frames with the
 * module, and release powers it off and closes the link. Every public operation requires an
 * initialised Commander, probes the module with up to three device-info requests, and only then
 * sends its own command, returning null when the probe or the exchange fails. Commander keeps one
 * CommandExecutor per CommandType on a SerialTransceiver. An executor encodes a RequestFrame,
 * sends it and polls for a ResponseFrame that ResponsePicker has cut out of the receive buffer.
 * Results come from the frame's status byte, where zero means success, and from its payload bytes.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.function.openapi.unstable.FingerprintA;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialTransceiver;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 指纹模块操作类<br>
 * 先调用{@link #init()}初始化指纹模块，而后可进行其它操作，<br>
 * 指纹操作全部结束后，调用{@link #release()}退出指纹模式。
 */
public class FingerprintManager {

    /**
     * Tag for the debug logs written by the manager and by Commander.
     */
    private static final String logTag = "FingerPrint1";

    /**
     * Created eagerly when the class loads, and getInstance returns this one object, so every
     * caller shares the commander state below.
     */
    private static FingerprintManager instance = new FingerprintManager();

    public static FingerprintManager getInstance() {
        return instance;
    }

    /**
     * Set by init, even when opening the link fails, and cleared by release; it is the manager's
     * only mutable state. Each operation method throws IllegalStateException while it is null.
     */
    private Commander commander;

    /**
     * 初始化指纹模块
     *
     * @return 初始化是否成功
     * @throws IllegalStateException 指纹未结束前，再次初始化本类
     */
    public synchronized Boolean init() {
        // A second init without release is rejected, so the serial link is never opened twice.
        if (commander != null) {
            throw new IllegalStateException("had been inited already");
        }

        //power on fingerprint,and then send cmd
        AppContext.getInstance().getHandleProvider().getFingerPrintHandle().powerOn();
        // The module gets one second after power-on before the serial link is opened and commands
        // are sent.
        SystemClock.sleep(1000);

        // The field is assigned before open() runs, so when open fails and false is returned it
        // stays set, and release must be called before init can succeed again.
        commander = new Commander();
        return commander.open();
    }

    /**
     * 关闭指纹模块
     */
    public synchronized void release() {
        // Calling release before init does nothing. Power is cut before the link closes, and
        // clearing the field lets init run again.
        if (commander != null) {
            AppContext.getInstance().getHandleProvider().getFingerPrintHandle().powerOff();
            commander.close();
            commander = null;
        }
    }


    /**
     * 采集指纹特征
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.FingerprintTemplate captureFeature() {
        // This is the guard pattern every operation below repeats: IllegalStateException before
        // init, then null when none of the three availability probes gets a frame.
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        // The probe sends the device-info command before the real command, so each operation costs
        // at least one extra round trip, and up to three probe timeouts when the module is silent.
        if (!commander.testDeviceAvailable()) {
            return null;
        }


        // Null here means the exchange failed or the module answered with a non-zero status, and
        // the log line then shows "null".
        FingerprintA.FingerprintTemplate ret = commander.captureFeature();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_采集指纹特征 结果" + ret);
        }
        return ret;
    }

    /**
     * 采集指纹模版数据，叠加
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.FingerprintTemplate captureTemplateData() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // Differs from captureFeature only in the command code sent; both build the template from
        // the response payload.
        FingerprintA.FingerprintTemplate ret = commander.captureTemplateData();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_采集指纹模版数据 结果" + ret);
        }
        return ret;
    }

    /**
     * 采集指纹图像，到芯片
     *
     * @return 若异常, 返回null
     */
    public synchronized Boolean captureImageToChip() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // There are three outcomes: true for status zero, false for a non-zero status, and null
        // when no frame arrives. The payload is only measured for the log and is never returned.
        Boolean ret = commander.captureImageToChip();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_采集指纹图像_到芯片 结果" + ret);
        }
        return ret;
    }

    /**
     * 上传指纹图像数据(小)
     *
     * @return 若异常, 返回null
     */
    @Deprecated
    public synchronized FingerprintA.FingerprintGraph uploadImageSmall() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // The small and large uploads differ only in command code, and both wrap the raw payload
        // in a FingerprintGraph.
        FingerprintA.FingerprintGraph ret = commander.uploadImageSmall();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_上传指纹图像数据_小 结果" + ret);
        }
        return ret;
    }

    /**
     * 上传指纹图像数据（大）
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.FingerprintGraph uploadImageLarge() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        FingerprintA.FingerprintGraph ret = commander.uploadImageLarge();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_上传指纹图像数据_大 结果" + ret);
        }
        return ret;
    }

    /**
     * 上传指纹特征数据
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.FingerprintTemplate uploadFeatureData() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        FingerprintA.FingerprintTemplate ret = commander.uploadFeatureData();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_上传指纹特征数据 结果" + ret);
        }
        return ret;
    }

    /**
     * 片内图像转特征，存入Buffer1<br>
     *
     * @return 若异常, 返回null
     */
    public synchronized Boolean imageToFeatureBuffer1() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // The number 1 travels as the second header byte of the request, and imageToFeatureBuffer2
        // sends 2 the same way.
        Boolean ret = commander.imageToFeature(1);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_片内图像转特征 结果" + ret);
        }

        // 提取完Buffer1的特征后延时，再提取Buffer2的特征
        SystemClock.sleep(500);
        return ret;
    }

    /**
     * 片内图像转特征，存入Buffer2<br>
     *
     * @return 若异常, 返回null
     */
    public synchronized Boolean imageToFeatureBuffer2() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // Unlike the buffer-1 call, no delay follows this one.
        Boolean ret = commander.imageToFeature(2);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_片内图像转特征 结果" + ret);
        }
        return ret;
    }

    /**
     * 取设备参数
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.ModuleInfo getDeviceInfo() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // readDeviceInfo repeats the command the availability probe just sent, this time with the
        // default timeout, and decodes its payload.
        FingerprintA.ModuleInfo ret = commander.readDeviceInfo();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_取设备参数 结果" + ret);
        }
        return ret;
    }


    /**
     * 取随机数
     *
     * @return 若异常, 返回null
     */
    public synchronized Integer getRandomNumber() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }


        // The whole response payload is turned into one Integer by Bytes.toInt.
        Integer ret = commander.getRandomNumber();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "基本功能_取随机数 结果" + ret);
        }
        return ret;
    }

    /**
     * 片内注册指纹
     *
     * @return 若异常, 返回null
     */
    public synchronized Integer enrollOnChip(FingerprintA.UserInfo userInfo) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // userInfo becomes the request data, so a null userInfo throws NullPointerException inside
        // Commander once the probe has succeeded.
        Integer ret = commander.enrollOnChip(userInfo);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_片内注册指纹 结果" + ret);
        }
        return ret;
    }

    /**
     * 片内指纹比对
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.UserInfoAndFingerprintTemplateId matchOnChip() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        FingerprintA.UserInfoAndFingerprintTemplateId ret = commander.matchOnChip();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_片内指纹比对 结果" + ret);
        }
        return ret;
    }

    /**
     * 存储指纹模板数据到片内
     * <p>
     * 参数mbInfo不能为null
     *
     * @return 若异常, 返回null
     */
    public synchronized Boolean storeTemplateOnChip(FingerprintA.FingerprintTemplateAndUserInfo mbInfo, int id) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // The arguments are passed in Commander's order, id first. A null mbInfo still lets the
        // probe run and then fails in Commander with IllegalArgumentException.
        Boolean ret = commander.storeTemplateOnChip(id, mbInfo);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_存储指纹模板数据到片内 结果" + ret);
        }
        return ret;
    }

    /**
     * 上传指纹模板_片内指纹比对
     *
     * @return 若异常, 返回null
     */
    public synchronized Integer matchTemplateOnChip(FingerprintA.FingerprintTemplate template) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // Null covers both a failed exchange and a non-zero status; otherwise the payload is read
        // as one Integer.
        Integer ret = commander.matchTemplateOnChip(template);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_上传指纹模板_片内指纹比对 结果" + ret);
        }
        return ret;
    }

    /**
     * 将片内指定ID编号指纹模板下载到PC
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.FingerprintTemplateAndUserInfo downloadTemplate(int id) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // id is encoded in two bytes, so only its low 16 bits reach the module.
        FingerprintA.FingerprintTemplateAndUserInfo ret = commander.downloadTemplate(id);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_将片内指定ID编号指纹模板下载到PC  结果" + ret);
        }
        return ret;
    }

    /**
     * 注册已生成的指纹模板到芯片内
     *
     * @return 若异常, 返回null
     */
    public synchronized Integer registerTemplateOnChip(FingerprintA.UserInfo additionalInfo) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // additionalInfo forms the whole request data, and the result is the reply payload read as
        // an Integer.
        Integer ret = commander.registerTemplateOnChip(additionalInfo);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_写记录数据 结果" + ret);
        }
        return ret;
    }

    /**
     * 删除片内指纹模版
     *
     * @return 若异常, 返回null
     */
    public synchronized Boolean deleteTemplate(int index) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // The result is true only for status zero, and index goes out as two bytes, as in
        // downloadTemplate.
        Boolean ret = commander.deleteTemplate(index);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_删除片内指纹模版 结果" + ret);
        }
        return ret;
    }

    /**
     * 片内指纹模板数量
     *
     * @return 若异常, 返回null
     */
    public synchronized Integer getTemplateCount() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // The count is the reply payload read as one Integer, or null on failure or a non-zero
        // status.
        Integer ret = commander.getTemplateCount();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_片内指纹模版数量 结果" + ret);
        }
        return ret;
    }

    /**
     * 清空片内指纹库
     *
     * @return 若异常, 返回null
     */
    public synchronized Boolean clearLibrary() {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        // Same tri-state result as deleteTemplate: null for no frame, otherwise true exactly when
        // the status is zero.
        Boolean ret = commander.clearLibrary();
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_清空片内指纹库 结果" + ret);
        }
        return ret;
    }

    /**
     * 写记录数据
     *
     * @return 若异常, 返回null
     */
    public synchronized Boolean writeRecord(FingerprintA.Record record, int id) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }

        // This check runs before the probe, so a null record causes no serial traffic. id is not
        // range checked here, and Commander sends only its low byte, so 256 would go out as 0.
        if (record == null) {
            throw new IllegalStateException("record can not be null");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        Boolean ret = commander.writeRecord(id, record);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_写记录数据 结果" + ret);
        }
        return ret;
    }

    /**
     * 读记录数据
     *
     * @return 若异常, 返回null
     */
    public synchronized FingerprintA.Record readRecord(int id) {
        if (commander == null) {
            throw new IllegalStateException("has not been inited,init it first");
        }


        // Only ids 0 to 15 are accepted; for example, 16 throws here before any serial traffic.
        if (id < 0 || 15 < id) {
            throw new IllegalStateException("id must in [0,15]");
        }

        if (!commander.testDeviceAvailable()) {
            return null;
        }

        FingerprintA.Record ret = commander.readRecord(id);
        if (DebugLog.isEnabled()) {
            DebugLog.debug(logTag, "片内功能_读记录数据 结果" + ret);
        }
        return ret;
    }

    /**
     * SDK内部使用
     * <p/>
     * 用以与指纹模块进行通讯
     */
    private static class Commander {

        /**
         * Built from the fingerprint handle's serial port configuration when init constructs the
         * Commander; it stays closed until open() is called.
         */
        private final SerialTransceiver<CommandType, ResponseType, ResponseFrame> link =
                SerialTransceiver.create(AppContext.getInstance().getHandleProvider().getFingerPrintHandle().getSerialPortConfig());
        /**
         * This single picker splits incoming bytes into ResponseFrames for every registered
         * executor.
         */
        private final ResponsePicker responsePicker = new ResponsePicker();

        public Commander() {
            // One executor is registered per command type, and sendCommand finds it again with
            // link.lookup. Its header code is fixed, while the command byte and data change per
            // call.
            for (CommandType t : CommandType.values()) {
                // Every command type expects the same single response type, and
                // ResponseFrame.getKey always returns it. Responses are therefore not told apart
                // by command.
                link.register(t, new CommandExecutor(t, ResponseType.返回帧类型));
            }

            // Frames reach the executors only through this picker, so it must be set before the
            // link delivers data.
            link.setResponsePicker(responsePicker);
        }

        /**
         * 打开外设链接
         *
         * @return 是否打开成功
         */
        public synchronized boolean open() {
            // An IOException from opening is printed and turned into false, which init passes
            // straight to its caller.
            try {
                link.open();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }

        public synchronized void close() {
            link.close();
        }


        private synchronized ResponseFrame sendCommand(CommandType typeOfCommand, Byte command, byte[] data) {
            // The cast holds because the constructor registered a CommandExecutor for every
            // CommandType.
            CommandExecutor executor = (CommandExecutor) link.lookup(typeOfCommand);
            ResponseFrame response;
            try {
                // command is set just before execute, which clears it again afterwards, so a null
                // command here sends a zero byte in the header.
                executor.setCommand(command);
                response = executor.execute(data);
            } catch (IOException e) {
                e.printStackTrace();
                // Transport errors become null, the same value callers treat as no answer or
                // failure.
                response = null;
            }
            return response;
        }

        /**
         * 测试指纹模块是否可以使用
         * <p/>
         * 最多连续3次取设备参数，任一次成功即认为可用
         */
        private synchronized boolean testDeviceAvailable() {
            // Up to three attempts are made. The first frame of any status counts as success, so a
            // module that answers with an error status is still treated as available.
            for (int i = 1; i <= 3; i++) {
                CommandExecutor tmpCommandExecutor = (CommandExecutor) link.lookup(CommandType.基本功能_取设备参数);

                try {
                    // This timeout lasts for one execute only, because execute resets timeout to
                    // null; later commands fall back to the default of 10 * 1000.
                    tmpCommandExecutor.setTimeout(500);
                    ResponseFrame tmpResponseFrame = tmpCommandExecutor.execute(null);
                    if (DebugLog.isEnabled()) {
                        DebugLog.info(logTag, "testDeviceAvialbe " + i + " times," + ((tmpResponseFrame != null) ? "ok" : "failed"));
                    }

                    if (tmpResponseFrame != null) {
                        return true;
                    }
                } catch (IOException e) {
                    // An IOException counts as a failed attempt, and the loop moves on to the next
                    // one.
                    e.printStackTrace();
                }
            }

            return false;
        }

        /**
         * 采集指纹特征
         *
         * @return 若异常, 返回null
         */
        public synchronized FingerprintA.FingerprintTemplate captureFeature() {
            ResponseFrame response = sendCommand(CommandType.基本功能_采集指纹特征, null, null);
            // A non-zero status is treated like no answer; only status zero builds a template from
            // the payload.
            return ((response == null) || response.getStatus() != 0) ? null : FingerprintA.FingerprintTemplate.newInstanceOf(response.getPayload());
        }


        /**
         * 采集指纹模版数据
         *
         * @return 若异常, 返回null
         */
        public synchronized FingerprintA.FingerprintTemplate captureTemplateData() {
            ResponseFrame response = sendCommand(CommandType.基本功能_采集指纹模版数据, null, null);
            return ((response == null) || (response.getStatus() != 0)) ? null : FingerprintA.FingerprintTemplate.newInstanceOf(response.getPayload());
        }

        /**
         * 将指纹图像采集到芯片
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized Boolean captureImageToChip() {
            ResponseFrame response = sendCommand(CommandType.基本功能_采集指纹图像_到芯片, null, null);

            if (response != null) {
                if (response.getStatus() != 0) {
                    return false;
                } else {
                    if (DebugLog.isEnabled()) {
                        DebugLog.info(logTag, "基本功能_采集指纹图像_到芯片:图像长度:" + Bytes.lengthOf(response.getPayload()));
                    }

                    return true;
                }
            } else {
                return null;
            }
        }


        /**
         * 上传指纹图像数据(小)
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized FingerprintA.FingerprintGraph uploadImageSmall() {
            ResponseFrame response = sendCommand(CommandType.基本功能_上传指纹图像数据_小, null, null);
            return ((response == null) || (response.getStatus() != 0)) ? null : FingerprintA.FingerprintGraph.newInstanceOf(response.getPayload());
        }

        /**
         * 上传指纹图像数据(大)
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized FingerprintA.FingerprintGraph uploadImageLarge() {
            ResponseFrame response = sendCommand(CommandType.基本功能_上传指纹图像数据_大, null, null);
            return ((response == null) || (response.getStatus() != 0)) ? null : FingerprintA.FingerprintGraph.newInstanceOf(response.getPayload());
        }

        /**
         * 上传指纹特征数据
         *
         * @return 若异常, 返回null
         */
        public synchronized FingerprintA.FingerprintTemplate uploadFeatureData() {
            ResponseFrame response = sendCommand(CommandType.基本功能_上传指纹特征数据, null, null);
            return ((response == null) || (response.getStatus() != 0)) ? null : FingerprintA.FingerprintTemplate.newInstanceOf(response.getPayload());
        }

        /**
         * 将图像转化为特征值到对应的特征Buffer
         *
         * @return 若异常, 返回null
         */
        public synchronized Boolean imageToFeature(int index) {
            ResponseFrame response = sendCommand(CommandType.基本功能_片内图像转特征, (byte) index, null);
            // Tri-state result: null when no frame arrives, false for a non-zero status, true for
            // zero.
            return (response == null) ? null : ((response.getStatus() != 0) ? false : true);
        }

        /**
         * 取设备参数
         *
         * @return 若异常, 返回null
         */
        protected synchronized FingerprintA.ModuleInfo readDeviceInfo() {
            ResponseFrame response = sendCommand(CommandType.基本功能_取设备参数, null, null);
            if ((response == null) || (response.getStatus() != 0)) {
                return null;
            }

            byte[] data = response.getPayload();
            // Payload layout read here: four two-byte settings at offsets 0, 2, 4 and 6, then 16
            // bytes from 8, 16 from 24, 32 from 40 and a two-byte value at 72, so at least 74
            // bytes are expected. A payload shorter than 8 bytes makes these index reads throw
            // ArrayIndexOutOfBoundsException.
            short CFG_PORT = (short) Bytes.toInt(data[0], data[1]);
            short CFG_Sensor = (short) Bytes.toInt(data[2], data[3]);
            short CFG_BaudRate = (short) Bytes.toInt(data[4], data[5]);
            short CFG_Match = (short) Bytes.toInt(data[6], data[7]);
            byte[] ProductSN = Bytes.subArray(data, 8, 24);
            byte[] SWVersion = Bytes.subArray(data, 24, 40);
            byte[] ManuFacture = Bytes.subArray(data, 40, 72);
            short ParaBcc = (short) Bytes.toInt(Bytes.subArray(data, 72, 74));


            return FingerprintA.ModuleInfo.getInstanceOf(CFG_PORT, CFG_Sensor, CFG_BaudRate, CFG_Match, ProductSN, SWVersion, ManuFacture, ParaBcc);
        }

        /**
         * 取随机数
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized Integer getRandomNumber() {
            ResponseFrame response = sendCommand(CommandType.基本功能_取随机数, null, null);
            return ((response == null) || (response.getStatus() != 0)) ? null : Bytes.toInt(response.getPayload());
        }

        /**
         * 片内注册指纹
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized Integer enrollOnChip(FingerprintA.UserInfo userInfo) {
            // The user info bytes form the request data, and the reply payload, read as one
            // Integer, is returned.
            ResponseFrame response = sendCommand(CommandType.片内功能_片内注册指纹, null, userInfo.getBytes());
            return ((response == null) || (response.getStatus() != 0)) ? null : Bytes.toInt(response.getPayload());
        }

        /**
         * 片内指纹比对
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized FingerprintA.UserInfoAndFingerprintTemplateId matchOnChip() {
            ResponseFrame response = sendCommand(CommandType.片内功能_片内指纹比对, null, null);

            if ((response == null) || (response.getStatus() != 0)) {
                return null;
            }

            byte[] data = response.getPayload();

            // The first two payload bytes are combined into the template id, and everything from
            // offset 2 to the end is parsed as the user info.
            return FingerprintA.UserInfoAndFingerprintTemplateId.newInstanceOf(FingerprintA.UserInfo.newInstanceOf(Bytes.subArray(data, 2, data.length)),
                    Bytes.toInt(data[0], data[1]));
        }

        /**
         * 存储指纹模板数据到片内
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized Boolean storeTemplateOnChip(int mbid, FingerprintA.FingerprintTemplateAndUserInfo mbInfo) {
            // The check runs before anything is sent, so a null argument causes no serial traffic.
            if (mbInfo == null) {
                throw new IllegalArgumentException();
            }

            // The request data is the id in two bytes, then the user info bytes, then the template
            // bytes, concatenated in that order.
            ResponseFrame response = sendCommand(CommandType.片内功能_存储指纹模板数据到片内, null,
                    Bytes.builder().append(
                            Bytes.toBytes(mbid, 2)
                    ).append(
                            mbInfo.userInfo().getBytes()
                    ).append(
                            mbInfo.template().getAsBytes()
                    ).build()
            );

            return (response != null) ? ((response.getStatus() != 0) ? false : true) : null;
        }

        /**
         * 上传指纹模板_片内指纹比对
         *
         * @return 若异常, 返回null
         */
        public synchronized Integer matchTemplateOnChip(FingerprintA.FingerprintTemplate template) {
            // template.getAsBytes() is the whole request data, so a null template throws
            // NullPointerException before sending.
            ResponseFrame response = sendCommand(CommandType.片内功能_上传指纹模板_片内指纹比对, null, template.getAsBytes());

            if ((response == null) || (response.getStatus() != 0)) {
                return null;
            } else {
                if (DebugLog.isEnabled()) {
                    DebugLog.debug(logTag, "片内功能_上传指纹模板_片内指纹比对");
                }
                return Bytes.toInt(response.getPayload());
            }
        }

        /**
         * 将片内指定ID编号指纹模板下载到PC
         *
         * @return 若异常, 返回null
         */
        public synchronized FingerprintA.FingerprintTemplateAndUserInfo downloadTemplate(int index) {
            ResponseFrame response = sendCommand(
                    CommandType.片内功能_将片内指定ID编号指纹模板下载到PC,
                    null,
                    Bytes.toBytes(index, 2)
            );

            if ((response == null) || (response.getStatus() != 0)) {
                return null;
            }

            byte[] data = response.getPayload();

            // The first 64 payload bytes become the user info and the rest the template, so a
            // payload of 64 + n bytes yields an n-byte template.
            return FingerprintA.FingerprintTemplateAndUserInfo.newInstanceOf(
                    FingerprintA.UserInfo.newInstanceOf(Bytes.subArray(data, 0, 64)),
                    FingerprintA.FingerprintTemplate.newInstanceOf(Bytes.subArray(data, 64, data.length))
            );
        }

        /**
         * 注册已生成的指纹模板到芯片内
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized Integer registerTemplateOnChip(FingerprintA.UserInfo additionalInfo) {
            ResponseFrame response = sendCommand(
                    CommandType.片内功能_注册已生成的指纹模板到芯片内,
                    null,
                    additionalInfo.getBytes()
            );

            return ((response == null) || (response.getStatus() != 0)) ? null : Bytes.toInt(response.getPayload());
        }


        /**
         * 删除片内指纹模版
         *
         * @return 若异常, 返回null
         */
        public synchronized Boolean deleteTemplate(int index) {

            ResponseFrame response = sendCommand(
                    CommandType.片内功能_删除片内指纹模版,
                    null,
                    Bytes.toBytes(index, 2)
            );

            return ((response != null) ? response.getStatus() == 0 : null);
        }


        /**
         * 片内指纹模板数量
         *
         * @return 若异常, 返回null
         */
        public synchronized Integer getTemplateCount() {
            ResponseFrame response = sendCommand(
                    CommandType.片内功能_片内指纹模版数量,
                    null,
                    null
            );

            // Same pattern as getRandomNumber: a zero status returns the payload as an Integer,
            // anything else returns null.
            return ((response == null) || (response.getStatus() != 0)) ? null : Bytes.toInt(response.getPayload());
        }

        /**
         * 清空片内指纹库
         *
         * @return 若异常, 返回null
         */
        public synchronized Boolean clearLibrary() {
            ResponseFrame response = sendCommand(
                    CommandType.片内功能_清空片内指纹库,
                    null,
                    null
            );
            return ((response != null) ? ((response.getStatus() == 0) ? true : false) : null);
        }


        /**
         * 写记录数据
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized Boolean writeRecord(int index, FingerprintA.Record record) {
            // The request data is one byte holding the low eight bits of index, followed by the
            // record bytes.
            ResponseFrame response = sendCommand(
                    CommandType.片内功能_写记录数据,
                    null,
                    Bytes.builder().append((byte) index).append(record.getAsBytes()).build()
            );

            return ((response != null) ? ((response.getStatus() != 0) ? false : true) : null);
        }

        /**
         * 读记录数据
         *
         * @return 若异常, 返回null
         */
        @Deprecated
        public synchronized FingerprintA.Record readRecord(int indexId) {
            // indexId becomes a single data byte; the manager has already limited it to 0..15.
            ResponseFrame response = sendCommand(
                    CommandType.片内功能_读记录数据,
                    null,
                    new byte[]{(byte) indexId}
            );

            return ((response == null) || (response.getStatus() != 0)) ? null : FingerprintA.Record.newInstanceOf(response.getPayload());
        }


        /**
         * 用以封装了一个通讯的命令请求和应答帧处理<br>
         * <b>不是线程安全的</b>
         */
        protected static final class CommandExecutor
                extends SerialTransceiver.Executor<ResponseType, ResponseFrame, byte[], ResponseFrame> {

            /**
             * This request frame is reused for every call of its command type, and
             * setCommandAndData overwrites its command and data each time.
             */
            private final RequestFrame frameBuilder;
            /**
             * Per-call command byte; null puts a zero byte in the header.
             */
            private Byte command;
            /**
             * Timeout used when no per-call timeout is set; the first constructor makes it 10 *
             * 1000.
             */
            private final int defaultTimeout;
            /**
             * Per-call override, set by setTimeout and cleared after each execute.
             */
            private Integer timeout;

            public CommandExecutor(CommandType typeOfCommandAndResponse, ResponseType... responseTypes) {
                super(SerialTransceiver.AbortMode.Unabort, SerialTransceiver.Abortability.Unabortable, responseTypes);
                frameBuilder = new RequestFrame(typeOfCommandAndResponse);

                defaultTimeout = 10 * 1000;
            }

            /**
             * Same as the first constructor, except that the caller supplies the default timeout.
             */
            public CommandExecutor(CommandType typeOfCommandAndResponse, int timeOut, ResponseType... responseTypes) {
                super(SerialTransceiver.AbortMode.Unabort, SerialTransceiver.Abortability.Unabortable, responseTypes);
                frameBuilder = new RequestFrame(typeOfCommandAndResponse);
                defaultTimeout = timeOut;
            }

            public CommandExecutor setCommand(Byte cmd) {
                command = cmd;
                return this;
            }

            public CommandExecutor setTimeout(int timeOut) {
                timeout = timeOut;
                return this;
            }


            @Override
            public ResponseFrame execute(byte[] parameter) throws IOException {
                // prepareSend and clearReceived from the base Executor run before the frame is
                // sent. Afterwards command and timeout are reset, so the next call starts from the
                // defaults.
                prepareSend();
                clearReceived();
                ResponseFrame ret = doExecute(parameter);
                command = null;
                timeout = null;
                return ret;
            }

            protected ResponseFrame doExecute(byte[] data) throws IOException {
                send(
                        frameBuilder
                                .setCommandAndData(command, data)
                                .toBytes()
                );
                // Waits for the per-call timeout if one is set, otherwise for the default, and
                // returns poll's result as is, null included.
                ResponseFrame response = poll(((timeout != null) ? timeout : defaultTimeout));

                return response;
            }

        }

        /**
         * 从接收缓冲区中拆分出应答帧
         */
        private static final class ResponsePicker extends SerialTransceiver.Picker<ResponseFrame> {
            private static final String LOG_TAG = "UhfModelD0Abstract.CommonCommander.ResponsePicker";

            /**
             * Each byte dropped for not starting a frame is appended here and kept for the life of
             * the picker.
             */
            private final ArrayList<Byte> discarded = new ArrayList<>();

            @Override
            public void pick(List<Byte> fromBuffer, List<ResponseFrame> outputBuffer) {

                DebugLog.log(LOG_TAG, "当前缓冲区字节：length:" + fromBuffer.size() + " bytes:", Bytes.toArray(fromBuffer));

                // The loop runs only while a minimum frame's worth of bytes is buffered; fewer
                // than 7 bytes are left for the next call.
                while (fromBuffer.size() >= FrameCodec.MIN_FRAME_LENGTH) {

                    // Bytes before STX are dropped one per pass until the buffer starts with STX;
                    // a single stray byte ahead of a frame costs one pass.
                    if (fromBuffer.get(0) != FrameCodec.STX) {

                        byte discardedByte = fromBuffer.get(0);
                        DebugLog.log(LOG_TAG, "舍弃一个异常的字节：", new byte[]{discardedByte});
                        discarded.add(discardedByte);
                        fromBuffer.subList(0, 1).clear();
                    } else {
                        byte lengthH = fromBuffer.get(1);
                        byte lengthL = fromBuffer.get(2);
                        int length = Bytes.toInt(lengthH, lengthL);
                        // A whole frame is STX, two length bytes, length bytes of content, the BCC
                        // and ETX; for example, a length of 4 needs 9 bytes.
                        int wholeLength = length + 3 + 1 + 1;

                        // An incomplete frame stays in the buffer untouched, so a later pick call
                        // can finish it once more bytes arrive.
                        if (fromBuffer.size() < wholeLength) {
                            break;
                        } else {

                            byte[] frame = Bytes.subArray(fromBuffer, 0, wholeLength);
                            // The bytes are removed before parsing, so a frame that fails to parse
                            // is dropped rather than retried.
                            fromBuffer.subList(0, wholeLength).clear();

                            try {
                                ResponseFrame newRspFrame = new ResponseFrame(frame);
                                outputBuffer.add(newRspFrame);

                                DebugLog.log(LOG_TAG, "成帧：length=" + frame.length + ",bytes:", frame);
                            } catch (RuntimeException e) {
                                e.printStackTrace();
                                DebugLog.log(LOG_TAG, "舍弃一个异常的帧：length:" + frame.length + " bytes:", frame);
                            }

                        }

                    }
                }
            }
        }

        /**
         * 应答帧类型
         */
        private enum ResponseType {
            /**
             * The sole constant, which every ResponseFrame reports from getType.
             */
            返回帧类型
        }


        /**
         * 协议层命令定义
         */
        private enum CommandType {
            /**
             * Each constant carries the code placed as the first header byte of its request
             * frames.
             */
            基本功能_采集指纹特征((byte) 0x0C),
            基本功能_采集指纹模版数据((byte) 0x0B),
            基本功能_采集指纹图像_到芯片((byte) 0x11),
            基本功能_上传指纹图像数据_小((byte) 0xA2),
            基本功能_上传指纹图像数据_大((byte) 0x22),
            基本功能_上传指纹特征数据((byte) 0x21),
            基本功能_片内图像转特征((byte) 0x23),
            基本功能_取设备参数((byte) 0x26),
            基本功能_取随机数((byte) 0x25),

            片内功能_片内注册指纹((byte) 0x31),
            片内功能_片内指纹比对((byte) 0x32),
            片内功能_存储指纹模板数据到片内((byte) 0x33),
            片内功能_上传指纹模板_片内指纹比对((byte) 0x24),
            片内功能_将片内指定ID编号指纹模板下载到PC((byte) 0x37),
            片内功能_注册已生成的指纹模板到芯片内((byte) 0x38),
            片内功能_删除片内指纹模版((byte) 0x34),
            片内功能_片内指纹模版数量((byte) 0x35),
            片内功能_清空片内指纹库((byte) 0x36),
            片内功能_写记录数据((byte) 0x29),
            片内功能_读记录数据((byte) 0x28);

            private final byte code;

            /**
             * Takes an int so the constants can be written as casts; storing it as a byte keeps
             * only the low eight bits.
             */
            CommandType(int id) {
                code = (byte) id;
            }

            public byte getCode() {
                return code;
            }
        }


        /**
         * 帧编码协议
         */
        private static class FrameCodec {

            /**
             * Start marker, checked at index 0 of each response and written first in each request.
             */
            public static final byte STX = 0x02;

            /**
             * End marker, expected as the last byte of each frame.
             */
            public static final byte ETX = 0x03;

            /**
             * The smallest frame is STX, two length bytes, the two bytes at indexes 3 and 4, the
             * BCC and ETX, which matches a length field of 2.
             */
            public static final int MIN_FRAME_LENGTH = 7;

            /**
             * XOR of every byte from index 1 up to but excluding the last two, which are the BCC
             * slot and ETX; for bytes 02 a b c d k 03 it gives a ^ b ^ c ^ d.
             */
            private static byte calcBccFull(byte[] wholeFrame) {
                byte crc = (byte) 0;

                for (int i = 1; i < wholeFrame.length - 2; i++) {
                    crc = (byte) (wholeFrame[i] ^ crc);
                }

                return crc;
            }

            /**
             * The same XOR, but it also leaves out the byte just before the BCC slot; for 02 a b c
             * d k 03 it gives a ^ b ^ c.
             */
            private static byte calcBccTrimmed(byte[] wholeFrame) {
                byte crc = (byte) 0;

                for (int i = 1; i < wholeFrame.length - 3; i++) {
                    crc = (byte) (wholeFrame[i] ^ crc);
                }

                return crc;
            }

            private static boolean isStartByte(byte[] wholeFrame) {
                return (wholeFrame[0] == STX);
            }

            private static boolean isEndByte(byte[] wholeFrame) {
                return (wholeFrame[wholeFrame.length - 1] == ETX);
            }

            private static int readLength(byte[] wholeFrame) {
                return Bytes.toInt(wholeFrame[1], wholeFrame[2]);
            }

            /**
             * A frame passes when its BCC byte matches either sum, with the full sum tried first.
             */
            private static boolean verifyBcc(byte[] wholeFrame) {

                byte crcCalculated = calcBccFull(wholeFrame);

                if (crcCalculated != wholeFrame[wholeFrame.length - 2]) {
                    crcCalculated = calcBccTrimmed(wholeFrame);
                    if (crcCalculated != wholeFrame[wholeFrame.length - 2]) {
                        return false;
                    }

                }

                return true;
            }


        }


        /**
         * 请求帧
         */
        private static final class RequestFrame extends SerialTransceiver.Request {

            /**
             * Holds a private copy of the last data given, and starts empty.
             */
            private byte[] data = new byte[0];
            private final CommandType type;
            private Byte command;

            public RequestFrame(CommandType cmdType) {
                this.type = cmdType;
            }

            public RequestFrame setCommandAndData(Byte command, byte[] data) {
                this.command = command;
                // The data is cloned, so later changes to the caller's array leave the frame
                // unchanged. Null becomes an empty array, so the length field is never below 4.
                this.data = (data == null) ? new byte[0] : data.clone();
                return this;
            }

            @Override
            public byte[] toBytes() {
                // Layout: STX, a two-byte length covering header and data (data.length + 4), four
                // header bytes, the data, a zero placeholder for the BCC, and ETX. With no data
                // the frame is 9 bytes.
                byte[] frame = Bytes.builder()
                        .append(FrameCodec.STX)
                        .append(
                                Bytes.toBytes(
                                        data.length + 4,
                                        2
                                )
                        )
                        .append(header())
                        .append(data)
                        .append(new byte[1])
                        .append(FrameCodec.ETX)
                        .build();

                // The BCC is filled in after the frame is built. calcBccFull stops before the
                // placeholder and ETX, so with no data the BCC is the XOR of the two length bytes,
                // the type code and the command byte.
                frame[frame.length - 1 - 1] = FrameCodec.calcBccFull(frame);

                return frame;
            }

            /**
             * The first byte is the command type code and the second the per-call command byte or
             * zero; the last two are always zero.
             */
            private final byte[] header() {
                return new byte[]{
                        type.getCode(),
                        command == null ? (byte) 0 : command.byteValue(),
                        0,
                        0
                };
            }
        }

        /**
         * 接收帧
         */
        private static final class ResponseFrame extends SerialTransceiver.Frame {

            @Override
            public Object getKey() {
                return getType();
            }

            /**
             * The bytes after index 4; for a fully valid frame the BCC and ETX are left out.
             */
            private final byte[] payload;

            /**
             * Unsigned value of byte 3, from 0 to 255; callers treat zero as success.
             */
            private final int status;

            public ResponseType getType() {
                return ResponseType.返回帧类型;
            }

            public int getStatus() {
                return status;
            }

            /**
             * Returns a copy, so callers cannot change the stored payload.
             */
            public byte[] getPayload() {
                return payload.clone();
            }

            public ResponseFrame(byte[] wholeFrame) {
                if (wholeFrame == null) {
                    throw new NullPointerException();
                } else if (wholeFrame.length < FrameCodec.MIN_FRAME_LENGTH) {
                    throw new IllegalArgumentException();
                } else if (!FrameCodec.isStartByte(wholeFrame)) {
                    throw new IllegalArgumentException();
                } else {
                    int length = FrameCodec.readLength(wholeFrame);

                    // The status is read before the end-marker and checksum checks, and it is kept
                    // for long frames accepted below without passing them.
                    status = (0xFF & wholeFrame[3]);//状态字

                    if (!FrameCodec.isEndByte(wholeFrame) ||
                            !FrameCodec.verifyBcc(wholeFrame)) {

                        // Below a length of 1000, a bad end marker or BCC throws
                        // IllegalArgumentException, which ResponsePicker catches and logs.
                        if (length < 1000) {//长度不小于1000的帧，结束符或校验不符时仍接受
                            if (!FrameCodec.isEndByte(wholeFrame)) {
                                throw new IllegalArgumentException();
                            } else {
                                throw new IllegalArgumentException();
                            }
                        } else {
                            // For such long frames the payload runs to the very end of the array,
                            // so it also contains the last two bytes.
                            payload = Bytes.subArray(wholeFrame, 5, wholeFrame.length);
                        }
                    } else {

                        // A valid frame must be exactly length + 5 bytes, and ResponsePicker
                        // slices exactly that many, so its frames meet this check.
                        if (wholeFrame.length != length + 3 + 1 + 1) {
                            throw new IllegalArgumentException();
                        } else {
                            // The payload runs from index 5 up to the BCC: with a length field of
                            // L it holds L - 2 bytes, so a length of 2 gives an empty payload.
                            payload = Bytes.subArray(wholeFrame, 5, wholeFrame.length - 2);
                        }
                    }
                }
            }
        }

    }

}
