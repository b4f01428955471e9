/*
 * Drives a UHF tag-reader module over a serial link using a framed binary protocol. A request is
 * built by RequestFrame as header, length, device id, command code, sequence, data and checksum,
 * then sent by an executor looked up from the SerialTransceiver by command type. Incoming bytes
 * are cut into frames by ResponsePicker, then validated and decoded into ResponseFrame objects
 * keyed by ResponseType. open() must succeed before readTag or startInventory is called, and the
 * commander's synchronized methods keep callers from sending commands concurrently. The outer
 * UhfReader only supplies an eagerly created singleton.
 */
package com.ralvivan;

import com.ralvivan.support.openapi.StUhf;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialTransceiver;

import java.io.IOException;
import java.util.List;

public class UhfReader {
	private UhfReader(){}
	public static final UhfReader getInstance(){
		return instance;
	}
	
	
	/**
	 * Built once when the class initializes, so every getInstance call returns the same object
	 * without any locking.
	 */
	private static UhfReader instance=new UhfReader();
	
	
	
	private static class SingletonHolder{
		
		
		/**
		 * 此类型的超高频模块的公用指令集合。
		 */
		private static class CommonCommander {

			/**
			 * Configured with a fixed serial device at 115200 baud but not opened here; open() has
			 * to be called first.
			 */
			private final SerialTransceiver<CommandType, ResponseType, ResponseFrame> reader = SerialTransceiver.create("/dev/ttyMSM2", 115200);
			private final ResponsePicker picker = new ResponsePicker();

			public CommonCommander() {
			}
			

			/**
			 * 在执行各自的工作之前，你需要打开它。
			 * 
			 * @return 成功打开则返回{@code true}，出现IO异常则返回{@code false}。
			 */
			synchronized public boolean open() {
				try {
					this.reader.open();
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			
			

			/**
			 * 关闭之。
			 */
			synchronized public void close() {
				this.reader.close();
			}
			
			
			
			/**
			 * Sends the read-tag command with the timeout as a 2-byte parameter and waits for the
			 * reply. A timeout above the executor's own limit throws IllegalArgumentException,
			 * which escapes because only IOException is caught. It returns null on IOException or
			 * when no frame arrives.
			 */
			synchronized public StUhf.UII readTag(int timeoutByMs){
				

				TimedCommandExecutor e = (TimedCommandExecutor) this.reader
						.lookup(CommandType.Ct1读取标签指令);
				try {
					if (timeoutByMs > e.getTimeout())
						throw new IllegalArgumentException("the timeout is too long to work");
					ResponseFrame responseFrame = (ResponseFrame) e.execute(Bytes.toBytes(timeoutByMs, 2));
					// The tag identifier is decoded from the response data starting at offset 0.
					if(responseFrame != null)
						return StUhf.UII.getNewInstanceByBytes(responseFrame.getData(), 0);
				} catch (IOException ex) {
					ex.printStackTrace();
				}
				return null;
			}
			
			
			
			/**
			 * 以读取标签指令开始盘存；onContinousInventory 当前未被使用。
			 */
			synchronized public void startInventory(int times,Object onContinousInventory){
				TimedCommandExecutor e = (TimedCommandExecutor) this.reader
						.lookup(CommandType.Ct1读取标签指令);
				try {
					// Uses the same read-tag command with the count as the 2-byte parameter. Any
					// reply is discarded and an IOException is only printed.
					e.execute(Bytes.toBytes((long) times, 2));
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			
			
			
			

			/**
			 * Fire-and-forget executor: execute clears received frames, sends the configured
			 * request and returns null without waiting for a response.
			 */
			private static final class CommandExecutor extends
					SerialTransceiver.Executor<ResponseType, ResponseFrame, byte[], Void> {

				RequestFrame request;

				public CommandExecutor(CommandType cmdType,
						ResponseType... rspTypes) {
					super(rspTypes);
					this.request = new RequestFrame(cmdType);
				}

				@Override
				public Void execute(byte[] parameter) throws IOException {
					clearReceived();
					// Only the data changes. The frame's own device id and sequence both start at
					// 0, and every call here passes them back unchanged.
					request.configure(request.deviceId, request.sequence, parameter);
					send(request.toBytes());
					return null;
				}
			}

			/**
			 * Executor that awaits a reply within its timeout. toBytes wraps the caller's byte[]
			 * parameter in this command's RequestFrame, and toResponse hands the received frame
			 * back unchanged through parse.
			 */
			private static final class TimedCommandExecutor extends
					SerialTransceiver.Timed {
				RequestFrame request;

				@Override
				protected Object toResponse(SerialTransceiver.Frame m) {
					return parse((ResponseFrame) m);
				}

				@Override
				protected byte[] toBytes(Object m) {
					return encode((byte[]) m);
				}

				public TimedCommandExecutor(CommandType cmdType,
						ResponseType... rspTypes) {
					// Default timeout of 4000; readTag rejects any millisecond timeout larger than
					// this value.
					super(4000L, SerialTransceiver.AbortMode.Unabort, SerialTransceiver.Abortability.Unabortable, rspTypes);
					this.request = new RequestFrame(cmdType);
				}

				public TimedCommandExecutor(long timeout, CommandType cmdType,
						ResponseType... rspTypes) {
					super(timeout, SerialTransceiver.AbortMode.Unabort, SerialTransceiver.Abortability.Unabortable, rspTypes);
					this.request = new RequestFrame(cmdType);
				}

				protected byte[] encode(byte[] m) {
					request.configure(request.deviceId, request.sequence, m);
					return request.toBytes();
				}

				protected ResponseFrame parse(ResponseFrame m) {
					return m;
				}

			}

			private static final class ResponseFrame extends SerialTransceiver.Frame {

				private final ResponseType type;
				private final short deviceId;
				private final byte sequence;
				private final byte[] data;
				@Override
				public Object getKey() {
					return getType();
				}

				/**
				 * The checks run in this order so hasHeader and checksumValid never index past the
				 * array. Once the length is at least 11, the header, device id, code, sequence and
				 * checksum bytes all exist.
				 */
				public ResponseFrame(byte[] bytes) {
					if (bytes == null)
						throw new NullPointerException();
					if (bytes.length < FrameUtils.MIN_FRAME_LENGTH)
						throw new IllegalArgumentException();
					if (FrameUtils.hasHeader(bytes) == false)
						throw new IllegalArgumentException();
					if (FrameUtils.checksumValid(bytes) == false)
						throw new IllegalArgumentException();
					// Device id bytes 6 and 7 are reversed before being read as a number.
					deviceId = (short) Bytes.toLong(Bytes.reverse(Bytes.subArray(bytes, 6, 8)));
					// An unknown code leaves type null, which also makes getKey return null.
					type = ResponseType.fromCode(bytes[8]);
					sequence = bytes[9];
					// Data is everything between the sequence byte and the trailing checksum, so
					// an 11-byte frame yields an empty array.
					data = Bytes.subArray(bytes, 10, bytes.length - 1);
				}

				public ResponseType getType() {
					return type;
				}

				public short getDeviceId() {
					return deviceId;
				}

				/**
				 * The byte is sign-extended, so a sequence of 0x80 reads as -128.
				 */
				public short getSequence() {
					return (short) this.sequence;
				}

				/**
				 * A copy is returned so callers cannot alter the frame's stored data.
				 */
				public byte[] getData() {
					return data.clone();
				}
			}

			/**
			 * Turns the transceiver's raw byte buffer into ResponseFrames. Consumed bytes are
			 * removed from fromBuffer, and leftovers stay there for the next call.
			 */
			private static final class ResponsePicker extends
					SerialTransceiver.Picker<ResponseFrame> {

				@Override
				public void pick(List<Byte> fromBuffer,
						List<ResponseFrame> outputBuffer) {
					DebugLog.log(LOG_TAG, "当前缓冲区字节：", Bytes.toArray(fromBuffer));
					// 从首部逐字节查找帧头，再按长度字段截取完整的帧。
					while (true) {
						if (fromBuffer.size() < FrameUtils.MIN_FRAME_LENGTH)
							break;
						// A mismatch at header position k drops the first k+1 bytes before
						// rescanning; for example, 2,3,9 drops three bytes.
						if (fromBuffer.get(0) != FrameUtils.HEADER[0]) {
							fromBuffer.subList(0, 1).clear();
							continue;
						} else if (fromBuffer.get(1) != FrameUtils.HEADER[1]) {
							fromBuffer.subList(0, 2).clear();
							continue;
						} else if (fromBuffer.get(2) != FrameUtils.HEADER[2]) {
							fromBuffer.subList(0, 3).clear();
							continue;
						} else if (fromBuffer.get(3) != FrameUtils.HEADER[3]) {
							fromBuffer.subList(0, 4).clear();
							continue;
						} else {
							// Bytes 4 and 5 hold the length field, which counts everything after
							// the header.
							int dataLength = (int) Bytes.toLong(
									fromBuffer.get(4), fromBuffer.get(5)
									);
							// 长度字段不含4字节帧头
							int frameLength = dataLength + 4;
							// An incomplete frame stays in the buffer, and the loop exits to wait
							// for more bytes.
							if (fromBuffer.size() < frameLength) {
								break;
							} else {
								byte[] frame = Bytes.subArray(fromBuffer,
										0, frameLength);
								// The frame is removed before parsing, so a bad frame is dropped
								// rather than rescanned. For example, a length field of 3 gives a
								// 7-byte frame, which the constructor rejects as shorter than 11.
								fromBuffer.subList(0, frameLength).clear();
								ResponseFrame rspFrame = null;
								try {
									rspFrame = new ResponseFrame(frame);
									outputBuffer.add(rspFrame);
									DebugLog.log(LOG_TAG, "成帧：",frame);
								} catch (RuntimeException e) {
									e.printStackTrace();
									DebugLog.log(LOG_TAG,
											"舍弃一个异常的帧：",frame );
								}
								continue;
							}

						}
					}
				}

				private static final String LOG_TAG = "UhfModelD0Abstract.CommonCommander.ResponsePicker";
			}

			private static final class RequestFrame extends SerialTransceiver.Request {

				final private CommandType commandType;
				private short deviceId;
				private byte sequence;
				private byte[] data = {};

				public RequestFrame(CommandType cmdType) {
					this.commandType = cmdType;
				}

				/**
				 * Null data is rejected, and the array is cloned so later changes by the caller do
				 * not reach the frame.
				 */
				public void configure(short devId, byte sn, byte[] data) {

					if (data == null)
						throw new IllegalArgumentException();
					this.deviceId = devId;
					this.sequence = sn;
					this.data = data.clone();
				}

				@Override
				public byte[] toBytes() {
					// For 2 data bytes, the length field is 6+2+1=9 and the buffer is 13 bytes,
					// which matches the picker's 9+4.
					byte[] buffer = Bytes.builder()
							.append(FrameUtils.HEADER)
							.append(Bytes.toBytes(
									6 + this.data.length + 1,// 长度（帧长+设备ID+指令+序号+data[]+校验和）
									 2))	
							.append(Bytes.toBytes(this.deviceId,2))
							.append(this.commandType.getCode()).append(this.sequence)
							.append(this.data).append(new byte[1]).build();
					// The trailing zero byte reserves the checksum slot, so including it in the
					// sum adds nothing.
					buffer[buffer.length - 1] = FrameUtils.checksum(buffer, 0,
							buffer.length);
					return buffer;
				}

			}

			/**
			 * Values for the command byte at offset 8. Several names share 0x46 and 0x47, so those
			 * constants produce identical frames.
			 */
			private enum CommandType {
				Ct1读取标签指令(0x41), 
				Ct2设备心跳指令(0x42), 
				Ct3修改阅读器配置参数指令(0x43), 
				Ct4读取阅读器配置参数指令(0x44), 
				Ct5设置增益及蜂鸣器指令(0x45), 
				Ct6设置阅读器网络参数指令(0x46), 
				Ct7设置阅读器端口0配置参数(0x46), 
				Ct8设置阅读器端口1配置参数(0x46), 
				Ct9设置阅读器端口2配置参数(0x46), 
				Ct10设置阅读器端口3配置参数(0x46), 
				Ct11设置设备恢复预设值指令(0x46), 
				Ct12读取阅读器网络参数指令(0x47), 
				Ct13读取阅读器端口0参数指令(0x47), 
				Ct14读取阅读器端口1参数指令(0x47), 
				Ct15读取阅读器端口2参数指令(0x47), 
				Ct16读取阅读器端口3参数指令(0x47), 
				Ct17声光标签批量设置参数1指令(0x48), 
				Ct18声光标签批量设置参数2指令(0x49), 
				Ct19可读写标签写数据指令(0x4A), 
				Ct20可读写标签读数据指令(0x4B),
				Ct20标签防拆复位指令(0x4C),
				Ct21更改验证密钥1指令(0x4D),
				Ct22更改验证密钥2指令(0x4E),
				Ct23更改验证密钥3指令(0x4F),
				Ct24读设备版本号指令(0x50),
				Ct25读设备备注指令(0x51),
				Ct26写设备备注指令(0x52),
				Ct27标签休眠指令(0x53),
				Ct28标签参数设置指令_仅供参考(0x54),
				Ct29激活休眠全部标签指令(0x55),//($55)
				Ct30温度标签温度记录操作指令(0x56),
				Ct31读取温度标签记录时间指令(0x57),
				Ct32读取温度标签温度记录指令(0x58),
				Ct33温度标签温度校准指令(0x59),
				Ct34设备复位指令(0x61),
				Ct35设备数据传输类型设置指令(0x62),
				Ct36设备数据传输类型读取指令(0x63),
				Ct37设备数据接收地址与频道设置指令(0x66),
				Ct38继电器设置指令(0x69);
		
				private final byte code;

				private CommandType(int id) {
					this.code = (byte) id;
				}

				public byte getCode() {
					return code;
				}

			}
			/**
			 * Mirrors CommandType for the response code byte at offset 8, and its constants serve
			 * as frame keys.
			 */
			private enum ResponseType {
				Rt1读取标签指令(0x41), 
				Rt2设备心跳指令(0x42), 
				Rt3修改阅读器配置参数指令(0x43), 
				Rt4读取阅读器配置参数指令(0x44), 
				Rt5设置增益及蜂鸣器指令(0x45), 
				Rt6设置阅读器网络参数指令(0x46), 
				Rt7设置阅读器端口0配置参数(0x46), 
				Rt8设置阅读器端口1配置参数(0x46), 
				Rt9设置阅读器端口2配置参数(0x46), 
				Rt10设置阅读器端口3配置参数(0x46), 
				Rt11设置设备恢复预设值指令(0x46), 
				Rt12读取阅读器网络参数指令(0x47), 
				Rt13读取阅读器端口0参数指令(0x47), 
				Rt14读取阅读器端口1参数指令(0x47), 
				Rt15读取阅读器端口2参数指令(0x47), 
				Rt16读取阅读器端口3参数指令(0x47), 
				Rt17声光标签批量设置参数1指令(0x48), 
				Rt18声光标签批量设置参数2指令(0x49), 
				Rt19可读写标签写数据指令(0x4A), 
				Rt20可读写标签读数据指令(0x4B),
				Rt20标签防拆复位指令(0x4C),
				Rt21更改验证密钥1指令(0x4D),
				Rt22更改验证密钥2指令(0x4E),
				Rt23更改验证密钥3指令(0x4F),
				Rt24读设备版本号指令(0x50),
				Rt25读设备备注指令(0x51),
				Rt26写设备备注指令(0x52),
				Rt27标签休眠指令(0x53),
				Rt28标签参数设置指令_仅供参考(0x54),
				Rt29激活休眠全部标签指令(0x55),//($55)
				Rt30温度标签温度记录操作指令(0x56),
				Rt31读取温度标签记录时间指令(0x57),
				Rt32读取温度标签温度记录指令(0x58),
				Rt33温度标签温度校准指令(0x59),
				Rt34设备复位指令(0x61),
				Rt35设备数据传输类型设置指令(0x62),
				Rt36设备数据传输类型读取指令(0x63),
				Rt37设备数据接收地址与频道设置指令(0x66),
				Rt38继电器设置指令(0x69);
				private final byte code;

				private ResponseType(int id) {
					this.code = (byte) id;
				}

				public byte getCode() {
					return code;
				}

				/**
				 * Returns the first constant in declaration order with a matching code, so 0x46
				 * always maps to Rt6 and 0x47 to Rt12. Unmatched codes return null.
				 */
				public static final ResponseType fromCode(byte id) {
					ResponseType rspTypes[] = ResponseType.values();
					for (int i = 0; i < rspTypes.length; i++) {
						if (rspTypes[i].getCode() == id)
							return rspTypes[i];
					}
					return null;
				}

			}

			private static class FrameUtils {

				/**
				 * Sums bytes from start up to end, exclusive, and keeps the low 8 bits. For
				 * example, 0x80 and 0x90 sum to -240, which becomes 0x10, the same as 272 mod 256.
				 * start is not range-checked.
				 */
				private static byte checksum( byte[] bytes, int start, int end) {
					if (bytes == null)
						throw new IllegalArgumentException();
					if (bytes.length < end)
						throw new IllegalArgumentException();
					long checkSum = 0;
					for (int i = start; i < end; i++) {
						checkSum += bytes[i];
					}
					return (byte) checkSum;
				}

				private static boolean hasHeader(byte[] bytes) {
					return bytes[0] == FrameUtils.HEADER[0]
							&& bytes[1] == FrameUtils.HEADER[1]
							&& bytes[2] == FrameUtils.HEADER[2]
							&& bytes[3] == FrameUtils.HEADER[3];
				}

				/**
				 * Compares the last byte with the sum of bytes 4 through length-2, covering the
				 * length field through the data.
				 */
				private static boolean checksumValid(byte[] wholeFrame) {
					return wholeFrame[wholeFrame.length - 1] == FrameUtils
							.checksum(wholeFrame, 4, wholeFrame.length - 1);
				}

				/**
				 * Four-byte marker that every frame starts with.
				 */
				public static final byte[] HEADER = { 2,3,4,5};

				/**
				 * Evaluates to 11, the size of a frame with empty data: 4 header bytes, 2 length,
				 * 2 device id, command, sequence and checksum.
				 */
				public static final int MIN_FRAME_LENGTH = 2 + 2 + 2 + 1 + 1
						+ 1 + 1 + 1;


			}
		}
	}
}
