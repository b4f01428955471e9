/*
 * Builds the eight-byte frames the host sends to read or write a device register. Most frames are
 * packed into a long through one shared static bit layout and turned into little-endian bytes.
 * Writes to the HST_CMD register are instead assembled byte by byte as 01 00, then a two-byte
 * address, then four data bytes. Both address-based factories lock the layout for the whole clear,
 * set and read sequence so concurrent callers cannot mix fields. Each frame keeps its own copy of
 * the bytes and hands out copies.
 */
package com.ralvivan;

import com.ralvivan.support.util.BitUtils;
import com.ralvivan.support.util.Bytes;
import com.ralvivan.support.util.DebugLog;

/**
 * 将数据帧放到可读可写的合理的组织一下
 * 
 */
class HostCommandFrame extends BitUtils.Frame {
	private enum FrameField {
		/**
		 * 0 表示读, 1 表示写
		 */
		Type,
		/**
		 * 地址
		 */
		Address,
		RegInfoReq,
		RegData
	}

	private static final BitUtils.LayoutBuilder.Layout<FrameField> frameLayout = BitUtils.LayoutBuilder.create().add(
			FrameField.Type, 0, 0).add(FrameField.Address, 16, 27).add(
			FrameField.RegInfoReq, 28, 28).add(FrameField.RegData, 32, 63).build();

	private final byte[] frameBytes;

	private HostCommandFrame(byte[] frame) {
		this.frameBytes = frame.clone();
	}

	public static final HostCommandFrame createReadFrame(
			AntennaBlock macRegister, boolean regInfoReq) {
		return createReadFrame(macRegister.getAddress(), regInfoReq);
	}

	public static final HostCommandFrame createReadFrame(
			int macRegisterAddress, boolean regInfoReq) {
		synchronized (frameLayout) {
			// Clears whatever the previous caller left in the shared layout; without it, bits from
			// an earlier frame would leak into this one.
			frameLayout.setValue(0L);
			frameLayout.set(FrameField.Type, 0x00);
			frameLayout.set(FrameField.Address, macRegisterAddress);
			frameLayout.set(FrameField.RegInfoReq, regInfoReq ? 0x01 : 0x00);
			long frameValue = frameLayout.getValue();
			DebugLog.debug("_HostCommand",
					"getInstanceForRead:frame:" + frameLayout.toString());
			// 0 + 4*2 is 8, so the whole 64-bit value becomes eight bytes, lowest byte first.
			byte[] rawFrame = Bytes.toBytesLittleEndian(frameValue, 0 + 4*2);
			return new HostCommandFrame(rawFrame);
		}
	}

	public static final HostCommandFrame createWriteFrame(
			AntennaBlock macRegister, int regData) {
		return createWriteFrame(macRegister.getAddress(), regData);
	}

	public static final HostCommandFrame createWriteFrame(
			int macRegisterAddress, int regData) {

		synchronized (frameLayout) {
			if (macRegisterAddress != AntennaBlock.OxF000HostCommandBlock_HST_CMD
					.getAddress()) {
				frameLayout.setValue(0L);
				frameLayout.set(FrameField.Type, 0x01);
				frameLayout.set(FrameField.Address, macRegisterAddress);
				frameLayout.set(FrameField.RegInfoReq, 0x00);
				// Masking to an unsigned long keeps a negative int such as -1 at 0xFFFFFFFF
				// instead of sign-extending it into the upper 32 bits.
				frameLayout.set(FrameField.RegData, regData & 0xffffffffl);
				DebugLog.debug("_HostCommand", "getInstanceForWrite:frame:"
						+ frameLayout.toString());
				byte[] rawFrame = Bytes.toBytesLittleEndian(frameLayout.getValue(), (int) 0 + 4*2);
				return new HostCommandFrame(rawFrame);
			} else {
				// 写 HST_CMD 寄存器时按字节直接拼装帧
				byte[] retRaw = Bytes.builder()
						.append((byte) 0x01, (byte) 0x00).append(
								Bytes.toBytesLittleEndian(macRegisterAddress, 2))
						.append(Bytes.toBytesLittleEndian(regData, 4)).build();

				return new HostCommandFrame(retRaw);
			}
		}
	}

	@Override
	public byte[] getBytes() {
		return frameBytes.clone();
	}
}
