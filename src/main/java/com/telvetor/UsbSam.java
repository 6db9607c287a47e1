/*
 * Runs one complete card read on the USB reader it inherits. ReadCard opens the session, requires
 * a SAM id starting with "5-", and then sends find, select and read commands in that order. Each
 * step accepts only certain status bytes, and every failure closes the connection with its own
 * code: -1, -11, -12 or -13. A successful read parses mData with invsUtil.IdCardByte2String into
 * mCard and returns 0.
 */
package com.telvetor;

import android.content.Context;

public class UsbSam extends UsbBase {
	public int FindCardCmd() {
		byte[] byteCmd = new byte[] { (byte) 0x20, (byte) 0x01 };
		int delay_time = 100;

		return SendCmd(byteCmd, 2, delay_time, TIMEOUT);
	}

	public int SelCardCmd() {

		byte[] byteCmd = new byte[] { (byte) 0x20, (byte) 0x02 };
		int delay_time = 100;

		return SendCmd(byteCmd, 2, delay_time, TIMEOUT);
	}

	/**
	 * The bIdCard flag changes the command's second byte to 0x10 and moves parsing two bytes
	 * further, from offset 14 to 16. The parsed card has id cleared and id1 set to empty before
	 * the method returns 0x90.
	 */
	public int ReadCardCmd(boolean bIdCard) {
		int iOffset = 14;

		byte[] byteCmd = new byte[] { (byte) 0x30, (byte) 0x01 };

		if (bIdCard) {
			byteCmd[1] = (byte) 0x10;
			iOffset += 2;
		}

		if (0x90 != SendCmd(byteCmd, 2, 300, TIMEOUT)) {
			return -13;
		}

		mCard = invsUtil.IdCardByte2String(mData, iOffset, bIdCard);
		mCard.id = null;
		mCard.id1 = "";

		return 0x90;
	}

	public int ReadCardCmd(boolean bIdCard, int delay_time) {
		int iOffset = 14;

		byte[] byteCmd = new byte[] { (byte) 0x30, (byte) 0x01 };

		if (bIdCard) {
			byteCmd[1] = (byte) 0x10;
			iOffset += 2;
		}

		if (0x90 != SendCmd(byteCmd, 2, delay_time, TIMEOUT)) {
			return -13;
		}

		mCard = invsUtil.IdCardByte2String(mData, iOffset, bIdCard);
		mCard.id = null;
		mCard.id1 = "";

		return 0x90;
	}

	/**
	 * Sends find and then select, ignoring both results.
	 */
	public void Authenticate() {
		FindCardCmd();
		SelCardCmd();
	}

	/**
	 * Needs a card already read into mCard; copies 1024 bytes of fingerprint data only when
	 * bFinger is set.
	 */
	public int GetFingerData(byte[] szFinger) {
		if (mCard.bFinger == false)
			return 0;

		System.arraycopy(mCard.finger, 0, szFinger, 0, 1024);
		return 1024;
	}

	public int ReadApp(byte[] buff) {
		byte[] byteCmd = new byte[] {};
		return SendCmd(byteCmd, 2, 100, TIMEOUT);
	}

	public int ReadCard(Context context, boolean bIdCard, int readDelay) {

		GetTickCount();
		if (1 != InitComm(context)) {
			return -1;
		}

		if (!mSamId.substring(0, 2).equals("5-")) {
			CloseComm();
			return -1;
		}
		GetTickCount();

		int result = FindCardCmd();
		// Both 0x9f and 0x80 are accepted as find results.
		if (result != 0x9f && result != 0x80) {
			CloseComm();
			return -11;
		}

		result = SelCardCmd();
		if (result != 0x90 && result != 0x81) {
			CloseComm();
			return -12;
		}

		int delay_time;
		// The bulk transport reads with no pre-read delay; the control transport waits readDelay
		// milliseconds.
		if (mSdtDev) {
			delay_time = 0;
		} else {
			delay_time = readDelay;
		}
		if (0x90 != ReadCardCmd(bIdCard, delay_time)) {
			CloseComm();
			return -13;
		}

		CloseComm();

		GetTickCount();

		return 0;

	}

	public int ReadCard(Context context, boolean bIdCard) {

		GetTickCount();

		if (1 != InitComm(context)) {
			return -1;
		}

		if (!mSamId.substring(0, 2).equals("5-")) {
			CloseComm();
			return -1;
		}

		int result = FindCardCmd();
		if (result != 0x9f && result != 0x80) {
			CloseComm();
			return -11;
		}

		result = SelCardCmd();
		if (result != 0x90 && result != 0x81) {
			CloseComm();
			return -12;
		}

		// Uses the fixed 300 ms pre-read delay of ReadCardCmd(boolean).
		if (0x90 != ReadCardCmd(bIdCard)) {
			CloseComm();
			return -13;
		}

		CloseComm();

		GetTickCount();

		return 0;

	}
}
