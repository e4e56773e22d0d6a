/*
 * Builds and parses the binary frames of a call protocol, along with the byte helpers they share.
 * StartCall, EndCall, Voice and Video lay out the same frame: header start, a two-byte
 * little-endian total length from datalengh, a four-byte message ID from MsgId, both numbers as
 * six little-endian bytes from longToBytes, a control code, a data length, the data and the
 * trailer end. CallBack reads fields from a received frame by fixed index. The helpers are static
 * and share only the start and end arrays.
 */
package com.alroria.utils;

import android.annotation.SuppressLint;

import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressLint("NewApi")
public class FCS {

	/**
	 * Every frame built here begins with these two 0xFF bytes and ends with end's CR LF; both
	 * arrays are public and copied into each frame, so changing them changes all later frames.
	 */
	public static byte[] start = { (byte) 0xff, (byte) 0xff };
	public static byte[] end = { (byte) 0x0d, (byte) 0x0a };

	/**
	 * Control code 0x04; msg is a hex string converted to bytes, and the data-length byte is the
	 * constant 0x05 rather than computed from msg. A null or empty msg makes hexStringToBytes
	 * return null, so byte_msg.length throws NullPointerException.
	 */
	public static byte[] EndCall(String account, String fromU, String msg) {
		// 报文ID
		String msgid = MsgId();
		byte[] temp = hexStringToBytes(msgid);
		// Both numbers must parse as decimal longs or Long.parseLong throws NumberFormatException;
		// only their low six bytes reach the frame.
		long temp_account = Long.parseLong(account);
		byte[] byte_account = longToBytes(temp_account);
		long temp_fromU = Long.parseLong(fromU);
		byte[] byte_fromU = longToBytes(temp_fromU);
		byte[] byte_msg = hexStringToBytes(msg);
		// The fixed part is 24 bytes (2 header, 2 length, 4 ID, 6 and 6 numbers, 1 control, 1 data
		// length, 2 trailer), so a two-byte msg such as "0102" gives 26, written as 1A 00.
		int length = start.length + 2 + temp.length + byte_account.length
				+ byte_fromU.length + 1 + 1 + byte_msg.length + end.length;
		byte[] byte_length = datalengh(length);
		byte[] startcall = new byte[length];
		byte[] kzm = { (byte) 0x04 };
		byte[] sjcd = { (byte) 0x05 };
		System.arraycopy(start, 0, startcall, 0, start.length);
		System.arraycopy(byte_length, 0, startcall, start.length,
				byte_length.length);
		System.arraycopy(temp, 0, startcall, start.length + byte_length.length,
				temp.length);
		// Offsets are running sums of the fields already placed: account at 8, peer number at 14,
		// control code at 20, data length at 21 and data from 22.
		System.arraycopy(byte_account, 0, startcall, start.length
				+ byte_length.length + temp.length, byte_account.length);
		System.arraycopy(byte_fromU, 0, startcall, start.length
				+ byte_length.length + temp.length + byte_account.length,
				byte_fromU.length);
		System.arraycopy(kzm, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length,
				kzm.length);
		System.arraycopy(sjcd, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length, sjcd.length);
		System.arraycopy(byte_msg, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length, byte_msg.length);
		System.arraycopy(end, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length + byte_msg.length, end.length);
		// 包头+总长度+报文id+自己号码+对方号码+控制码+数据长度+数据+包尾

		return startcall;
	}

	/**
	 * Same layout as EndCall with control code 0x03, but msg is raw bytes and its length goes in a
	 * two-byte little-endian field, so data starts at offset 23 and the fixed part is 25 bytes.
	 */
	public static byte[] Voice(String account, String fromU, byte[] msg) {
		// 报文ID
		String msgid = MsgId();
		byte[] temp = hexStringToBytes(msgid);
		long temp_account = Long.parseLong(account);
		byte[] byte_account = longToBytes(temp_account);
		long temp_fromU = Long.parseLong(fromU);
		byte[] byte_fromU = longToBytes(temp_fromU);
		int length = start.length + 2 + temp.length + byte_account.length
				+ byte_fromU.length + 1 + 2 + msg.length + end.length;
		byte[] byte_length = datalengh(length);
		byte[] startcall = new byte[length];
		byte[] kzm = { (byte) 0x03 };
		byte[] sjcd = datalengh(msg.length);
		System.arraycopy(start, 0, startcall, 0, start.length);
		System.arraycopy(byte_length, 0, startcall, start.length,
				byte_length.length);
		System.arraycopy(temp, 0, startcall, start.length + byte_length.length,
				temp.length);
		System.arraycopy(byte_account, 0, startcall, start.length
				+ byte_length.length + temp.length, byte_account.length);
		System.arraycopy(byte_fromU, 0, startcall, start.length
				+ byte_length.length + temp.length + byte_account.length,
				byte_fromU.length);
		System.arraycopy(kzm, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length,
				kzm.length);
		System.arraycopy(sjcd, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length, sjcd.length);
		System.arraycopy(msg, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length, msg.length);
		System.arraycopy(end, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length + msg.length, end.length);
		// 包头+总长度+报文id+自己号码+对方号码+控制码+数据长度+声音数据+包尾

		return startcall;
	}

	/**
	 * Video frame with control code 0x02, otherwise built exactly as Voice.
	 */
	public static byte[] Video(String account, String fromU, byte[] msg) {
		// 报文ID
		String msgid = MsgId();
		byte[] temp = hexStringToBytes(msgid);
		long temp_account = Long.parseLong(account);
		byte[] byte_account = longToBytes(temp_account);
		long temp_fromU = Long.parseLong(fromU);
		byte[] byte_fromU = longToBytes(temp_fromU);
		int length = start.length + 2 + temp.length + byte_account.length
				+ byte_fromU.length + 1 + 2 + msg.length + end.length;
		// datalengh only encodes four hex digits, so a total above 0xFFFF is refused before
		// allocating; e.g. a 65511-byte msg gives 65536 and is rejected.
		if (length > 0xFFFF) {
			throw new IllegalArgumentException("frame too large for the two-byte length field");
		}
		byte[] byte_length = datalengh(length);
		byte[] startcall = new byte[length];
		byte[] kzm = { (byte) 0x02 };
		byte[] sjcd = datalengh(msg.length);
		System.arraycopy(start, 0, startcall, 0, start.length);
		System.arraycopy(byte_length, 0, startcall, start.length,
				byte_length.length);
		System.arraycopy(temp, 0, startcall, start.length + byte_length.length,
				temp.length);
		System.arraycopy(byte_account, 0, startcall, start.length
				+ byte_length.length + temp.length, byte_account.length);
		System.arraycopy(byte_fromU, 0, startcall, start.length
				+ byte_length.length + temp.length + byte_account.length,
				byte_fromU.length);
		System.arraycopy(kzm, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length,
				kzm.length);
		System.arraycopy(sjcd, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length, sjcd.length);
		System.arraycopy(msg, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length, msg.length);
		System.arraycopy(end, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length + msg.length, end.length);
		// 包头+总长度+报文id+自己号码+对方号码+控制码+数据长度+视频数据+包尾

		return startcall;
	}

	/**
	 * Call-start frame with control code 0x01; apart from that code it is built exactly as
	 * EndCall, including the fixed 0x05 data-length byte.
	 */
	public static byte[] StartCall(String account, String fromU, String msg) {
		// 报文ID
		String msgid = MsgId();
		byte[] temp = hexStringToBytes(msgid);
		long temp_account = Long.parseLong(account);
		byte[] byte_account = longToBytes(temp_account);
		long temp_fromU = Long.parseLong(fromU);
		byte[] byte_fromU = longToBytes(temp_fromU);
		byte[] byte_msg = hexStringToBytes(msg);
		int length = start.length + 2 + temp.length + byte_account.length
				+ byte_fromU.length + 1 + 1 + byte_msg.length + end.length;
		byte[] byte_length = datalengh(length);
		byte[] startcall = new byte[length];
		byte[] kzm = { (byte) 0x01 };
		byte[] sjcd = { (byte) 0x05 };
		System.arraycopy(start, 0, startcall, 0, start.length);
		System.arraycopy(byte_length, 0, startcall, start.length,
				byte_length.length);
		System.arraycopy(temp, 0, startcall, start.length + byte_length.length,
				temp.length);
		System.arraycopy(byte_account, 0, startcall, start.length
				+ byte_length.length + temp.length, byte_account.length);
		System.arraycopy(byte_fromU, 0, startcall, start.length
				+ byte_length.length + temp.length + byte_account.length,
				byte_fromU.length);
		System.arraycopy(kzm, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length,
				kzm.length);
		System.arraycopy(sjcd, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length, sjcd.length);
		System.arraycopy(byte_msg, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length, byte_msg.length);
		System.arraycopy(end, 0, startcall, start.length + byte_length.length
				+ temp.length + byte_account.length + byte_fromU.length
				+ kzm.length + sjcd.length + byte_msg.length, end.length);
		// 包头+总长度+报文id+自己号码+对方号码+控制码+数据长度+数据+包尾

		return startcall;
	}

	/**
	 * 
	 * @param msg
	 * @return [0] 控制码 [1] 应答结果
	 */
	public static int[] CallBack(byte[] msg) {
		// Reads the control code at index 14 and the result at index 16 without checking the
		// frame's size; fewer than 17 bytes throws ArrayIndexOutOfBoundsException, and bytes of
		// 0x80 or more come back negative by sign extension.
		int back[] = new int[2];
		byte kzm = msg[14];// 控制码
		byte result = msg[16];
		back[0] = kzm;
		back[1] = result;
		return back;
	}

	/**
	 * Returns the GBK bytes of MAKE_CRC: the round trip through bytesToHexString and
	 * hexStringToBytes gives back the same bytes, while an empty or null string ends as null.
	 */
	public static byte[] MAKE_FCS1(String MAKE_CRC) {
		byte[] Make22 = null;
		// 将字符串转换为byte[]
		try {
			Make22 = MAKE_CRC.getBytes("GBK");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String s22 = bytesToHexString(Make22);
		byte[] hexb22 = hexStringToBytes(s22);
		return hexb22;
	}

	/**
	 * @Description: 由当前时间产生一个8位十六进制的报文ID
	 * @return：String
	 */
	public static String MsgId() {
		// The cast keeps only the low 32 bits of the clock; shorter hex results are zero-padded
		// and the last 8 digits kept, e.g. 0x1a2b becomes "00001a2b", four bytes once converted.
		// Calls within the same millisecond share an ID.
		int curtTime = (int) System.currentTimeMillis();
		String Id = Integer.toHexString(curtTime);
		if (Id.length() < 8) {
			Id = "00000000" + Id;
		}
		String Id2 = Id.substring(Id.length() - 8, Id.length());
		return Id2;
	}

	/**
	 * 把int型的字节数转换成一个固定由用hex的形式表达的长度（2字节，低字节在前）
	 * 
	 * @param length
	 * @return byte[]
	 */
	public static byte[] datalengh(int length) {
		// Pads to four hex digits and swaps the bytes so the low byte comes first: 26 gives
		// "001a", bytes 00 1A, returned as 1A 00. Five or more digits are not padded and only the
		// first four are converted.
		String mlength = Integer.toHexString(length);
		byte[] bytes;
		if (mlength.length() == 1) {
			mlength = "000" + mlength;
		} else if (mlength.length() == 2) {
			mlength = "00" + mlength;
		} else if (mlength.length() == 3) {
			mlength = "0" + mlength;
		}
		bytes = hexStringToBytes(mlength);
		byte b1 = bytes[0];
		bytes[0] = bytes[1];
		bytes[1] = b1;
		return bytes;
	}

	/**
	 * @Description Convert byte[] to hex string
	 * @param src
	 *            byte[] data
	 * @return hex string
	 */
	public static String bytesToHexString(byte[] src) {
		// Returns null, not an empty string, for null or empty input; otherwise two lowercase
		// digits per byte, masking with 0xFF so -1 prints as ff.
		StringBuilder stringBuilder = new StringBuilder("");
		if (src == null || src.length <= 0) {
			return null;
		}
		for (int i = 0; i < src.length; i++) {
			int v = src[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				stringBuilder.append(0);
			}
			stringBuilder.append(hv);
		}
		return stringBuilder.toString();
	}

	/**
	 * @Description 将16进制的字符串转换成byte[]
	 * @param hexString
	 *            hex string
	 * @return byte[] data
	 */
	public static byte[] hexStringToBytes(String hexString) {
		if (hexString == null || hexString.equals("")) {
			return null;
		}
		// Uppercasing lets charToByte match lowercase digits.
		hexString = hexString.toUpperCase();
		int length = hexString.length() / 2;
		// A single digit is left-padded, so "a" gives 0x0A; any other odd length drops its last
		// digit, so "abc" gives only 0xAB.
		if (length == 0) {
			hexString = "0" + hexString;
			length = hexString.length() / 2;
		}
		char[] hexChars = hexString.toCharArray();
		byte[] d = new byte[length];
		for (int i = 0; i < length; i++) {
			int pos = i * 2;
			d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
		}
		return d;
	}

	private static byte charToByte(char c) {
		// Returns the digit's value 0 to 15; a character outside 0-9 and A-F gives -1, which
		// hexStringToBytes uses as is without throwing.
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	// 取低6字节，低字节在前
	public static byte[] longToBytes(long x) {
		// Writes x big-endian, then reads indexes 7 down to 2, so the six least significant bytes
		// come out low byte first: 258 (0x0102) gives 02 01 00 00 00 00. Higher bytes, including a
		// negative value's sign bytes, are dropped.
		ByteBuffer buffer = ByteBuffer.allocate(8);
		buffer.putLong(0, x);
		byte newbyte[] = new byte[6];
		for (int i = 0, j = 7; i < newbyte.length; i++, j--) {
			newbyte[i] = buffer.get(j);
		}
		return newbyte;
	}

	public static long bytesToLong(byte[] bytes) {
		ByteBuffer buffer = ByteBuffer.allocate(8);
		byte[] trueBytes = new byte[8];
		// Copies the last five input bytes in reverse into the low five slots, so they read as a
		// little-endian value: {01,02,00,00,00} gives 0x0201 = 513. Earlier bytes are ignored;
		// fewer than five throws ArrayIndexOutOfBoundsException.
		for (int i = trueBytes.length - 5, j = bytes.length - 1; i < trueBytes.length; i++, j--) {
			trueBytes[i] = bytes[j];
		}
		buffer.put(trueBytes);
		((Buffer) buffer).flip();// need flip
		return buffer.getLong();
	}

	public static String Make_CRC(byte[] data) {
		byte buf[] = new byte[data.length]; // 存储需要产生校验码的数据
		for (int i = 0; i < data.length; i++) {
			buf[i] = data[i];
		}
		int len = buf.length;
		// Bitwise CRC-16 with seed 0xFFFF and the reflected polynomial 0xA001, the same parameters
		// as CRC-16/MODBUS.
		int crc = 0xFFFF; // 中间16位临时存储器
		int flag;
		for (int pos = 0; pos < len; pos++) {
			// Adding 256 turns a negative signed byte into its unsigned 0 to 255 value, so the XOR
			// only touches the low eight bits.
			if (buf[pos] < 0) {
				crc ^= (buf[pos] + 256);
			} else {
				crc ^= buf[pos]; // 取一个字节的数据与上面的数据异或
			}
			for (flag = 8; flag != 0; flag--) { // 下面的CRC校验过程
				if ((crc & 0x0001) != 0) {
					crc >>= 1;
					crc ^= 0xa001;
				} else {
					crc >>= 1;
				}
			}
		}
		String c = Integer.toHexString(crc);
		// Pads to four hex digits and swaps the halves so the low byte is written first: crc
		// 0x0abc becomes "bc0a".
		if (c.length() == 4) {
			c = c.substring(2, 4) + c.substring(0, 2);
		} else if (c.length() == 3) {
			c = "0" + c;
			c = c.substring(2, 4) + c.substring(0, 2);
		} else if (c.length() == 2) {
			c = "00" + c;
			c = c.substring(2, 4) + c.substring(0, 2);
		} else if (c.length() == 1) {
			c = "000" + c;
			c = c.substring(2, 4) + c.substring(0, 2);
		} else if (c.length() == 0) {
			c = "0000";
		}
		return c;
	}
}
