/*
 * Drives an infrared thermometer over a serial port through one shared instance. start claims the
 * device handle, opens the port with a fresh receiver, powers the sensor and sends the start
 * command; stop closes the port, powers off and releases the handle. Incoming bytes collect in the
 * receiver's buffer. TemperatureFrameParser takes checksummed version 0x00 frames out of that
 * buffer one at a time. Each frame's black-body reading is corrected by the current emissivity and
 * passed to the listener given to start. setEmissivity must come before start.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.function.openapi.unstable.InfraredThermometer;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;
import com.ralvivan.support.util.SerialPort;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public final class InfraredThermometerBase {
	private static final String TAG = "InfraredThermometerBase";
	/**
	 * Created when the class initializes, which also builds the serialPort field, so AppContext's
	 * handle provider is queried at that moment.
	 */
	private static final InfraredThermometerBase INSTANCE = new InfraredThermometerBase();

	public static final synchronized InfraredThermometerBase getInstance() {
		return INSTANCE;
	}

	/**
	 * Fixed at 9600 baud, 8 data bits, no parity and 1 stop bit on the thermometer handle's device
	 * path. start and stop only open and close this one object.
	 */
	private final SerialPort serialPort = SerialPort.create(
			AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().getDevicePath(), 9600,
			386, SerialPort.CharSize.CSize8, SerialPort.Parity.Non,
			SerialPort.StopBits.StopBits1);
	/**
	 * Null until setEmissivity runs, and start refuses to run while it is null. The receiver reads
	 * it for every frame, so a change applies from the next parsed frame.
	 */
	private Float emissivity = null;
	private InfraredThermometer.TemperatureListener temperatureListener = null;
	/**
	 * Replaced on each start, so bytes left over from an earlier session never enter a new
	 * session's frame buffer.
	 */
	private SerialReceiveListener receiver;
	// command sent to the thermometer once the port is open
	byte[] startCommand = { (byte) 0xAA, 0x00, 0x00, (byte) 0xE0, 0x51, (byte) 0xFF };

	private InfraredThermometerBase() {
	}

	public synchronized boolean isPortOpen() {
		return serialPort.isOpen();
	}

	public synchronized void setEmissivity(float emissivity) {
		if (DebugLog.isEnabled()) {
			DebugLog.info(TAG, "用户设置新的发射率：" + emissivity);
		}
		this.emissivity = emissivity;
	}

	/**
	 * Returns true once the port is open and power is on. Returns false on a power collision or a
	 * failed open. Throws for a null listener, unset emissivity or an already open port.
	 */
	public synchronized boolean start(
			InfraredThermometer.TemperatureListener temperatureListener) {
		boolean ret = false;
		if (temperatureListener == null) {
			throw new IllegalArgumentException();
		} else if (emissivity == null) {
			throw new IllegalStateException();
		} else {
			if (isPortOpen()) {
				throw new IllegalStateException();
			}

			// A non-empty set lists features holding conflicting power. The method then returns
			// before storing the listener or touching the port.
			Set<AppContext.PowerType> powerCollisions = AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().obtainOrCollision();
			if (powerCollisions.size() != 0) {
				if (DebugLog.isEnabled()) {
					DebugLog.debug(TAG, "start:检测到有冲突的功能正在启用" + powerCollisions
							+ " 启用失败");
				}
				return ret;
			}
			this.temperatureListener = temperatureListener;
			try {
				receiver = new SerialReceiveListener();
				serialPort.setDataListener(receiver);
				serialPort.open();
			} catch (IOException e) {
				e.printStackTrace();
				// The handle claimed above is released, and on this path power is never switched
				// on.
				AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().relinquish();
				if (DebugLog.isEnabled()) {
					DebugLog.debug(TAG, "start:串口打开失败" + e.toString());
				}
				return ret;
			}
			AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().powerOn();

			try {
				SystemClock.sleep(15);
				serialPort.write(startCommand);
			} catch (IOException e) {
				// A failed write is only printed and start still returns true with the port open
				// and power on, so stop is still needed afterwards.
				e.printStackTrace();
			}
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "发送数据位" + startCommand);
			}
			if (DebugLog.isEnabled()) {
				DebugLog.info(TAG, "start:串口打开成功");
			}
			ret = true;
		}
		return ret;
	}

	/**
	 * Throws when not started. Shutdown reverses start: close the port, wait 20 ms, power off, then
	 * release.
	 */
	public synchronized void stop() {
		if (DebugLog.isEnabled()) {
			DebugLog.info(TAG, "stop");
		}
		// Throws only when the port is closed and the handle is not held here. An open port
		// without the handle falls to the logging branch and changes nothing.
		if (!isPortOpen()
				&& !AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().isObtainedHere()) {
			throw new IllegalStateException();
		}
		if (AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().isObtainedHere()) {
			if (DebugLog.isEnabled()) {
				DebugLog.info(TAG, "stop:当前红外测温功能已启用，执行关闭");
			}
			if (serialPort.isOpen()) {
				serialPort.close();
			}
			SystemClock.sleep(20);
			AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().powerOff();
			AppContext.getInstance().getHandleProvider().getInfraredThermometerHandle().relinquish();
		} else {
			if (DebugLog.isEnabled()) {
				DebugLog.debug(TAG, "stop:当前红外测温功能未启用");
			}
		}
	}

	private static final class TemperatureFrameParser {
		private static final byte HeaderByte = (byte) 0xAA;
		private static final byte FooterByte = (byte) 0xFF;

		/**
		 * Version 0x00 frame: header 0xAA, version, ..., black-body temperature as
		 * a 4-byte float at 3..6, CRC over bytes 0..6 at 7..8, footer 0xFF at 9.
		 */
		private static ObjectTemperatureResult parseFrame(
				ArrayList<Byte> buffer, float emissivity) {
			if (DebugLog.isEnabled()) {
				DebugLog.info(TAG, "当前待解析数据：" + Bytes.toHexString(buffer));
			}
			// Skips to the first 0xAA. For example, a buffer of 10 20 AA 00 … loses 10 and 20
			// here. If there is no 0xAA at all, the buffer ends up empty and null follows.
			while (buffer.size() > 0) {
				if (buffer.get(0) == HeaderByte) {
					break;
				} else {
					if (DebugLog.isEnabled()) {
						DebugLog.debug(TAG, "抛除一个非帧开始字符"
								+ Bytes.toHexString(new byte[] { buffer.get(0) }));
					}
					buffer.remove(0);
				}
			}
			final ObjectTemperatureResult result;
			label: {
				// Returning null leaves the bytes in place, so the next onData call can append the
				// rest of the frame and try again.
				if (buffer.size() < 2) {
					if (DebugLog.isEnabled()) {
						DebugLog.info(TAG, "当前缓冲区中没有版本数据，返回");
					}
					result = null;
				} else {
					final int version = buffer.get(1) & 0xFF;
					switch (version) {
					case 0x00:
						if (DebugLog.isEnabled()) {
							DebugLog.info(TAG, "尝试识别为0x00版本的协议");
						}
						if (buffer.size() < 10) {
							if (DebugLog.isEnabled()) {
								DebugLog.info(TAG,
										"尝试识别为0x00版本的协议：数据不足10个字节，返回");
							}
							result = null;
							break label;
						}
						// Every recursive retry first removes one byte, so the buffer shrinks on
						// each call and the retries always end.
						if (buffer.get(9) != FooterByte) {
							if (DebugLog.isEnabled()) {
								DebugLog.debug(TAG, "尝试识别为0x00版本的协议：帧尾结束符不为0xFF，删除第一个字节，重新解析，抛除的首字节："
										+ Bytes.toHexString(new byte[] { buffer.get(0) }));
							}
							buffer.remove(0);
							result = parseFrame(buffer, emissivity);
							break label;
						}
						{
							final byte[] crcReaded = Bytes.subArray(buffer, 7, 9);
							// The checksum covers bytes 0..6 and is compared in the
							// high-byte-first order that crc16 returns.
							final byte[] crcCaculate = crc16(Bytes.subArray(buffer, 0, 7));
							if (Arrays.equals(crcReaded, crcCaculate)) {
								final byte[] blackTemperatureBytes = Bytes.toArray(buffer.subList(3, 7));
								// ByteBuffer defaults to big-endian order, so byte 3 is the
								// float's most significant byte.
								final float blackTemperature = ByteBuffer.wrap(blackTemperatureBytes)
										.asFloatBuffer().get(0);
								// Only the 10 frame bytes are removed; any bytes after them stay
								// for the next pass of onData's loop.
								buffer.subList(0, 10).clear();
								if (DebugLog.isEnabled()) {
									DebugLog.debug(TAG, "尝试识别为0x00版本的协议：成功：黑体温度："
											+ blackTemperature);
								}
								result = ObjectTemperatureResult.fromBlackTemperature(blackTemperature, emissivity);
								break label;
							} else {
								if (DebugLog.isEnabled()) {
									DebugLog.debug(TAG, "尝试识别为0x00版本的协议：校验字不对，删除第一个字节，重新解析，  应为："
											+ Bytes.toHexString(crcCaculate) + "  实为："
											+ Bytes.toHexString(crcReaded) + "  抛除的首字节："
											+ Bytes.toHexString(new byte[] { buffer.get(0) }));
								}
								buffer.remove(0);
								result = parseFrame(buffer, emissivity);
								break label;
							}
						}
					// Any other version byte means this 0xAA was not a real header: drop it and resync
					// as above.
					default:
						buffer.remove(0);
						result = parseFrame(buffer, emissivity);
					}
				}
			}
			return result;
		}

		/** CRC-16 (init 0xFFFF, reflected polynomial 0xA001), high byte first. */
		private static byte[] crc16(byte[] data) {
			if (data == null) {
				throw new IllegalArgumentException();
			}
			// Trace: an empty array skips the loop and gives FF FF. Each byte is XORed into the
			// low 8 bits, then eight right shifts fold in 0xA001 whenever the dropped bit was 1.
			int crc = 0xFFFF;
			int polynomial = 0xA001;
			int i, j;
			for (i = 0; i < data.length; i++) {
				crc ^= ((int) data[i] & 0xFF);
				for (j = 0; j < 8; j++) {
					int temp = crc;
					crc >>= 1;
					if ((temp & 0x01) != 0)
						crc ^= polynomial;
				}
			}

			return new byte[] { (byte) (crc >> 8), (byte) crc };
		}

	}

	private class SerialReceiveListener implements SerialPort.DataListener {
		private final ArrayList<Byte> buffer = new ArrayList<Byte>();

		@Override
		public void onData(byte[] readMessage) {
			if (DebugLog.isEnabled()) {
				DebugLog.info(TAG, "新收到串口数据：" + Bytes.toHexString(readMessage));
			}
			for (int i = 0; i < readMessage.length; i++) {
				buffer.add(readMessage[i]);
			}

			// Reports every complete frame now in the buffer, one listener call each, and stops
			// when parseFrame returns null for a partial or empty tail.
			while (true) {
				ObjectTemperatureResult temperatureResult = TemperatureFrameParser
						.parseFrame(buffer, emissivity);

				if (temperatureResult == null) {
					break;
				} else {
					temperatureListener.onNewTemperature(temperatureResult);
				}
			}
		}
	}

	/**
	 * Holds the corrected temperature and the emissivity used. Within this file only
	 * fromBlackTemperature constructs it.
	 */
	public static final class ObjectTemperatureResult extends
			InfraredThermometer.ObjectTemperature {
		private final float temperature;
		private final float emissivity;

		private ObjectTemperatureResult(float objectTemperatureByCentigrade,
				float currentObjectEmissivity) {
			this.temperature = objectTemperatureByCentigrade;
			this.emissivity = currentObjectEmissivity;
		}

		@Override
		public float getAsObjectTemperatureByCentigrade() {
			return temperature;
		}

		@Override
		public float getObjectEmissivity() {
			return emissivity;
		}

		/** Object temperature from black-body temperature: T_object = T_black * emissivity^(-1/4), in Kelvin. */
		public static final ObjectTemperatureResult fromBlackTemperature(
				float objectTemperatureByCentigrade, float objectEmissivity) {
			// Example: 30 °C with emissivity 0.95 gives 303.15 K × 0.95^(-0.25) ≈ 307.06 K, about
			// 33.91 °C. Emissivity 1 leaves the value unchanged.
			double objectTemperatureByKelvin = objectTemperatureByCentigrade
					+ 273.15;
			objectTemperatureByKelvin *= Math.pow(objectEmissivity, -1D / 4D);
			double objectTemperatureByCentigrade2 = objectTemperatureByKelvin - 273.15;
			return new ObjectTemperatureResult(
					(float) objectTemperatureByCentigrade2, objectEmissivity);
		}

	}

}
