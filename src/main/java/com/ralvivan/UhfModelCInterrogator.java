/*
 * Drives a UHF tag reader module, reached through a Frames2.Connector, in two ways: one-shot
 * configuration commands and tag operations whose replies stream back as a series of
 * acknowledgement frames. The constructor fills one EnumMap of command executors keyed by command
 * id, and UmcImpl shares that same map. For a configuration command, UmcImpl sets the payload,
 * calls execute, waits up to 3 s with waitAck and checks the status byte of the reply. For a tag
 * operation, a start* helper attaches an AckDispatcher that parses each frame into a typed ack and
 * calls AckListener hooks; the public method's listener pushes results into a blocking channel
 * that the calling thread polls. The outer class hands its calls to modelImpl, and init must
 * succeed first so that the connector is open.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class UhfModelCInterrogator
        extends UhfProtocolHelpers {

    /**
     * Maps each command id to the one executor that sends it. The outer constructor fills it, and
     * the same map object is handed to UmcImpl, so both classes use identical executor instances.
     * Each executor is reused by every call of its command, so a payload or callback set by one
     * call stays until the next call sets another.
     */
    private EnumMap<Frames2.CommandCatalog.CommandId, Frames2.CommandExecutor> executors;// 可执行命令集合

    /**
     * Obtained from Frames2.Connector.getInstance() in the constructor; init opens it, uninit
     * closes it, and every executor in the map sends through it.
     */
    private Frames2.Connector connector;

    private final static String logTag = UhfModelCInterrogator.class.getSimpleName();

    /**
     * Process-wide instance. openInstance sets it only when the serial-number probe returns a
     * reply, and getInstance2 sets it with no probing at all.
     */
    private static UhfModelCInterrogator instance;

    /**
     * Wraps a listener that may be null, so that AckDispatcher can call every hook without its own
     * null checks. Each override forwards to the delegate when the delegate is non-null and does
     * nothing otherwise.
     */
    public static class DelegatingAckListener extends AckListener {
        private final AckListener delegate;

        public DelegatingAckListener(final AckListener lisener) {
            this.delegate = lisener;
        }

        @Override
        public void onInventory(InventoryAck ack) {
            if (delegate != null) {
                delegate.onInventory(ack);
            }
        }

        @Override
        public void onCommandActive(CommandActiveAck ack) {
            if (delegate != null) {
                delegate.onCommandActive(ack);
            }

        }

        @Override
        public void onCommandBegin(CommandBeginAck ack) {
            if (delegate != null) {
                delegate.onCommandBegin(ack);
            }

        }

        @Override
        public void onCommandEnd(CommandEndAck ack) {
            if (delegate != null) {
                delegate.onCommandEnd(ack);
            }

        }

        @Override
        public void onTagAccess(TagAccessAck ack) {
            if (delegate != null) {
                delegate.onTagAccess(ack);
            }

        }

        @Override
        public void onErrorReport(ErrorReportAck ack) {
            if (delegate != null) {
                delegate.onErrorReport(ack);
            }

        }

    }

    /**
     * Base for per-operation callbacks. Every hook has an empty default, so an anonymous subclass
     * overrides only the frame kinds it needs. AckDispatcher.onAck calls one hook per parsed
     * frame, in the order the frames are dispatched.
     */
    public abstract static class  AckListener {

        protected void onCommandBegin(final CommandBeginAck ack) {

        }

        protected void onCommandActive(final CommandActiveAck ack) {

        }

        protected void onCommandEnd(final CommandEndAck ack) {

        }

        protected void onInventory(final InventoryAck ack) {

        }

        protected void onTagAccess(final TagAccessAck ack) {

        }

        protected void onErrorReport(final ErrorReportAck ack) {

        }

        /**
         * Nine-byte frame: byte 0 is the success flag, bytes 1–4 are read by getMac and bytes 5–8
         * give the begin time; each 4-byte field is combined by Bytes.toLong. Any other length,
         * including an empty payload built from null, throws IllegalArgumentException with a hex
         * dump. AckDispatcher catches that exception, so the hook is not called.
         */
        public static final class CommandBeginAck extends AckPayload {
            private CommandBeginAck(byte payload[]) {
                super(payload);
                if (this.payload.length != 9) {
                    throw new IllegalArgumentException("payload:" + Bytes.toHexString(payload));
                }
            }

            protected boolean isSucceed() {
                // Only the exact value 1 counts as success; 0 and every other byte value read as
                // failure.
                return this.payload[0] == 1 ? true : false;
            }

            protected long getMac() {
                return Bytes.toLong(this.payload[1], this.payload[2], this.payload[3], this.payload[4]);
            }

            public long getBeginTime() {
                return Bytes.toLong(this.payload[5], this.payload[6], this.payload[7], this.payload[8]);
            }

            @Override
            public String toString() {
                return new ObjectDescriber("CommandBegains").add("isSucceed", isSucceed()).add("mac", getMac()).add("getBegainTime", getBeginTime()).toString();
            }

        }

        /**
         * Exactly four bytes, and all four form the active time; any other length throws
         * IllegalArgumentException in the constructor.
         */
        public static final class CommandActiveAck extends AckPayload {
            private CommandActiveAck(byte payload[]) {
                super(payload);
                if (this.payload.length != 4) {
                    throw new IllegalArgumentException("payload:" + Bytes.toHexString(payload));
                }
            }

            public long getActiveTime() {
                return Bytes.toLong(this.payload[0], this.payload[1], this.payload[2], this.payload[3]);
            }

            @Override
            public String toString() {
                return new ObjectDescriber("CommandActive").add("getActiveTime", getActiveTime()).toString();
            }

        }

        /**
         * Nine bytes: byte 0 is the success flag, bytes 1–4 hold the finish status and bytes 5–8
         * the end time. The finish status is what startReadUserDataAndTid and
         * startInventorySingleTag pass to their listeners' onEnd.
         */
        public static final class CommandEndAck extends AckPayload {
            private CommandEndAck(byte payload[]) {
                super(payload);
                if (this.payload.length != 9) {
                    throw new IllegalArgumentException("payload:" + Bytes.toHexString(payload));
                }
            }
            //1:Succeeded 0:Failed
            protected boolean isSucceed() {
                return this.payload[0] == 1 ? true : false;
            }

            protected int getOperationFinishStatus() {
                // The cast keeps only the low 32 bits of the long that Bytes.toLong builds from
                // the four bytes.
                return (int) Bytes.toLong(this.payload[1], this.payload[2], this.payload[3], this.payload[4]);
            }

            public long getEndTime() {
                return Bytes.toLong(this.payload[5], this.payload[6], this.payload[7], this.payload[8]);
            }

            @Override
            public String toString() {
                return new ObjectDescriber("CommandEnd").add("isSucceed", isSucceed()).add("getOperationFinishStatus", getOperationFinishStatus()).add("getEndTime", getEndTime()).toString();
            }

        }

        /**
         * Exactly two bytes, both forming the MAC error id; startInventorySingleTag maps this id
         * through ValueOfUmcErrorCode before reporting it.
         */
        public static final class ErrorReportAck extends AckPayload {
            private ErrorReportAck(byte payload[]) {
                super(payload);
                if (this.payload.length != 2) {
                    throw new IllegalArgumentException("payload:" + Bytes.toHexString(payload));
                }
            }

            public int getMacErrorId() {
                return (int) Bytes.toLong(new byte[]{this.payload[0], this.payload[1]});
            }

            @Override
            public String toString() {
                return new ObjectDescriber("ResponseErrorReport").add("macErrorId", getMacErrorId()).toString();
            }

        }

        /**
         * Layout read at fixed offsets: byte 0 holds flags, byte 1 the antenna, bytes 2–5 the
         * begin time, bytes 6–7 the RSSI, bytes 8–9 the EPC length and the EPC from offset 10 on.
         * With the FastID flag set, a 12-byte TID sits just before the final two PC bytes. The
         * constructor checks no length, so a getter that reads past the end throws
         * ArrayIndexOutOfBoundsException inside the listener hook.
         */
        public static final class InventoryAck extends AckPayload {
            private InventoryAck(byte payload[]) {
                super(payload);
            }

            protected boolean hasFastId() {
                // Tests bit 1 of the flag byte: flags 0x02 or 0x03 give true, and 0x00 or 0x01
                // give false.
                return (this.payload[0] & 0x02) == 0x00 ? false : true;
            }

            protected boolean hasCrc() {
                // Tests bit 0 of the flag byte, reporting true when the bit is clear: flags 0x02
                // give true and 0x03 give false.
                return (this.payload[0] & 0x01) == 0 ? true : false;
            }

            protected int getAntennaId() {
                // The antenna byte goes through Bytes.toLong and is then cast to int.
                return (int) Bytes.toLong(this.payload[1]);
            }

            public int getInventoryBeginTime() {
                // The four bytes 2–5 are combined and then cast to int, so only the low 32 bits of
                // the long remain.
                return (int) Bytes.toLong(this.payload[2], this.payload[3], this.payload[4], this.payload[5]);
            }

            public int getRssi() {
                // Bytes 6–7 are combined into one value by the array form of Bytes.toLong.
                return (int) Bytes.toLong(new byte[]{this.payload[6], this.payload[7]});
            }

            public int getEpcLength() {
                // Bytes 8–9 give the EPC length, counted in bytes, because getEpc copies exactly
                // this many bytes.
                return (int) Bytes.toLong(new byte[]{this.payload[8], this.payload[9]});
            }

            /**
             * Copies getEpcLength bytes starting at offset 10. For example, a length of 12 copies
             * payload[10] through payload[21]. A length field larger than the bytes present throws
             * ArrayIndexOutOfBoundsException.
             */
            public byte[] getEpc() {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                int len = getEpcLength();
                for (int i = 0; i < len; i++) {
                    bo.write(this.payload[i + 10]);
                }
                return bo.toByteArray();
            }

            public byte[] getTid() {
                if (hasFastId()) {
                    // The TID is the 12 bytes that end just before the two PC bytes. With a
                    // 40-byte payload, begian is 26 and end is 38, so indices 26 to 37 are copied.
                    int begian = this.payload.length - 2 - 12;
                    int end = this.payload.length - 2;
                    ByteArrayOutputStream bo = new ByteArrayOutputStream();
                    for (int i = begian; i < end; i++) {
                        bo.write(this.payload[i]);
                    }
                    return bo.toByteArray();
                }
                // Without the FastID flag there is no TID and null is returned; toString passes
                // this null on to Bytes.toHexString.
                return null;
            }

            public byte[] getPc() {
                // The PC is taken from the last two bytes of the payload, whatever the EPC length
                // field says.
                return new byte[]{this.payload[this.payload.length - 2], this.payload[this.payload.length - 1]};
            }

            public StUhf.UII getUii() {
                // Builds the UII as the PC followed by the EPC and parses it from offset 0.
                // inventorySingleStep builds its UII the same way, and the other listeners get
                // theirs from this method.
                return StUhf.UII.getNewInstanceByBytes(
                        Bytes.
                                builder().append(getPc()).append(getEpc()).build(), 0);
            }

            @Override
            public String toString() {
                return new ObjectDescriber("L8k6cInventory").add("hasFastId", hasFastId()).add("hasCrc", hasCrc()).add("getAntannaId", getAntennaId()).add("getInventoryBegainTime", getInventoryBeginTime()).add("getRssi", getRssi())
                        .add("getEpcLength", getEpcLength()).add("getEpc", Bytes.toHexString(getEpc())).add("getTid", Bytes.toHexString(getTid())).add("getPc", Bytes.toHexString(getPc())).toString();
            }

        }

        /**
         * Layout: byte 0 is the status, bytes 1–4 the operation time, byte 5 the command, byte 6
         * the tag error id, bytes 7–8 the MAC error id and bytes 9–10 the written count. Any
         * further bytes, from offset 11 on, are the additional data, such as the words read or a
         * password. No length is checked, so a getter that reads past a short payload throws.
         */
        public static final class TagAccessAck extends AckPayload {
            private TagAccessAck(byte payload[]) {
                super(payload);
            }
            /**
             * 获得标签操作结果
             *
             * @return true:成功
             */
            public boolean isSucceed() {
                // Here 0 means success, which is the opposite of CommandBeginAck, CommandEndAck
                // and AckResult, where 1 means success.
                return this.payload[0] == 0;
            }

            /**
             * 标签操作时长
             *
             * @return 标签操作时长
             */
            public long getOperationTime() {
                return Bytes.toLong(this.payload[1], this.payload[2], this.payload[3], this.payload[4]);
            }

            /**
             * 获得操作命令
             *
             * @return 操作命令
             */
            public int getCmd() {
                // Masking with 0xff yields 0–255 instead of a negative int: a byte of 0xC3 gives
                // 195, not -61.
                return this.payload[5] & 0xff;
            }

            /**
             * 标签错误码
             *
             * @return 标签错误码
             */
            public int getErrorId() {
                // Masked the same way as getCmd, so the tag error code is reported in the range
                // 0–255.
                return this.payload[6] & 0xff;
            }

            /**
             * MAC错误码
             *
             * @return MAC错误码
             */
            protected int getMacErrorId() {
                // Bytes 7–8 are joined into one value by the array form of Bytes.toLong, the same
                // way ErrorReportAck reads its MAC error id.
                return (int) Bytes.toLong(new byte[]{this.payload[7], this.payload[8]});
            }

            /**
             * 已写入的数据长度
             * @return 已写入的字数
             */
            public int getWrittenNum() {
                // The whole two-byte count is returned; for example, a combined value of 258 is
                // reported as 258.
                int num = (int) Bytes.toLong(new byte[]{this.payload[9], this.payload[10]});
                return num;
            }

            /**
             * Copies everything from index 11 to the end. A payload of 11 bytes or fewer gives an
             * empty array, not null. readDataFromSingleTag treats this as the words read, and the
             * password getters accept it only when it is exactly 4 bytes long.
             */
            public byte[] getAdditionalData() {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                int begain = 11;
                int end = this.payload.length;
                for (int i = begain; i < end; i++) {
                    bo.write(this.payload[i]);
                }
                return bo.toByteArray();
            }

            @Override
            public String toString() {
                return
                        new ObjectDescriber("L8k6cTagAccess").
                                add("isSucceed", isSucceed()).
                                add("operationTime", getOperationTime()).
                                add("cmd", getCmd()).
                                add("errorId", getErrorId()).
                                add("macErrorId", getMacErrorId()).
                                add("getWritenNum", getWrittenNum()).
                                add("getAdditionalData", Bytes.toHexString(getAdditionalData())).toString();
            }

        }

        /**
         * Keeps its own clone of the frame bytes, or an empty array when given null. Changes to
         * the caller's array therefore never reach an ack, and a null frame fails the fixed-length
         * checks of the subclasses.
         */
        protected static class AckPayload {
            protected final byte[] payload;

            protected AckPayload(byte[] payload) {
                if (payload == null) {
                    this.payload = new byte[0];
                } else {
                    this.payload = payload.clone();
                }
            }

            public String toHexString() {
                return Bytes.toHexString(payload);
            }

        }
    }

    /**
     * Turns raw frame payloads into the typed ack classes and converts link profiles and antenna
     * states to and from bytes. AckDispatcher uses the to* ack methods, and the UmcImpl commands
     * use the rest.
     */
    protected final static class AckFactory {
        //ACK

        protected final static AckListener.CommandActiveAck toCommandActive(byte[] payload) {
            return new AckListener.CommandActiveAck(payload);
        }

        protected final static AckListener.CommandBeginAck toCommandBegin(byte[] payload) {
            return new AckListener.CommandBeginAck(payload);
        }

        protected final static AckListener.CommandEndAck toCommandEnd(byte[] payload) {
            return new AckListener.CommandEndAck(payload);
        }

        protected final static AckListener.InventoryAck toInventory(byte[] payload) {
            return new AckListener.InventoryAck(payload);
        }

        protected final static AckListener.TagAccessAck toTagAccess(byte[] payload) {
            return new AckListener.TagAccessAck(payload);
        }

        protected final static AckListener.ErrorReportAck toErrorReport(byte[] payload) {
            return new AckListener.ErrorReportAck(payload);
        }

        public static final UmcImpl.LinkProfile toLinkProfile(byte linkProfile){
            // Returns null for any byte that is not the value of a LinkProfile constant, that is,
            // anything outside 0–3.
            return UmcImpl.LinkProfile.fromValue(linkProfile);
        }

        protected final static UmcImpl.AntennaStatus toAntennaStatus(int anId, byte[] payload) {
            return UmcImpl.AntennaStatus.fromAck(anId, payload);
        }

        public static final UmcImpl.PayloadBytes toPayloadBytes(byte[] bs) {
            // The PayloadBytes constructor clones the array, so the returned object does not share
            // the frame's bytes.
            return new UmcImpl.PayloadBytes(bs);
        }

        //字节数据
        public static final byte toLinkProfileByte(UmcImpl.LinkProfile umcLinkProfile){
            return umcLinkProfile.getValue();
        }

        protected final static byte[] toAntennaStatusPayload(UmcImpl.AntennaStatus umcAntennaStatus) {
            // Throws IllegalArgumentException when either the antenna id or the enabled flag is
            // null.
            return umcAntennaStatus.toPayload();
        }

        /**
         * Gives public access to the private FrequencyPlan constructor. A plan built this way
         * skips the 50-point limit, the null filtering and the duplicate removal done by ofPoints.
         */
        public static class FrequencyPlanImpl extends UmcImpl.FrequencyPlan {
            public FrequencyPlanImpl(List<UmcImpl.FrequencyPlan.FrequencyPoint> ls) {
                super(ls);
            }
        }

    }

    @Override
    public final StUhf.InterrogatorModel getInterrogatorModel() {
        // Reports the model constant, which the surrounding StUhf API can use to tell which
        // interrogator variant it holds.
        return StUhf.InterrogatorModel.InterrogatorModelC;
    }

    @Override
    protected final StUhf.InterrogatorModelC getInterrogatorInterfaceAsModelC() {

        // Returns the UmcImpl built in the constructor, so callers reach the model-specific
        // commands, such as power, masks and sessions, through the same object.
        return modelImpl;
    }

    public abstract static class InterrogatorModelCBase extends StUhf.StUhfHeritages.InterrogatorModelCHeritage {
    }

    /**
     * Status of a one-shot configuration reply. It succeeds only when the payload has at least one
     * byte and the first byte equals 1; for example, {0x01} succeeds while {0x00} or an empty
     * payload fails. The name is used only by toString.
     */
    protected static final class AckResult {
        protected final boolean succeed;
        protected final byte[] payload;
        String name;

        public String toHexString() {
            return Bytes.toHexString(payload);
        }

        public AckResult(String name, byte[] payload) {
            if (payload != null && payload.length >= 1) {
                if (payload[0] == 1) {
                    succeed = true;
                } else {
                    succeed = false;
                }
            } else {
                succeed = false;
            }
            if (payload == null) {
                this.payload = new byte[0];
            } else {
                this.payload = payload.clone();
            }
            this.name = name;
        }

        public boolean isSucceed() {
            return succeed;
        }

        @Override
        public String toString() {
            return new ObjectDescriber(name).add("isSucceed", isSucceed()).toString();
        }
    }

    /**
     * Implements the model-specific command set on the shared connector and executor map. Almost
     * every command method is synchronized on this object, so at most one of them runs at a time
     * on a given UmcImpl. cancel is not synchronized, so it can be sent while another call is
     * blocked waiting for replies.
     */
    public static class UmcImpl extends StUhf.InterrogatorModelC {

        Frames2.Connector connector;
        EnumMap<Frames2.CommandCatalog.CommandId, Frames2.CommandExecutor> executors;// 可执行命令集合
        /**
         * A CommandSender built with no command of its own that accepts only CommandBegin and
         * CommandEnd acks. writeRegisterAndExecute calls execute on it before its three register
         * writes and then waits on it twice.
         */
        CommandSender inventoryExecutor;

        /**
         * Antenna id plus enabled flag. Either value may be null, and isOk is true only when both
         * are present, which toPayload requires.
         */
        protected static final class AntennaStatus {
            private Integer antennaId;
            private Boolean enabled;

            private AntennaStatus(Integer anId, Boolean enable) {
                this.antennaId = anId;
                this.enabled = enable;
            }

            public boolean isOk() {
                return antennaId != null && enabled != null;
            }

            public Boolean isEnabled() {
                return enabled;
            }

            /**
             * Two bytes: the antenna id from Bytes.toBytes(antennaId, 1), then 1 for enabled or 0
             * for disabled. The write that may throw IOException is wrapped only because
             * OutputStream.write(byte[]) declares it.
             */
            private byte[] toPayload() {
                if (!isOk()) {
                    throw new IllegalArgumentException();
                } else {
                    ByteArrayOutputStream bs = new ByteArrayOutputStream(1 + 12);
                    try {
                        bs.write(Bytes.toBytes(antennaId, 1));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    bs.write(enabled ? (byte) 1 : 0);
                    return bs.toByteArray();
                }
            }

            public static AntennaStatus of(Integer anId, Boolean enable) {
                return new AntennaStatus(anId, enable);
            }

            /**
             * The reply must be exactly two bytes. When byte 0 is 1, byte 1 equal to 1 means
             * enabled and anything else means disabled. When byte 0 is not 1, enabled is left null
             * so that isOk is false, and readAntennaStatus then returns null.
             */
            private static AntennaStatus fromAck(int anId, byte[] payload) {
                if (payload.length != 2) {
                    throw new IllegalArgumentException("payload:" + Bytes.toHexString(payload));
                } else {
                    if (payload[0] == 1) {
                        return payload[1] == 1 ? new AntennaStatus(anId, true) : new AntennaStatus(anId, false);
                    } else {
                        return new AntennaStatus(anId, null);
                    }
                }

            }

            @Override
            public String toString() {
                return new ObjectDescriber("AntennaStatus")
                        .add("isOk", isOk()).add("isEnabled", isEnabled()).toString();
            }
        }

        /**
         * The four link profiles; the number given to each constant is the byte sent and received
         * on the wire.
         */
        public enum LinkProfile {
            LinkProfile0(0),
            LinkProfile1(1),
            LinkProfile2(2),
            LinkProfile3(3);

            private final byte value;

            LinkProfile(int id) {
                value = (byte) id;
            }

            private byte getValue() {
                return value;
            }

            private static LinkProfile fromValue(byte linkProfile) {
                // A linear search over the constants that returns the first one whose byte
                // matches, or null when none matches.
                LinkProfile[] ss = values();
                for (int i = 0; i < ss.length; i++) {
                    if (ss[i].getValue() == linkProfile) {
                        return ss[i];
                    }
                }
                return null;
            }
        }

        protected UmcImpl(Frames2.Connector connectorHik, EnumMap<Frames2.CommandCatalog.CommandId, Frames2.CommandExecutor> ececutors) {
            // The map is still empty when this runs, because the outer constructor fills it
            // afterwards. Since the same reference is kept, the executors added later are visible
            // to every method here.
            this.connector = connectorHik;
            this.executors = ececutors;
            this.inventoryExecutor = new CommandSender(connector,
                    Frames2.AckParser.AckType.CommandBegin,
                    Frames2.AckParser.AckType.CommandEnd);
        }

        /**
         * Every IOException raised while talking to the connector is rethrown as
         * IllegalStateException with this text, so callers of the public commands see an unchecked
         * exception instead.
         */
        private final static String NOT_CONNECTED_MESSAGE = "Cannot Communicate With Model,Did You Init first";
        private final static String LOG_TAG = "UhfModelC.Impl";

        /**
         * 获得设备当前sn号
         * @return 设备sn号 空时读取失败
         */
        protected synchronized PayloadBytes getSn() {
            // Returns null when no reply arrives within 3 s; otherwise it wraps a copy of the
            // whole reply payload. openInstance treats a null here as the reader being absent.
            final Frames2.CommandExecutor GetSnExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.GetSn);
            try {
                GetSnExecutor.execute();
                Frames2.AckParser GetSnAck = GetSnExecutor.waitAck(3000L);
                if (GetSnAck == null) {
                    if (Logger.enabled) {
                        Logger.d("_GetSn", "没有收到返回帧");
                    }
                    return null;
                } else {
                    Frames2.Frame.FrameHelper f = GetSnAck.getPayload();
                    if (Logger.enabled) {
                        Logger.e("_GetSn", "收到返回帧，Sn：" + f.toHexString());
                    }
                    return AckFactory.toPayloadBytes(f.toBytes());
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * 写入一个频点
         *
         * @param fpIndex 频点序号
         * @param fpByKhz 频点频率khz，0为清除该频点
         * @return true:成功 false:失败
         * @throws IOException
         * @deprecated
         */
        @Deprecated
        private boolean writeFrequencyPoint(int fpIndex, int fpByKhz) throws IOException {
            // Each frequency point occupies three consecutive registers starting at 0x00bc + 3 ×
            // fpIndex, so index 2 uses 0xC2, 0xC3 and 0xC4. A value of 0 writes 1, 0, 0. Otherwise
            // the second word carries fpByKhz × 4 / 1000: 915000 kHz gives 3660 (0xE4C), making it
            // 0x00180E4C. The && chain stops at the first write that fails.
            int bank0Data0Value1 = 0;
            int bank0Data1Value1 = 0;
            int bank0Data2Value1 = 0;
            if (fpByKhz == 0) {
                bank0Data0Value1 = 0x00000001;
                bank0Data1Value1 = 0x00000000;
                bank0Data2Value1 = 0x00000000;
            } else {
                bank0Data0Value1 = 0x00000003;
                bank0Data1Value1 = 0x00180000 | (fpByKhz * 4 / 1000);
                bank0Data2Value1 = 0x14070000;
            }
            int baseAddress = 0x00bc;
            return writeRegisterAndExecute(baseAddress + 3 * fpIndex, bank0Data0Value1) &&
                    writeRegisterAndExecute(baseAddress + 3 * fpIndex + 1, bank0Data1Value1) &&
                    writeRegisterAndExecute(baseAddress + 3 * fpIndex + 2, bank0Data2Value1);
        }

        /**
         * 设置寄存器执行写入操作开始
         *
         * @param address 要写入的机器码地址
         * @param value   要写入的机器码值
         * @return true:成功，false:失败
         * @throws IOException
         */
        public Boolean writeRegisterAndExecute(int address, int value) throws IOException {
            // The sender's execute runs before the three writes. The target address goes to
            // 0x0500, the value to 0x0501 and 2 to 0xf000, and none of these writes gets a reply.
            // Two waits of up to 3 s each must then both receive a frame; if the first wait gets
            // nothing, the second is skipped. The result is true only when both frames arrive, so
            // the call can block for about 6 s.
            this.inventoryExecutor.execute();
            int addressAddress = 0x0500;
            this.writeRegister(addressAddress, address);
            int addressValue = 0x0501;
            this.writeRegister(addressValue, value);
            int addressExecute = 0xf000;
            this.writeRegister(addressExecute, 2);
            Frames2.AckParser setRegisterAck = this.inventoryExecutor.waitAck(3000L);
            // Declared as Boolean, but every path assigns true or false, so the returned value is
            // never null.
            Boolean setRegisterResult = null;
            if (setRegisterAck == null) {
                setRegisterResult = false;
            } else {
                Frames2.AckParser executeAck = this.inventoryExecutor.waitAck(3000L);
                if (executeAck == null) {
                    setRegisterResult = false;
                } else {
                    setRegisterResult = true;
                }
            }

            return setRegisterResult;
        }


        /**
         * Sends the address as two bytes. The reply must be six bytes: the echoed 2-byte address,
         * then a 4-byte value. No reply, a wrong length or a different echoed address each give
         * null. For example, reading 0x0c61 with a reply echoing 0x0c61 returns the last four
         * bytes combined as a long.
         */
        public synchronized Long readRegister(int address) throws IOException {
            Frames2.CommandExecutor executor = executors.get(Frames2.CommandCatalog.CommandId.RegisterRead);
            executor.setPayload(Bytes.toBytes(address, 2));
            executor.execute();
            Frames2.AckParser acknowledge = executor.waitAck(3000L);
            if (acknowledge == null) {
                if (Logger.enabled) {
                    Logger.d(logTag, "_RegisterRead hasnt got Ack,return null");
                }
                return null;
            } else {
                byte[] retPl = acknowledge.getPayload().toBytes();
                if (retPl.length != 2 + 4) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_RegisterRead has got Ack,but payload length error");
                    }
                    return null;
                } else {
                    int retAddress = (int) Bytes.toLong(new byte[]{retPl[0], retPl[1]});
                    if (retAddress != address) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_RegisterRead has got Ack,but returned address is not orderd");
                        }
                        return null;
                    } else {
                        if (Logger.enabled) {
                            Logger.e(logTag, "_RegisterRead got a Reply:" + Bytes.toLong(retPl[2], retPl[3], retPl[4], retPl[5]));
                        }
                        return Bytes.toLong(retPl[2], retPl[3], retPl[4], retPl[5]);
                    }
                }
            }
        }

        /**
         * @param address 要写入的寄存器地址
         * @param value   要写入的寄存器值
         * @throws IOException
         */
        public synchronized void writeRegister(int address, int value) throws IOException {
            // The payload is a 2-byte address followed by a 4-byte value. The RegisterWrite
            // executor was registered with no ack types, so the method returns right after sending
            // and the caller learns nothing about success.
            Frames2.CommandExecutor executor = executors.get(Frames2.CommandCatalog.CommandId.RegisterWrite);
            ByteArrayOutputStream bo = new ByteArrayOutputStream(2 + 4);
            bo.write(Bytes.toBytes(address, 2));
            bo.write(Bytes.toBytes(value, 4));
            executor.setPayload(bo.toByteArray());
            executor.execute();
            if (Logger.enabled) {
                Logger.e(logTag, "执行_RegisterWrite，本命令无回复");
            }
        }

        /**
         * 发送ResetBl命令，本命令无回复
         *
         * @throws IOException
         * @deprecated
         */
        @Deprecated
        @SuppressWarnings("unused")
        private synchronized void resetBootloader() throws IOException {

            // The ResetBl executor has no ack types, so nothing is awaited after sending.
            Frames2.CommandExecutor executor = executors.get(Frames2.CommandCatalog.CommandId.ResetBl);
            executor.execute();

            if (Logger.enabled) {
                Logger.e(logTag, "执行_ResetBl，本命令无回复");
            }
            if (Logger.enabled) {
                Logger.e(logTag, "this command will hide to costomer");
            }
        }

        /**
         * 设置读取天线功率
         *
         * @param antennaParam 设置的天线功率
         * @return true:成功
         */
        @Override
        public synchronized Boolean setAntennaParam(StUhf.InterrogatorModelC.UmcAntennaParam antennaParam) {
            // The null check runs before any payload is built or anything is sent. The payload
            // bytes come from PasswordHelper.
            Preconditions.check(antennaParam != null, "antennaParam cannot be null");

            final Frames2.CommandExecutor SetAntennaParamExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.SetAntennaParam);
            try {
                SetAntennaParamExecutor.setPayload(PasswordHelper.getPayloadFieldBytesFromUmcAntennaParam(antennaParam));
                SetAntennaParamExecutor.execute();
                final Frames2.AckParser SetAntennaParamAck = SetAntennaParamExecutor.waitAck(3000L);
                if (SetAntennaParamAck == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_SetAntennaParam hasnt got Ack,return null");
                    }
                    // Like the other set commands, this returns null when no reply arrives, false
                    // when the reply's status byte is not 1, and true when it is 1.
                    return null;
                } else {
                    AckResult s = new AckResult("_SetAntennaParam", SetAntennaParamAck.getPayload().toBytes());
                    if (!s.isSucceed()) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetAntennaParam has got Ack,but fail");
                        }
                        return false;
                    } else {
                        if (Logger.enabled) {
                            Logger.e(logTag, "_SetAntennaParam got a Reply:" + true);
                        }
                        return true;
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * 读取设置天线功率参数
         *
         * @return UmcAntennaParamResult:读取到的UMC模块天线功率设置
         */
        @Override
        public synchronized StUhf.InterrogatorModelC.UmcAntennaParamResult getAntennaParam() {
            try {
                // Asks only about antenna 0. Any IOException reaching this method surfaces as
                // IllegalStateException.
                return readAntennaParam(0);
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * Sends the antenna id as one byte; the cast keeps the low 8 bits, so 256 becomes 0.
         * Returns null when there is no reply or when the parsed result reports failure. The
         * IOException is caught inside this method even though it declares it.
         */
        private synchronized StUhf.InterrogatorModelC.UmcAntennaParamResult readAntennaParam(int antennaId) throws IOException {

            final Frames2.CommandExecutor executor = this.executors.get(Frames2.CommandCatalog.CommandId.GetAntennaParam);
            try {
                Bytes.Builder bo = Bytes.builder();
                bo.append((byte) antennaId);
                executor.setPayload(bo.build());
                executor.execute();
                final Frames2.AckParser acknowledge = executor.waitAck(3000L);
                if (acknowledge == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetAntennaParam hasnt got Ack,return null");
                    }
                    return null;
                } else {
                    StUhf.InterrogatorModelC.UmcAntennaParamResult ap = StUhf.StUhfHeritages.InterrogatorModelCHeritage.newUmcAntennaParamResultFromAck(antennaId, acknowledge.getPayload().toBytes());
                    if (!ap.isSuccessed()) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_GetAntennaParam got a false");
                        }
                        return null;
                    } else {
                        if (Logger.enabled) {
                            Logger.e(logTag, "_GetAntennaParam got a Reply:" + acknowledge.getPayload().toHexString());
                        }

                        return ap;

                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * 设置天线状态
         *
         * @param antennaStatus 设置的天线状态
         * @return true:成功
         * @throws IOException
         */

        @SuppressWarnings("unused")
        private synchronized Boolean setAntennaStatus(AntennaStatus antennaStatus) throws IOException {
            // toAntennaStatusPayload throws IllegalArgumentException for an incomplete status
            // before anything is sent. The reply is then judged by its first byte, as AckResult
            // does.
            Frames2.CommandExecutor executor = executors.get(Frames2.CommandCatalog.CommandId.SetAntennaStatus);
            executor.setPayload(AckFactory.toAntennaStatusPayload(antennaStatus));
            executor.execute();
            Frames2.AckParser acknowledge = executor.waitAck(3000L);
            Boolean setAntennaStatusResult = null;
            if (acknowledge == null) {
                if (Logger.enabled) {
                    Logger.d(logTag, "_SetAntennaStatus hasnt got Ack,return null");
                }
                setAntennaStatusResult = null;
            } else {
                AckResult s = new AckResult("_SetAntennaParam", acknowledge.getPayload().toBytes());
                if (!s.isSucceed()) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_SetAntennaStatus has got Ack,but fail");
                    }
                    setAntennaStatusResult = false;
                } else {
                    if (Logger.enabled) {
                        Logger.e(logTag, "_SetAntennaStatus got a Reply:" + true);
                    }
                    setAntennaStatusResult = true;
                }
            }
            return setAntennaStatusResult;
        }

        /**
         * 读取天线状态
         *
         * @return 读取到的状态
         * @throws IOException
         * @deprecated
         */
        @Deprecated
        @SuppressWarnings("unused")
        private synchronized AntennaStatus readAntennaStatus(int antennaId) throws IOException {
            // Sends the antenna id as one byte. A reply whose status byte is not 1 is turned into
            // null, so a non-null result always has both fields set. A reply that is not two bytes
            // long throws IllegalArgumentException out of fromAck.
            Frames2.CommandExecutor executor = executors.get(Frames2.CommandCatalog.CommandId.GetAntennaStatus);
            executor.setPayload(new byte[]{(byte) antennaId});
            executor.execute();
            Frames2.AckParser acknowledge = executor.waitAck(3000L);
            AntennaStatus readAntennaStatusResult = null;
            if (acknowledge == null) {
                if (Logger.enabled) {
                    Logger.d(logTag, "_GetAntennaStatus hasnt got Ack,return null");
                }
                readAntennaStatusResult = null;
            } else {
                readAntennaStatusResult = AckFactory.toAntennaStatus(antennaId, acknowledge.getPayload().toBytes());
                if (!readAntennaStatusResult.isOk()) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetAntennaStatus got a false");
                    }
                    readAntennaStatusResult = null;
                } else {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetAntennaParam got a Reply:" + readAntennaStatusResult.toString());
                    }
                }
            }

            return readAntennaStatusResult;
        }

        /**
         * @param antennaId 天线号
         * @param power     要读取的天线功率
         * @return 读取到的驻波比
         * @throws IOException
         */
        private synchronized Long readSwr(int antennaId, long power) throws IOException {
            // Payload: one byte of antenna id, then a 4-byte power value. The reply must be five
            // bytes: status 1 followed by a 4-byte reading. Anything else gives null.
            Frames2.CommandExecutor executor = executors.get(Frames2.CommandCatalog.CommandId.GetSwr);
            ByteArrayOutputStream bo = new ByteArrayOutputStream(6);
            bo.write(Bytes.toBytes(antennaId, 1));
            bo.write(Bytes.toBytes(power, 4));
            executor.setPayload(bo.toByteArray());
            executor.execute();
            Frames2.AckParser acknowledge = executor.waitAck(3000L);
            if (acknowledge == null) {
                if (Logger.enabled) {
                    Logger.d(logTag, "_GetSwr hasnt got Ack,return null");
                }
                return null;
            } else {
                byte[] pl = acknowledge.getPayload().toBytes();
                if (pl.length != 1 + 4) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetSwr has got Ack,but payload length error");
                    }
                    return null;
                } else {
                    if (pl[0] != 1) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_GetSwr has got Ack,but fail");
                        }
                        return null;
                    } else {//有回复而且没错
                        if (Logger.enabled) {
                            Logger.e(logTag, "_GetSwr got a Reply:" + Bytes.toLong(pl[1], pl[2], pl[3], pl[4]));
                        }
                        return Bytes.toLong(pl[1], pl[2], pl[3], pl[4]);
                    }
                }
            }
        }

        /**
         * @param power 要读取的天线功率
         * @return 读取到的驻波比
         * @throws IOException
         */
        private synchronized Float readSwrAtPower(float power) throws IOException {
            // Sends tenths of a dBm, truncating toward zero, so 20.57 becomes 205, and divides the
            // reply by 100, so a reading of 150 becomes 1.5. Only antenna 0 is measured.
            final Long swrAtPower = readSwr(0, (long) (int) (power * 10));
            return swrAtPower == null ? null : ((float) swrAtPower) / 100;
        }

        /**
         * 发送暂停命令
         *
         * @throws IOException
         * @deprecated
         */
        @Deprecated
        @SuppressWarnings("unused")
        private synchronized void pauseCommand() throws IOException {
            // Pause is registered with no ack types, so the method returns right after sending.
            Frames2.CommandExecutor _PauseExecutor = executors.get(Frames2.CommandCatalog.CommandId.Pause);
            _PauseExecutor.execute();
            if (Logger.enabled) {
                Logger.e(logTag, "执行_Pause，本命令无回复");
            }
        }

        /**
         * @return true:成功 false：失败
         */
        public synchronized Boolean resetReader() {
            // A send failure becomes IllegalStateException before any wait. Otherwise the result
            // is null when nothing arrives within 3 s, false when the reply's first byte is not 1,
            // and true when it is 1.
            Frames2.CommandExecutor _ResetExecutor = executors.get(Frames2.CommandCatalog.CommandId.Reset);
            try {
                _ResetExecutor.execute();
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
            Frames2.AckParser Ack = _ResetExecutor.waitAck(3000L);
            Boolean reset = null;
            if (Ack == null) {
                if (Logger.enabled) {
                    Logger.d(logTag, "_Reset hasnt got Ack,return null");
                }
                reset = null;
            } else {
                AckResult s = new AckResult("_SetAntennaParam", Ack.getPayload().toBytes());
                if (!s.isSucceed()) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_Reset has got Ack,but fail");
                    }
                    reset = false;
                } else {
                    if (Logger.enabled) {
                        Logger.e(logTag, "_Reset got a Reply:" + true);
                    }
                    reset = true;
                }
            }
            return reset;
        }

        /**
         * 发送恢复命令
         *
         * @deprecated
         */
        @Deprecated
        @SuppressWarnings("unused")
        private synchronized void resumeCommand() throws IOException {
            // Resume has no ack types, so this only sends the command.
            Frames2.CommandExecutor executor = executors.get(Frames2.CommandCatalog.CommandId.Resume);
            executor.execute();
            if (Logger.enabled) {
                Logger.e(logTag, "执行_Resume，本命令无回复");
            }
        }

        @SuppressWarnings("unused")
        private Boolean setAntennaPower(float f) {
            // Reads the current parameters of antenna 0, keeps their dwell time and cycle count,
            // and replaces only the power. Returns null when the read fails; otherwise it returns
            // whatever setAntennaParam returns.
            StUhf.InterrogatorModelC.UmcAntennaParamResult pre0 = getAntennaParam();
            if (pre0 != null && pre0.isSuccessed()) {
                StUhf.InterrogatorModelC.UmcAntennaParam pre = pre0.getAntennaParam();
                StUhf.InterrogatorModelC.UmcAntennaParam s = StUhf.InterrogatorModelC.UmcAntennaParam.getInstance(f,
                        pre.getDwellTimeByMs(), pre.getNumberInventoryCycles());
                return setAntennaParam(s);
            }
            return null;
        }

        /**
         * @param defaultPower 找不到最小驻波比时使用的功率dbm
         * @return 成功返回成功设置的功率dbm 失败返回null
         */
        @Override
        public final synchronized Float autoSetPower(final float defaultPower) {
            // Reads the SWR at each whole power from 3 to 32 dBm. Each of the 30 reads can wait up
            // to 3 s, so a silent reader blocks the call for about 90 s. The power whose SWR is
            // strictly closest to 1 wins, so on a tie the lower power is kept. For example, 1.8 at
            // 10, 1.2 at 15 and 1.2 at 20 selects 15. When no read succeeds, defaultPower is used.
            Preconditions.check(3 <= defaultPower && defaultPower <= 32, "defaultPower must be in [3,32]");
            try {
                // Starting at 100 means the first reading with |swr − 1| below 99 replaces it.
                Float minSwr = 100f;
                Float minPower = null;
                for (int i = 3; i <= 32; i++) {
                    Float f = readSwrAtPower(i);
                    if (f != null) {
                        if (Math.abs(f - 1) < Math.abs(minSwr - 1)) {
                            minPower = (float) i;
                            minSwr = f;
                        }
                        if (Logger.enabled) {
                            Logger.d(LOG_TAG, "当频率为：" + i + "时，驻波比为:" + f);
                        }
                    }
                }
                if (minPower == null) {
                    minPower = defaultPower;
                    if (Logger.enabled) {
                        Logger.d(LOG_TAG, "当前没有发现最小驻波及波长，以默认值设置" + defaultPower);
                    }
                } else {
                    if (Logger.enabled) {
                        Logger.d(LOG_TAG, "当前最小驻波及波长为：" + minSwr + ":" + minPower);
                    }
                }
                // Returns the chosen power only when setPower reports that both register writes
                // were confirmed; otherwise it returns null.
                return setPower(minPower) ? (float) minPower : null;
            } catch (IOException e) {
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * 设置固定功率
         *
         * @param dbm 要设置的功率dbm
         * @return true:设置成功 false:设置失败
         */
        @Override
        public synchronized Boolean setPower(float dbm) {
            boolean written;
            try {
                // Register 0x0c60 is written with 0x00000706 first; the power then goes to 0x0c61
                // in tenths of a dBm, so 26.5 dBm becomes 265.
                written = this.writeRegisterAndExecute(0x0c60, 0x00000706);
                int value = (int) (dbm * 10);
                int address = 0x0c61;
                // The second write is on the left of &&, so it runs even when the first write was
                // not confirmed. The result is true only if both were confirmed.
                written = this.writeRegisterAndExecute(address, value) && written;
            } catch (IOException e) {
                e.printStackTrace();
                // An IOException ends the method with false and skips both the delay and the
                // reader reset.
                return false;
            }
            // Waits 100 ms after the writes and then resets the reader; SystemClock.sleep ignores
            // interrupts. true is returned only when both writes were confirmed, and resetReader
            // can still throw IllegalStateException.
            SystemClock.sleep(100);
            resetReader();
            return written;
        }

        private synchronized Boolean abortCommand() throws IOException {
            // The result is null when nothing arrives within 3 s, true when the reply's first byte
            // is 1, and false for any other first byte.
            Frames2.CommandExecutor abort = executors.get(Frames2.CommandCatalog.CommandId.Abort);
            abort.execute();
            Frames2.AckParser acknowledge = abort.waitAck(3000L);
            if (acknowledge == null) {
                if (Logger.enabled) {
                    Logger.d("_Abort", "没有收到返回帧");
                }
                return null;
            } else {
                Frames2.Frame.FrameHelper f = acknowledge.getPayload();
                if (f.toBytes()[0] != 1) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_Abort has got Ack,but fail");
                    }
                    return false;
                } else {
                    if (Logger.enabled) {
                        Logger.e(logTag, "_Abort 成功");
                    }
                    return true;
                }
            }
        }

        @SuppressWarnings("unused")
        private synchronized Boolean setFrequencyPlan(FrequencyPlan frequency) throws IOException {
            // Copies at most 50 points into a 50-slot array whose unused slots stay 0.
            // writeFrequencyPoint treats 0 as "clear", so a 3-point plan writes slots 0–2 and
            // clears slots 3–49.
            if (frequency == null) {
                throw new NullPointerException();
            }
            final List<FrequencyPlan.FrequencyPoint> fps = frequency.getPoints();
            if (fps == null || fps.size() > 50) {
                throw new IllegalArgumentException();
            }
            final int[] freqKhz = new int[50];
            for (int i = 0; i < fps.size(); i++) {
                freqKhz[i] = fps.get(i).getFrequencyKhz();
            }

            // All 50 slots are written in order. When a write returns false or throws, the finally
            // block tries abortCommand and prints any error from it. An IOException from the write
            // itself still propagates and ends the loop.
            for (int i = 0; i < freqKhz.length; i++) {
                boolean b1 = false;
                try {
                    b1 = writeFrequencyPoint(i, freqKhz[i]);
                } finally {
                    if (!b1) {
                        try {
                            abortCommand();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            // The reset is tried a second time only when the first attempt got no reply at all,
            // and an abort follows when both attempts stay silent.
            Boolean result = resetReader();
            if (result == null) {
                result = resetReader();
            }
            if (result == null) {
                abortCommand();
            }
            return true;
        }

        /**
         * Holds its own list of points. getPoints hands out a fresh copy, so callers cannot change
         * a plan after it is built.
         */
        public static class FrequencyPlan {
            private final List<FrequencyPoint> points = new ArrayList<FrequencyPlan.FrequencyPoint>();

            private FrequencyPlan(List<FrequencyPoint> ls) {
                points.addAll(ls);
            }

            public List<FrequencyPoint> getPoints() {
                List<FrequencyPoint> fpls = new ArrayList<FrequencyPlan.FrequencyPoint>();
                fpls.addAll(points);
                return fpls;
            }

            public static final class FrequencyPoint {
                private int mhz;
                private int baseIndex;

                private FrequencyPoint(int zByMhz, int fByBase) {
                    this.mhz = zByMhz;
                    this.baseIndex = fByBase;
                }

                public int getFrequencyKhz() {
                    // 1000 × MHz + 250 × index: 902 MHz with index 3 gives 902750 kHz.
                    return 1000 * mhz + 250 * baseIndex;
                }

                public static FrequencyPoint of(int zByMhz, int fByBase) {
                    // Accepts indices 0–3 and MHz values from 840 to 959, so valid points span
                    // 840000 to 959750 kHz.
                    if (!(0 <= fByBase && fByBase <= 3)) {
                        throw new IllegalArgumentException();
                    }
                    if (!(840 <= zByMhz && zByMhz < 960)) {
                        throw new IllegalArgumentException();
                    }
                    return new FrequencyPoint(zByMhz, fByBase);
                }
            }

            public static enum BaseSpacing {
                Base250K
            }

            /**
             * Rejects a null array or more than 50 entries, with the count checked before
             * duplicates are removed. Null entries are dropped. A later point with the same kHz as
             * an earlier one is dropped, so (902,0), (902,0), (903,1) gives two points.
             */
            public static FrequencyPlan ofPoints(FrequencyPoint... fps) {
                if (fps == null || fps.length > 50) {
                    throw new IllegalArgumentException();
                }
                List<FrequencyPoint> fpsl = new ArrayList<FrequencyPlan.FrequencyPoint>();
                for (int i = 0; i < fps.length; i++) {
                    fpsl.add(fps[i]);
                }
                List<FrequencyPoint> set = new ArrayList<FrequencyPlan.FrequencyPoint>();
                Set<Integer> hs = new HashSet<Integer>();
                for (int i = 0; i < fpsl.size(); i++) {
                    FrequencyPoint fp = fpsl.get(i);
                    if (fp != null && hs.add(fp.getFrequencyKhz())) {
                        set.add(fp);
                    }
                }
                return new FrequencyPlan(set);
            }

            /**
             * The list form follows the same rules as the array form: null or more than 50 entries
             * is rejected, null entries are skipped and the first point for each kHz value is
             * kept.
             */
            public static FrequencyPlan ofPoints(List<FrequencyPoint> fps) {
                if (fps == null || fps.size() > 50) {
                    throw new IllegalArgumentException();
                }
                List<FrequencyPoint> set = new ArrayList<FrequencyPlan.FrequencyPoint>();
                Set<Integer> hs = new HashSet<Integer>();
                for (int i = 0; i < fps.size(); i++) {
                    FrequencyPoint fp = fps.get(i);
                    if (fp != null && hs.add(fp.getFrequencyKhz())) {
                        set.add(fp);
                    }
                }
                return new FrequencyPlan(set);
            }
        }

        /**
         * 设置UMC模块掩码输出
         *
         * @param mask 设置的UMC模块掩码
         * @return true:成功 false:失败
         */
        @Override
        public synchronized Boolean setMaskEnable(StUhf.InterrogatorModelC.UmcMask mask) {
            // The mask is validated first, and PasswordHelper encodes it into the payload; an
            // IOException from either step becomes IllegalStateException.
            Preconditions.check(mask != null, "mask cannot be null");
            final Frames2.CommandExecutor SetMaskEnableExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.SetMaskEnable);
            try {
                SetMaskEnableExecutor.setPayload(PasswordHelper.getPayloadFieldBytesFromUmcMask(mask));
                SetMaskEnableExecutor.execute();
                final Frames2.AckParser SetMaskEnableAck = SetMaskEnableExecutor.waitAck(3000L);
                if (SetMaskEnableAck == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_SetMaskEnable hasnt got Ack,return null");
                    }
                    return null;
                } else {
                    AckResult s = new AckResult("_SetAntennaParam", SetMaskEnableAck.getPayload().toBytes());
                    if (!s.isSucceed()) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetMaskEnable has got Ack,but fail");
                        }
                        return false;
                    } else {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetMaskEnable got a Reply:" + true);
                        }
                        return true;
                    }
                }
            } catch (IOException e) {
                // Unlike the other commands, the exception here is logged only while
                // Logger.enabled is set, but the IllegalStateException is thrown either way.
                if (Logger.enabled) {
                    Logger.logException(e);
                }
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * 禁用UMC模块掩码输出
         *
         * @return true:成功 false:失败
         */
        @Override
        public synchronized Boolean setMaskDisable() {

            // SetMaskDisable sends no payload, and its reply is judged like the other set
            // commands: null, false or true.
            final Frames2.CommandExecutor SetMaskDisableExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.SetMaskDisable);
            try {
                SetMaskDisableExecutor.execute();
                final Frames2.AckParser SetMaskDisableAck = SetMaskDisableExecutor.waitAck(3000L);
                if (SetMaskDisableAck == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_SetMaskDisable hasnt got Ack,return null");
                    }
                    return null;
                } else {
                    AckResult s = new AckResult("_SetAntennaParam", SetMaskDisableAck.getPayload().toBytes());
                    if (!s.isSucceed()) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetMaskDisable has got Ack,but fail");
                        }
                        return false;
                    } else {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetMaskDisable got a Reply:" + true);
                        }
                        return true;
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);

            }
        }

        /**
         * 获取UMC模块掩码输出设置
         *
         * @return UmcMaskResult:UMC模块掩码设置 读取不到时返回null
         */
        @Override
        public synchronized StUhf.InterrogatorModelC.UmcMaskResult getMaskSetting() {

            final Frames2.CommandExecutor GetMaskSettingExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.GetMaskSetting);
            try {
                GetMaskSettingExecutor.execute();
                final Frames2.AckParser GetMaskSettingAck = GetMaskSettingExecutor.waitAck(3000L);
                if (GetMaskSettingAck == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetMaskSetting hasnt got Ack,return null");
                    }
                    return null;
                } else {
                    // The parsed mask may come back null, which the method reports as a failed
                    // read by returning null.
                    final StUhf.InterrogatorModelC.UmcMaskResult getMaskSettingPayload = StUhf.StUhfHeritages.InterrogatorModelCHeritage.newUmcMaskResultFromAck(GetMaskSettingAck.getPayload().toBytes());
                    if (getMaskSettingPayload == null) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_GetMaskSetting has got Ack,but fail");
                        }
                        return null;
                    } else {
                        if (Logger.enabled) {
                            Logger.e(logTag, "_GetMaskSetting got a Reply:" + getMaskSettingPayload.toString());
                        }
                        return getMaskSettingPayload;
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        @Override
        public synchronized StUhf.InterrogatorModelC.UmcSingluationAlgorithm getSingulationAlgorithm() {
            final Frames2.CommandExecutor executor = this.executors.get(Frames2.CommandCatalog.CommandId.GetSingulationAlgorithm);
            try {
                executor.execute();
                final Frames2.AckParser acknowledge = executor.waitAck(3000L);
                if (acknowledge == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetSingulationAlgorithm hasnt got Ack,return null");
                    }
                    return null;
                } else {
                    final byte[] plbs = acknowledge.getPayload().toBytes();
                    // AckResult is used here only for its first-byte check; its name stays null
                    // because toString is never called on it.
                    if (!new AckResult(null, plbs).isSucceed()) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_GetSingulationAlgorithm has got Ack,but fail:" + acknowledge.getPayload().toHexString());
                        }
                        return null;
                    } else {
                        // The parser receives the whole payload, status byte included.
                        final StUhf.InterrogatorModelC.UmcSingluationAlgorithm algorithm = StUhf.StUhfHeritages.InterrogatorModelCHeritage.newUmcSingluationAlgorithmFromAck(plbs);
                        if (Logger.enabled) {
                            Logger.e(logTag, "_GetSingulationAlgorithm got a Reply:" + algorithm.toString());
                        }
                        return algorithm;
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        @Override
        public synchronized Boolean setSingulationAlgorithm(StUhf.InterrogatorModelC.UmcSingluationAlgorithm singluationAlgorithm) {
            Preconditions.check(singluationAlgorithm != null, "singluationAlgorithm cannot be null");
            final Frames2.CommandExecutor executor = this.executors.get(Frames2.CommandCatalog.CommandId.SetSingulationAlgorithm);
            try {
                executor.setPayload(PasswordHelper.getPayloadFieldBytesFromUmcSingluationAlgorithm(singluationAlgorithm));
                executor.execute();
                final Frames2.AckParser acknowledge = executor.waitAck(3000L);
                if (acknowledge == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_SetSingulationAlgorithm hasnt got Ack,return null");
                    }
                    return null;
                } else {
                    AckResult s = new AckResult("_SetAntennaParam", acknowledge.getPayload().toBytes());

                    if (!s.isSucceed()) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetSingulationAlgorithm has got Ack,but fail");
                        }
                        return false;
                    } else {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetSingulationAlgorithm got a Reply:" + acknowledge.getPayload().toHexString());
                        }
                        return true;
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(
                        NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * @return UmcSession: 读取失败时为null
         */
        @Override
        public synchronized StUhf.InterrogatorModelC.UmcSession getGroupSession() {
            // The result stays null unless the reply is exactly two bytes with status 1, in which
            // case byte 1 is turned into a session by PasswordHelper.newSessionByByte.
            StUhf.InterrogatorModelC.UmcSession _GetGroupSessionResult = null;
            Frames2.CommandExecutor _GetGroupSessionExecutor = executors.get(Frames2.CommandCatalog.CommandId.GetGroupSession);
            try {
                _GetGroupSessionExecutor.execute();
                Frames2.AckParser getGroupSessionAck = _GetGroupSessionExecutor.waitAck(3000L);
                if (getGroupSessionAck == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetGroupSession hasnt got Ack,return null");
                    }
                } else {
                    byte[] retPl = getGroupSessionAck.getPayload().toBytes();
                    if (retPl.length != 2) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_GetGroupSession has got Ack,but payload length error");
                        }
                    } else {
                        if (retPl[0] != 0x01) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "_GetGroupSession hasnt got Ack,but fail");
                            }
                        } else {
                            if (Logger.enabled) {
                                Logger.e(logTag, "_GetGroupSession got a Reply:" + getGroupSessionAck.getPayload().toHexString());
                            }

                            _GetGroupSessionResult = PasswordHelper.newSessionByByte(retPl[1]);
                        }
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
            return _GetGroupSessionResult;
        }

        /**
         * @param session Session0，Session1，Session2，Session3的集合
         * @return
         */
        @Override
        public synchronized Boolean setGroupSession(StUhf.InterrogatorModelC.UmcSession session) {
            // The session goes out as a single byte chosen by PasswordHelper.getSessionByteId; the
            // reply is judged like the other set commands.
            Preconditions.check(session != null, "session cannot be null");
            Boolean _SetGroupSessionResult = null;
            Frames2.CommandExecutor _SetGroupSessionExecutor = executors.get(Frames2.CommandCatalog.CommandId.SetGroupSession);
            try {

                _SetGroupSessionExecutor.setPayload(
                        new byte[]{PasswordHelper.getSessionByteId(session)});
                _SetGroupSessionExecutor.execute();
                Frames2.AckParser Ack = _SetGroupSessionExecutor.waitAck(3000L);
                if (Ack == null) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_SetGroupSession hasnt got Ack,return null");
                    }
                    _SetGroupSessionResult = null;
                } else {
                    AckResult s = new AckResult("_SetAntennaParam", Ack.getPayload().toBytes());

                    if (!s.isSucceed()) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_SetGroupSession has got Ack,but fail");
                        }
                        _SetGroupSessionResult = false;
                    } else {
                        if (Logger.enabled) {
                            Logger.e(logTag, "_SetGroupSession got a Reply:" + true);
                        }
                        _SetGroupSessionResult = true;
                    }
                }
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
            return _SetGroupSessionResult;
        }

        /**
         * @return 成功返回true 失败返回false
         */
        @SuppressWarnings("unused")
        private synchronized Boolean setLinkProfile(LinkProfile linkProfile) throws IOException {
            // Sends the profile's single byte, 0–3. A null profile throws NullPointerException in
            // toLinkProfileByte before anything is sent.
            Frames2.CommandExecutor _SetLinkProfileExecutor = executors.get(Frames2.CommandCatalog.CommandId.SetLinkProfile);
            _SetLinkProfileExecutor.setPayload(new byte[]{
                    AckFactory.toLinkProfileByte(linkProfile)});
            _SetLinkProfileExecutor.execute();
            Frames2.AckParser Ack = _SetLinkProfileExecutor.waitAck(3000L);
            Boolean _SetLinkProfileResult = null;
            if (Ack == null) {
                if (Logger.enabled) {
                    Logger.d(logTag, "_SetLinkProfile hasnt got Ack,return null");
                }
                _SetLinkProfileResult = null;
            } else {
                AckResult s = new AckResult("_SetAntennaParam", Ack.getPayload().toBytes());
                if (!s.isSucceed()) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_SetLinkProfile has got Ack,but fail:" + Ack.getPayload().toHexString());
                    }
                    _SetLinkProfileResult = false;
                } else {
                    if (Logger.enabled) {
                        Logger.e(logTag, "_SetLinkProfile got a Reply:" + true);
                    }
                    _SetLinkProfileResult = true;
                }
            }
            return _SetLinkProfileResult;
        }

        @SuppressWarnings("unused")
        private synchronized LinkProfile readLinkProfile() throws IOException {
            // Expects a two-byte reply, status 1 followed by the profile byte, and returns null
            // for a missing reply, a wrong length or a failure status.
            LinkProfile _GetLinkProfileResult = null;
            Frames2.CommandExecutor _GetLinkProfileExecutor = executors.get(Frames2.CommandCatalog.CommandId.GetLinkProfile);
            _GetLinkProfileExecutor.execute();
            Frames2.AckParser Ack = _GetLinkProfileExecutor.waitAck(3000L);
            if (Ack == null) {
                if (Logger.enabled) {
                    Logger.d(logTag, "_GetLinkProfile hasnt got Ack,return null");
                }
                _GetLinkProfileResult = null;
            } else {
                byte[] retPl = Ack.getPayload().toBytes();
                if (retPl.length != 2) {
                    if (Logger.enabled) {
                        Logger.d(logTag, "_GetLinkProfile has got Ack,but payload length error");
                    }
                    _GetLinkProfileResult = null;
                } else {
                    if (retPl[0] != 1) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "_GetLinkProfile has got Ack,but fail");
                        }
                        _GetLinkProfileResult = null;
                    } else {
                        if (Logger.enabled) {
                            Logger.e(logTag, "_GetLinkProfile got a Reply:" + AckFactory.toLinkProfile(retPl[1]).name());
                        }
                        _GetLinkProfileResult = AckFactory.toLinkProfile(retPl[1]);
                    }
                }
            }

            return _GetLinkProfileResult;
        }

        private synchronized void startInventory(boolean enableFastID, boolean continous, final AckListener lisener) throws IOException {

            // Payload: byte 0 is 1 to ask for FastID data, and byte 1 is 1 for continuous mode or
            // 0 for a single run.
            final Frames2.CommandExecutor inventoryExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.L8k6cInventory);

            byte[] payload = Bytes.builder()
                    .append((byte) (enableFastID ? 1 : 0))
                    .append((byte) (!continous ? 0 : 1))
                    .build();


            inventoryExecutor.setPayload(payload);
            // Sets a fresh dispatcher on the shared inventory executor, then sends and returns at
            // once. Results reach the listener only through the dispatched acks.
            inventoryExecutor.setAckCallback(new AckDispatcher(lisener));
            inventoryExecutor.execute();
        }

        private synchronized void startKillTag(StUhf.AccessPassword accessPassword, StUhf.KillPassword killPassword, final AckListener lisener) throws IOException {

            final Frames2.CommandExecutor killTagExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.L8k6cTagKill);

            // The payload is the access password's bytes followed directly by the kill password's
            // bytes.
            byte[] payload = Bytes.builder()
                    .append(accessPassword.getBytes())
                    .append(killPassword.getBytes())
                    .build();
            killTagExecutor.setPayload(payload);
            killTagExecutor.setAckCallback(new AckDispatcher(lisener));
            killTagExecutor.execute();
        }

        private synchronized void startReadTid(StUhf.AccessPassword apwd, int userIndex, int userLen, boolean antennaSwitch, boolean continous, final AckListener lisener) throws IOException {
            Frames2.CommandExecutor executor = this.executors.get(Frames2.CommandCatalog.CommandId.L18k6cTagTiduserRead);
            // Payload: 2-byte user index, 2-byte user length, access password, antenna-switch
            // flag, then continuous flag (1 or 0).
            byte[] payload = Bytes.builder()
                    .append(Bytes.toBytes(userIndex, 2))
                    .append(Bytes.toBytes(userLen, 2))
                    .append(apwd.getBytes())
                    .append((byte) (antennaSwitch ? 1 : 0))
                    .append((byte) (!continous ? 0 : 1))
                    .build();
            executor.setPayload(payload);
            executor.setAckCallback(new AckDispatcher(lisener));
            executor.execute();
        }

        private synchronized void startReadTag(StUhf.AccessPassword apwd, StUhf.Bank bank, int index, int len, boolean antennaSwitch, boolean continous, final AckListener lisener) throws IOException {

            final Frames2.CommandExecutor readTagExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.L8k6cTagRead);

            // Payload: bank byte, 2-byte start index, 2-byte length, access password,
            // antenna-switch flag, continuous flag. The length is in words, which is why
            // readDataFromSingleTag compares it with half the byte count it gets back.
            byte[] payload = Bytes.builder()
                    .append(bank.getByte())
                    .append(Bytes.toBytes(index, 2))
                    .append(Bytes.toBytes(len, 2))
                    .append(apwd.getBytes())
                    .append((byte) (antennaSwitch ? 1 : 0))
                    .append((byte) (!continous ? 0 : 1))
                    .build();

            readTagExecutor.setPayload(payload);
            readTagExecutor.setAckCallback(new AckDispatcher(lisener));
            readTagExecutor.execute();
        }

        private synchronized void startWriteTag(StUhf.AccessPassword accessPassword, StUhf.Bank bank, int index, byte[] data, final AckListener lisener) throws IOException {
            if (data == null || data.length % 2 == 1) {
                throw new IllegalArgumentException();
            }
            // Bytes.swap is applied to each byte pair of a copy, so the caller's array is
            // never changed. The length field counts words: 8 bytes of data give 4.
            byte[] d2w = data.clone();
            for (int i = 0; i < d2w.length; i += 2) {
                Bytes.swap(d2w, i, i + 1);
            }
            final Frames2.CommandExecutor writeTagExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.L8k6cTagWrite);
            // Payload: bank byte, 2-byte index, 2-byte word count, access password, then the
            // swapped data words.
            byte[] payload = Bytes.builder()
                    .append(bank.getByte())
                    .append(Bytes.toBytes(index, 2))
                    .append(Bytes.toBytes(d2w.length / 2, 2))
                    .append(accessPassword.getBytes())
                    .append(d2w)
                    .build();
            writeTagExecutor.setPayload(payload);
            writeTagExecutor.setAckCallback(new AckDispatcher(lisener));
            writeTagExecutor.execute();
        }

        private synchronized void startGetPassword(StUhf.AccessPassword accessPassword, StUhf.Password.Type type, final AckListener lisener) throws IOException {
            final Frames2.CommandExecutor GetPasswordExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.L8k6cTagGetPassword);

            // Payload: the password-type byte from PasswordHelper, then the access password used
            // to open the tag.
            Bytes.Builder ba = Bytes.builder().append(PasswordHelper.getPasswordTypeByte(type)).append(accessPassword.getBytes());

            GetPasswordExecutor.setPayload(ba.build());
            GetPasswordExecutor.setAckCallback(new AckDispatcher(lisener));
            GetPasswordExecutor.execute();
        }

        private synchronized void startSetPassword(StUhf.AccessPassword accessPassword, StUhf.Password newPassword, final AckListener lisener) throws IOException {
            final Frames2.CommandExecutor setPasswordExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.L8k6cTagSetPassword);

            // Payload: the new password's type byte, the current access password, then the new
            // password bytes. The type byte decides whether an access or a kill password is
            // replaced.
            byte[] payload =
                    Bytes.builder()
                    .append(PasswordHelper.getPasswordTypeByte(newPassword.getType()))
                    .append(accessPassword.getBytes())
                    .append(newPassword.getBytes()).build();
            setPasswordExecutor.setPayload(payload);
            setPasswordExecutor.setAckCallback(new AckDispatcher(lisener));
            setPasswordExecutor.execute();
        }

        private synchronized void startLockTag(StUhf.AccessPassword accessPassword, StUhf.InterrogatorModelC.UmcLockParamter kpwdLockParamter,
                                  StUhf.InterrogatorModelC.UmcLockParamter apwdLockParamter, StUhf.InterrogatorModelC.UmcLockParamter epcLockParamter,
                                  StUhf.InterrogatorModelC.UmcLockParamter tidLockParamter, StUhf.InterrogatorModelC.UmcLockParamter userpLockParamter,
                                  final AckListener lisener) throws IOException {
            // Every argument is checked non-null here, so the NoChange fallbacks below are never
            // chosen.
            Preconditions.check(accessPassword != null, "accessPassword==null");
            Preconditions.check(kpwdLockParamter != null, "kpwdLockParamter==null");
            Preconditions.check(apwdLockParamter != null, "apwdLockParamter==null");
            Preconditions.check(epcLockParamter != null, "epcLockParamter==null");
            Preconditions.check(tidLockParamter != null, "tidLockParamter==null");
            Preconditions.check(userpLockParamter != null, "userpLockParamter==null");
            Preconditions.check(lisener != null, "lisener==null");

            final Frames2.CommandExecutor LockTagExecutor = this.executors.get(Frames2.CommandCatalog.CommandId.L8k6cTagLock);

            // Payload order: one lock byte each for the kill password, access password, EPC, TID
            // and user areas, then the access password.
            Bytes.Builder bo = Bytes.builder()
                    .append(kpwdLockParamter != null ? PasswordHelper.getByteFromUmcLockParamter(kpwdLockParamter) : PasswordHelper.getByteFromUmcLockParamter(StUhf.InterrogatorModelC.UmcLockParamter.NoChange))
                    .append(apwdLockParamter != null ? PasswordHelper.getByteFromUmcLockParamter(apwdLockParamter) : PasswordHelper.getByteFromUmcLockParamter(StUhf.InterrogatorModelC.UmcLockParamter.NoChange))
                    .append(epcLockParamter != null ? PasswordHelper.getByteFromUmcLockParamter(epcLockParamter) : PasswordHelper.getByteFromUmcLockParamter(StUhf.InterrogatorModelC.UmcLockParamter.NoChange))
                    .append(tidLockParamter != null ? PasswordHelper.getByteFromUmcLockParamter(tidLockParamter) : PasswordHelper.getByteFromUmcLockParamter(StUhf.InterrogatorModelC.UmcLockParamter.NoChange))
                    .append(userpLockParamter != null ? PasswordHelper.getByteFromUmcLockParamter(userpLockParamter) : PasswordHelper.getByteFromUmcLockParamter(StUhf.InterrogatorModelC.UmcLockParamter.NoChange))
                    .append(accessPassword.getBytes());


            LockTagExecutor.setPayload(bo.build());
            LockTagExecutor.setAckCallback(new AckDispatcher(lisener));
            LockTagExecutor.execute();
        }

        /**
         * A sender whose prepare builds nothing and whose execute only calls send; it exists to
         * receive the CommandBegin and CommandEnd acks that writeRegisterAndExecute waits for.
         */
        private static class CommandSender extends Frames2.AbstractExecutor {

            public CommandSender(Frames2.Connector connector, Frames2.AckParser.AckType... ackTypes) {
                super(connector, null, ackTypes);
            }

            public void execute() throws IOException {
                this.send();
            }

            @Override
            protected void prepare() {
                // do nothing
            }

        }

        @Override
        public final synchronized StUhf.Result.ReadResult readDataFromSingleTag(final StUhf.AccessPassword apwd, final StUhf.Bank bank, final int index, final int len) {
            Preconditions.check(apwd != null, "apwd cannot be null");
            Preconditions.check(bank != null, "bank cannot be null");
            Preconditions.check(index >= 0 && index <= 0xffff, "index must in [0-0xffff]");
            Preconditions.check(len > 0 && len <= 0xffff, "len must in [1-0xffff]");
            ChannelFactory.BlockingChannel<StUhf.Result.ReadResult> retBox;
            ChannelFactory.BlockingChannel<StUhf.Result.ReadResult>.Consumer consumer;
            ChannelFactory.BlockingChannel<StUhf.Result.ReadResult>.Producer productor;
            retBox = ChannelFactory.create(100L);
            consumer = retBox.consumer();
            productor = retBox.producer();
            // The one failure object is offered for every failure, so checks against it by
            // identity (==) can tell "nothing useful" apart from a real result.
            final StUhf.Result.ReadResult defaultResult = PasswordHelper.newReadResult(false, -1, null, null);
            try {
                final StUhf.Result.ReadResult result = defaultResult;
                startReadTag(apwd, bank, index, len, false, false, new AckListener() {
                    // The UII of the most recent inventory ack. It pairs each access ack with the
                    // tag inventoried just before it and is cleared after each access, so an
                    // access with no preceding inventory becomes a failure.
                    StUhf.UII uii;

                    @Override
                    protected void onCommandBegin(CommandBeginAck ack) {
                        uii = null;
                    }

                    @Override
                    protected void onCommandActive(CommandActiveAck ack) {
                        productor.offer(result);
                    }

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        uii = ack.getUii();
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        if (uii == null) {
                            productor.offer(result);
                            return;
                        }
                        if (ack.isSucceed()) {
                            byte[] readData = ack.getAdditionalData();
                            // An odd byte count cannot form whole 16-bit words, so such data is
                            // reported as a failure.
                            if (uii == null || readData == null || readData.length <= 0 || readData.length % 2 != 0) {
                                productor.offer(result);
                                uii = null;
                                return;
                            }
                            productor.offer(
                                    PasswordHelper.newReadResult(true, Integer.valueOf(0), uii, readData));
                            uii = null;
                        } else {
                            productor.offer(result);
                            uii = null;
                            return;
                        }
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        return;
                    }
                });
                StUhf.Result.ReadResult pre = defaultResult;
                StUhf.Result.ReadResult rr = consumer.poll(3000L, null);
                if (rr != null) {
                    if (rr.isSucceeded()) {
                        // A full answer means bytes ÷ 2 equals the requested words: asking for 4
                        // words needs 8 bytes.
                        if (rr.getData().length / 2 == len) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "readDataFromSingleTag: 直接返回成功，将消耗后面的消息后返回");
                            }
                            // Keeps polling at 70 ms intervals until nothing arrives for 70 ms, so
                            // the method returns only after the stream of results goes quiet.
                            while (consumer.poll(70L, null) != null) {
                                if (Logger.enabled) {
                                    Logger.d(logTag, "readDataFromSingleTag:     消耗了一个消息");
                                }
                            }
                            if (Logger.enabled) {
                                Logger.d(logTag, "readDataFromSingleTag: 返回");
                            }
                            return rr;
                        }
                        if (Logger.enabled) {
                            Logger.d(logTag, "readDataFromSingleTag: 直接返回成功，但读取长度不够，尝试继续等下一个数据");
                        }
                        pre = rr;
                    }
                    if (rr == defaultResult) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "readDataFromSingleTag: 直接返回默认失败的值，尝试继续等下一个数据");
                        }
                    }
                    // Example with len 4: a first result of 4 bytes (2 words) is kept, a later
                    // 6-byte result replaces it, a 2-byte one is ignored, and a 300 ms silence
                    // returns the 6-byte result. Failure results never replace a saved success.
                    while (true) {
                        StUhf.Result.ReadResult rr1 = consumer.poll(300L, null);
                        if (rr1 == null) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "readDataFromSingleTag: 没等着，估计是结束了，本函数返回以前的结果");
                            }
                            return pre;
                        }
                        if (rr1 == defaultResult) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "readDataFromSingleTag: 等到一个默认失败的数据，继续读");
                            }
                            continue;
                        } else if (rr1.isSucceeded()) {
                            if (rr1.getData().length / 2 == len) {
                                if (Logger.enabled) {
                                    Logger.d(logTag, "readDataFromSingleTag: 等到了一个完全成功的数据，本函数返回");
                                }
                                return rr1;
                            } else {
                                // The identity check comes first because the default result was
                                // built with null data, whose length cannot be read.
                                if (pre == defaultResult || rr1.getData().length > pre.getData().length) {
                                    if (Logger.enabled) {
                                        Logger.d(logTag, "readDataFromSingleTag:等到了一个不完全成功的数据，比前一个的数据长，更新以前的结果");
                                    }
                                    pre = rr1;
                                    continue;
                                } else {
                                    if (Logger.enabled) {
                                        Logger.d(logTag, "readDataFromSingleTag:等到了一个不完全成功的数据，不比前一个的数据长，保留以前的结果");
                                    }
                                    continue;
                                }
                            }
                        } else {
                            if (Logger.enabled) {
                                Logger.d(logTag, "readDataFromSingleTag: 等到一个失败的数据，继续读");
                            }
                            continue;
                        }
                    }
                } else {
                    if (Logger.enabled) {
                        Logger.d(logTag, "readDataFromSingleTag: 直接没等着，本函数返回");
                    }
                }
                // Reached only when nothing arrived within the first 3 s; the caller then gets the
                // default failure with code -1.
                return defaultResult;
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        @Override
        public synchronized StUhf.Result.KillResult killSingleTagWithAccessPasswordAndKillPassword(final StUhf.AccessPassword apwd, final StUhf.KillPassword kpwd) {
            Preconditions.check(apwd != null, "accessPassword cannot be null");
            Preconditions.check(kpwd != null, "KillPassword cannot be null");
            ChannelFactory.BlockingChannel<StUhf.Result.KillResult> retBox;
            ChannelFactory.BlockingChannel<StUhf.Result.KillResult>.Consumer consumer;
            ChannelFactory.BlockingChannel<StUhf.Result.KillResult>.Producer productor;
            // The listener records the UII of each inventory ack until a kill succeeds. A
            // successful access paired with a known UII creates the result, and CommandEnd either
            // offers that result or finishes the producer empty. The caller waits at most 3 s for
            // it.
            retBox = ChannelFactory.create(1L);
            consumer = retBox.consumer();
            productor = retBox.producer();
            try {
                startKillTag(apwd, kpwd, new AckListener() {
                    StUhf.UII uii;
                    StUhf.Result.KillResult result;

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        // Once a successful result exists, later inventory acks are ignored, so
                        // the first tag killed is the one reported.
                        if (result == null || !result.isSucceeded()) {
                            uii = null;
                            uii = ack.getUii();
                            result = null;
                        }
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        // Only the first successful access after an inventory counts; a failed
                        // access clears the UII, and the next inventory ack sets it again.
                        if (result == null && uii != null) {
                            if (ack.isSucceed()) {
                                this.result = PasswordHelper.newKillResult(true, null, uii);
                            }
                            uii = null;
                        }
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        // A finished producer is left alone, so a second CommandEnd cannot add a
                        // further result.
                        if (!productor.isFinished()) {
                            if (result != null) {
                                productor.offer(result);
                            } else {
                                productor.finish();
                            }
                        }
                    }
                });
                return consumer.poll(3000L, null);
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * 读取标签Tid及User区数据
         *
         * @param apwd
         * @param userIndex
         * @param userLen
         * @return UmcTidUserReadResult
         */
        @Override
        public synchronized StUhf.InterrogatorModelC.UmcTidUserReadResult readUserDataAndTidFromSingleTag(final StUhf.AccessPassword apwd, final int userIndex, final int userLen) {
            // Each tag yields two access acks. The first is held as userData, with an empty array
            // on failure, and the second becomes bs; both go into one combined result. Waiting and
            // selection follow readDataFromSingleTag: 3 s for the first result, then 300 ms gaps,
            // returning the first result whose data holds userLen words, else the longest.
            Preconditions.check(apwd != null, "apwd cannot be null");
            Preconditions.check(userIndex >= 0 && userIndex <= 0xffff, "index must in [0-0xffff]");
            Preconditions.check(userLen > 0 && userLen <= 0xffff, "len must in [1-0xffff]");
            ChannelFactory.BlockingChannel<StUhf.InterrogatorModelC.UmcTidUserReadResult> retBox;
            ChannelFactory.BlockingChannel<StUhf.InterrogatorModelC.UmcTidUserReadResult>.Consumer consumer;
            ChannelFactory.BlockingChannel<StUhf.InterrogatorModelC.UmcTidUserReadResult>.Producer productor;
            retBox = ChannelFactory.create(100L);
            consumer = retBox.consumer();
            productor = retBox.producer();
            final StUhf.InterrogatorModelC.UmcTidUserReadResult defaultResult = StUhf.StUhfHeritages.InterrogatorModelCHeritage.newUmcTidUserReadResult(false, -1, null, null, null);
            try {
                final StUhf.InterrogatorModelC.UmcTidUserReadResult result = defaultResult;
                startReadTid(apwd, userIndex, userLen, false, false, new AckListener() {
                    StUhf.UII uii;
                    byte[] userData;
                    StUhf.InterrogatorModelC.UmcTidUserReadResult combined;

                    @Override
                    protected void onCommandBegin(CommandBeginAck ack) {
                        uii = null;
                        userData = null;
                        combined = null;
                    }

                    @Override
                    protected void onCommandActive(CommandActiveAck ack) {
                        productor.offer(result);
                    }

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        uii = ack.getUii();
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        if (uii == null) {
                            productor.offer(result);
                            return;
                        }
                        // A null userData means this is the first access ack for the current tag;
                        // it is stored and the method waits for the second.
                        if (userData == null) {
                            if (ack.isSucceed()) {
                                userData = ack.getAdditionalData();
                            } else {
                                userData = new byte[]{};
                            }
                            return;
                        }
                        final byte[] bs;
                        if (ack.isSucceed()) {
                            bs = ack.getAdditionalData();
                        } else {
                            bs = new byte[]{};
                        }
                        // Only the second access's data is checked for an even length; the first
                        // may be of any size.
                        if (bs == null || bs.length % 2 != 0) {
                            productor.offer(result);
                            uii = null;
                            userData = null;
                            combined = null;
                        } else {
                            combined = StUhf.StUhfHeritages.InterrogatorModelCHeritage.newUmcTidUserReadResult(true, 0, uii, bs, userData);
                            productor.offer(combined);
                            uii = null;
                            userData = null;
                            combined = null;
                        }
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        return;
                    }
                });
                StUhf.InterrogatorModelC.UmcTidUserReadResult pre = defaultResult;
                StUhf.InterrogatorModelC.UmcTidUserReadResult rr = consumer.poll(3000L, null);
                if (rr != null) {
                    if (rr.isSucceeded()) {
                        // Compares half the length of getData() with the requested user words, as
                        // readDataFromSingleTag does with len.
                        if (rr.getData().length / 2 == userLen) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "readUserDataAndTidFromSingleTag: 直接返回成功，将消耗后面的消息后返回");
                            }
                            while (consumer.poll(70L, null) != null) {
                                if (Logger.enabled) {
                                    Logger.d(logTag, "readDataFromSingleTag:     消耗了一个消息");
                                }
                            }
                            if (Logger.enabled) {
                                Logger.d(logTag, "readUserDataAndTidFromSingleTag: 返回");
                            }
                            return rr;
                        }
                        if (Logger.enabled) {
                            Logger.d(logTag, "readUserDataAndTidFromSingleTag: 直接返回成功，但写入长度不够，尝试继续等下一个数据");
                        }
                        pre = rr;
                    }
                    if (rr == defaultResult) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "readUserDataAndTidFromSingleTag: 直接返回默认失败的值，尝试继续等下一个数据");
                        }
                    }
                    while (true) {
                        StUhf.InterrogatorModelC.UmcTidUserReadResult rr1 = consumer.poll(300L, null);
                        if (rr1 == null) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "readUserDataAndTidFromSingleTag: 没等着，估计是结束了，本函数返回以前的结果");
                            }
                            return pre;
                        }
                        if (rr1 == defaultResult) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "readUserDataAndTidFromSingleTag: 等到一个默认失败的数据，继续读");
                            }
                            continue;
                        } else {
                            if (rr1.isSucceeded()) {
                                if (rr1.getData().length / 2 == userLen) {
                                    if (Logger.enabled) {
                                        Logger.d(logTag, "readUserDataAndTidFromSingleTag: 等到了一个完全成功的数据，本函数返回");
                                    }
                                    return rr1;
                                } else {
                                    if (pre == defaultResult || rr1.getData().length > pre.getData().length) {
                                        if (Logger.enabled) {
                                            Logger.d(logTag, "readUserDataAndTidFromSingleTag:等到了一个不完全成功的数据，比前一个的数据长，更新以前的结果");
                                        }
                                        pre = rr1;
                                        continue;
                                    } else {
                                        if (Logger.enabled) {
                                            Logger.d(logTag, "readUserDataAndTidFromSingleTag:等到了一个不完全成功的数据，不比前一个的数据长，保留以前的结果");
                                        }
                                        continue;
                                    }
                                }
                            } else {
                                if (Logger.enabled) {
                                    Logger.d(logTag, "readUserDataAndTidFromSingleTag: 等到一个失败的数据，继续读");
                                }
                                continue;
                            }
                        }
                    }
                } else {
                    if (Logger.enabled) {
                        Logger.d(logTag, "readUserDataAndTidFromSingleTag: 直接没等着，本函数返回");
                    }
                }
                return defaultResult;
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }

        }

        /**
         * @param apwd
         * @param userOffset
         * @param userLen
         * @param lisener 不为空
         * @return boolean
         */
        @Override
        public synchronized Boolean startReadUserDataAndTid(final StUhf.AccessPassword apwd, final int userOffset, final int userLen,
                                                            final StUhf.InterrogatorModelC.UmcTidUserReadResultLisener lisener) {
            Preconditions.check(apwd != null, "apwd cannot be null");
            Preconditions.check(userOffset >= 0 && userOffset <= 0xffff, "index must in [0-0xffff]");
            Preconditions.check(userLen > 0 && userLen <= 0xffff, "len must in [1-0xffff]");
            Preconditions.check(lisener != null, "lisener cannot be null");
            try {
                // Runs in continuous mode and returns true right after sending. The listener
                // delivers one combined result per tag whose second access data has an even
                // length. The first CommandEnd calls onEnd with the finish status, and every ack
                // after that is ignored.
                startReadTid(apwd, userOffset, userLen, false, true, new AckListener() {
                    StUhf.UII uii;
                    byte[] userData;
                    boolean ended = false;

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        if (ended) {
                            return;
                        }
                        // A new inventory ack discards any half-collected pair, so the data of two
                        // tags is never merged.
                        uii = null;
                        uii = ack.getUii();
                        userData = null;
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        if (ended || uii == null) {
                            return;
                        }
                        if (userData == null) {
                            if (ack.isSucceed()) {
                                userData = ack.getAdditionalData();
                            } else {
                                userData = new byte[]{};
                            }
                            return;
                        }
                        final byte[] bs;
                        if (ack.isSucceed()) {
                            bs = ack.getAdditionalData();
                        } else {
                            bs = new byte[]{};
                        }
                        if (bs == null || bs.length % 2 != 0) {
                            uii = null;
                            userData = null;
                            return;
                        }
                        lisener.onNewUmcTidUserReadResult(StUhf.StUhfHeritages.InterrogatorModelCHeritage.newUmcTidUserReadResult(true, 0, uii, bs, userData));
                        uii = null;
                        userData = null;
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        if (ended) {
                            return;
                        }
                        // ended is set after onEnd, so an exception thrown by the callback leaves
                        // the listener still open to later acks.
                        lisener.onEnd(ack.getOperationFinishStatus());
                        ended = true;
                        return;
                    }
                });
                return true;
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * @param lisener 不为空
         * @return boolean
         */
        @Override
        public final synchronized boolean startInventorySingleTag(final StUhf.InterrogatorModelC.UmcOnNewUiiInventoried lisener) {
            Preconditions.check(lisener != null, "lisener cannot be null");
            try {
                // Continuous inventory without FastID. Each inventory ack resets errorWatch and
                // passes the UII to the listener. An error report is forwarded only when
                // errorWatch.elapsed(0) is above 500, and forwarding first sends cancel and then
                // calls onNewErrorReport. Acks that arrive after CommandEnd are dropped with a
                // printed stack trace.
                startInventory(false, true, new AckListener() {

                    boolean ended = false;
                    Stopwatch errorWatch = Stopwatch.create(logTag, "startInventorySingleTag:");
                    boolean errorReported = false;

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        if (ended) {
                            new Exception("No ResponseCommandEnd should be received after ResponseCommandEnd").printStackTrace();
                            return;
                        }
                        if (lisener != null) {
                            lisener.onEnd(ack.getOperationFinishStatus());
                        }
                        ended = true;
                    }

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        if (ended) {
                            new Exception("No ResponseL8k6cInventory should be received after ResponseCommandEnd").printStackTrace();
                            return;
                        }
                        // Resetting on every tag read means that error reports interleaved with
                        // ongoing reads do not reach the elapsed threshold.
                        errorWatch.reset();
                        final StUhf.UII uii = ack.getUii();
                        if (uii != null) {
                            if (lisener != null) {
                                lisener.onNewTagInventoried(uii);
                            }
                        }
                    }

                    @Override
                    protected void onErrorReport(ErrorReportAck ack) {
                        if (ended) {
                            new Exception("No ResponseErrorReport should be received after ResponseCommandEnd").printStackTrace();
                            return;
                        }
                        if (Logger.isEnabled()) {
                            Logger.instance.log(logTag, "startInventorySingleTag:onAcknowledgeErrorReport:" + ack.toString());
                        }
                        final int macErrorId = ack.getMacErrorId();
                        boolean notifyErrorReport = false;
                        if (!errorReported) {
                            errorWatch.mark();
                            if (errorWatch.elapsed(0) > 500) {
                                notifyErrorReport = true;
                                errorReported = true;
                                errorWatch.reset();
                                errorWatch.mark();
                            }
                        } else {
                            // 错误报告之间至少间隔500ms
                            if (errorWatch.elapsed(0) > 500) {
                                notifyErrorReport = true;
                                errorWatch.reset();
                                errorWatch.mark();
                            }
                        }
                        if (notifyErrorReport) {
                            // cancel runs before the listener hears of the error. If cancel throws
                            // IllegalStateException, AckDispatcher catches it and onNewErrorReport
                            // is skipped.
                            UmcImpl.this.cancel();
                            lisener.onNewErrorReport(macErrorId, InterrogatorModelCBase.ValueOfUmcErrorCode(macErrorId));
                        }
                    }


                });
                return true;
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        @Override
        public final synchronized StUhf.Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(final StUhf.AccessPassword apwd) {
            Preconditions.check(apwd != null, "apwd cannot be null");
            {
                ChannelFactory.BlockingChannel<StUhf.Result.GetAccessPasswordResult> retBox;
                ChannelFactory.BlockingChannel<StUhf.Result.GetAccessPasswordResult>.Consumer consumer;
                ChannelFactory.BlockingChannel<StUhf.Result.GetAccessPasswordResult>.Producer productor;
                retBox = ChannelFactory.create(1L);
                consumer = retBox.consumer();
                productor = retBox.producer();
                try {
                    // Reads the access password. A result is made only from a successful access
                    // that follows an inventory ack and carries exactly 4 bytes of data.
                    // CommandEnd hands over that result or finishes the producer empty, and the
                    // caller waits up to 3 s.
                    startGetPassword(apwd, StUhf.Password.Type.AccessPassword, new AckListener() {
                        StUhf.UII uii;
                        StUhf.Result.GetAccessPasswordResult result;

                        @Override
                        protected void onInventory(InventoryAck ack) {
                            if (result == null || !result.isSucceeded()) {
                                uii = null;
                                uii = ack.getUii();
                                result = null;
                            }
                        }

                        @Override
                        protected void onTagAccess(TagAccessAck ack) {
                            if (result != null || uii == null) {
                                return;
                            }
                            if (ack.isSucceed()) {
                                final byte[] dt = ack.getAdditionalData();
                                // A 32-bit password is 4 bytes; shorter or longer data leaves the
                                // result null, so the next inventory ack may try again.
                                if (dt != null && dt.length == 4) {
                                    this.result = PasswordHelper.newGetAccessPasswordResult(true, null, uii, dt);
                                }
                            }
                            uii = null;
                        }

                        @Override
                        protected void onCommandEnd(CommandEndAck ack) {
                            if (!productor.isFinished()) {
                                if (result != null) {
                                    productor.put(result);
                                } else {
                                    productor.finish();
                                }
                            }
                        }
                    });
                    return consumer.poll(3000L, null);
                } catch (IOException e) {
                    Logger.logException(e);
                    throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
                }
            }
        }

        @Override
        public final synchronized StUhf.Result.SetAccessPasswordResult setAccessPasswordToSingleTag(final StUhf.AccessPassword apwd, final StUhf.AccessPassword newApwd) {
            Preconditions.check(apwd != null, "apwd cannot be null");
            Preconditions.check(newApwd != null, "newApwd cannot be null");
            ChannelFactory.BlockingChannel<StUhf.Result.SetAccessPasswordResult> retBox;
            ChannelFactory.BlockingChannel<StUhf.Result.SetAccessPasswordResult>.Consumer consumer;
            ChannelFactory.BlockingChannel<StUhf.Result.SetAccessPasswordResult>.Producer productor;
            retBox = ChannelFactory.create(1L);
            consumer = retBox.consumer();
            productor = retBox.producer();
            try {
                // The new password succeeds only when the tag reports exactly 2 written words,
                // that is, 4 bytes; any other count leaves the result unset.
                startSetPassword(apwd, newApwd, new AckListener() {
                    StUhf.UII uii;
                    StUhf.Result.SetAccessPasswordResult result;

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        if (result == null || !result.isSucceeded()) {
                            uii = null;
                            uii = ack.getUii();
                            result = null;
                        }
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        if (result != null || uii == null) {
                            return;
                        }
                        if (ack.isSucceed()) {
                            final int dt = ack.getWrittenNum();
                            if (dt == 2) {
                                this.result = PasswordHelper.newSetAccessPasswordResult(true, null, dt, uii);
                            }
                        }
                        uii = null;
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        if (!productor.isFinished()) {
                            if (result != null) {
                                productor.offer(result);
                            } else {
                                productor.finish();
                            }
                        }
                    }
                });
                return consumer.poll(3000L, null);


            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        @Override
        public final synchronized StUhf.Result.GetKillPasswordResult getKillPasswordFromSingleTag(final StUhf.AccessPassword apwd) {
            Preconditions.check(apwd != null, "accessPassword cannot be null");
            {
                ChannelFactory.BlockingChannel<StUhf.Result.GetKillPasswordResult> retBox;
                ChannelFactory.BlockingChannel<StUhf.Result.GetKillPasswordResult>.Consumer consumer;
                ChannelFactory.BlockingChannel<StUhf.Result.GetKillPasswordResult>.Producer productor;
                retBox = ChannelFactory.create(1L);
                consumer = retBox.consumer();
                productor = retBox.producer();
                try {
                    // Same flow as the access-password read, but it asks for the kill password
                    // type and requires 4 bytes of data.
                    startGetPassword(apwd, StUhf.Password.Type.KillPassword, new AckListener() {
                        StUhf.UII uii;
                        StUhf.Result.GetKillPasswordResult result;

                        @Override
                        protected void onInventory(InventoryAck ack) {
                            if (result == null || !result.isSucceeded()) {
                                uii = null;
                                uii = ack.getUii();
                                result = null;
                            }
                        }

                        @Override
                        protected void onTagAccess(TagAccessAck ack) {
                            if (result != null || uii == null) {
                                return;
                            }
                            if (ack.isSucceed()) {
                                final byte[] dt = ack.getAdditionalData();
                                if (dt != null && dt.length == 4) {
                                    this.result = PasswordHelper.newGetKillPasswordResult(true, null, uii, dt);
                                }
                            }
                            uii = null;
                        }

                        @Override
                        protected void onCommandEnd(CommandEndAck ack) {
                            if (!productor.isFinished()) {
                                if (result != null) {
                                    productor.put(result);
                                } else {
                                    productor.finish();
                                }
                            }
                        }
                    });
                    return consumer.poll(3000L, null);
                } catch (IOException e) {
                    Logger.logException(e);
                    throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
                }
            }
        }

        @Override
        public final synchronized StUhf.Result.SetKillPasswordResult setKillPasswordToSingleTag(final StUhf.AccessPassword apwd, final StUhf.KillPassword kpwd) {
            Preconditions.check(apwd != null, "accessPassword cannot be null");
            Preconditions.check(kpwd != null, "KillPassword cannot be null");
            ChannelFactory.BlockingChannel<StUhf.Result.SetKillPasswordResult> retBox;
            ChannelFactory.BlockingChannel<StUhf.Result.SetKillPasswordResult>.Consumer consumer;
            ChannelFactory.BlockingChannel<StUhf.Result.SetKillPasswordResult>.Producer productor;
            retBox = ChannelFactory.create(1L);
            consumer = retBox.consumer();
            productor = retBox.producer();
            try {
                // The kill password goes through startSetPassword, whose type byte comes from
                // kpwd.getType(). Success requires a written count of exactly 2.
                startSetPassword(apwd, kpwd, new AckListener() {
                    StUhf.UII uii;
                    StUhf.Result.SetKillPasswordResult result;

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        if (result == null || !result.isSucceeded()) {
                            uii = null;
                            uii = ack.getUii();
                            result = null;
                        }
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        if (result != null || uii == null) {
                            return;
                        }
                        if (ack.isSucceed()) {
                            final int dt = ack.getWrittenNum();
                            if (dt == 2) {
                                this.result = PasswordHelper.newSetKillPasswordResult(true, null, dt, uii);
                            }
                        }
                        uii = null;
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        if (!productor.isFinished()) {
                            if (result != null) {
                                productor.put(result);
                            } else {
                                // Unlike the other single-tag password calls, a run with no
                                // success puts an explicit failed result object into the channel
                                // instead of finishing it empty.
                                productor.put(PasswordHelper.newSetKillPasswordResult(false, null, null, null));
                            }
                        }
                    }
                });
                return consumer.poll(3000L, null);


            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        @Override
        public synchronized StUhf.Result.LockResult lockMemFromSingleTag(final StUhf.AccessPassword accessPassword, final StUhf.InterrogatorModelC.UmcLockParamter kpwdLockParamter, final StUhf.InterrogatorModelC.UmcLockParamter apwdLockParamter,
                final StUhf.InterrogatorModelC.UmcLockParamter epcLockParamter, final StUhf.InterrogatorModelC.UmcLockParamter tidLockParamter, final StUhf.InterrogatorModelC.UmcLockParamter userpLockParamter) {
            Preconditions.check(accessPassword != null, "accessPassword cannot be null");
            Preconditions.check(kpwdLockParamter != null, "kpwdLockParamter cannot be null");
            Preconditions.check(apwdLockParamter != null, "apwdLockParamter cannot be null");
            Preconditions.check(epcLockParamter != null, "epcLockParamter cannot be null");
            Preconditions.check(tidLockParamter != null, "tidLockParamter cannot be null");
            Preconditions.check(userpLockParamter != null, "userpLockParamter cannot be null");
            ChannelFactory.BlockingChannel<StUhf.Result.LockResult> retBox;
            ChannelFactory.BlockingChannel<StUhf.Result.LockResult>.Consumer consumer;
            ChannelFactory.BlockingChannel<StUhf.Result.LockResult>.Producer productor;
            retBox = ChannelFactory.create(1L);
            consumer = retBox.consumer();
            productor = retBox.producer();
            try {
                // The first successful access after an inventory ack produces the LockResult;
                // CommandEnd hands it over or finishes the channel empty, and the caller waits up
                // to 3 s.
                startLockTag(accessPassword, kpwdLockParamter, apwdLockParamter, epcLockParamter, tidLockParamter, userpLockParamter, new AckListener() {
                    StUhf.UII uii;
                    StUhf.Result.LockResult lockResult;

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        if (lockResult == null || !lockResult.isSucceeded()) {
                            uii = null;
                            uii = ack.getUii();
                            lockResult = null;
                        }
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        if (lockResult != null || uii == null) {
                            return;
                        }
                        if (ack.isSucceed()) {
                            lockResult = PasswordHelper.newLockResult(true, null, uii);
                        }
                        uii = null;
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        if (!productor.isFinished()) {
                            if (lockResult != null) {
                                productor.put(lockResult);
                            } else {
                                productor.finish();
                            }
                        }
                    }
                });
                return consumer.poll(3000L, null);
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * @return 读到了标签返回标签，没读到标签返回null
         */
        @Override
        public final synchronized StUhf.UII inventorySingleStep() {
            try {
                ChannelFactory.BlockingChannel<StUhf.UII> retBox = ChannelFactory.create(1L);
                ChannelFactory.BlockingChannel<StUhf.UII>.Consumer consumer = retBox.consumer();
                ChannelFactory.BlockingChannel<StUhf.UII>.Producer productor = retBox.producer();

                // One non-continuous inventory run without FastID. The first inventory ack becomes
                // a UII built from PC plus EPC, CommandEnd finishes the channel, and an error
                // report sends cancel.
                startInventory(false, false, new AckListener() {
                    @Override
                    protected void onInventory(InventoryAck ack) {
                        // The check makes only the first tag count, because the channel is
                        // finished once a value has been put.
                        if (!productor.isFinished()) {
                            Bytes.Builder bo = Bytes.builder().append(ack.getPc()).append(ack.getEpc());
                            StUhf.UII uii = StUhf.UII.getNewInstanceByBytes(bo.build(), 0);
                            productor.put(uii);
                        }
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        if (!productor.isFinished()) {
                            productor.finish();
                        }
                    }

                    @Override
                    protected void onErrorReport(ErrorReportAck ack) {
                        UmcImpl.this.cancel();
                    }
                });
                final StUhf.UII uii;
                try {
                    // Waits up to 3 s and then always sends Abort, so the reader is stopped
                    // whether or not a tag was found. On interruption null is returned and the
                    // interrupt stays set.
                    uii = consumer.take(3000L, null);
                    abortCommand();
                    return uii;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    abortCommand();
                    Thread.currentThread().interrupt();
                    return null;
                }


            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        @Override
        public synchronized StUhf.Result.WriteResult writeDataToSingleTag(final StUhf.AccessPassword apwd, final StUhf.Bank bank, final int index, final byte[] data) {
            Preconditions.check(apwd != null, "apwd cannot be null");
            Preconditions.check(bank != null, "bank cannot be null");
            Preconditions.check(index >= 0 && index <= 0xffff, "index must in [0-0xffff]");
            Preconditions.check(data != null && data.length > 0 && data.length % 2 == 0, "data is invalid");
            ChannelFactory.BlockingChannel<StUhf.Result.WriteResult> retBox;
            ChannelFactory.BlockingChannel<StUhf.Result.WriteResult>.Consumer consumer;
            ChannelFactory.BlockingChannel<StUhf.Result.WriteResult>.Producer productor;
            retBox = ChannelFactory.create(100L);
            consumer = retBox.consumer();
            productor = retBox.producer();
            // The default carries a written count of 0, so any positive partial count later
            // compares as larger than it.
            StUhf.Result.WriteResult result = PasswordHelper.newWriteResult(false, -1, 0, null);
            StUhf.Result.WriteResult rr;
            try {
                final StUhf.Result.WriteResult defaultResult = result;
                startWriteTag(apwd, bank, index, data, new AckListener() {
                    StUhf.UII uii;

                    @Override
                    protected void onCommandBegin(CommandBeginAck ack) {
                        uii = null;
                    }

                    @Override
                    protected void onCommandActive(CommandActiveAck ack) {
                        productor.offer(defaultResult);
                    }

                    @Override
                    protected void onInventory(InventoryAck ack) {
                        uii = ack.getUii();
                    }

                    @Override
                    protected void onTagAccess(TagAccessAck ack) {
                        if (uii == null) {
                            productor.offer(defaultResult);
                            return;
                        }
                        if (ack.isSucceed()) {
                            int writtenWords = ack.getWrittenNum();
                            if (writtenWords > 0) {
                                productor.offer(PasswordHelper.newWriteResult(true, Integer.valueOf(0), writtenWords, uii));
                            } else {
                                productor.offer(defaultResult);
                            }
                        } else {
                            productor.offer(defaultResult);
                        }
                        uii = null;
                    }

                    @Override
                    protected void onCommandEnd(CommandEndAck ack) {
                        return;
                    }
                });
                StUhf.Result.WriteResult pre = defaultResult;
                rr = consumer.poll(3000L, null);
                if (rr != null) {
                    if (rr.isSucceeded()) {
                        // A full write means written words equal bytes ÷ 2: 8 bytes need a count
                        // of 4.
                        if (rr.getWrittenWordsNum() == data.length / 2) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "writeDataToSingleTag: 直接返回成功，本函数返回");
                            }
                            return rr;
                        }
                        if (Logger.enabled) {
                            Logger.d(logTag, "writeDataToSingleTag: 直接返回成功，但写入长度不够，尝试继续等下一个数据");
                        }
                        pre = rr;
                    }
                    if (rr == defaultResult) {
                        if (Logger.enabled) {
                            Logger.d(logTag, "writeDataToSingleTag: 直接返回默认失败的值，尝试继续等下一个数据");
                        }
                    }
                    while (true) {
                        rr = consumer.poll(300L, null);
                        if (rr == null) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "writeDataToSingleTag: 没等着，估计是结束了，本函数返回以前的结果");
                            }
                            return pre;
                        }
                        if (rr == defaultResult) {
                            if (Logger.enabled) {
                                Logger.d(logTag, "writeDataToSingleTag: 等到一个默认失败的数据，继续读");
                            }
                            continue;
                        } else if (rr.isSucceeded()) {
                            if (rr.getWrittenWordsNum() == data.length / 2) {
                                if (Logger.enabled) {
                                    Logger.d(logTag, "writeDataToSingleTag: 等到了一个完全成功的数据，本函数返回");
                                }
                                return rr;
                            } else {
                                // Keeps the result with the most written words, so 3 words
                                // replaces 2 but a later 1 does not.
                                if (rr.getWrittenWordsNum() > pre.getWrittenWordsNum()) {
                                    if (Logger.enabled) {
                                        Logger.d(logTag, "writeDataToSingleTag:等到了一个不完全成功的数据，比前一个的数据长，更新以前的结果");
                                    }
                                    pre = rr;
                                    continue;
                                } else {
                                    if (Logger.enabled) {
                                        Logger.d(logTag, "writeDataToSingleTag:等到了一个不完全成功的数据，不比前一个的数据长，保留以前的结果");
                                    }
                                    continue;
                                }
                            }
                        } else {
                            if (Logger.enabled) {
                                Logger.d(logTag, "writeDataToSingleTag: 等到一个失败的数据，继续读");
                            }
                            continue;
                        }
                    }
                } else {
                    if (Logger.enabled) {
                        Logger.d(logTag, "writeDataToSingleTag: 直接没等着，本函数返回");
                    }
                }
                rr = defaultResult;
            } catch (IOException e) {
                e.printStackTrace();
                rr = null;
            }
            return rr;
        }

        /**
         * 取消操作
         */
        @Override
        public final void cancel() {
            // Cancel is registered with no ack types and the method is not synchronized, so it can
            // be sent while another command on this object is still waiting. stopOperation and the
            // error paths of the inventory listeners rely on this.
            try {
                final Frames2.CommandExecutor executor = this.executors.get(Frames2.CommandCatalog.CommandId.Cancel);
                executor.execute();
            } catch (IOException e) {
                Logger.logException(e);
                throw new IllegalStateException(NOT_CONNECTED_MESSAGE);
            }
        }

        /**
         * Holds a copy of the serial-number reply. A null input is stored as null, but getBytes
         * turns it into an empty array and otherwise hands out a fresh copy.
         */
        public static final class  PayloadBytes {
            byte  bytes[];

            private PayloadBytes(byte bytes[]) {
                if (bytes == null) {
                    this.bytes = null;
                } else {
                    this.bytes = bytes.clone();
                }
            }

            public byte[] getBytes() {
                return bytes == null ? new byte[0] : bytes.clone();
            }
        }
    }


    /**
     * dispatch ack
     */
    protected static class AckDispatcher extends Frames2.AbstractExecutor.AckCallback {
        private DelegatingAckListener listener;

        AckDispatcher(final AckListener client) {
            this.listener = new DelegatingAckListener(client);
        }

        @Override
        protected final void onAck(final Frames2.AckParser ack) {
            if (ack == null || listener == null) {
                return;
            }
            final Frames2.AckParser.AckType type = ack.getType();
            if (type == null) {
                return;
            }
            try {
                switch (type) {
                    case CommandBegin:
                        listener.onCommandBegin(AckFactory.toCommandBegin(ack.getPayload().toBytes()));
                        break;
                    case CommandActive:
                        listener.onCommandActive(AckFactory.toCommandActive(ack.getPayload().toBytes()));
                        break;
                    case CommandEnd:
                        listener.onCommandEnd(AckFactory.toCommandEnd(ack.getPayload().toBytes()));
                        break;
                    case L8k6cInventory:
                        listener.onInventory(AckFactory.toInventory(ack.getPayload().toBytes()));
                        break;
                    case L8k6cTagAccess:
                        listener.onTagAccess(AckFactory.toTagAccess(ack.getPayload().toBytes()));
                        break;
                    case ErrorReport:
                        listener.onErrorReport(AckFactory.toErrorReport(ack.getPayload().toBytes()));
                        break;
                    default:
                        break;
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created in the constructor on the shared connector and map; every public tag method of the
     * outer class calls into it.
     */
    private final UmcImpl modelImpl;

    /**
     * Creates the instance on the first call, runs init, aborts any running command and reads the
     * serial number. The instance is kept only if the serial read gets a reply. uninit runs in
     * every branch before a new object is returned, so the caller must call init before sending
     * commands. Later calls return the stored instance without probing.
     */
    public static synchronized UhfModelCInterrogator openInstance() {
        if (instance == null) {
            final UhfModelCInterrogator i = new UhfModelCInterrogator();
            if (i.init()) {
                try {
                    i.modelImpl.abortCommand();
                    if (i.modelImpl.getSn() == null) {
                        instance = null;
                    } else {
                        instance = i;
                    }

                } catch (IOException e) {
                    // An IOException from abortCommand is printed and the instance stays unset, so
                    // the method returns null unless an earlier call had set it.
                    e.printStackTrace();
                } finally {
                    i.uninit();
                }
                return instance;
            }
            i.uninit();
            return null;
        } else {
            return instance;
        }
    }

    public synchronized static UhfModelCInterrogator getInstance2() {
        // Creates the instance without init or probing, and it sets the field that openInstance
        // checks; a later openInstance call then returns this object as it is.
        if (instance == null) {
            instance = new UhfModelCInterrogator();
        }
        return instance;
    }

    public static final byte[] getMaskPayload(StUhf.InterrogatorModelC.UmcMask umcMask) throws IOException {
        // Exposes the mask encoding that setMaskEnable sends, without sending anything.
        return PasswordHelper.getPayloadFieldBytesFromUmcMask(umcMask);
    }

    protected UhfModelCInterrogator() {
        // Order matters: the map and connector exist before UmcImpl receives them, and entries
        // added afterwards reach UmcImpl through the shared map. Each executor lists the ack types
        // it accepts. Commands listed with none are sent without waiting for a reply, and the tag
        // commands accept CommandBegin, inventory, tag-access and CommandEnd frames.
        this.executors = new EnumMap<Frames2.CommandCatalog.CommandId, Frames2.CommandExecutor>(
                Frames2.CommandCatalog.CommandId.class);
        this.connector = Frames2.Connector.getInstance();
        this.modelImpl = new UmcImpl(connector, executors);
        this.executors.put(Frames2.CommandCatalog.CommandId.Cancel,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.Cancel) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.Reset,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.Reset,
                        Frames2.AckParser.AckType.Reset) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.Abort,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.Abort,
                        Frames2.AckParser.AckType.Abort) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.Pause,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.Pause) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.Resume,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.Resume) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetSn,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.GetSn,
                        Frames2.AckParser.AckType.GetSn) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.ResetBl,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.ResetBl) {
                });
        // Inventory also accepts CommandActive and ErrorReport frames but not tag-access frames,
        // since it reads tags without accessing their memory.
        this.executors.put(Frames2.CommandCatalog.CommandId.L8k6cInventory,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L8k6cInventory,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.CommandActive, Frames2.AckParser.AckType.CommandEnd,
                        Frames2.AckParser.AckType.ErrorReport) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.L8k6cTagRead,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L8k6cTagRead,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.L8k6cTagAccess, Frames2.AckParser.AckType.CommandEnd) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.L8k6cTagWrite,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L8k6cTagWrite,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.L8k6cTagAccess, Frames2.AckParser.AckType.CommandEnd) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.L8k6cTagKill,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L8k6cTagKill,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.L8k6cTagAccess, Frames2.AckParser.AckType.CommandEnd) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.L8k6cTagLock,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L8k6cTagLock,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.L8k6cTagAccess, Frames2.AckParser.AckType.CommandEnd) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.L8k6cTagGetPassword,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L8k6cTagGetPassword,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.L8k6cTagAccess, Frames2.AckParser.AckType.CommandEnd) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.L8k6cTagSetPassword,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L8k6cTagSetPassword,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.L8k6cTagAccess, Frames2.AckParser.AckType.CommandEnd) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.SetAntennaParam,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.SetAntennaParam,
                        Frames2.AckParser.AckType.SetAntennaParam) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetAntennaParam,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.GetAntennaParam,
                        Frames2.AckParser.AckType.GetAntennaParam) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.SetAntennaStatus,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.SetAntennaStatus,
                        Frames2.AckParser.AckType.SetAntennaStatus) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetAntennaStatus,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.GetAntennaStatus,
                        Frames2.AckParser.AckType.GetAntennaStatus) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetSwr,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.GetSwr,
                        Frames2.AckParser.AckType.Swr) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetLinkProfile,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.GetLinkProfile,
                        Frames2.AckParser.AckType.GetLinkProfile) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.SetLinkProfile,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.SetLinkProfile,
                        Frames2.AckParser.AckType.SetLinkProfile) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.SetGroupSession,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.SetGroupSession,
                        Frames2.AckParser.AckType.SetGroupSession) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetGroupSession,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.GetGroupSession,
                        Frames2.AckParser.AckType.GetGroupSession) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.SetSingulationAlgorithm,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.SetSingulationAlgorithm,
                        Frames2.AckParser.AckType.SetSingulationAlgorithm) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetSingulationAlgorithm,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.GetSingulationAlgorithm,
                        Frames2.AckParser.AckType.GetSingulationAlgorithm) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.L18k6cTagTiduserRead,
                new Frames2.CommandExecutor(connector, Frames2.CommandCatalog.CommandId.L18k6cTagTiduserRead,
                        Frames2.AckParser.AckType.CommandBegin, Frames2.AckParser.AckType.L8k6cInventory,
                        Frames2.AckParser.AckType.L8k6cTagAccess, Frames2.AckParser.AckType.CommandEnd) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.RegisterWrite,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.RegisterWrite) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.RegisterRead,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.RegisterRead,
                        Frames2.AckParser.AckType.RegisterRead) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.SetMaskEnable,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.SetMaskEnable,
                        Frames2.AckParser.AckType.SetMask) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.SetMaskDisable,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.SetMaskDisable,
                        Frames2.AckParser.AckType.SetMask) {
                });
        this.executors.put(Frames2.CommandCatalog.CommandId.GetMaskSetting,
                new Frames2.CommandExecutor(this.connector, Frames2.CommandCatalog.CommandId.GetMaskSetting,
                        Frames2.AckParser.AckType.GetMaskSetting) {
                });
        // Advertises the twelve StUhf functions that this class implements through modelImpl.
        this.mSupportedFunctions.add(StUhf.Function.GetAccessPasswordFromSingleTag);
        this.mSupportedFunctions.add(StUhf.Function.GetKillPasswordFromSingleTag);
        this.mSupportedFunctions.add(StUhf.Function.InventorySingleStep);
        this.mSupportedFunctions.add(StUhf.Function.KillSingleTagWithAccessPasswordAndKillPassword);
        this.mSupportedFunctions.add(StUhf.Function.ReadDataFromSingleTag);
        this.mSupportedFunctions.add(StUhf.Function.SetAccessPasswordToSingleTag);
        this.mSupportedFunctions.add(StUhf.Function.SetKillPasswordToSingleTag);
        this.mSupportedFunctions.add(StUhf.Function.StartInventorySingleTag);
        this.mSupportedFunctions.add(StUhf.Function.StopOperation);
        this.mSupportedFunctions.add(StUhf.Function.WriteWordDataToSingleTag);
        this.mSupportedFunctions.add(StUhf.Function.WriteBlockDataToSingleTag);
        this.mSupportedFunctions.add(StUhf.Function.DisableMaskSettings);

        // Marks CRC as not supported by this model.
        this.mIsCrcSupportable = false;
    }

    /**
     * Delay after powering the handle on, before the connector is opened.
     */
    private final static int INIT_SLEEP_MS = 500;
    private final static int ERROR_WINDOW_MS = 500;

    /**
     * 初始化，初始化后设备才可进行操作
     */
    @Override
    public final synchronized boolean init() {
        // Only when obtainOrCollision returns an empty collection is the handle powered on,
        // followed by a 500 ms wait and an attempt to open the connector; the open result is
        // returned. Otherwise false comes back and power is left untouched.
        if (AppContext.getInstance().getHandleProvider().getUhfHandle().obtainOrCollision().size() == 0) {
            AppContext.getInstance().getHandleProvider().getUhfHandle().powerOn();
            SystemClock.sleep(INIT_SLEEP_MS);
            return connector.open();
        } else {
            return false;
        }
    }

    /**
     * 连接关闭，设备不可操作
     */
    @Override
    public final synchronized void uninit() {
        // Does nothing unless this process obtained the handle. It closes the connector before
        // powering off and releasing the handle.
        if (AppContext.getInstance().getHandleProvider().getUhfHandle().isObtainedHere()) {
            connector.close();
            AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
            AppContext.getInstance().getHandleProvider().getUhfHandle().relinquish();
        }
    }

    @Override
    public boolean stopOperation() {
        modelImpl.cancel();
        return true;
    }

    @Override
    public synchronized StUhf.Result.GetAccessPasswordResult getAccessPasswordFromSingleTag(StUhf.AccessPassword apwd) {
        return modelImpl.getAccessPasswordFromSingleTag(apwd);
    }

    @Override
    public synchronized StUhf.Result.GetKillPasswordResult getKillPasswordFromSingleTag(StUhf.AccessPassword apwd) {
        return modelImpl.getKillPasswordFromSingleTag(apwd);
    }

    /**
     * @return 读到了标签返回标签，没读到标签返回null
     */
    @Override
    public synchronized StUhf.UII inventorySingleStep() {
        return modelImpl.inventorySingleStep();
    }

    @Override
    public synchronized StUhf.Result.KillResult killSingleTagWithAccessPasswordAndKillPassword(StUhf.AccessPassword apwd, StUhf.KillPassword kpwd) {
        return modelImpl.killSingleTagWithAccessPasswordAndKillPassword(apwd, kpwd);
    }

    @Override
    public synchronized StUhf.Result.ReadResult readDataFromSingleTag(StUhf.AccessPassword apwd, StUhf.Bank bank, int index, int len) {
        return modelImpl.readDataFromSingleTag(apwd, bank, index, len);
    }

    @Override
    public synchronized StUhf.Result.SetAccessPasswordResult setAccessPasswordToSingleTag(StUhf.AccessPassword apwd, StUhf.AccessPassword newApwd) {
        return modelImpl.setAccessPasswordToSingleTag(apwd, newApwd);
    }

    @Override
    public synchronized StUhf.Result.SetKillPasswordResult setKillPasswordToSingleTag(StUhf.AccessPassword apwd, StUhf.KillPassword kpwd) {
        // These checks fail before the call reaches modelImpl, which repeats them with its own
        // messages.
        Preconditions.check(apwd != null, "apwd cannot be null");
        Preconditions.check(kpwd != null, "kpwd cannot be null");
        return modelImpl.setKillPasswordToSingleTag(apwd, kpwd);
    }

    @Override
    public synchronized Boolean disableMaskSettings() {
        return modelImpl.setMaskDisable();
    }

    @Override
    public synchronized StUhf.Result.WriteResult writeBlockDataToSingleTag(StUhf.AccessPassword apwd, StUhf.Bank bank, int index, byte[] data) {
        // Block writes and word writes both go through the same writeDataToSingleTag, so both
        // require an even, non-empty byte count.
        return modelImpl.writeDataToSingleTag(apwd, bank, index, data);
    }

    @Override
    public synchronized StUhf.Result.WriteResult writeWordDataToSingleTag(StUhf.AccessPassword apwd, StUhf.Bank bank, int index, byte[] data) {
        return modelImpl.writeDataToSingleTag(apwd, bank, index, data);
    }

    @Override
    public Set<Class<?>> getInterrogatorInterfaces() {
        // A new set is built on each call, holding only the model-specific interface class.
        HashSet<Class<?>> ret = new HashSet<Class<?>>();
        ret.add(StUhf.InterrogatorModelC.class);
        return ret;
    }


}
