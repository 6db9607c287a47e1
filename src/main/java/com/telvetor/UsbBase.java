/*
 * Talks to a USB card reader over one claimed interface, using bulk endpoints for one device
 * family and class control transfers for the others. InitComm finds a matching device, asks for
 * permission, opens it, picks the transport through mSdtDev and reads the SAM id. Every command
 * then goes through SendCmd: SendCmdData frames the command, SendData writes it, and RecvCmdResult
 * gathers the reply into mData through RecvData. The caller reads the payload out of mData after
 * that. CloseComm releases the connection, and InitComm calls it first so that each session starts
 * fresh.
 */
package com.telvetor;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.SystemClock;

import java.util.Arrays;
import java.util.HashMap;

public class UsbBase {
	public invsIdCard mCard = null;

	private UsbDeviceConnection myDeviceConnection = null;
	/**
	 * Scratch buffer for one receive of at most 64 bytes, which RecvData then copies into the
	 * caller's buffer.
	 */
	private byte[] mTmp = new byte[2000];
	protected byte[] mCardId = new byte[8];
	/**
	 * Holds the last reply frame: bytes 0 to 4 are the header, bytes 5 and 6 the big-endian
	 * length, byte 9 the status, and the payload starts at byte 10.
	 */
	protected byte[] mData = new byte[2500];
	protected String mSamId = "";
	protected byte[] CardSn = new byte[8];
	protected byte[] DevId = new byte[12];
	/**
	 * True selects bulk transfers on epIn and epOut; false selects control transfers. Only
	 * InitComm sets it, from the product id that matched.
	 */
	public boolean mSdtDev = false;
	public static final String ACTION_USB_PERMISSION = "com.guoteng.USB_PERMISSION";
	UsbEndpoint epOut, epIn;

	/**
	 * Reply timeout in milliseconds passed to RecvCmdResult.
	 */
	protected final long TIMEOUT = 1500;

	/**
	 * Null arrays or arrays of different lengths count as unequal.
	 */
	protected boolean BytesEqual(byte[] pData1, byte[] pData2) {
		if ((pData1 == null) || (pData2 == null) || (pData1.length != pData2.length)) {
			return false;
		}
		for (int i = 0; i < pData1.length; i++) {
			if (pData1[i] != pData2[i]) {
				return false;
			}
		}
		return true;
	}

	protected void BytesFill(byte[] pData, int value) {
		if (pData == null) {
			return;
		}
		for (int i = 0; i < pData.length; i++) {
			pData[i] = (byte) value;
		}
	}

	/**
	 * Zeroes mCardId and closes the connection, ignoring close errors, so it is safe to call when
	 * nothing is open.
	 */
	public void CloseComm() {
		BytesFill(mCardId, 0);
		if (myDeviceConnection != null) {
			try {
				myDeviceConnection.close();
			} catch (Exception e) {
			}
		}

		myDeviceConnection = null;

	}

	/**
	 * Endpoint 1 is used as the output endpoint and endpoint 0 as the input endpoint.
	 */
	private void getEndpoint(UsbDeviceConnection connection, UsbInterface intf) {
		if (null != intf.getEndpoint(1)) {
			epOut = intf.getEndpoint(1);
		}
		if (null != intf.getEndpoint(0)) {
			epIn = intf.getEndpoint(0);
		}

	}

	/**
	 * Scans the attached devices for any of the three vendor/product pairs and returns the last
	 * match in iteration order, or null.
	 */
	public static UsbDevice GetUsb(Context context) {
		int vendorId = 0x10c4;
		int vendorId3 = 0x0400;
		int productId1 = 0x8468;
		int productId2 = 0xb41e;
		int productId3 = 0xc35a;

		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

		HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

		if (deviceList.size() == 0) {

			return null;
		}
		UsbDevice mDevice = null;
		for (UsbDevice d : deviceList.values()) {

			if (((vendorId == d.getVendorId()) && (productId1 == d.getProductId()))
					|| ((vendorId == d.getVendorId()) && (productId2 == d.getProductId()))
					|| ((vendorId3 == d.getVendorId()) && (productId3 == d.getProductId()))) {
				mDevice = d;
			}
		}
		if (null == mDevice) {
			return null;
		}
		return mDevice;
	}

	/**
	 * Blocks the calling thread, re-requesting permission once per second until it is granted
	 * (returns 0) or the device disappears (returns -1).
	 */
	public static int checkUsbDev(Context context) {
		UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		UsbDevice mDevice = null;

		mDevice = GetUsb(context);
		if (mDevice == null) {
			return -1;

		}

		while (!mUsbManager.hasPermission(mDevice)) {
			mDevice = GetUsb(context);
			if (null == mDevice) {
				return -1;
			}
			mUsbManager.requestPermission(mDevice,
					PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0));
			SystemClock.sleep(1000);
		}
		return 0;
	}

	/**
	 * Returns 1 when a matching device already has permission, and 0 when permission was just
	 * requested and the user has not answered yet. It returns -1 when no device matches or an
	 * exception occurs.
	 */
	public static int CheckDev(Context context) {

		try {

			UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
			UsbDevice mDevice = null;
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

			if (deviceList.size() == 0) {

				return -1;
			}

			int vendorId = 0x10c4;
			int vendorId3 = 0x0400;
			int productId1 = 0x8468;
			int productId2 = 0xb41e;
			int productId3 = 0xc35a;

			for (UsbDevice d : deviceList.values()) {

				if (((vendorId == d.getVendorId()) && (productId1 == d.getProductId()))
						|| ((vendorId == d.getVendorId()) && (productId2 == d.getProductId()))
						|| ((vendorId3 == d.getVendorId()) && (productId3 == d.getProductId()))) {
					mDevice = d;

				}

			}
			if (null == mDevice) {
				return -1;
			}

			if (!mUsbManager.hasPermission(mDevice)) {
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
				mUsbManager.requestPermission(mDevice, pi);

			}

			if (!mUsbManager.hasPermission(mDevice)) {
				return 0;
			}

			return 1;
		} catch (Exception e) {
		}

		return -1;
	}

	/**
	 * Returns 1 on success, -3 when the SAM id read fails, and -1 otherwise. Because
	 * requestPermission only shows a prompt, a device without permission returns -1 and the caller
	 * must retry once the user allows access.
	 */
	public int InitComm(Context context) {
		try {
			CloseComm();

			UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

			UsbDevice mDevice = null;
			HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();

			if (deviceList.size() == 0) {

				return -1;
			}

			int vendorId = 0x10c4;
			int vendorId3 = 0x0400;
			int productId1 = 0x8468;
			int productId2 = 0xb41e;
			int productId3 = 0xc35a;

			boolean sdtDev = false;

			// A later match overwrites an earlier one, and sdtDev follows whichever device is
			// kept.
			for (UsbDevice d : deviceList.values()) {

				if ((vendorId == d.getVendorId()) && (productId1 == d.getProductId())) {

					sdtDev = false;
					mDevice = d;
					continue;
				}

				if ((vendorId == d.getVendorId()) && (productId2 == d.getProductId())) {

					sdtDev = false;
					mDevice = d;
					continue;
				}

				if ((vendorId3 == d.getVendorId()) && (productId3 == d.getProductId())) {
					sdtDev = true;
					mDevice = d;
					continue;
				}

			}
			if (null == mDevice) {
				return -1;
			}

			mSdtDev = sdtDev;

			if (!mUsbManager.hasPermission(mDevice)) {
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, new Intent(ACTION_USB_PERMISSION), 0);
				mUsbManager.requestPermission(mDevice, pi);

			}

			if (!mUsbManager.hasPermission(mDevice)) {
				return -1;
			}

			myDeviceConnection = mUsbManager.openDevice(mDevice);
			if (myDeviceConnection == null) {
				return -1;
			}

			UsbInterface usbIf = mDevice.getInterface(0);
			if (usbIf == null) {
				return -1;
			}

			if (!myDeviceConnection.claimInterface(usbIf, true)) {
				return -1;
			}
			// Only the bulk transport needs endpoints; control transfers go through endpoint zero.
			if (sdtDev) {
				getEndpoint(myDeviceConnection, usbIf);
			}

			// Reading the SAM id doubles as a check that the reader answers framed commands.
			mSamId = ReadSamidCmd();
			if (mSamId == "") {
				return -3;
			}

			return 1;
		} catch (Exception e) {

			SystemClock.sleep(10);
		}

		return -1;

	}

	/**
	 * Succeeds only when the whole buffer is accepted within 100 ms.
	 */
	protected boolean SendData(byte[] buff, int iLen) {
		try {
			int iRet;

			if (mSdtDev) {
				iRet = myDeviceConnection.bulkTransfer(epOut, buff, iLen, 100);
			} else {
				// Class-specific control request to interface 0 carrying the whole frame.
				iRet = myDeviceConnection.controlTransfer(0x21, 9, 0x200, 0, buff, iLen, 100);
			}

			if (iRet != iLen) {
				return false;
			}
			return true;
		} catch (Exception e) {

			SystemClock.sleep(10);
		}
		return false;

	}

	/**
	 * Returns the byte count copied, capped at iMaxLen. A negative transfer result makes arraycopy
	 * throw, so it comes back as -2.
	 */
	protected int RecvData(byte[] buff, int iOffset, int iMaxLen) {
		try {
			int n;
			if (mSdtDev) {
				n = myDeviceConnection.bulkTransfer(epIn, mTmp, 64, 1000);
			} else {
				n = myDeviceConnection.controlTransfer(0xa1, 1, 0x100, 0, mTmp, 64, 100);
			}
			if (n > iMaxLen) {
				n = iMaxLen;
			}
			System.arraycopy(mTmp, 0, buff, iOffset, n);
			return n;
		} catch (Exception e) {
		}

		return -2;

	}

	/**
	 * XOR of iLen bytes starting at iOff; zero length gives 0.
	 */
	protected byte ChkSum(byte[] pData, int iOff, int iLen) {
		if (iLen == 0)
			return 0;

		byte sum = 0;
		for (int i = 0; i < iLen; i++) {
			sum ^= pData[iOff + i];
		}
		return sum;
	}

	/**
	 * Frame layout: five header bytes, a 16-bit length equal to command length plus one, the
	 * command, then an XOR checksum over the length and command bytes. For a 2-byte command the
	 * length is 0x00 0x03, the checksum covers 4 bytes, and 10 bytes are sent.
	 */
	protected boolean SendCmdData(byte[] byteCmd, int iCmdLen) {

		byte[] sbuff = new byte[50];
		int iLen = 0;
		sbuff[iLen++] = (byte) 0xaa;
		sbuff[iLen++] = (byte) 0xaa;
		sbuff[iLen++] = (byte) 0xaa;
		sbuff[iLen++] = (byte) 0x96;
		sbuff[iLen++] = (byte) 0x69;
		sbuff[iLen++] = (byte) (((0x1 + iCmdLen) >> (8) & 0xff));
		sbuff[iLen++] = (byte) ((0x1 + iCmdLen) & 0xff);

		// Leaves room for the checksum in the 50-byte buffer, so iCmdLen can be at most 42.
		if ((iCmdLen + iLen + 1) > sbuff.length) {
			return false;
		}

		System.arraycopy(byteCmd, 0, sbuff, iLen, iCmdLen);
		iLen += iCmdLen;

		sbuff[iLen++] = ChkSum(sbuff, 5, iCmdLen + 2);

		return SendData(sbuff, iLen);
	}

	protected long GetTickCount() {
		return SystemClock.uptimeMillis();
	}

	/**
	 * Returns the status byte mData[9] of a complete, checksum-valid reply. It returns 0 on
	 * timeout, a bad checksum or an oversized length. Empty or failed reads keep polling until
	 * dwTimeOut elapses.
	 */
	protected int RecvCmdResult(long dwTimeOut) {

		long dwStartTime;
		int iDataLen;
		int dwRecvBytes;
		int n;
		boolean bHeader;

		Arrays.fill(mData, (byte) 0);
		iDataLen = 0;

		bHeader = false;
		iDataLen = 0;
		m_iDataLen = 0;

		dwRecvBytes = 0;
		dwStartTime = GetTickCount();

		while (GetTickCount() - dwStartTime < dwTimeOut) {
			n = RecvData(mData, dwRecvBytes, mData.length - dwRecvBytes);
			if (n == 0)
				continue;

			if (n < 0) {
				continue;
			}

			dwRecvBytes += n;

			if (dwRecvBytes < 5) { // frame header not complete yet
				continue;

			}

			// A bad header discards everything received so far and starts over after 50 ms.
			if (!bHeader) {
				bHeader = invsUtil.checkHead(mData);
				if (bHeader == false) {
					SystemClock.sleep(50);
					dwRecvBytes = 0;
					continue;
				}

			}

			if ((iDataLen == 0) && (dwRecvBytes > 7)) {
				// Big-endian length: bytes 0x01 0x04 give 260, so the frame is complete at 267
				// bytes.
				iDataLen = (mData[5] & 0xff) * 256 + (mData[6] & 0xff);
				m_iDataLen = iDataLen;
				if (iDataLen + 7 > mData.length) {
					return 0;
				}

			}

			if ((dwRecvBytes - 7) < iDataLen) {
				continue;
			}

			// Covers the two length bytes plus all data bytes except the last, which is the
			// checksum at index iDataLen + 6.
			byte ck = ChkSum(mData, 5, 2 + iDataLen - 1);
			if (ck != mData[iDataLen + 6]) {
				return 0;
			}

			return (mData[9] & 0xff);
		}

		return 0;
	}

	protected int SendCmd(byte[] byteCmd, int iCmdLen, int delay_time, long dwTimeOut) {
		if (!SendCmdData(byteCmd, iCmdLen)) {

			return 0;
		}

		if (delay_time > 0) {
			SystemClock.sleep(delay_time);
		}

		return RecvCmdResult(dwTimeOut);
	}

	/**
	 * Reads 16 bytes as little-endian numbers: two 16-bit and three 32-bit, joined by dashes.
	 * Bytes 05 00 at the start give "5" as the first field.
	 */
	protected String SamID_Caculate(byte[] pData, int iOffset) {
		int iLen = 0;
		Long tmp = 0L;

		tmp = (long) (pData[iOffset + iLen++] & 0xFF);
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 8;
		String samId = Long.toString(tmp);
		samId += "-";

		tmp = (long) (pData[iOffset + iLen++] & 0xFF);
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 8;
		samId += Long.toString(tmp);
		samId += "-";

		tmp = (long) (pData[iOffset + iLen++] & 0xFF);
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 8;
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 16;
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 24;
		samId += Long.toString(tmp);
		samId += "-";

		tmp = (long) (pData[iOffset + iLen++] & 0xFF);
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 8;
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 16;
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 24;
		samId += Long.toString(tmp);

		samId += "-";

		tmp = (long) (pData[iOffset + iLen++] & 0xFF);
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 8;
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 16;
		tmp += (long) (pData[iOffset + iLen++] & 0xFF) << 24;
		samId += Long.toString(tmp);

		return samId;
	}

	public String ReadSamidCmd() {
		byte[] bCmd = new byte[] { (byte) 0x12, (byte) 0xff };
		if (SendCmd(bCmd, 2, 150, TIMEOUT) != 0x90) {
			return "";
		}

		// Offset 10 is where the payload begins, just after the status byte.
		mSamId = SamID_Caculate(mData, 5 + 1 + 2 + 2);
		return mSamId;
	}

	public int ReadCardId(byte[] pCardId) {
		int result;

		byte[] byteCmd = new byte[] {};

		for (int i = 0; i < pCardId.length; i++) {
			pCardId[i] = 0;
		}

		int delay_time = 100;

		if (0x90 != (result = SendCmd(byteCmd, 2, delay_time, TIMEOUT))) {
			return result;
		}

		// Copies the 8 payload bytes that follow the status byte.
		System.arraycopy(mData, 5 + 1 + 1 + 1 + 2, pCardId, 0, 8);

		return 0;

	}

	public int ReadACardId(byte[] pCardId) {
		int result;

		byte[] byteCmd = new byte[] {};

		for (int i = 0; i < pCardId.length; i++) {
			pCardId[i] = 0;
		}

		int delay_time = 100;

		if (0x90 != (result = SendCmd(byteCmd, 2, delay_time, TIMEOUT))) {
			return result;
		}

		System.arraycopy(mData, 5 + 1 + 1 + 1 + 2, pCardId, 0, 9);

		return 0;

	}

	int m_iDataLen;

}
