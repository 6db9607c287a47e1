/*
 * Validates a card reader frame header and unpacks a card record into an invsIdCard. The record
 * must reach iOffset+1280 bytes, or iOffset+2304 with the fingerprint, or System.arraycopy throws.
 */
package com.telvetor;

import java.nio.charset.StandardCharsets;

public class invsUtil {

	/**
	 * Needs at least five bytes; each byte is masked to 0..255 first so that negative Java bytes
	 * compare correctly.
	 */
	public static boolean checkHead(byte[] data) {
		return (data[0] & 0xff) == 0xaa && (data[1] & 0xff) == 0xaa && (data[2] & 0xff) == 0xaa
				&& (data[3] & 0xff) == 0x96 && (data[4] & 0xff) == 0x69;
	}

	// text: 256 bytes of UCS-2LE fields, then the photo (wlt, 1024) and the fingerprint (1024)
	public static invsIdCard IdCardByte2String(byte[] data, int iOffset, boolean bFinger) {
		invsIdCard card = new invsIdCard();
		card.name = text(data, iOffset, 30);
		// Each length is in bytes, so 30 bytes of name is 15 UTF-16 units; the ID number starts
		// 122 bytes in and spans 18 characters.
		card.idNo = text(data, iOffset + 122, 36);
		System.arraycopy(data, iOffset + 256, card.wlt, 0, 1024);
		if (bFinger) {
			System.arraycopy(data, iOffset + 1280, card.finger, 0, 1024);
			card.bFinger = true;
		}
		return card;
	}

	private static String text(byte[] data, int iOffset, int iLen) {
		return new String(data, iOffset, iLen, StandardCharsets.UTF_16LE).trim();
	}
}
