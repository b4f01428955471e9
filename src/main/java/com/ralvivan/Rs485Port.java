/*
 * Exposes an RS-485 line as raw input and output streams over a file descriptor, using line
 * settings the caller picks. create checks the build mode. open claims the power handle, opens the
 * device, powers it and drains stale input; close undoes those steps in reverse. read and write
 * rely on the streams that open creates. The to* helpers turn the public Rs485 enums into
 * SerialPort settings or a numeric baud rate.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.function.openapi.unstable.Rs485.Rs485BitRate;
import com.ralvivan.function.openapi.unstable.Rs485.Rs485CharSize;
import com.ralvivan.function.openapi.unstable.Rs485.Rs485Parity;
import com.ralvivan.function.openapi.unstable.Rs485.Rs485StopBits;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.Preconditions;
import com.ralvivan.support.util.SerialPort;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;

public class Rs485Port {
	/**
	 * These settings are fixed at creation and reused by every open.
	 */
	private final Rs485BitRate bitRate;
	private final Rs485CharSize charSize;
	private final Rs485Parity parity;
	private final Rs485StopBits stopBits;
	/**
	 * Set by each successful SerialPort.open and closed by close.
	 */
	private FileDescriptor descriptor;
	private InputStream inputStream;
	private OutputStream outputStream;

	private Rs485Port(Rs485BitRate bitRate, Rs485CharSize charSize,
			Rs485Parity parity, Rs485StopBits stopBits) {
		this.bitRate = bitRate;
		this.charSize = charSize;
		this.parity = parity;
		this.stopBits = stopBits;
	}

	public static final synchronized Rs485Port create(Rs485BitRate bitRate,
			Rs485CharSize charSize, Rs485Parity parity,
			Rs485StopBits stopBits) {
		// Only this build mode allows a port; any other mode throws before anything is claimed.
		if (AppContext.getInstance().getHandleProvider().getRs485Handle().getBuildModeHolder().getBuildMode() != AppContext.HandleProvider.Rs485Handle.Rs485BuildMode.JacketAsFarIrWithRs485) {
			throw new IllegalStateException();
		} else {
			return new Rs485Port(bitRate, charSize, parity, stopBits);
		}
	}

	public Boolean open() {
		// On a collision, false is returned with no port opened and no power changed.
		Set<AppContext.PowerType> powerCollisions = AppContext.getInstance().getHandleProvider().getRs485Handle().obtainOrCollision();
		if (powerCollisions.size() != 0) {
			return false;
		}
		try {
			descriptor = SerialPort
					.open(AppContext.getInstance().getHandleProvider().getRs485Handle().getDevicePath(),
							toBaudRate(bitRate),
							386,
							toDataBits(charSize), toParity(parity),
							toStopBits(stopBits));
			inputStream = new FileInputStream(descriptor);
			outputStream = new FileOutputStream(descriptor);
			// The 20 ms pause separates opening the device from powering it, and the drain that
			// follows runs only after power is on.
			SystemClock.sleep(20);
			AppContext.getInstance().getHandleProvider().getRs485Handle().powerOn();
			// discard whatever is already waiting in the port
			int length = inputStream.available();
			if (length > 0) {
				inputStream.read(new byte[length + 10]);
			}
			return true;
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// A failed open gives back what it took (port, power, handle), so a later close() finds
		// nothing to undo.
		if (descriptor != null) {
			close();
		} else {
			AppContext.getInstance().getHandleProvider().getRs485Handle().relinquish();
		}
		return false;
	}

	public void close() {
		// Acts only while the handle is held here. Steps run in reverse of open: streams, then
		// descriptor, a 20 ms pause, power off, and release.
		if (AppContext.getInstance().getHandleProvider().getRs485Handle().isObtainedHere()) {
			try {
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				outputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			SerialPort.close(descriptor);
			SystemClock.sleep(20);
			AppContext.getInstance().getHandleProvider().getRs485Handle().powerOff();
			AppContext.getInstance().getHandleProvider().getRs485Handle().relinquish();
		}
	}

	public byte[] read() throws IOException {
		// Returns only what is already waiting. Nothing pending gives an empty array, a negative
		// count gives null, and a short read is trimmed to the bytes actually read.
		int l = inputStream.available();
		byte[] ret;
		if (l < 0) {
			ret = null;
		} else if (l == 0) {
			ret = new byte[0];
		} else {
			ret = new byte[l];
			int r = inputStream.read(ret);
			if (r != l)
				ret = Bytes.subArray(ret, 0, r);
		}
		return ret;
	}

	public void write(byte[] data) throws IOException {
		// Null or empty data fails the check before anything is written; flush sends the bytes out
		// at once.
		Preconditions.check(data != null);
		Preconditions.check(data.length > 0);
		outputStream.write(data);
		outputStream.flush();
	}

	private int toBaudRate(Rs485BitRate bitRate) {
		final int ret;
		// Example: B9600 becomes 9600. Constants not listed here return -1.
		switch (bitRate) {
		case B0:
			ret = 0;
			break;
		case B50:
			ret = 50;
			break;
		case B75:
			ret = 75;
			break;
		case B110:
			ret = 110;
			break;
		case B134:
			ret = 134;
			break;
		case B150:
			ret = 150;
			break;
		case B200:
			ret = 200;
			break;
		case B300:
			ret = 300;
			break;
		case B600:
			ret = 600;
			break;
		case B1200:
			ret = 1200;
			break;
		case B1800:
			ret = 1800;
			break;
		case B2400:
			ret = 2400;
			break;
		case B4800:
			ret = 4800;
			break;
		case B9600:
			ret = 9600;
			break;
		case B19200:
			ret = 19200;
			break;
		case B38400:
			ret = 38400;
			break;
		case B57600:
			ret = 57600;
			break;
		case B115200:
			ret = 115200;
			break;
		case B230400:
			ret = 230400;
			break;
		case B460800:
			ret = 460800;
			break;
		case B500000:
			ret = 500000;
			break;
		case B576000:
			ret = 576000;
			break;
		case B921600:
			ret = 921600;
			break;
		case B1000000:
			ret = 1000000;
			break;
		case B1152000:
			ret = 1152000;
			break;
		case B1500000:
			ret = 1500000;
			break;
		case B2000000:
			ret = 2000000;
			break;
		case B2500000:
			ret = 2500000;
			break;
		case B3000000:
			ret = 3000000;
			break;
		case B3500000:
			ret = 3500000;
			break;
		case B4000000:
			ret = 4000000;
			break;
		default:
			ret = -1;
			break;
		}
		return ret;
	}

	private SerialPort.CharSize toDataBits(Rs485CharSize charSize) {
		final SerialPort.CharSize ret;
		// One-to-one mapping. An unlisted constant throws IllegalArgumentException, which open
		// does not catch, so it reaches open's caller.
		switch (charSize) {
		case CSize5:
			ret = SerialPort.CharSize.CSize5;
			break;
		case CSize6:
			ret = SerialPort.CharSize.CSize6;
			break;
		case CSize7:
			ret = SerialPort.CharSize.CSize7;
			break;
		case CSize8:
			ret = SerialPort.CharSize.CSize8;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return ret;
	}

	private SerialPort.Parity toParity(
			Rs485Parity parity) {
		final SerialPort.Parity ret;
		// Same one-to-one pattern, with unlisted parities rejected by IllegalArgumentException.
		switch (parity) {
		case Event:
			ret = SerialPort.Parity.Event;
			break;
		case Mark:
			ret = SerialPort.Parity.Mark;
			break;
		case Non:
			ret = SerialPort.Parity.Non;
			break;
		case Odd:
			ret = SerialPort.Parity.Odd;
			break;
		case Space:
			ret = SerialPort.Parity.Space;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return ret;
	}

	private SerialPort.StopBits toStopBits(Rs485StopBits stopBits) {
		final SerialPort.StopBits ret;
		// Only one or two stop bits are accepted; anything else throws IllegalArgumentException.
		switch (stopBits) {
		case StopBits1:
			ret = SerialPort.StopBits.StopBits1;
			break;
		case StopBits2:
			ret = SerialPort.StopBits.StopBits2;
			break;
		default:
			throw new IllegalArgumentException();
		}
		return ret;
	}
}
