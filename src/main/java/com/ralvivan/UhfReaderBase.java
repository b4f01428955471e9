/*
 * Drives a UHF reader module over a serial link: it builds request frames, splits the incoming
 * byte stream into reply frames, and turns each reply into typed results or listener callbacks.
 * UhfReaderBase owns the device handle and the power supply. init powers the module, waits, then
 * opens a fresh CommonCommander; uninit closes it and releases the handle. CommonCommander
 * registers one executor per supported command code on a SerialTransceiver channel.
 * SingleResponseCommand calls hand back one reply frame or null, while MultiResponseCommand calls
 * send and return, and their replies go to a listener installed just before sending.
 * ReaderDelegate forwards the StUhf interface methods to the commander, so init must run before
 * any of them.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialTransceiver;

import java.io.IOException;
import java.util.List;

/**
 * Subclasses inherit init, uninit and the power accessors, all final and synchronized on this
 * instance, so a power query cannot run while init is swapping the commander.
 */
public abstract class UhfReaderBase extends
        UhfProtocolHelpers {

    /**
     * Replaced by every init call that gets past the collision check, whether or not open then
     * succeeds, and closed by uninit. It is null before the first init, so any delegate call made
     * earlier throws NullPointerException.
     */
    protected CommonCommander commander;
    /**
     * Created once. Its methods read commander through the outer instance on every call, so after
     * a second init the same delegate talks to the new commander without being rebuilt.
     */
    protected final ReaderDelegate delegate = new ReaderDelegate();

    /**
     * Adds only the get and set power functions to the collection inherited from
     * UhfProtocolHelpers; the other operations reachable through delegate are not added here.
     */
    protected UhfReaderBase() {
        this.mSupportedFunctions.add(StUhf.Function.GetPower);
        this.mSupportedFunctions.add(StUhf.Function.SetPower);
    }

    @Override
    public final synchronized boolean init() {
        // Any non-empty list from obtainOrCollision makes init return false at once, without
        // powering the module or creating a commander.
        if (AppContext.getInstance().getHandleProvider().getUhfHandle().obtainOrCollision().size() != 0) {
            return false;
        }

        AppContext.getInstance().getHandleProvider().getUhfHandle().powerOn();
        // SystemClock.sleep blocks the calling thread for 500 ms and ignores interrupts, unlike
        // Thread.sleep. The instance lock is held the whole time, so getPower and setPower calls
        // from other threads wait as well.
        SystemClock.sleep(500);

        // Closes a commander left over from an earlier init, so calling init twice does not leave
        // two channels on the same device path.
        if (this.commander != null) {
            this.commander.close();
        }
        // Constructing the commander only creates and configures its channel; opening the port is
        // the separate step that can fail.
        this.commander = new CommonCommander();
        // False here means the IOException from the channel was printed. The unopened commander
        // stays in the field and the module stays powered.
        return this.commander.open();
    }

    @Override
    public final synchronized void uninit() {
        // Tears down only when this instance holds the handle; otherwise uninit does nothing and
        // leaves power and port as they are.
        if (AppContext.getInstance().getHandleProvider().getUhfHandle().isObtainedHere()) {
            // Closes the port first, then cuts power, then relinquishes the handle, so the handle
            // is not given up while this instance still has the port open.
            this.commander.close();
            AppContext.getInstance().getHandleProvider().getUhfHandle().powerOff();
            AppContext.getInstance().getHandleProvider().getUhfHandle().relinquish();
        }
    }

    @Override
    public final synchronized Integer getPower() {
        // Gives the signed first byte of the reply as returned by getOutputPower2, or null when no
        // reply arrives or an I/O error is caught.
        return this.delegate.getOutputPower();
    }

    /**
     * The power is cast to a single byte further down, so values above 255 wrap: 300 is sent as
     * 44.
     */
    @Override
    public final synchronized boolean setPower(final int power) {
        // null (no answer or an I/O error) counts as failure.
        return Boolean.TRUE.equals(this.delegate.setOutputPower(power));
    }

    /**
     * Wraps one SerialTransceiver channel. Every public method is synchronized on the commander,
     * so only one request at a time uses the per-command frame builders and listeners that the
     * registered executors share.
     */
    static protected final class CommonCommander {

        /**
         * First byte of every request. ResponseFrame rejects replies that do not start with it,
         * and the picker scans for it to find where a frame begins.
         */
        static private final byte FRAME_HEADER = (byte) 0xA0;

        /**
         * Each code is stored as a signed byte, so codes from 0x80 up hold negative values;
         * cmd_inventory, for example, holds (byte) 0x80, which is -128.
         */
        static private enum CommandCode {
            cmd_reset(0x70),
            cmd_set_uart_baudrate(0x71),
            cmd_get_firmware_version(0x72),
            cmd_set_reader_address(0x73),
            cmd_set_work_antenna(0x74),
            cmd_get_work_antenna(0x75),
            cmd_set_output_power(0x76),
            cmd_get_output_power(0x77),
            cmd_set_frequency_region(0x78),
            cmd_get_frequency_region(0x79),
            cmd_set_beeper_mode(0x7A),
            cmd_get_reader_temperature(0x7B),
            cmd_read_gpio_value(0x60),
            cmd_write_gpio_value(0x61),
            cmd_set_ant_connection_detector(0x62),
            cmd_get_ant_connection_detector(0x63),
            cmd_set_temporary_output_power(0x66),
            cmd_set_reader_identifier(0x67),
            cmd_get_reader_identifier(0x68),
            cmd_set_rf_link_profile(0x69),
            cmd_get_rf_link_profile(0x6A),
            cmd_get_rf_port_return_loss(0x7E),

            cmd_inventory(0x80),
            cmd_read(0x81),
            cmd_write(0x82),
            cmd_lock(0x83),
            cmd_kill(0x84),
            cmd_set_access_epc_match(0x85),
            cmd_get_access_epc_match(0x86),
            cmd_real_time_inventory(0x89),
            cmd_fast_switch_ant_inventory(0x8A),
            cmd_customized_session_target_inventory(0x8B),
            cmd_set_impinj_fast_tid(0x8C),
            cmd_set_and_save_impinj_fast_tid(0x8D),
            cmd_get_impinj_fast_tid(0x8E),

            cmd_iso18000_6b_inventory(0xB0),
            cmd_iso18000_6b_read(0xB1),
            cmd_iso18000_6b_write(0xB2),
            cmd_iso18000_6b_lock(0xB3),
            cmd_iso18000_6b_query_lock(0xB4),

            cmd_get_inventory_buffer(0x90),
            cmd_get_and_reset_inventory_buffer(0x91),
            cmd_get_inventory_buffer_tag_count(0x92),
            cmd_reset_inventory_buffer(0x93);

            private final byte code;

            private CommandCode(int code) {
                this.code = (byte) code;
            }

            public byte getCode() {
                return this.code;
            }

            /**
             * Linear search over values(); returns null for a code that is not in the enum. The
             * int argument is compared with a sign-extended byte, so a raw byte passed in matches
             * every code, but an unsigned int such as 128 would not match cmd_inventory, which
             * holds -128.
             */
            static public final CommandCode fromCode(int code) {
                final CommandCode[] crs = CommandCode.values();
                for (int i = 0; i < crs.length; i++) {
                    if (crs[i].getCode() == code) {
                        return crs[i];
                    }
                }

                return null;
            }
        }

        /**
         * Lays out a request as header, length, address, command, data, checksum. Each registered
         * command holds one builder and overwrites its data on every send.
         */
        static private final class RequestFrameBuilder extends
                SerialTransceiver.Request {

            /**
             * Written at index 2 of every request; ResponseFrame never reads index 2 of a reply.
             */
            private static final byte ADDRESS = (byte) 0xFF;
            final private byte commandId;
            private byte[] data;

            /**
             * 命令代码指定请求帧的功能。
             *
             * @param cmdId
             *            请求帧的命令代码
             */
            public RequestFrameBuilder(CommandCode cmdId) {
                // Starts empty, so a builder whose data is never set produces a five-byte frame.
                this.data = new byte[0];
                // Only the byte value of the code is kept; it is written at index 3.
                this.commandId = cmdId.getCode();
            }

            /**
             * Null becomes an empty array, which is how the commands sent with (byte[]) null get
             * no data field. A non-null array is stored by reference, so changing it before
             * toBytes changes the frame.
             */
            public void setData(byte[] data) {
                if (null != data) {
                    this.data = data;
                } else {
                    this.data = new byte[0];
                }
            }

            @Override
            public byte[] toBytes() {
                // Four fixed bytes before the data plus the checksum after it, so the array is
                // data.length + 5 long.
                final byte[] ret = new byte[1 + 1 + 1 + 1 + this.data.length
                        + 1];

                ret[0] = FRAME_HEADER;
                // The length counts address, command, data and checksum but not the header or the
                // length byte itself, so a frame is always length + 2 bytes. It fits in a byte
                // only while data is at most 252 bytes; beyond that the cast wraps.
                ret[1] = (byte) (1 + 1 + this.data.length + 1);
                ret[2] = ADDRESS;
                ret[3] = this.commandId;
                for (int i = 0; i < this.data.length; i++) {
                    ret[4 + i] = this.data[i];
                }
                // The checksum covers every byte before it, header included. For a reset request
                // with no data, A0 + 03 + FF + 70 is 0x212; the low byte 0x12 negated is 0xEE, and
                // all five bytes then sum to 0 modulo 256.
                ret[ret.length - 1] = checksum(ret, ret.length - 1);
                return ret;
            }

            /**
             * Sum all bytes in buffer & calcuate the inversed plus 1.
             */
            static private byte checksum(final byte[] uBuff, final int uBuffLen) {
                byte uSum = 0;
                for (int i = 0; i < uBuffLen; i++) {
                    uSum += uBuff[i];
                }

                return (byte) (~uSum + 1);
            }
        }

        /**
         * Parses and checks one complete reply. The constructor throws on any malformed input, and
         * the picker catches that and drops the frame.
         */
        static final class ResponseFrame extends
                SerialTransceiver.Frame {

            final private int frameLength;
            final private CommandCode commandCode;
            final private byte[] payload;

            @Override
            public Object getKey() {
                return this.getCommandCode();
            }

            public ResponseFrame(byte[] frame) {
                if (null == frame) {
                    throw new NullPointerException();
                }
                if (frame[0] != FRAME_HEADER) {
                    throw new IllegalArgumentException();
                }

                // The length byte is read unsigned, and the frame is accepted only when the array
                // holds exactly length + 2 bytes.
                this.frameLength = 0xFF & frame[1];
                if (this.frameLength + 2 != frame.length) {
                    throw new IllegalArgumentException();
                }

                // Sums every byte before the last and compares the result with the last byte; any
                // mismatch rejects the frame with a message.
                final byte realCheck = checksum(frame, 0, frame.length - 1);
                if (realCheck != frame[frame.length - 1]) {
                    throw new IllegalArgumentException("check sum incorrect");
                }

                // frame[3] is widened with its sign, which matches how fromCode compares against
                // the stored signed codes. A code missing from the enum rejects the frame.
                this.commandCode = CommandCode.fromCode(frame[3]);
                if (this.commandCode == null) {
                    throw new IllegalArgumentException();
                }

                /* True read byte count is always frame command byte number -3 */
                this.payload = new byte[this.frameLength - 3];
                // The payload starts at index 4, and the length also counts address, command and
                // checksum. A length byte of 4 therefore gives a one-byte payload at frame[4] in a
                // six-byte frame. A length below 3 makes the array size negative and throws.
                for (int i = 0; i < this.payload.length; i++) {
                    this.payload[i] = frame[4 + i];
                }
            }

            /**
             * Raw length byte, equal to payload length + 3. The inventory listeners compare it
             * with 10 to tell a seven-byte round summary from a tag record.
             */
            public int getLength() {
                return this.frameLength;
            }

            public CommandCode getCommandCode() {
                return this.commandCode;
            }

            /**
             * Returns a new clone on each call, so listeners may change the array without
             * affecting the frame, and repeated calls allocate each time.
             */
            public byte[] getPayload() {
                return this.payload.clone();
            }

            /**
             * @throws IllegalStateException
             *             if the payload is not a single error code byte.
             */
            public StUhf.InterrogatorModelDs.UmdErrorCode getErrorCode() {
                // Only a one-byte payload is read as a code. ValueOf receives the signed byte, and
                // what it gives for a byte that is no listed code is decided in StUhf; getSwr2
                // relies on that being Unknown.
                if (this.payload.length != 1) {
                    throw new IllegalStateException();
                }
                return StUhf.InterrogatorModelDs.UmdErrorCode.ValueOf(this.payload[0]);
            }

            /**
             * TRUE only for command_success, FALSE for any other code, and null only if ValueOf
             * returns null. getErrorCode's IllegalStateException passes through, so this may only
             * be called on replies whose payload is one byte.
             */
            public Boolean isSuccess() {
                final StUhf.InterrogatorModelDs.UmdErrorCode ec = this.getErrorCode();
                return ((null == ec) ? null : (ec == StUhf.InterrogatorModelDs.UmdErrorCode.command_success));
            }

            /**
             * Same two's-complement sum as the request builder, but over unsigned byte values held
             * in an int, covering indices start to end - 1. Only the low byte of ~sum + 1 is kept,
             * so the larger int total does not change the result.
             */
            public byte checksum(final byte[] bs, final int start, final int end) {
                Integer ret = 0;
                for (int i = start; i < end; i++) {
                    ret += Bytes.toInt(bs[i]);
                }

                return Integer.valueOf(~ret + 1).byteValue();
            }
        }

        /**
         * Called with the channel's receive buffer. It removes every byte it consumes from
         * fromBuffer and leaves any incomplete frame in place for the next call, appending parsed
         * frames to outputBuffer.
         */
        static final class ResponseFramePicker extends
                SerialTransceiver.Picker<ResponseFrame> {

            static private final String logTag = "UhfModelD0Abstract.CommonCommander.ResponsePicker";

            @Override
            public void pick(final List<Byte> fromBuffer,
                                      final List<ResponseFrame> outputBuffer) {
                // Logs the whole buffer on each call, before anything is consumed.
                DebugLog.log(logTag, "当前缓冲区字节：", Bytes.toArray(fromBuffer));

                while (true) {
                    // Drops and logs every byte up to the next header, so noise between frames is
                    // thrown away one byte at a time.
                    while ((fromBuffer.size() > 0)
                            && (fromBuffer.get(0) != FRAME_HEADER)) {
                        DebugLog.log(logTag, "舍弃一个不成帧的字节：",
                                new byte[]{
                                        fromBuffer.get(0)
                                });

                        fromBuffer.remove(0);
                    }

                    // Five bytes is the shortest possible frame (header, length, address, command,
                    // checksum, no payload); with fewer, the loop stops and waits for more input.
                    if (fromBuffer.size() < 1 + 1 + 1 + 1 + 0 + 1) {
                        break;
                    }

                    // The declared length is read before the whole frame is present, so a frame
                    // that arrives in pieces is only taken once length + 2 bytes are buffered.
                    final int len = 0xFF & fromBuffer.get(1);

                    if (fromBuffer.size() < len + 2) {
                        break;
                    }

                    // The whole candidate frame is removed from the buffer, valid or not, so a
                    // rejected frame is never rescanned for a header inside it.
                    final byte[] frame = new byte[len + 2];
                    for (int i = 0; i < len + 2; i++) {
                        frame[i] = fromBuffer.get(0);
                        fromBuffer.remove(0);
                    }
                    /* There is a possiblity that frame is not a correct short frame. */
                    try {
                        // Any RuntimeException from parsing, such as a bad checksum, an unknown
                        // code, or an index or size error from a short length byte, drops only
                        // this frame, and the loop goes on with the rest of the buffer.
                        final ResponseFrame newRspFrame = new ResponseFrame(
                                frame);
                        outputBuffer.add(newRspFrame);
                        // Logged only after the frame has been queued.
                        DebugLog.log(logTag, "成帧：", frame);
                    } catch (final RuntimeException ex) {
                        ex.printStackTrace();
                        DebugLog.log(logTag, "舍弃一个异常的帧：", frame);
                    }
                }
            }
        }

        /**
         * Executor for commands answered by one frame. toBytes frames the byte[] parameter, and
         * toResponse passes the ResponseFrame back; callers cast the result of execute and treat
         * null as no reply.
         */
        static private final class SingleResponseCommand extends
                SerialTransceiver.Timed {

            /**
             * Shared across calls; buildFrame overwrites its data each time, which the commander's
             * synchronized methods keep from overlapping.
             */
            RequestFrameBuilder requestFrame;

            @Override
            protected Object toResponse(final SerialTransceiver.Frame frame) {
                return this.parseResponse((ResponseFrame) frame);
            }

            @Override
            protected byte[] toBytes(final Object o) {
                return this.buildFrame((byte[]) o);
            }

            /**
             * Default timeout 4000, passed unchanged to SerialTransceiver.Timed. The command is
             * not abortable.
             */
            public SingleResponseCommand(CommandCode cmdType) {
                super(4000, SerialTransceiver.AbortMode.Unabort,
                        SerialTransceiver.Abortability.Unabortable, new CommandCode[]{
                                cmdType
                        });
                this.requestFrame = new RequestFrameBuilder(cmdType);
            }

            /**
             * The constructor uses this overload only for cmd_reset, with 200 in place of the 4000
             * default.
             */
            public SingleResponseCommand(long timeout, CommandCode cmdType) {
                super(timeout, SerialTransceiver.AbortMode.Unabort,
                        SerialTransceiver.Abortability.Unabortable, new CommandCode[]{
                                cmdType
                        });
                this.requestFrame = new RequestFrameBuilder(cmdType);
            }

            /**
             * A null parameter becomes an empty data field through setData.
             */
            protected byte[] buildFrame(byte[] parameter) {
                this.requestFrame.setData(parameter);
                return this.requestFrame.toBytes();
            }

            /**
             * Returns the frame unchanged; each commander method parses the payload itself.
             */
            protected ResponseFrame parseResponse(ResponseFrame response) {
                return response;
            }
        }

        /**
         * Executor for commands whose replies go to a listener instead of the caller. The
         * commander installs the listener just before calling execute, replacing the one from the
         * previous use.
         */
        static private final class MultiResponseCommand extends
                SerialTransceiver.Executor<CommandCode, ResponseFrame, byte[], Void> {

            RequestFrameBuilder frameBuilder;

            public MultiResponseCommand(CommandCode cmdType) {
                super(new CommandCode[]{
                        cmdType
                });
                this.frameBuilder = new RequestFrameBuilder(cmdType);
            }

            @Override
            public Void execute(byte[] parameter) throws IOException {
                // clearReceived runs before the new request goes out, so anything it discards
                // belongs to earlier runs of this command.
                this.clearReceived();
                this.frameBuilder.setData(parameter);
                this.send(this.frameBuilder.toBytes());
                // Returns as soon as the frame is sent; results arrive only through the listener.
                return null;
            }
        }

        /**
         * Typed on CommandCode both for registration keys and for the key of every parsed frame.
         */
        final private SerialTransceiver<CommandCode, CommandCode, ResponseFrame> channel;
        /**
         * Kept as a field and installed on the channel as the last step of the constructor.
         */
        final private ResponseFramePicker responsePicker;

        /**
         * Opens nothing. It creates the channel on the UHF handle's device path at 115200 baud,
         * registers the executors and installs the picker; open must succeed before any command is
         * sent.
         */
        public CommonCommander() {
            this.channel = SerialTransceiver
                    .create(AppContext.getInstance().getHandleProvider().getUhfHandle().getDevicePath(),
                            115200);
            this.responsePicker = new ResponseFramePicker();

            // system & setting
            this.channel.register(CommandCode.cmd_reset, new SingleResponseCommand(
                    200, CommandCode.cmd_reset));
            // Commands answered by one frame get a SingleResponseCommand with the 4000 default.
            // The methods below cast the result of lookup to the executor class registered here,
            // so changing a registration means changing that cast too.
            this.channel.register(CommandCode.cmd_get_firmware_version,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_firmware_version));

            this.channel.register(CommandCode.cmd_set_work_antenna,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_work_antenna));
            this.channel.register(CommandCode.cmd_get_work_antenna,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_work_antenna));

            this.channel.register(CommandCode.cmd_set_output_power,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_output_power));
            this.channel.register(CommandCode.cmd_get_output_power,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_output_power));

            this.channel.register(CommandCode.cmd_set_frequency_region,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_frequency_region));
            this.channel.register(CommandCode.cmd_get_frequency_region,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_frequency_region));

            this.channel.register(CommandCode.cmd_set_beeper_mode,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_beeper_mode));
            this.channel.register(CommandCode.cmd_get_reader_temperature,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_reader_temperature));
            this.channel.register(CommandCode.cmd_set_ant_connection_detector,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_ant_connection_detector));
            this.channel.register(CommandCode.cmd_get_ant_connection_detector,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_ant_connection_detector));
            this.channel.register(CommandCode.cmd_set_temporary_output_power,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_temporary_output_power));
            this.channel.register(CommandCode.cmd_set_rf_link_profile,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_rf_link_profile));
            this.channel.register(CommandCode.cmd_get_rf_link_profile,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_rf_link_profile));
            this.channel.register(CommandCode.cmd_get_rf_port_return_loss,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_rf_port_return_loss));

            // 18000-6c
            this.channel.register(CommandCode.cmd_inventory,
                    new MultiResponseCommand(CommandCode.cmd_inventory));
            // Read, write, lock and kill use MultiResponseCommand, so all of their reply frames go
            // to the listener set by iso18k6cRead2 and the methods after it.
            this.channel.register(CommandCode.cmd_read, new MultiResponseCommand(
                    CommandCode.cmd_read));
            this.channel.register(CommandCode.cmd_write, new MultiResponseCommand(
                    CommandCode.cmd_write));
            this.channel.register(CommandCode.cmd_lock, new MultiResponseCommand(
                    CommandCode.cmd_lock));
            this.channel.register(CommandCode.cmd_kill, new MultiResponseCommand(
                    CommandCode.cmd_kill));
            // The EPC match settings get one reply each, so they use the single-reply executor
            // even though they sit among the tag commands.
            this.channel.register(CommandCode.cmd_set_access_epc_match,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_access_epc_match));
            this.channel.register(CommandCode.cmd_get_access_epc_match,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_access_epc_match));
            this.channel.register(CommandCode.cmd_real_time_inventory,
                    new MultiResponseCommand(
                            CommandCode.cmd_real_time_inventory));
            this.channel
                    .register(CommandCode.cmd_customized_session_target_inventory,
                            new MultiResponseCommand(
                                    CommandCode.cmd_customized_session_target_inventory));
            this.channel.register(CommandCode.cmd_set_impinj_fast_tid,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_impinj_fast_tid));
            this.channel.register(CommandCode.cmd_get_impinj_fast_tid,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_impinj_fast_tid));
            this.channel.register(CommandCode.cmd_set_and_save_impinj_fast_tid,
                    new SingleResponseCommand(
                            CommandCode.cmd_set_and_save_impinj_fast_tid));

            // 18000-6b
            this.channel.register(CommandCode.cmd_iso18000_6b_inventory,
                    new MultiResponseCommand(
                            CommandCode.cmd_iso18000_6b_inventory));
            // Of the 6B commands, only inventory uses a listener; read, write, lock and query-lock
            // hand one frame back to the caller.
            this.channel.register(CommandCode.cmd_iso18000_6b_read,
                    new SingleResponseCommand(
                            CommandCode.cmd_iso18000_6b_read));
            this.channel.register(CommandCode.cmd_iso18000_6b_write,
                    new SingleResponseCommand(
                            CommandCode.cmd_iso18000_6b_write));
            this.channel.register(CommandCode.cmd_iso18000_6b_lock,
                    new SingleResponseCommand(
                            CommandCode.cmd_iso18000_6b_lock));
            this.channel.register(CommandCode.cmd_iso18000_6b_query_lock,
                    new SingleResponseCommand(
                            CommandCode.cmd_iso18000_6b_query_lock));

            // buffer
            this.channel.register(CommandCode.cmd_get_inventory_buffer,
                    new MultiResponseCommand(
                            CommandCode.cmd_get_inventory_buffer));
            // Both buffer reads deliver their frames through a listener, while the count and reset
            // commands return one frame each.
            this.channel.register(CommandCode.cmd_get_and_reset_inventory_buffer,
                    new MultiResponseCommand(
                            CommandCode.cmd_get_and_reset_inventory_buffer));
            this.channel.register(CommandCode.cmd_get_inventory_buffer_tag_count,
                    new SingleResponseCommand(
                            CommandCode.cmd_get_inventory_buffer_tag_count));
            this.channel.register(CommandCode.cmd_reset_inventory_buffer,
                    new SingleResponseCommand(
                            CommandCode.cmd_reset_inventory_buffer));

            // install picker
            this.channel.setResponsePicker(this.responsePicker);
        }

        /**
         * An IOException from the channel is printed and reported as false; init passes this
         * result straight back to its own caller.
         */
        public synchronized boolean open() {
            try {
                this.channel.open();
                return true;
            } catch (IOException ex) {
                ex.printStackTrace();
                return false;
            }
        }

        /**
         * Called by init before a commander is replaced and by uninit before the power is cut.
         */
        public synchronized void close() {
            this.channel.close();
        }

        /**
         * Runs under the 200 timeout registered for cmd_reset. Gives TRUE when no frame comes back
         * in that time, FALSE when any reply frame arrives whatever its payload, and null on
         * IOException.
         */
        public synchronized Boolean reset2() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_reset);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                // no reply counts as success
                return ((null == res) ? true : false);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Deprecated
        public synchronized ResponseFrame setUartBaudrate() {
            return null;
        }

        /**
         * A payload of any length other than one has its first two bytes passed to
         * newUmdFirmwareVersion. A one-byte payload or no reply gives null.
         */
        public synchronized StUhf.InterrogatorModelDs.UmdFirmwareVersion getFirmwareVersion2() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_firmware_version);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                return ((null != res) && (res.getPayload().length != 1)
                        ? StUhf.StUhfHeritages.InterrogatorModelDsHeritage.newUmdFirmwareVersion(
                        res.getPayload()[0], res.getPayload()[1])
                        : null);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Deprecated
        public synchronized ResponseFrame setReaderAddress() {
            return null;
        }

        @Deprecated
        public synchronized Boolean setWorkAntenna(final int index) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_set_work_antenna);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute(new byte[]{
                        (byte) index
                });
                // Compares the raw first byte with the success code byte instead of calling
                // isSuccess, so a payload longer than one byte does not throw here.
                return ((null == res) ? null : (res.getPayload()[0] == StUhf.InterrogatorModelDs.UmdErrorCode.command_success
                        .getErrorCodeAsByte()));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Deprecated
        public synchronized Integer getWorkAntenna() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_work_antenna);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                // Integer.valueOf of a byte keeps its sign, so a first byte from 0x80 up comes
                // back negative.
                return ((null == res) ? null : Integer.valueOf(res
                        .getPayload()[0]));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The power is truncated to one byte. The reply goes through isSuccess, whose
         * IllegalStateException is not caught here; only IOException is.
         */
        public synchronized Boolean setOutputPower2(final int power) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_set_output_power);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute(new byte[]{
                        (byte) power
                });
                return ((null == res) ? null : res.isSuccess());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public synchronized Integer getOutputPower2() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_output_power);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                // The first payload byte is read as signed: 0x1E gives 30 and 0xFF gives -1.
                return ((null == res) ? null : Integer.valueOf(res
                        .getPayload()[0]));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Deprecated
        public synchronized ResponseFrame setFrequencyRegion() {
            return null;
        }

        @Deprecated
        public synchronized ResponseFrame getFrequencyRegion() {
            return null;
        }

        @Deprecated
        public synchronized ResponseFrame setBeeperMode() {
            return null;
        }

        /**
         * 0x7b cmd_get_reader_temperature
         */
        public synchronized Integer getReaderTemperature() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_reader_temperature);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                if (null != res) {
                    final byte[] ds = res.getPayload();
                    // Expects a sign byte followed by a magnitude byte. A first byte of 0 negates
                    // the unsigned second byte, and any other value keeps it positive: [0x00,
                    // 0x05] gives -5 and [0x01, 0x19] gives 25. A one-byte payload or no reply
                    // gives null.
                    if (ds.length != 1) {
                        int ret = ds[1];
                        ret &= 0xFF;
                        if (ds[0] == 0) {
                            ret = 0 - ret;
                        }
                        return ret;
                    }
                }
                return null;
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Deprecated
        public synchronized ResponseFrame readGpioValue() {
            return null;
        }

        @Deprecated
        public synchronized ResponseFrame writeGpioValue() {
            return null;
        }

        @Deprecated
        public synchronized Boolean setAntConnectionDetector(final int db) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_set_ant_connection_detector);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute(new byte[]{
                        (byte) db
                });
                return ((null == res) ? null : res.isSuccess());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Deprecated
        public synchronized Integer getAntConnectionDetector() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_ant_connection_detector);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                return (Integer) ((null == res) ? null : Bytes.toInt(res.getPayload()[0]));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        public synchronized Boolean setOutputPowerTemporarily2(final int power) {
            // Checked before anything is sent, so 33 never reaches the module while 0 and 32 do.
            Preconditions.checkArgument((power >= 0) && (power <= 32),
                    new IllegalArgumentException("power shuld be in [0,32]"));
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_set_temporary_output_power);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute(new byte[]{
                        (byte) power
                });
                return ((null == res) ? null : res.isSuccess());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Deprecated
        public synchronized ResponseFrame setReaderIdentifier() {
            return null;
        }

        @Deprecated
        public synchronized ResponseFrame getReaderIdentifier() {
            return null;
        }

        /**
         * Sends the profile's single byte as the data. A null profile throws NullPointerException
         * before the send.
         */
        public synchronized Boolean setLinkProfile2(
                final StUhf.InterrogatorModelDs.UmdLinkProfile linkProfile) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_set_rf_link_profile);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute(new byte[]{
                        linkProfile.getByte()
                });
                return ((null == res) ? null : res.isSuccess());
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * The first payload byte is mapped by UmdLinkProfile.ValueOf, which decides what an
         * error-code byte turns into.
         */
        public synchronized StUhf.InterrogatorModelDs.UmdLinkProfile getLinkProfile2() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_rf_link_profile);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                return ((null == res) ? null : StUhf.InterrogatorModelDs.UmdLinkProfile
                        .ValueOf(res.getPayload()[0]));
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        /**
         * 0x7E cmd_get_rf_port_return_loss
         */
        public synchronized Integer getSwr2(
                final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_rf_port_return_loss);
            try {
                final ResponseFrame res = (ResponseFrame) command.execute(new byte[]{
                        frequencyPoint.getByte()
                });
                // Only a first byte that ValueOf does not recognise as a code is returned, as a
                // reading through Bytes.toInt; a recognised code gives null, as does no reply or
                // an IOException.
                if (null != res) {
                    final byte[] data = res.getPayload();
                    final StUhf.InterrogatorModelDs.UmdErrorCode errorCode = StUhf.InterrogatorModelDs.UmdErrorCode
                            .ValueOf(data[0]);
                    // ValueOf gives Unknown, never null, for a byte that is no error code.
                    if (errorCode == StUhf.InterrogatorModelDs.UmdErrorCode.Unknown) {
                        return Bytes.toInt(data[0]);
                    }
                }
                return null;
            } catch (final IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        // iso18000-6c//////////////////////////////////////////////////////////
        public synchronized void iso18k6cInventory2(
                final StUhf.InterrogatorModelDs.UmdOnIso18k6cInventory on18k6cInventory) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_inventory);
            // The listener replaces the one from any earlier inventory call. Replies can arrive
            // after this method has already returned, so the callback cannot assume the commander
            // lock is held.
            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] data = response.getPayload();
                    // A one-byte payload is an error code. Otherwise bytes 0, 1-2, 3-4 and 5-8 go
                    // to onSuccessed as one-byte, two-byte, two-byte and four-byte values.
                    if (data.length == 1) {
                        on18k6cInventory.onFailed(StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(data[0]));
                    } else {
                        on18k6cInventory.onSuccessed(Bytes
                                        .toInt(data[0]),
                                Bytes.toInt(data[1],
                                        data[2]),
                                Bytes.toInt(
                                        data[3],
                                        data[4]),
                                Bytes.toLong(
                                        data[5],
                                        data[6],
                                        data[7],
                                        data[8]));
                    }
                }
            });
            try {
                // Sends the single data byte 1. An IOException is only printed, and the caller's
                // listener receives no callback for it.
                command.execute(new byte[]{
                        1
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The request is the bank byte, the word address and word count each cast to one byte (so
         * values above 255 wrap), and then the password bytes.
         */
        public synchronized void iso18k6cRead2(final StUhf.Bank bank,
                                        final int wordAddress, final int wordLen,
                                        final StUhf.AccessPassword password,
                                        final StUhf.InterrogatorModelDs.UmdOnIso18k6cRead on18k6cRead) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_read);
            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] datum = response.getPayload();
                    // As parsed here: tag count in bytes 0-1, UII from offset 3, tag data between
                    // offsets 3 + UII length + 2 and datum.length - 3, the frequency/antenna byte
                    // second from last, and the read count last.
                    if (datum.length == 1) {
                        on18k6cRead.onFailed(StUhf.InterrogatorModelDs.UmdErrorCode.ValueOf(datum[0]));
                    } else {
                        final int tagCount = Bytes.toInt(datum[0],
                                datum[1]);
                        final StUhf.UII uii = StUhf.UII
                                .getNewInstanceByBytes(datum, 3);
                        final byte[] data = Bytes.subArray(datum,
                                (3) + uii.getUiiLength() + 2,
                                datum.length - (3));
                        // The frequency point and the antenna id are both decoded from that same
                        // second-to-last byte by the StUhf helpers.
                        final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfUmdFrequencyPointByFreAntByte(datum[datum.length
                                        - 1 - 1]);
                        final int antennaId = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfAntennaIdByFreAntByte(datum[datum.length
                                        - 1 - 1]);
                        final int readCount = Bytes
                                .toInt(datum[datum.length - 1]);
                        on18k6cRead.onTagRead(tagCount, uii, data, frequencyPoint, antennaId, readCount);
                    }
                }
            });

            try {
                command.execute(Bytes
                        .builder().append(bank.getByte()).append((byte) wordAddress)
                        .append((byte) wordLen).append(password.getBytes()).build());
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The request is password, bank, word address, word count, data. The word count is
         * data.length / 2, so 4 bytes give 2 words, and with an odd length the last byte is still
         * appended but not counted.
         */
        public synchronized void iso18k6cWrite2(final StUhf.AccessPassword password,
                                         final StUhf.Bank bank, final int wordAddress,
                                         final byte[] data, final StUhf.InterrogatorModelDs.UmdOnIso18k6cWrite on18k6cWrite) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_write);

            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] datum = response.getPayload();
                    if (datum.length == 1) {
                        on18k6cWrite.onFailed(StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[0]));
                    } else {
                        // Later offsets depend on dataLength from datum[2]: the error code is at 3
                        // + dataLength, the frequency/antenna byte right after it, and the write
                        // count after that. With dataLength 14 these are indices 17, 18 and 19.
                        final int tagCount = Bytes.toInt(datum[0],
                                datum[1]);
                        final int dataLength = Bytes.toInt(datum[2]);
                        final StUhf.UII uii = StUhf.UII
                                .getNewInstanceByBytes(datum, 3);
                        final StUhf.InterrogatorModelDs.UmdErrorCode errorCode = StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[3 + dataLength]);
                        final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfUmdFrequencyPointByFreAntByte(datum[3 + dataLength
                                        + 1]);
                        final int antennaId = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfAntennaIdByFreAntByte(datum[3 + dataLength
                                        + 1]);
                        final int writeCount = Bytes
                                .toInt(datum[3 + dataLength + 1 + 1]);
                        on18k6cWrite.onTagWrite(tagCount, uii,
                                errorCode, frequencyPoint, antennaId, writeCount);
                    }
                }
            });

            try {
                command.execute(Bytes.builder()
                        .append(password.getBytes()).append(bank.getByte())
                        .append((byte) wordAddress)
                        .append((byte) (data.length / 2)) // length in words
                        .append(data).build());
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The request is the password bytes, the lock field byte and the lock type byte.
         */
        public synchronized void iso18k6cLock2(final StUhf.AccessPassword password,
                                        final StUhf.InterrogatorModelDs.UmdLockField lockField,
                                        final StUhf.InterrogatorModelDs.UmdLockType lockType,
                                        final StUhf.InterrogatorModelDs.UmdOnIso18k6cLock on18k6cLock) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_lock);

            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] datum = response.getPayload();
                    if (datum.length == 1) {
                        on18k6cLock.onFailed(StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[0]));
                    } else {
                        final int tagCount = Bytes.toInt(datum[0],
                                datum[1]);
                        final int dataLength = Bytes.toInt(datum[2]);
                        final StUhf.UII uii = StUhf.UII
                                .getNewInstanceByBytes(datum, 3);
                        // Unlike write and kill, this reply takes the error code at 3 + dataLength
                        // but the frequency/antenna byte from the second-to-last position, and the
                        // lock count from 3 + UII length + 4.
                        final StUhf.InterrogatorModelDs.UmdErrorCode errorCode = StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[3 + dataLength]);
                        final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfUmdFrequencyPointByFreAntByte(datum[datum.length
                                        - 1 - 1]);
                        final int antennaId = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfAntennaIdByFreAntByte(datum[datum.length
                                        - 1 - 1]);

                        final int lockCount = Bytes.toInt(datum[3 + uii
                                .getUiiLength() + 2 + 1 + 1]);

                        on18k6cLock.onTagLock(tagCount, uii, errorCode, frequencyPoint, antennaId, lockCount);
                    }
                }
            });

            try {
                command.execute(Bytes.builder()
                        .append(password.getBytes()).append(lockField.getByte())
                        .append(lockType.getByte()).build());
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Sends only the kill password bytes; the reply is read with the same dataLength-based
         * offsets as in iso18k6cWrite2.
         */
        public synchronized void iso18k6cKill2(final StUhf.KillPassword password,
                                        final StUhf.InterrogatorModelDs.UmdOnIso18k6cKill on18k6cKill) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_kill);

            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] datum = response.getPayload();
                    if (datum.length == 1) {
                        on18k6cKill.onFailed(StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[0]));
                    } else {
                        final int tagCount = Bytes.toInt(datum[0],
                                datum[1]);
                        final int dataLength = Bytes.toInt(datum[2]);
                        final StUhf.UII uii = StUhf.UII
                                .getNewInstanceByBytes(datum, 3);
                        final StUhf.InterrogatorModelDs.UmdErrorCode errorCode = StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[3 + dataLength]);
                        final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfUmdFrequencyPointByFreAntByte(datum[3 + dataLength
                                        + 1]);
                        final int antennaId = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfAntennaIdByFreAntByte(datum[3 + dataLength
                                        + 1]);
                        final int killCount = Bytes.toInt(datum[3 + dataLength
                                + 1 + 1]);
                        on18k6cKill.onTagKill(tagCount,
                                uii, errorCode, frequencyPoint, antennaId, killCount);
                    }
                }
            });

            try {
                command.execute(Bytes.builder()
                        .append(password.getBytes()).build());
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * When matching is disabled, the single byte 1 is sent. When enabled, the data is 0, the
         * EPC byte count and the EPC bytes, so a 12-byte EPC gives 14 bytes: 00 0C and then the
         * EPC.
         */
        public synchronized Boolean iso18k6cSetAccessEpcMatch2(
                final StUhf.InterrogatorModelDs.UmdEpcMatchSetting epcMatchSetting) {
            byte[] parameter;
            if (epcMatchSetting.isEpcMatchEnabled() == false) {
                parameter = new byte[]{
                        1
                };
            } else {
                parameter = Bytes
                        .builder()
                        .append((byte) 0)
                        .append((byte) epcMatchSetting.getEpc()
                                .getBytesLength())
                        .append(epcMatchSetting.getEpc().getBytes()).build();
            }

            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_set_access_epc_match);

            try {
                final ResponseFrame res = (ResponseFrame) command.execute(parameter);
                return ((null == res) ? null : res.isSuccess());
            } catch (final IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * Returns null on no reply or IOException; the payload cases are set out inside.
         */
        public synchronized StUhf.InterrogatorModelDs.UmdEpcMatchSetting iso18k6cGetAccessEpcMatch2() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_access_epc_match);

            try {
                final ResponseFrame res = (ResponseFrame) command.execute((byte[]) null);
                if (null != res) {
                    final byte[] datum = res.getPayload();
                    // A one-byte error code gives null; any other one-byte payload is read as
                    // "matching disabled". Otherwise the EPC is taken from payload offset 2 to
                    // the end.
                    if ((datum.length == 1) && (res.getErrorCode()
                            != StUhf.InterrogatorModelDs.UmdErrorCode.Unknown)) {
                        return null;
                    }
                    return ((datum.length == 1) ? StUhf.InterrogatorModelDs.UmdEpcMatchSetting
                            .newInstanceOfDisable()
                            : StUhf.InterrogatorModelDs.UmdEpcMatchSetting
                            .newInstanceOfMatchingEpcFieldInUii(Bytes
                                    .subArray(datum, 2, datum.length)));
                } else {
                    return null;
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
                return null;
            }
        }

        /**
         * The repeat count, cast to one byte, is the only request data, so values above 255 wrap.
         */
        public synchronized void iso18k6cRealTimeInventory2(final int repeat,
                                                     final StUhf.InterrogatorModelDs.UmdOnIso18k6cRealTimeInventory on18k6cRealTimeInventory) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_real_time_inventory);

            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] data = response.getPayload();
                    if (data.length == 1) {
                        on18k6cRealTimeInventory
                                .onFinishedWithError(StUhf.InterrogatorModelDs.UmdErrorCode
                                        .ValueOf(data[0]));
                    } else {
                        final byte[] datum = response.getPayload();
                        // A length byte of 10 means a seven-byte payload, read as the end-of-round
                        // summary: antenna in byte 0, read rate in 1-2, total read in 3-6. Any
                        // other multi-byte payload is one tag record: frequency/antenna byte
                        // first, UII from offset 1, RSSI id last.
                        if (response.getLength() == 10) {
                            final int antennaId = Bytes.toInt(datum[0]);
                            final int readRate = Bytes.toInt(datum[1],
                                    datum[2]);
                            final int totalRead = Bytes.toInt(datum[3],
                                    datum[4], datum[5], datum[6]);

                            on18k6cRealTimeInventory
                                    .onFinishedSuccessfully(
                                            antennaId, readRate, totalRead);
                        } else {
                            final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                    .ValueOfUmdFrequencyPointByFreAntByte(datum[0]);
                            final Integer antennaId = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                    .ValueOfAntennaIdByFreAntByte(datum[0]);
                            final StUhf.UII uii = StUhf.UII
                                    .getNewInstanceByBytes(datum, 1);
                            final StUhf.InterrogatorModelDs.UmdRssi rssi = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                    ._UmdRssi_.ValueOfId(datum[datum.length
                                    - 1]);

                            on18k6cRealTimeInventory.onTagInventory(
                                    uii, frequencyPoint, antennaId, rssi);
                        }
                    }
                }
            });

            try {
                command.execute(new byte[]{
                        (byte) repeat
                });
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        @Deprecated
        public synchronized ResponseFrame fastSwitchAntInventory() {
            return null;
        }

        /**
         * The request data is the session byte, the target byte, then 1. Replies are split exactly
         * as in iso18k6cRealTimeInventory2, with a length byte of 10 marking the summary.
         */
        public synchronized void iso18k6cCustomizedSessionTargetInventory2(
                final StUhf.InterrogatorModelDs.UmdSession session, final StUhf.InterrogatorModelDs.UmdTarget target,
                final StUhf.InterrogatorModelDs.UmdOnIso18k6cCustomizedSessionTargetInventory on18k6cCustomizedSessionTargetInventory) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_customized_session_target_inventory);

            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] data = response.getPayload();
                    if (data.length == 1) {
                        on18k6cCustomizedSessionTargetInventory
                                .onFinishedWithError(StUhf.InterrogatorModelDs.UmdErrorCode
                                        .ValueOf(data[0]));
                    } else {
                        final byte[] datum = response.getPayload();
                        if (response.getLength() == 10) {
                            final int antennaId = Bytes.toInt(datum[0]);
                            final int readRate = Bytes.toInt(datum[1],
                                    datum[2]);
                            final int totalRead = Bytes.toInt(datum[3],
                                    datum[4], datum[5], datum[6]);
                            on18k6cCustomizedSessionTargetInventory
                                    .onFinishedSuccessfully(antennaId, readRate, totalRead);
                        } else {
                            final StUhf.InterrogatorModelDs.UmdFrequencyPoint fp = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                    .ValueOfUmdFrequencyPointByFreAntByte(datum[0]);
                            final int antennaId = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                    .ValueOfAntennaIdByFreAntByte(datum[0]);
                            final StUhf.UII uii = StUhf.UII
                                    .getNewInstanceByBytes(datum, 1);
                            final StUhf.InterrogatorModelDs.UmdRssi rssi = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                    ._UmdRssi_.ValueOfId(datum[datum.length
                                    - 1]);
                            on18k6cCustomizedSessionTargetInventory
                                    .onTagInventory(uii, fp, antennaId, rssi);
                        }
                    }
                }
            });

            try {
                command.execute(Bytes.builder()
                        .append(session.getByte()).append(target.getByte())
                        .append((byte) 1).build());
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        @Deprecated
        public synchronized ResponseFrame setImpinjFastTid() {
            return null;
        }

        @Deprecated
        public synchronized ResponseFrame setAndSaveImpinjFastTid() {
            return null;
        }

        @Deprecated
        public synchronized ResponseFrame getImpinjFastTid() {
            return null;
        }

        // iso18000-6b//////////////////////////////////////////////////////////
        public synchronized void iso18k6bInventory2(
                final StUhf.InterrogatorModelDs.UmdOnIso18k6bInventory on18k6bInventory) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_iso18000_6b_inventory);

            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] datum = response.getPayload();
                    // The payload length picks the case: 1 is an error code, 2 is the round
                    // summary (antenna, tags found), and anything longer is one tag whose UID is
                    // taken from bytes 1 to 9, reported with 0 as the second argument.
                    if (datum.length == 1) {
                        on18k6bInventory.onFinishedWithError(StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[0]));
                    } else if (datum.length == 2) {
                        final int antId = Bytes.toInt(datum[0]);
                        final int tagFound = Bytes.toInt(datum[1]);
                        on18k6bInventory.onFinishedSuccessfully(antId, tagFound);
                    } else {
                        on18k6bInventory
                                .onTagInventory(
                                        StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                                .newIso18k6bInventoryResult(StUhf.UID
                                                        .newUidInstance(Bytes
                                                                .subArray(datum, 1, 9))),
                                        0);
                    }
                }
            });

            try {
                // No request data, so the frame carries an empty data field.
                command.execute((byte[]) null);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * The request is the UID bytes, a one-byte word address and a one-byte word length. A
         * one-byte reply becomes an error result; otherwise datum[0] and the bytes after it go to
         * newUmdIso18k6bReadResult. No reply or an IOException gives null.
         */
        public synchronized StUhf.InterrogatorModelDs.UmdIso18k6bReadResult iso18k6bRead2(final StUhf.UID uid,
                                                                          final int wordAddress, final int wordLen) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_iso18000_6b_read);

            try {
                final ResponseFrame res = (ResponseFrame) command.execute(Bytes
                        .builder().append(uid.getBytes()).append((byte) wordAddress)
                        .append((byte) wordLen).build());
                if (null != res) {
                    final byte[] datum = res.getPayload();
                    return ((datum.length == 1) ? StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bReadResult(StUhf.InterrogatorModelDs.UmdErrorCode
                                    .ValueOf(datum[0])) : StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bReadResult(
                                    datum[0],
                                    Bytes.subArray(
                                            datum, 1, datum.length)));
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * The length byte sent here counts data bytes, whereas iso18k6cWrite2 sends a word count.
         * The reply is either an error code or two values from datum[0] and datum[1]; no reply or
         * an IOException gives null.
         */
        public synchronized StUhf.InterrogatorModelDs.UmdIso18k6bWriteResult iso18k6bWrite2(final StUhf.UID uid,
                                                                            final int wordAddress, final byte[] data) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_iso18000_6b_write);

            try {
                final ResponseFrame res = (ResponseFrame) command.execute(Bytes
                        .builder().append(uid.getBytes()).append((byte) wordAddress)
                        .append((byte) data.length).append(data).build());
                if (null != res) {
                    final byte[] datum = res.getPayload();
                    return ((datum.length == 1) ? StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bWriteResult(StUhf.InterrogatorModelDs.UmdErrorCode
                                    .ValueOf(datum[0]))
                            : StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bWriteResult(
                                    Bytes.toInt(datum[0]),
                                    Bytes.toInt(datum[1])));
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Sends the UID plus one lock-address byte. A multi-byte reply gives datum[0] and a
         * LockResultStatus mapped from datum[1].
         */
        public synchronized StUhf.InterrogatorModelDs.UmdIso18k6bLockResult iso18k6bLock2(final StUhf.UID uid,
                                                                          final int lockAddress) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_iso18000_6b_lock);

            try {
                final ResponseFrame res = (ResponseFrame) command.execute(Bytes
                        .builder().append(uid.getBytes()).append((byte) lockAddress)
                        .build());
                if (null != res) {
                    final byte[] datum = res.getPayload();
                    return ((datum.length == 1) ? StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bLockResult(StUhf.InterrogatorModelDs.UmdErrorCode
                                    .ValueOf(datum[0])) : StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bLockResult(
                                    Bytes.toInt(datum[0]),
                                    StUhf.InterrogatorModelDs.UmdIso18k6bLockResult.LockResultStatus
                                            .ValueOf(datum[1])));
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        /**
         * Same request layout as iso18k6bLock2 but under cmd_iso18000_6b_query_lock; the second
         * reply byte is mapped to AddressLockStatus.
         */
        public synchronized StUhf.InterrogatorModelDs.UmdIso18k6bQueryLockResult iso18k6bQueryLock2(final StUhf.UID uid,
                                                                                    final int lockAddress) {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_iso18000_6b_query_lock);

            try {
                final ResponseFrame res = (ResponseFrame) command.execute(Bytes
                        .builder().append(uid.getBytes()).append((byte) lockAddress)
                        .build());
                if (null != res) {
                    final byte[] datum = res.getPayload();
                    return ((datum.length == 1) ? StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bQueryLockResult(StUhf.InterrogatorModelDs.UmdErrorCode
                                    .ValueOf(datum[0]))
                            : StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                            .newUmdIso18k6bQueryLockResult(
                                    Bytes.toInt(datum[0]),
                                    StUhf.InterrogatorModelDs.UmdIso18k6bQueryLockResult.AddressLockStatus
                                            .ValueOf(datum[1])));
                }
            } catch (final IOException ex) {
                ex.printStackTrace();
            }

            return null;
        }

        // inventory buffer/////////////////////////////////////////////////////
        public synchronized void inventoryBufferGet2(
                final StUhf.InterrogatorModelDs.UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_inventory_buffer);

            // Every reply frame goes either to onTagReceived or, for a one-byte payload, to
            // onFailed on the caller's callback.
            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] datum = response.getPayload();
                    if (datum.length == 1) {
                        onGetInventoryBuffer.onFailed(StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[0]));
                    } else {
                        // Payload layout: [0..1] 16-bit tag count, [2] dataLen, UII from offset 3.
                        // As in the write/kill replies, the RSSI follows the dataLen bytes at
                        // 3 + dataLen, then the frequency/antenna byte; the inventoried count is
                        // the last byte.
                        final int tagCount = Bytes.toInt(datum[0],
                                datum[1]);
                        final int dataLen = Bytes.toInt(datum[2]);
                        final StUhf.UII uii = StUhf.UII
                                .getNewInstanceByBytes(datum, 3);
                        final StUhf.InterrogatorModelDs.UmdRssi rssi = StUhf.StUhfHeritages.InterrogatorModelDsHeritage._UmdRssi_
                                .ValueOfId(datum[3 + dataLen]);
                        final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfUmdFrequencyPointByFreAntByte(datum[3 + dataLen
                                        + 1]);
                        final int antennaId = StUhf.StUhfHeritages.InterrogatorModelDsHeritage
                                .ValueOfAntennaIdByFreAntByte(datum[3 + dataLen
                                        + 1]);
                        final int inventoriedCount = Bytes
                                .toInt(datum[datum.length - 1]);

                        onGetInventoryBuffer.onTagReceived(tagCount, uii, rssi,
                                frequencyPoint, antennaId, inventoriedCount);
                    }
                }
            });

            try {
                // Sent with no data; the frames counted in tagCount arrive later through the
                // listener.
                command.execute((byte[]) null);
            } catch (final IOException ex) {
                ex.printStackTrace();
            }
        }

        /**
         * Same reply layout as inventoryBufferGet2, except that here the frequency/antenna byte is
         * split with bit masks instead of the StUhf helpers.
         */
        public synchronized void inventoryBufferGetAndReset2(
                final StUhf.InterrogatorModelDs.UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            final MultiResponseCommand command = (MultiResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_and_reset_inventory_buffer);

            command.setListener(new SerialTransceiver.Listener<ResponseFrame>() {
                @Override
                protected void onResponse(final ResponseFrame response) {
                    final byte[] datum = response.getPayload();
                    if (datum.length == 1) {
                        onGetInventoryBuffer.onFailed(StUhf.InterrogatorModelDs.UmdErrorCode
                                .ValueOf(datum[0]));
                    } else {
                        final int tagCount = Bytes.toInt(datum[0],
                                datum[1]);
                        final int dataLen = Bytes.toInt(datum[2]);
                        final StUhf.UII uii = StUhf.UII
                                .getNewInstanceByBytes(datum, 3);
                        final StUhf.InterrogatorModelDs.UmdRssi rssi = StUhf.StUhfHeritages.InterrogatorModelDsHeritage._UmdRssi_
                                .ValueOfId(datum[3 + dataLen]);
                        // The upper six bits give the frequency point id and the low two bits the
                        // antenna id. For 0x2D, (0x2D >> 2) & 0x3F is 11 and 0x2D & 0x03 is 1. The
                        // & 0x3F also clears the sign bits that >> copies in from a negative byte.
                        final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint = StUhf.StUhfHeritages.InterrogatorModelDsHeritage._UmdFrequencyPoint_
                                .ValueOfId((byte) ((datum[3 + dataLen + 1] >> 2) & 0x3F));
                        final int antennaId = (Bytes.toInt(datum[3 + dataLen + 1]) & 0x03);
                        final int inventoriedCount = Bytes
                                .toInt(datum[datum.length - 1]);

                        onGetInventoryBuffer.onTagReceived(tagCount, uii, rssi,
                                frequencyPoint, antennaId, inventoriedCount);
                    }
                }
            });

            try {
                command.execute((byte[]) null);
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * The count is built from the first two payload bytes through Bytes.toInt; no reply or an
         * IOException gives null.
         */
        public synchronized Integer inventoryBufferGetCount2() {
            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_get_inventory_buffer_tag_count);
            try {
                final ResponseFrame res = (ResponseFrame) command
                        .execute((byte[]) null);
                if (null != res) {
                    final byte[] datum = res.getPayload();
                    return Bytes.toInt(datum[0], datum[1]);
                } else {
                    return null;
                }
            } catch (final IOException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * TRUE only when the first payload byte maps to command_success, FALSE for any other code,
         * and null on no reply or IOException.
         */
        public synchronized Boolean inventoryBufferReset2() {

            final SingleResponseCommand command = (SingleResponseCommand) this.channel
                    .lookup(CommandCode.cmd_reset_inventory_buffer);

            try {
                final ResponseFrame res = (ResponseFrame) command
                        .execute((byte[]) null);
                if (null != res) {
                    final StUhf.InterrogatorModelDs.UmdErrorCode errorCode = StUhf.InterrogatorModelDs.UmdErrorCode
                            .ValueOf(res.getPayload()[0]);
                    return ((errorCode == StUhf.InterrogatorModelDs.UmdErrorCode.command_success) ? true
                            : false);
                } else {
                    return null;
                }
            } catch (final IOException e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Adapter from the StUhf interface to the commander. Each override here forwards to the
     * commander method of the same name with 2 appended, except getReadersTemperature, which calls
     * getReaderTemperature. All of them read the commander field at call time.
     */
    protected final class ReaderDelegate extends
            StUhf.StUhfHeritages.InterrogatorModelD2Heritage {

        public ReaderDelegate() {
        }

        /**
         * TRUE here means no reply came back within the short reset timeout.
         */
        @Override
        public Boolean reset() {
            return UhfReaderBase.this.commander.reset2();
        }

        @Override
        public StUhf.InterrogatorModelDs.UmdFirmwareVersion getFirmwareVersion() {
            return UhfReaderBase.this.commander.getFirmwareVersion2();
        }

        @Override
        public Integer getOutputPower() {
            return UhfReaderBase.this.commander.getOutputPower2();
        }

        @Override
        public Boolean setOutputPower(int power) {
            return UhfReaderBase.this.commander.setOutputPower2(power);
        }

        @Override
        public void iso18k6cInventory(
                final StUhf.InterrogatorModelDs.UmdOnIso18k6cInventory on18k6cInventory) {
            UhfReaderBase.this.commander.iso18k6cInventory2(on18k6cInventory);
        }

        @Override
        public Boolean iso18k6cSetAccessEpcMatch(
                final StUhf.InterrogatorModelDs.UmdEpcMatchSetting epcMatchSetting) {
            return UhfReaderBase.this.commander
                    .iso18k6cSetAccessEpcMatch2(epcMatchSetting);
        }

        @Override
        public StUhf.InterrogatorModelDs.UmdEpcMatchSetting iso18k6cGetAccessEpcMatch() {
            return UhfReaderBase.this.commander.iso18k6cGetAccessEpcMatch2();
        }

        @Override
        public void iso18k6bInventory(
                final StUhf.InterrogatorModelDs.UmdOnIso18k6bInventory on18k6bInventory) {
            UhfReaderBase.this.commander.iso18k6bInventory2(on18k6bInventory);
        }

        @Override
        public StUhf.InterrogatorModelDs.UmdIso18k6bReadResult iso18k6bRead(final StUhf.UID uid,
                                               final int wordAddress, final int wordLen) {
            return UhfReaderBase.this.commander.iso18k6bRead2(uid, wordAddress,
                    wordLen);
        }

        @Override
        public StUhf.InterrogatorModelDs.UmdIso18k6bWriteResult iso18k6bWrite(final StUhf.UID uid,
                                                 final int wordAddress, final byte[] data) {
            return UhfReaderBase.this.commander.iso18k6bWrite2(uid, wordAddress,
                    data);
        }

        @Override
        public StUhf.InterrogatorModelDs.UmdIso18k6bLockResult iso18k6bLock(final StUhf.UID uid,
                                               final int lockAddress) {
            return UhfReaderBase.this.commander.iso18k6bLock2(uid, lockAddress);
        }

        @Override
        public StUhf.InterrogatorModelDs.UmdIso18k6bQueryLockResult iso18k6bQueryLock(final StUhf.UID uid,
                                                         final int lockAddress) {
            return UhfReaderBase.this.commander.iso18k6bQueryLock2(uid,
                    lockAddress);
        }

        /**
         * The commander's 0 to 32 range check runs before anything is sent.
         */
        @Override
        public Boolean setOutputPowerTemporarily(final int power) {
            return UhfReaderBase.this.commander.setOutputPowerTemporarily2(power);
        }

        /**
         * Null when the reply payload is a single byte or no reply arrives.
         */
        @Override
        public Integer getReadersTemperature() {
            return UhfReaderBase.this.commander.getReaderTemperature();
        }

        /**
         * Takes the password first, as the interface does, and reorders the arguments for the
         * commander's bank-first signature; the order on the wire is set inside iso18k6cRead2.
         */
        @Override
        public void iso18k6cRead(final StUhf.AccessPassword password,
                                 final StUhf.Bank bank, final int wordAddress, final int wordLen,
                                 final StUhf.InterrogatorModelDs.UmdOnIso18k6cRead on18k6cRead) {
            UhfReaderBase.this.commander.iso18k6cRead2(bank, wordAddress,
                    wordLen, password, on18k6cRead);
        }

        @Override
        public void iso18k6cWrite(final StUhf.AccessPassword password,
                                  final StUhf.Bank bank, final int wordAddress, final byte[] data,
                                  final StUhf.InterrogatorModelDs.UmdOnIso18k6cWrite on18k6cWrite) {
            UhfReaderBase.this.commander.iso18k6cWrite2(password, bank,
                    wordAddress, data, on18k6cWrite);
        }

        @Override
        public void iso18k6cLock(final StUhf.AccessPassword password,
                                 final StUhf.InterrogatorModelDs.UmdLockField lockField,
                                 final StUhf.InterrogatorModelDs.UmdLockType lockType,
                                 final StUhf.InterrogatorModelDs.UmdOnIso18k6cLock on18k6cLock) {
            UhfReaderBase.this.commander.iso18k6cLock2(password, lockField,
                    lockType, on18k6cLock);
        }

        @Override
        public void iso18k6cKill(final StUhf.KillPassword password,
                                 final StUhf.InterrogatorModelDs.UmdOnIso18k6cKill on18k6cKill) {
            UhfReaderBase.this.commander.iso18k6cKill2(password, on18k6cKill);
        }

        @Override
        public void iso18k6cRealTimeInventory(final int repeat,
                                              final StUhf.InterrogatorModelDs.UmdOnIso18k6cRealTimeInventory on18k6cRealTimeInventory) {
            UhfReaderBase.this.commander.iso18k6cRealTimeInventory2(repeat,
                    on18k6cRealTimeInventory);
        }

        @Override
        public void iso18k6cCustomizedSessionTargetInventory(
                final StUhf.InterrogatorModelDs.UmdSession session,
                final StUhf.InterrogatorModelDs.UmdTarget target,
                final StUhf.InterrogatorModelDs.UmdOnIso18k6cCustomizedSessionTargetInventory on18k6cCustomizedSessionTargetInventory) {
            UhfReaderBase.this.commander
                    .iso18k6cCustomizedSessionTargetInventory2(session, target,
                            on18k6cCustomizedSessionTargetInventory);
        }

        @Override
        public void inventoryBufferGet(
                final StUhf.InterrogatorModelDs.UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            UhfReaderBase.this.commander.inventoryBufferGet2(onGetInventoryBuffer);
        }

        /**
         * Unlike inventoryBufferGet, the commander splits the frequency/antenna byte with bit
         * masks here, so the two may decode the same byte differently if the StUhf helpers differ.
         */
        @Override
        public void inventoryBufferGetAndReset(
                final StUhf.InterrogatorModelDs.UmdOnGetInventoryBuffer onGetInventoryBuffer) {
            UhfReaderBase.this.commander
                    .inventoryBufferGetAndReset2(onGetInventoryBuffer);
        }

        @Override
        public Integer inventoryBufferGetCount() {
            return UhfReaderBase.this.commander.inventoryBufferGetCount2();
        }

        @Override
        public Boolean inventoryBufferReset() {
            return UhfReaderBase.this.commander.inventoryBufferReset2();
        }

        @Override
        public Integer getSwr(final StUhf.InterrogatorModelDs.UmdFrequencyPoint frequencyPoint) {
            return UhfReaderBase.this.commander.getSwr2(frequencyPoint);
        }

        @Override
        public StUhf.InterrogatorModelDs.UmdLinkProfile getLinkProfile() {
            return UhfReaderBase.this.commander.getLinkProfile2();
        }

        @Override
        public Boolean setLinkProfile(final StUhf.InterrogatorModelDs.UmdLinkProfile linkProfile) {
            return UhfReaderBase.this.commander.setLinkProfile2(linkProfile);
        }
    }
}
