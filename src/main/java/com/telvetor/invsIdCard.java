/*
 * Holds one ID card parsed by invsUtil.IdCardByte2String: trimmed name and ID number, plus fixed
 * 1024-byte photo and fingerprint buffers.
 */
package com.telvetor;

public class invsIdCard {
	public String name = "";
	public String idNo = "";
	public String id;
	public String id1;
	public byte[] wlt = new byte[1024];
	public byte[] finger = new byte[1024];
	public boolean bFinger = false;

	public String getName() {
		return name;
	}

	public String getIdNo() {
		return idNo;
	}
}
