/*
 * Wraps the Sdtapi card-reader SDK to read identity cards and turn their raw records into text, a
 * photo bitmap and fingerprint bytes. The usual path is ID_Authenticate to find and select a card,
 * then ID_ReadCardBaseMsg, which fills the shared text, photo and fingerprint buffers and sets
 * g_cardType from a marker byte. After that, the getters read fixed slices of the text buffer as
 * UTF-16LE, with the offsets chosen by that type. getBmpfileData passes the stored photo bytes to
 * the native decoder and reorders the decoded rows. ReadBaseMsgToStr and ReadBaseMsgToStr_Fp
 * instead read into local buffers and write BOM-prefixed UTF-16 bytes into caller arrays, so the
 * shared buffers and the getters always reflect the most recent ID_Read call.
 */
package com.cymevex.publiciddevice;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.sdt.Common;
import com.sdt.Sdtapi;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

public final class publicSecurityIDCardLib {
	Sdtapi sdta ;
	Common common ;
	public boolean findloop = true;
	Thread t2 ;
	/**
	 * Decoded photo of 38556 bytes, which is 102 × 126 pixels at 3 bytes each. getBmpfileData
	 * rewrites it and returns this same array on every call.
	 */
	private byte[] g_BmpfileData=new byte[38556];
	/**
	 * 256-byte text record from the last ID_Read call. It holds UTF-16LE fields at fixed offsets,
	 * and the card-type marker sits at offset 248. Each read zero-fills it first, so a failed read
	 * leaves NUL bytes here.
	 */
	private byte[] g_chmsg=new byte[256]; 
	/**
	 * Raw 1024-byte photo record from the last read. getBmpfileData and getWlt both work from it.
	 */
	private byte[] g_pucPHMsg=new byte[1024] ;
	/**
	 * Raw fingerprint record. Only the two fingerprint-capable reads fill it, and they zero it
	 * first.
	 */
	private byte[] g_pucFPMsg=new byte[1024];
	/**
	 * Fingerprint length reported by the SDK on the last fingerprint read. It is reset to 0 before
	 * each such read, so it stays 0 when the read fails or the card has no fingerprint data.
	 */
	private int g_fpLen=0;
	private int g_isFingerExist=0;
	/**
	 * Takes the decoder library path, a 1025-byte input holding the photo record and an output
	 * buffer. Callers use the returned array and treat null as a failed decode.
	 */
	public native byte[] HdosIdUnpackRelease(String path, byte[] src, byte[] out);
	public native int hdos(int status);
	/**
	 * Indexes 1 to 56 hold the same names that GetNationFromCode maps from codes "01" to "56",
	 * index 57 holds "其他", and both ends are empty strings.
	 */
	private static String[] g_snation = {
		"",
		"汉",
		"蒙古",
		"回",
		"藏",
		"维吾尔",
		"苗",
		"彝",
		"壮",
		"布依",
		"朝鲜",
		"满",
		"侗",
		"瑶",
		"白",
		"土家",
		"哈尼",
		"哈萨克",
		"傣",
		"黎",
		"傈僳",
		"佤",
		"畲",
		"高山",
		"拉祜",
		"水",
		"东乡",
		"纳西",
		"景颇",
		"柯尔克孜",
		"土",
		"达斡尔",
		"仫佬",
		"羌",
		"布朗",
		"撒拉",
		"毛南",
		"仡佬",
		"锡伯",
		"阿昌",
		"普米",
		"塔吉克",
		"怒",
		"乌孜别克",
		"俄罗斯",
		"鄂温克",
		"德昂",
		"保安",
		"裕固",
		"京",
		"塔塔尔",
		"独龙",
		"鄂伦春",
		"赫哲",
		"门巴",
		"珞巴",
		"基诺",
		"其他",
		""};
	private int g_cardType = -1;//0=身份证；1=异国人身份证；2=港台签证

	/**
	 * Reacts to two broadcast actions. A detach posts message 2 with a notice text, and the
	 * permission action posts message 3.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("android.hardware.usb.action.USB_DEVICE_DETACHED".equals(action)) {
				UsbDevice device = intent.getParcelableExtra("device");
				String deviceName = device.getDeviceName();
				if (device != null && device.equals(deviceName)) {
					Message message = new Message();
					message.what = 2;
					message.obj = "USB设备拔出，应用程序即将关闭。";
					MyHandler.sendMessage(message);
				}
			} else if ("com.android.USB_PERMISSION".equals(action)) {
				Message message = new Message();
				message.what = 3;
				message.obj = "USB设备无权限";
				MyHandler.sendMessage(message);
			}
		}
	};

	/**
	 * A Handler built with no arguments binds to the Looper of the constructing thread, so this
	 * class must be created on a thread that has one, such as the main thread. Only message 3 has
	 * an effect here: it recreates the Activity passed to the constructor.
	 */
	Handler MyHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// 无权限时重建Activity
			if (message.what == 3) {
				((Activity) mact).recreate();
			}
		}
	};

	static {
		// Supplies the two native methods. If the library cannot be loaded, class initialisation
		// fails with UnsatisfiedLinkError.
		System.loadLibrary("huadapubliciddevice");
	}

	/**
	 * @param mact 启动该类的Activity
	 */
	public publicSecurityIDCardLib(android.content.Context mact) {
		 // The Context must really be an Activity. A failed cast or a failing Sdtapi constructor
		 // is caught and printed, which leaves sdta null, so every later reader call throws
		 // NullPointerException.
		 this.mact =mact;
		 try{
			sdta=new Sdtapi((Activity) mact);
		 }catch(Exception ex) {
		    ex.printStackTrace();
		 }
		// g_cardType stays -1 until ID_ReadCardBaseMsg runs, so until then every text getter
		// returns null no matter what these zeroed buffers hold.
		Arrays.fill(g_BmpfileData, (byte) 0);
		Arrays.fill(g_pucPHMsg, (byte) 0);
		Arrays.fill(g_chmsg, (byte) 0);
	}
	private Context mact;

	public void closeDevice() {
		
	}
	
	/**
	 * Returns the live photo buffer, not a copy. The next ID_Read call zero-fills and overwrites
	 * the bytes the caller holds.
	 */
	public byte[] getWlt(){
		return g_pucPHMsg;
	}
	/**
	 * Reads 30 bytes (15 characters) from offset 0 for card types 0 and 2, and from offset 158 for
	 * type 1. Any other type returns null.
	 */
	public String getName() {
		byte[] buf = new byte[30];
		String result = null;
		if (g_cardType == 0 || g_cardType == 2) {
			System.arraycopy(g_chmsg, 0, buf, 0, 30);
			try {
				result = new String(buf, "UTF-16LE");
				// Only U+0020 is removed. NUL characters from zero padding remain in the string.
				result = result.replace(" ", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (g_cardType == 1) {
			// On type 1 cards the Chinese name sits in the slot that getDepartment reads on the
			// other card types.
			System.arraycopy(g_chmsg, 158, buf, 0, 30);
			try {
				result = new String(buf, "UTF-16LE");
				result = result.replace(" ", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	

	
	/**
	 * The English name is 120 bytes (60 characters) and exists only on type 1. Removing spaces
	 * also joins words, so "LI MING" becomes "LIMING".
	 */
	public String getEnName() {
		byte[] buf = new byte[120];
		String result = null;
		if (g_cardType == 1) {
			System.arraycopy(g_chmsg, 0, buf, 0, 120);
			try {
				result = new String(buf, "UTF-16LE");
				result = result.replace(" ", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
		
	} 
	/**
	 * Three-character code from offset 152, type 1 only.
	 */
	public String getNationalityCode() {
		byte[] buf = new byte[6];
		String result = null;
		if (g_cardType == 1) {
			System.arraycopy(g_chmsg, 152, buf, 0, 6);
			try {
				result = new String(buf,"UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			result = result.replace(" ", "");
		}
		return result;
		
	}	
	
	public String getSex() {
		byte[] buf = new byte[2];
		String result = null;
		if (g_cardType == 0 || g_cardType == 2) {
			System.arraycopy(g_chmsg, 30, buf, 0, 2);
			result = GetSexFromCode(new String(buf));

		}
		if (g_cardType == 1) {
			System.arraycopy(g_chmsg, 120, buf, 0, 2);
			result = GetSexFromCode(new String(buf));
		}
		return result;
		
	}

	/**
	 * Only type 0 carries a nation code. Bytes 30 00 31 00 decode to "01", which GetNationFromCode
	 * turns into "汉".
	 */
	public String getNation() {
		String result = null;
		if (g_cardType == 0) {
			byte[] buf = new byte[4];
			System.arraycopy(g_chmsg, 32, buf, 0, 4);
			try {
				result = new String(buf,"UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
			result = GetNationFromCode(result);
		}
		return result;
		
	}

	/**
	 * Eight characters from offset 36 on types 0 and 2, or from offset 220 on type 1. The text is
	 * returned as stored, NUL padding included.
	 */
	public String getBirth() {
		byte[] buf = new byte[16];
		String result = null;
		if (g_cardType == 2 || g_cardType == 0) {
			System.arraycopy(g_chmsg, 36, buf, 0, 16);
			try {
				result = new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		if (g_cardType == 1) {
			System.arraycopy(g_chmsg, 220, buf, 0, 16);
			try {
				result = new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		return result;
		
	}

	/**
	 * 70 bytes, so 35 characters, from offset 52. Type 1 has no address here and gets null.
	 */
	public String getAddress() {
		byte[] buf = new byte[70];
		String result = null;
		if (g_cardType == 2 || g_cardType == 0) {
			System.arraycopy(g_chmsg, 52, buf, 0, 70);
			try {
				result = new String(buf, "UTF-16LE");
				result = result.replace(" ", "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} 

		return result;
	}

	/**
	 * Both layouts start at offset 122: 36 bytes (18 characters) for types 0 and 2, and 30 bytes
	 * (15 characters) for type 1.
	 */
	public String getIDNo() {
		String result = null;
		if (g_cardType == 2 || g_cardType == 0) {
			byte[] buf = new byte[36];
			System.arraycopy(g_chmsg, 122, buf, 0, 36);
			try {
				result = new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		if (g_cardType == 1) {
			byte[] buf = new byte[30];
			System.arraycopy(g_chmsg, 122, buf, 0, 30);
			try {
				result = new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return result;
		    
	}
	
	/**
	 * Bytes 158 to 187. For type 1 this same range is the Chinese name returned by getName.
	 */
	public String getDepartment() {
		byte[] buf = new byte[30];
		String result = null;
		if (g_cardType == 2 || g_cardType == 0) {
			System.arraycopy(g_chmsg, 158, buf, 0, 30);
			try {
				result = new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			result = result.replace(" ", "");

		}
		
		return result;
		
		
	}

	/**
	 * All three card types keep this eight-character field at offset 188.
	 */
	public String getEffectDate() {

		byte[] buf = new byte[16];
		if (g_cardType == 2 || g_cardType == 0 || g_cardType == 1) {
			System.arraycopy(g_chmsg, 188, buf, 0, 16);
			try {
				return new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return null;
	}

	/**
	 * Either branch decodes the same 16 bytes from offset 204 as UTF-16LE, so the result is the
	 * same whatever the first byte is.
	 */
	public String getExpireDate() {
		byte[] buf = new byte[16];
		if (g_cardType == 2 || g_cardType == 0 || g_cardType == 1) {
			System.arraycopy(g_chmsg, 204, buf, 0, 16);
			if (!(buf[0] >= 48 && buf[0] <= 57)) {
				try {
					return new String(buf, "UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				
			} else {
				try {
					return new String(buf, "UTF-16LE");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * 通行证号码
	 */
	public String getTXZHM() {
		// Nine characters at offset 220, type 2 only. On type 1 cards getBirth reads this same
		// offset.
		if (g_cardType == 2) {
			byte[] buf = new byte[18];
			System.arraycopy(g_chmsg, 220, buf, 0, 18);
			try {
				return new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		return null;
	}
	
	/**
	 * 签发次数
	 */
	public String getTXZQFCS() {
		// Two characters at offset 238, type 2 only.
		if (g_cardType == 2) {
			byte[] buf = new byte[4];
			System.arraycopy(g_chmsg, 238, buf, 0, 4);
			try {
				return new String(buf, "UTF-16LE");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null; 
	}

	/**
	 * Decodes the stored photo with the native library at
	 * /data/data/<packagename>/lib/libwlt2bmp.so, reorders the rows and copies the result into
	 * g_BmpfileData. It needs a prior successful read so that g_pucPHMsg holds a photo.
	 */
	public byte[] getBmpfileData(String packagename) {
		byte[] wltdata = new byte[1025];
		byte[] redata = new byte[40000];
		Arrays.fill(wltdata,(byte) 0);
		// The input is one byte longer than the record, and its last byte stays zero.
		System.arraycopy(g_pucPHMsg, 0, wltdata, 0, 1024);
		redata = this.HdosIdUnpackRelease("/data/data/" + packagename
				+ "/lib/libwlt2bmp.so", wltdata, redata);
		// If the decoder returns null, nothing is written, so the caller gets whatever
		// g_BmpfileData held before: zeros, or the previous photo.
		if (redata != null) {
			// Swaps byte i with byte 38555-i for the first 19278 bytes, which reverses the whole
			// 38556-byte image.
			for (int index = 0; index < 19278; index++) {
				byte temp = redata[index];
				redata[index] = redata[38555 - index];
				redata[38555 - index] = temp;
			}
			int index1 = 0;
			int index2 = 0;
			// Take a byte at row r, column c, channel k, in rows of 306 bytes. The full reversal
			// moves it to row 125-r at in-row offset 305-3c-k. This per-row swap then sends offset
			// q to 305-q, giving 3c+k. So the two passes only reverse the order of the 126 rows
			// (row 0 becomes row 125) and leave each row's bytes as they were.
			for (int index = 0; index < 126; index++) {
				for (int j = 0; j < 153; j++) {
					index1 = (j + index * 102 * 3);
					index2 = (305 - j + index * 102 * 3);
					byte temp = redata[index1];
					redata[index1] = redata[index2];
					redata[index2] = temp;
				}
			}
			Arrays.fill(g_BmpfileData, (byte) 0);
			// The decoded array must hold at least 38556 bytes, or this copy throws.
			System.arraycopy(redata, 0, g_BmpfileData, 0, 38556);
		}
		return g_BmpfileData;
	}

	/**
	 * Returns the live fingerprint buffer, which the next fingerprint read clears.
	 */
	public byte[] getFingerPrint() {
		return g_pucFPMsg;
	}

	/**
	 * Returns the fingerprint byte count from the last fingerprint read, not a 0/1 flag, and 0
	 * when there was none.
	 */
	public int IsFingerExist() {
		return g_fpLen;
	}

	public int GetCardType() {
		return g_cardType;
	}
	/**
	 * Passes the SDK status straight through.
	 */
	public int getSAMStatus() {
		return sdta.SDT_GetSAMStatus();
	}
	/**
	 * The SDK writes the SAM identifier into the caller's array.
	 */
	public int getSAMID(byte[] result) {
		return sdta.SDT_GetSAMID(result);
	}
	public int readBaseMsgToStr(String packagename, byte[] imageData,
			byte[] Name, byte[] Sex, byte[] Nation, byte[] Birthday,
			byte[] Address, byte[] IDCardNo, byte[] GrantDept,
			byte[] UserLifeBegin, byte[] UserLifeEnd) {
		// The find and select statuses are ignored. Only the read status reaches the caller, so a
		// missing card shows up as the read's failure code.
		sdta.SDT_StartFindIDCard();
		sdta.SDT_SelectIDCard();
		return ReadBaseMsgToStr(packagename, imageData, Name, Sex, Nation,
				Birthday, Address, IDCardNo, GrantDept, UserLifeBegin,
				UserLifeEnd);
			
	}
	public int readBaseMsgToStr_Fp(String packagename, byte[] imageData,byte[] Fingeroutdata,
										 byte[] Name, byte[] Sex, byte[] Nation,
			byte[] Birthday, byte[] Address, byte[] IDCardNo,
			byte[] GrantDept, byte[] UserLifeBegin, byte[] UserLifeEnd) {
		// As in readBaseMsgToStr, only the read status is returned.
		sdta.SDT_StartFindIDCard();
		sdta.SDT_SelectIDCard();
			return ReadBaseMsgToStr_Fp(packagename, imageData,Fingeroutdata, Name, Sex, Nation,
					Birthday, Address, IDCardNo, GrantDept, UserLifeBegin,
					UserLifeEnd);
	}
	/**
	 * Reads into local buffers, so g_chmsg, g_pucPHMsg and g_cardType are untouched and the
	 * getters do not see this card. Returns the SDT_ReadBaseMsg status, and the arrays are filled
	 * only on 0x90. Minimum sizes: imageData 38556, Name 32, Address 72, GrantDept 32, Sex 6,
	 * Nation 20, Birthday 18, IDCardNo 38, each date 18. A short imageData throws out of the
	 * method. A short field array throws inside the try, and the fields after it stay unwritten.
	 */
	public  int ReadBaseMsgToStr(String packagename, byte[] imageData,
			byte[] Name, byte[] Sex, byte[] Nation, byte[] Birthday,
			byte[] Address, byte[] IDCardNo, byte[] GrantDept,
			byte[] UserLifeBegin, byte[] UserLifeEnd) {
		int i =0;
		int j =0;
		int ret = -200;
		int[] text_Len = new int[1];
		int[] photo_Len = new int[1];
		byte[] textData = new byte[256];
		byte[] photoData = new byte[1024];
		// Only 0x90 is treated as success. Any other status skips all output and is returned
		// unchanged.
		ret = sdta.SDT_ReadBaseMsg(textData, text_Len, photoData, photo_Len);
		if (ret == 0x90) {
			// Same decode path as getBmpfileData, but the result goes to the caller's imageData
			// and the shared buffers are left alone.
			byte[] wltdata = new byte[1025];
			byte[] redata = new byte[40000];
			Arrays.fill(wltdata, (byte) 0);
			System.arraycopy(photoData, 0, wltdata, 0, 1024);
			redata = this.HdosIdUnpackRelease("/data/data/" + packagename
					+ "/lib/libwlt2bmp.so", wltdata, redata);

			if (redata != null) {
				// Same two-pass reorder as getBmpfileData: the net effect reverses the order of
				// the 126 rows of 306 bytes.
				for (i = 0; i < 19278; i++) {
					byte temp3 = redata[i];
					redata[i] = redata[38555 - i];
					redata[38555 - i] = temp3;
				}
				int idex1 = 0;
				int idex2 = 0;
				for (i = 0; i < 126; i++) {
					for (j = 0; j < 153; j++) {

						idex1 = j + i * 102 * 3;
						idex2 = 305 - j + i * 102 * 3;
						byte temp4 = redata[idex1];
						redata[idex1] = redata[idex2];
						redata[idex2] = temp4;

					}
				}
				// When the decoder returns null this copy is skipped, so imageData keeps its
				// previous contents while the text fields are still filled.
				System.arraycopy(redata, 0, imageData, 0, 38556);
			}

			try {

				byte[] nametemp = new byte[32];
				byte[] stringtemp = new byte[2];
				byte[] stringtemp2 = new byte[2];
				byte[] nationstring = new byte[4];
				byte[] String_birthday = new byte[16];
				byte[] birthday = new byte[8];
				byte[] addresstempBOM = new byte[72];
				byte[] String_IDCardNo = new byte[36];
				byte[] IDCardNo_temp = new byte[18];
				byte[] departmennt_temp = new byte[32];
				byte[] String_UserLifeBegin = new byte[16];
				byte[] String_UserLifeBegin_temp = new byte[8];
				byte[] String_UserLifeEnd = new byte[16];
				byte[] String_UserLifeEnd_temp = new byte[8];
				// FF FE marks the 30 following bytes as little-endian UTF-16, so the caller can
				// decode Name with a BOM-aware UTF-16 decoder.
				nametemp[0] = (byte) 0xff;
				nametemp[1] = (byte) 0xfe;
				System.arraycopy(textData, 0, nametemp, 2, 30);
				System.arraycopy(nametemp, 0, Name, 0, 32);
				System.arraycopy(textData, 30, stringtemp, 0, 2);
				// Only '1' and '2' are told apart, and every other code, '0' and '9' included,
				// gives "其他". GetSexFromCode separates those cases.
				if (stringtemp[0] == 0x31) {
					stringtemp2 = "男".getBytes("Unicode");
				} else if (stringtemp[0] == 0x32) {
					stringtemp2 = "女".getBytes("Unicode");
				} else {
					stringtemp2 = "其他".getBytes("Unicode");
				}
				// The copy length comes from the encoded string, which starts with the encoder's
				// own byte-order mark. "其他" takes 6 bytes, which sets Sex's minimum size.
				System.arraycopy(stringtemp2, 0, Sex, 0, stringtemp2.length);
				System.arraycopy(textData, 32, nationstring, 0, 4);

				// This keeps the low byte of each UTF-16LE digit, so 30 00 31 00 becomes "01" and
				// parses to 1. A code outside 1 to 56, blank or not a number, is named by
				// GetNationFromCode, e.g. "97" gives "其他" and a blank field "未知".
				for (i = 0; i < 2; i++) {
					stringtemp[i] = nationstring[i * 2];
				}
				String nationCode = new String(stringtemp);
				// The digit check keeps parseInt from throwing on NUL or other non-digit bytes.
				// Such codes fall to 0 and therefore to the default branch.
				switch (nationCode.matches("\\d+") ? Integer.parseInt(nationCode) : 0) {
				case 1:
					stringtemp2 = "汉".getBytes("Unicode");
					break;
				case 2:
					stringtemp2 = "蒙古".getBytes("Unicode");
					break;
				case 3:
					stringtemp2 = "回".getBytes("Unicode");
					break;
				case 4:
					stringtemp2 = "藏".getBytes("Unicode");
					break;
				case 5:
					stringtemp2 = "维吾尔".getBytes("Unicode");
					break;
				case 6:
					stringtemp2 = "苗".getBytes("Unicode");
					break;
				case 7:
					stringtemp2 = "彝".getBytes("Unicode");
					break;
				case 8:
					stringtemp2 = "壮".getBytes("Unicode");
					break;
				case 9:
					stringtemp2 = "布依".getBytes("Unicode");
					break;
				case 10:
					stringtemp2 = "朝鲜".getBytes("Unicode");
					break;
				case 11:
					stringtemp2 = "满".getBytes("Unicode");
					break;
				case 12:
					stringtemp2 = "侗".getBytes("Unicode");
					break;
				case 13:
					stringtemp2 = "瑶".getBytes("Unicode");
					break;
				case 14:
					stringtemp2 = "白".getBytes("Unicode");
					break;
				case 15:
					stringtemp2 = "土家".getBytes("Unicode");
					break;
				case 16:
					stringtemp2 = "哈尼".getBytes("Unicode");
					break;
				case 17:
					stringtemp2 = "哈萨克".getBytes("Unicode");
					break;
				case 18:
					stringtemp2 = "傣".getBytes("Unicode");
					break;
				case 19:
					stringtemp2 = "黎".getBytes("Unicode");
					break;
				case 20:
					stringtemp2 = "傈僳".getBytes("Unicode");
					break;
				case 21:
					stringtemp2 = "佤".getBytes("Unicode");
					break;
				case 22:
					stringtemp2 = "畲".getBytes("Unicode");
					break;
				case 23:
					stringtemp2 = "高山".getBytes("Unicode");
					break;
				case 24:
					stringtemp2 = "拉祜".getBytes("Unicode");
					break;
				case 25:
					stringtemp2 = "水".getBytes("Unicode");
					break;
				case 26:
					stringtemp2 = "东乡".getBytes("Unicode");
					break;
				case 27:
					stringtemp2 = "纳西".getBytes("Unicode");
					break;
				case 28:
					stringtemp2 = "景颇".getBytes("Unicode");
					break;
				case 29:
					stringtemp2 = "柯尔克孜".getBytes("Unicode");
					break;
				case 30:
					stringtemp2 = "土".getBytes("Unicode");
					break;
				case 31:
					stringtemp2 = "达斡尔".getBytes("Unicode");
					break;
				case 32:
					stringtemp2 = "仫佬".getBytes("Unicode");
					break;
				case 33:
					stringtemp2 = "羌".getBytes("Unicode");
					break;
				case 34:
					stringtemp2 = "布朗".getBytes("Unicode");
					break;
				case 35:
					stringtemp2 = "撒拉".getBytes("Unicode");
					break;
				case 36:
					stringtemp2 = "毛南".getBytes("Unicode");
					break;
				case 37:
					stringtemp2 = "仡佬".getBytes("Unicode");
					break;
				case 38:
					stringtemp2 = "锡伯".getBytes("Unicode");
					break;
				case 39:
					stringtemp2 = "阿昌".getBytes("Unicode");
					break;
				case 40:
					stringtemp2 = "普米".getBytes("Unicode");
					break;
				case 41:
					stringtemp2 = "塔吉克".getBytes("Unicode");
					break;
				case 42:
					stringtemp2 = "怒".getBytes("Unicode");
					break;
				case 43:
					stringtemp2 = "乌孜别克".getBytes("Unicode");
					break;
				case 44:
					stringtemp2 = "俄罗斯".getBytes("Unicode");
					break;
				case 45:
					stringtemp2 = "鄂温克".getBytes("Unicode");
					break;
				case 46:
					stringtemp2 = "德昂".getBytes("Unicode");
					break;
				case 47:
					stringtemp2 = "保安".getBytes("Unicode");
					break;
				case 48:
					stringtemp2 = "裕固".getBytes("Unicode");
					break;
				case 49:
					stringtemp2 = "京".getBytes("Unicode");
					break;
				case 50:
					stringtemp2 = "塔塔尔".getBytes("Unicode");
					break;
				case 51:
					stringtemp2 = "独龙".getBytes("Unicode");
					break;
				case 52:
					stringtemp2 = "鄂伦春".getBytes("Unicode");
					break;
				case 53:
					stringtemp2 = "赫哲".getBytes("Unicode");
					break;
				case 54:
					stringtemp2 = "门巴".getBytes("Unicode");
					break;
				case 55:
					stringtemp2 = "珞巴".getBytes("Unicode");
					break;
				case 56:
					stringtemp2 = "基诺".getBytes("Unicode");
					break;
				default:
					stringtemp2 = GetNationFromCode(nationCode).getBytes("Unicode");
					break;
				}
				// The longest possible name is "外国血统中国籍人士" from the default branch, at 20 bytes
				// with its mark.
				System.arraycopy(stringtemp2, 0, Nation, 0,
						stringtemp2.length);

				System.arraycopy(textData, 36, String_birthday, 0, 16);
				// Keeps the low byte of each UTF-16LE character. This suits fields made only of
				// ASCII digits, such as the eight date characters.
				for (i = 0; i < 8; i++) {
					birthday[i] = String_birthday[i * 2];
				}

				stringtemp2 = new String(birthday).getBytes("Unicode");
				System.arraycopy(stringtemp2, 0, Birthday, 0,
						stringtemp2.length);
				// The address is 35 UTF-16LE characters, prefixed with FF FE like Name.
				addresstempBOM[0] = (byte) 0xff;
				addresstempBOM[1] = (byte) 0xfe;
				System.arraycopy(textData, 52, addresstempBOM, 2, 70);
				System.arraycopy(addresstempBOM, 0, Address, 0, 72);

				System.arraycopy(textData, 122, String_IDCardNo, 0, 36);
				// An ID number of 18 ASCII characters, a trailing 'X' included, survives the
				// low-byte extraction. It is then re-encoded, giving 38 bytes with the mark.
				for (i = 0; i < 18; i++) {
					IDCardNo_temp[i] = String_IDCardNo[i * 2];
				}
				stringtemp2 = new String(IDCardNo_temp).getBytes("Unicode");
				System.arraycopy(stringtemp2, 0, IDCardNo, 0,
						stringtemp2.length);
				// The issuing authority is copied as 30 UTF-16LE bytes behind an FF FE mark.
				departmennt_temp[0] = (byte) 0xff;
				departmennt_temp[1] = (byte) 0xfe;
				System.arraycopy(textData, 158, departmennt_temp, 2, 30);
				System.arraycopy(departmennt_temp, 0, GrantDept, 0, 32);

				// Both dates use the same low-byte extraction as the birthday, at offsets 188 and
				// 204.
				System.arraycopy(textData, 188, String_UserLifeBegin, 0, 16);
				for (i = 0; i < 8; i++) {
					String_UserLifeBegin_temp[i] = String_UserLifeBegin[i * 2];
				}
				stringtemp2 = new String(String_UserLifeBegin_temp)
						.getBytes("Unicode");
				System.arraycopy(stringtemp2, 0, UserLifeBegin, 0,
						stringtemp2.length);
				System.arraycopy(textData, 204, String_UserLifeEnd, 0, 16);
				for (i = 0; i < 8; i++) {
					String_UserLifeEnd_temp[i] = String_UserLifeEnd[i * 2];
				}
				stringtemp2 = new String(String_UserLifeEnd_temp)
						.getBytes("Unicode");
				System.arraycopy(stringtemp2, 0, UserLifeEnd, 0,
						stringtemp2.length);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return ret;
		
	}

	
	/**
	 * With blocking true, it returns the find status unless that is 0x9f, then the select status
	 * unless that is 0x90, and otherwise 0x90. With false, it always returns 0x90, whatever the
	 * reader did.
	 */
	public int ID_Authenticate(boolean blocking) {
		int _iFindCard;// 寻卡操作
		int _iSelectCard;// 选卡操作
		if (blocking) {
			_iFindCard = sdta.SDT_StartFindIDCard();
			if (_iFindCard != 0x9f) {
				return _iFindCard;
			}
			_iSelectCard = sdta.SDT_SelectIDCard();
			if (_iSelectCard != 0x90) {
				return _iSelectCard;
			}
		}
		else {
			// Both SDK statuses are discarded here, so a missing card is only detected by the read
			// that follows.
			sdta.SDT_StartFindIDCard();
			sdta.SDT_SelectIDCard();
		}
		
		return 0x90;
	}

	/**
	 * Fills the shared text and photo buffers but leaves g_cardType alone, so the getters keep
	 * using the type from the last ID_ReadCardBaseMsg, or -1.
	 */
	public int ID_ReadBaseMsg() {
		int[] text_Len = new int[1];
		int[] photo_Len = new int[1];
		Arrays.fill(g_chmsg, (byte) 0);
		Arrays.fill(g_pucPHMsg, (byte) 0);
		return sdta.SDT_ReadBaseMsg(g_chmsg,text_Len, g_pucPHMsg, photo_Len);
	}

	/**
	 * Like ID_ReadBaseMsg, but it also fills the fingerprint buffer and records its length.
	 * g_cardType is not changed.
	 */
	public int ID_ReadBaseMsg_FP() {
		int[] text_Len={0};
		int[] photo_Len={0};
		int[] fp_Len={0};
		int _iRctRead = 0;
	
		Arrays.fill(g_chmsg,(byte)0);
		Arrays.fill(g_pucPHMsg,(byte)0);
		Arrays.fill(g_pucFPMsg,( byte ) 0);
    	g_fpLen =0;
		_iRctRead = sdta.SDT_ReadBaseFPMsg(g_chmsg,text_Len,g_pucPHMsg,photo_Len,g_pucFPMsg,fp_Len);
		// Set even when the read fails, from whatever length the SDK left in the array.
		g_fpLen =fp_Len[0];
		return _iRctRead;
	}
	/**
	 * This is the only read that sets g_cardType, so the type-dependent getters need it before
	 * they return anything.
	 */
	public int ID_ReadCardBaseMsg() {
		int[] textLen={0};//text
		int[] photoLen={0};//photo
		int[] fingerLen={0};//fingerprint
		int _iRctRead = 0;
	
		Arrays.fill(g_chmsg,(byte)0);
		Arrays.fill(g_pucPHMsg,(byte)0);
		Arrays.fill(g_pucFPMsg,( byte ) 0);
    	g_fpLen =0;
    	// The type is set to 0 before reading, so after a failed read the getters treat the
    	// zero-filled buffer as a type 0 card and return strings of NUL characters.
    	g_cardType = 0;
    	_iRctRead = sdta.SDT_ReadBaseFPMsg(g_chmsg,textLen,g_pucPHMsg,photoLen,g_pucFPMsg,fingerLen);
    	if(_iRctRead != 0x90){
    		Log.d("aaaaa", "读卡失败="+_iRctRead);
			return _iRctRead;
		}
		else{
			g_cardType = 0;
			g_fpLen =fingerLen[0];
			byte[]typeTemp = new byte[2];
			// Any marker other than 'I' or 'J' leaves the type at 0.
			System.arraycopy(g_chmsg, 248, typeTemp, 0, 2);//获取证件类型标识
			if( typeTemp[0] == 0x49){//"I" = 异国人身份证
			   g_cardType = 1;
			}
			if( typeTemp[0] == 0x4A){//"J" = 港澳通行证
		       g_cardType = 2;
		    }
			return _iRctRead;
		}
	}
	
	/**
	 * Works like ReadBaseMsgToStr, with the same minimum array sizes, and also copies 1024
	 * fingerprint bytes into Fingeroutdata. The shared buffers and g_cardType are left untouched.
	 */
	public int ReadBaseMsgToStr_Fp(String packagename, byte[] imageData,byte[]Fingeroutdata,
			byte[] Name, byte[] Sex, byte[] Nation, byte[] Birthday,
			byte[] Address, byte[] IDCardNo, byte[] GrantDept,
			byte[] UserLifeBegin, byte[] UserLifeEnd) {
		int ret = -200;
		int[] text_Len={0};
		int[] photo_Len={0};
		int[] fp_Len={0};
		byte[]textData=new byte[256];
		byte[]photoData =new byte[1024];
		byte[]fpData =new byte[1024];
		// A single SDK call returns text, photo and fingerprint together. Outputs are written only
		// when it returns 0x90.
		ret = sdta.SDT_ReadBaseFPMsg(textData,text_Len,photoData,photo_Len,fpData,fp_Len);
		if(ret==0x90){
			byte[] wltdata=new byte[1025];
			byte[] redata=new byte[40000];
		 	Arrays.fill(wltdata,(byte)0);
		 	System.arraycopy(photoData,0,wltdata,0,1024);
		 	redata = this.HdosIdUnpackRelease("/data/data/"+packagename+"/lib/libwlt2bmp.so",wltdata,redata);
		   	if (redata!=null) {
		   		for(int index=0;index<19278;index++){
		   			byte temp3=redata[index];
		   			redata[index]=redata[38555-index];
		   			redata[38555-index]=temp3;
		   		}
		   		int idex1=0;
		   		int idex2=0;
		   		for(int i=0;i<126;i++){
		   			for(int j=0;j<153;j++){
		   				
		   				idex1=j+i*102*3;
		   				idex2=305-j+i*102*3;
		   				byte temp4=redata[idex1];
		   				redata[idex1]=redata[idex2];
		   				redata[idex2]=temp4;
		   				
		   			}
		   		} 
		   		System.arraycopy(redata,0,imageData,0,38556);
		   	}
		   	// Runs even when the photo decode failed. It sits outside the try, so a Fingeroutdata
		   	// shorter than 1024 throws out of the method after imageData has been written.
		   	System.arraycopy(fpData,0,Fingeroutdata,0,1024);
			try{
				byte[] nametemp = new  byte[32];
	         	byte[] stringtemp =new byte[2];
	         	byte[] stringtemp2 =new byte[2];
	         	byte[] nationstring =new byte[4];
		 		byte[] String_birthday =new byte[16];
		 		byte[] birthday =new byte[8];
		 		byte[] addresstempBOM = new byte[72];
		 		byte[] String_IDCardNo =new byte[36];
		 		byte[] IDCardNo_temp =new byte[18];
		 		byte[] departmennt_temp = new byte[32];
				byte[] String_UserLifeBegin =new byte[16];
				byte[] String_UserLifeBegin_temp =new byte[8];
				byte[] String_UserLifeEnd =new byte[16];
				byte[] String_UserLifeEnd_temp =new byte[8];
				nametemp[0]=(byte)0xff;
				nametemp[1]=(byte)0xfe;
				System.arraycopy(textData,0,nametemp,2,30);
	         	System.arraycopy(nametemp,0,Name,0,32);
				System.arraycopy(textData,30,stringtemp,0,2);
				if(stringtemp[0] == 0x31){
					stringtemp2 = "男".getBytes("Unicode");
				}
				else if(stringtemp[0] == 0x32){
					stringtemp2 = "女".getBytes("Unicode");
				}
				else{
					stringtemp2 = "其他".getBytes("Unicode");
				}
				System.arraycopy(stringtemp2,0,Sex,0,stringtemp2.length);
				System.arraycopy(textData,32,nationstring,0,4);

				for(int i=0;i<2;i++){
					stringtemp[i] = nationstring[i*2];
				}
				String nationCode = new String(stringtemp);
				// Same guarded parse as in ReadBaseMsgToStr: a non-numeric code becomes 0 and is
				// named by GetNationFromCode.
				switch (nationCode.matches("\\d+") ? Integer.parseInt(nationCode) : 0) {
		        case 1 : 
		            stringtemp2= "汉".getBytes("Unicode");
		            break; 
		        case 2 : 
		        	stringtemp2 = "蒙古".getBytes("Unicode");
		            break; 
		        case 3 : 
		        	stringtemp2 = "回".getBytes("Unicode");
		            break; 
		        case 4 : 
		        	stringtemp2 = "藏".getBytes("Unicode");
		            break; 
		        case 5 : 
		        	stringtemp2 = "维吾尔".getBytes("Unicode");
		            break; 
		        case 6 : 
		        	stringtemp2 = "苗".getBytes("Unicode");
		            break; 
		        case 7 : 
		        	stringtemp2 = "彝".getBytes("Unicode");
		            break; 
		        case 8 : 
		        	stringtemp2 = "壮".getBytes("Unicode");
		            break; 
		        case 9 : 
		        	stringtemp2 = "布依".getBytes("Unicode");
		            break; 
		        case 10 : 
		        	stringtemp2 = "朝鲜".getBytes("Unicode");
		            break; 
		        case 11 : 
		        	stringtemp2 = "满".getBytes("Unicode");
		            break; 
		        case 12 : 
		        	stringtemp2 = "侗".getBytes("Unicode");
		            break; 
		        case 13 : 
		        	stringtemp2 = "瑶".getBytes("Unicode");
		            break; 
		        case 14 : 
		        	stringtemp2 = "白".getBytes("Unicode");
		            break; 
		        case 15 : 
		        	stringtemp2 = "土家".getBytes("Unicode");
		            break; 
		        case 16 : 
		        	stringtemp2 = "哈尼".getBytes("Unicode");
		            break; 
		        case 17 : 
		        	stringtemp2 = "哈萨克".getBytes("Unicode");
		            break; 
		        case 18 : 
		        	stringtemp2 = "傣".getBytes("Unicode");
		            break; 
		        case 19 : 
		        	stringtemp2 = "黎".getBytes("Unicode");
		            break; 
		        case 20 : 
		        	stringtemp2 = "傈僳".getBytes("Unicode");
		            break; 
		        case 21 : 
		        	stringtemp2 = "佤".getBytes("Unicode");
		            break; 
		        case 22 : 
		        	stringtemp2 = "畲".getBytes("Unicode");
		            break; 
		        case 23 : 
		        	stringtemp2 = "高山".getBytes("Unicode");
		            break; 
		        case 24 : 
		        	stringtemp2 = "拉祜".getBytes("Unicode");
		            break; 
		        case 25 : 
		        	stringtemp2 = "水".getBytes("Unicode");
		            break; 
		        case 26 : 
		        	stringtemp2 = "东乡".getBytes("Unicode");
		            break; 
		        case 27 : 
		        	stringtemp2 = "纳西".getBytes("Unicode");
		            break; 
		        case 28 : 
		        	stringtemp2 = "景颇".getBytes("Unicode");
		            break; 
		        case 29 : 
		        	stringtemp2 = "柯尔克孜".getBytes("Unicode");
		            break; 
		        case 30 : 
		        	stringtemp2 = "土".getBytes("Unicode");
		            break; 
		        case 31 : 
		        	stringtemp2 = "达斡尔".getBytes("Unicode");
		            break; 
		        case 32 : 
		        	stringtemp2 = "仫佬".getBytes("Unicode");
		            break; 
		        case 33 : 
		        	stringtemp2 = "羌".getBytes("Unicode");
		            break; 
		        case 34 : 
		        	stringtemp2 = "布朗".getBytes("Unicode");
		            break; 
		        case 35 : 
		        	stringtemp2 = "撒拉".getBytes("Unicode");
		            break; 
		        case 36 : 
		        	stringtemp2 = "毛南".getBytes("Unicode");
		            break; 
		        case 37 : 
		        	stringtemp2 = "仡佬".getBytes("Unicode");
		            break; 
		        case 38 : 
		        	stringtemp2 = "锡伯".getBytes("Unicode");
		            break; 
		        case 39 : 
		        	stringtemp2 = "阿昌".getBytes("Unicode");
		            break; 
		        case 40 : 
		        	stringtemp2 = "普米".getBytes("Unicode");
		            break; 
		        case 41 : 
		        	stringtemp2 = "塔吉克".getBytes("Unicode");
		            break; 
		        case 42 : 
		        	stringtemp2 = "怒".getBytes("Unicode");
		            break; 
		        case 43 : 
		        	stringtemp2 = "乌孜别克".getBytes("Unicode");
		            break; 
		        case 44 : 
		        	stringtemp2 = "俄罗斯".getBytes("Unicode");
		            break; 
		        case 45 : 
		        	stringtemp2 = "鄂温克".getBytes("Unicode");
		            break; 
		        case 46 : 
		        	stringtemp2 = "德昂".getBytes("Unicode");
		            break; 
		        case 47 : 
		        	stringtemp2 = "保安".getBytes("Unicode");
		            break; 
		        case 48 : 
		        	stringtemp2 = "裕固".getBytes("Unicode");
		            break; 
		        case 49 : 
		        	stringtemp2 = "京".getBytes("Unicode");
		            break; 
		        case 50 : 
		        	stringtemp2 = "塔塔尔".getBytes("Unicode");
		            break; 
		        case 51 : 
		        	stringtemp2 = "独龙".getBytes("Unicode");
		            break; 
		        case 52 : 
		        	stringtemp2 = "鄂伦春".getBytes("Unicode");
		            break; 
		        case 53 : 
		        	stringtemp2 = "赫哲".getBytes("Unicode");
		            break; 
		        case 54 : 
		        	stringtemp2 = "门巴".getBytes("Unicode");
		            break; 
		        case 55 : 
		        	stringtemp2 = "珞巴".getBytes("Unicode");
		            break; 
		        case 56 : 
		        	stringtemp2 = "基诺".getBytes("Unicode");
		            break; 
		        default :
		        	stringtemp2 = GetNationFromCode(nationCode).getBytes("Unicode");
		            break;
		        } 
		        System.arraycopy(stringtemp2,0,Nation,0,stringtemp2.length);

				System.arraycopy(textData,36,String_birthday,0,16);
					for(int i=0;i<8;i++){
						birthday[i] = String_birthday[i*2];
					}
				stringtemp2 = (new String(birthday)).getBytes("Unicode");
		        System.arraycopy(stringtemp2,0,Birthday,0,stringtemp2.length);
				addresstempBOM[0]=(byte) 0xff;
				addresstempBOM[1]=(byte) 0xfe;
				System.arraycopy(textData,52,addresstempBOM,2,70);
	        	System.arraycopy(addresstempBOM,0,Address,0,72);

				System.arraycopy(textData,122,String_IDCardNo,0,36);
				for(int i=0;i<18;i++){
					IDCardNo_temp[i] = String_IDCardNo[i*2];
				}
				stringtemp2 = new String(IDCardNo_temp).getBytes("Unicode");
	        	System.arraycopy(stringtemp2,0,IDCardNo,0,stringtemp2.length);
	        	departmennt_temp[0]=(byte)0xff;
	        	departmennt_temp[1]=(byte)0xfe;
	        	System.arraycopy(textData,158,departmennt_temp,2,30);
				System.arraycopy(departmennt_temp,0,GrantDept,0,32);	
				
				System.arraycopy(textData,188,String_UserLifeBegin,0,16);
				for(int i=0;i<8;i++){
					String_UserLifeBegin_temp[i] = String_UserLifeBegin[i*2];
				}
				stringtemp2 = (new String(String_UserLifeBegin_temp)).getBytes("Unicode");
				System.arraycopy(stringtemp2,0,UserLifeBegin,0,stringtemp2.length);

				System.arraycopy(textData,204,String_UserLifeEnd,0,16);
				for(int i=0;i<8;i++){
					String_UserLifeEnd_temp[i] = String_UserLifeEnd[i*2];
				}
				stringtemp2=(new String(String_UserLifeEnd_temp)).getBytes("Unicode");
				System.arraycopy(stringtemp2,0,UserLifeEnd,0,stringtemp2.length);
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return ret;
	}
		
	
		
	 /**
	  * Packs each group of three bytes into one opaque ARGB int, so a 38556-byte photo gives 12852
	  * pixels (102 × 126). Empty input returns null.
	  */
	 public int[] convertByteToColor(byte[] data)
     {     
             int size = data.length;
             if (size == 0)
             {
                 return null;
             }
         
             // 理论上data的长度应该是3的倍数，这里做个兼容 
             boolean mode = false; 
             if(size % 3 != 0){
                 mode = true;
             }
             
             // For 7 bytes, mode is true and len is 2 + 1 = 3: two pixels from bytes 0 to 5 and
             // one extra element.
             int   len = size / 3 + (mode ? 1 : 0);        
             int[] color = new int[len];
            
             int  i = 0;
             
             // 将data每三个字节作为一个color值 
             if(false == mode){
                 for (i = 0; i < len; i++)  
                 { 
                    // Masking after the shift drops the sign extension of negative bytes. For
                    // example, 80 01 02 gives 0xFF800102 rather than a value with all high bits
                    // set.
                    color[i] = (data[i * 3] << 16 & 0x00FF0000) |
                               (data[i * 3 + 1] << 8 & 0x0000FF00) |
                               (data[i * 3 + 2] & 0x000000FF) |  
                               (0xFF000000);
                 }
             }
             else{                
                 for (i = 0; i < len-1; i++){    
                    color[i] = (data[i * 3] << 16 & 0x00FF0000) |
                               (data[i * 3 + 1] << 8 & 0x0000FF00) |
                               (data[i * 3 + 2] & 0x000000FF) |                              
                               (0xFF000000);
                 }          
                 
                 // Leftover bytes are not used: the extra element is always opaque black.
                 color[len-1] = (0xFF000000) ;  
             }
             
             return color;
     }
	 /**
	  * Maps two-character codes "01" to "56" to nation names, with "97" and "98" as extra cases.
	  * Anything else, a single digit such as "1" included, gives "未知". A null code throws
	  * NullPointerException.
	  */
	 protected String GetNationFromCode(String code) {
			
			if (code.equals("01")) {
				code = "汉";
	        } else if(code.equals("02")) {
	        	code = "蒙古";
	        } else if(code.equals("03")) {
	        	code = "回";
	        } else if(code.equals("04")) {
	        	code = "藏";
	        } else if(code.equals("05")) {
	        	code = "维吾尔";
	        } else if(code.equals("06")) {
	        	code = "苗";
	        } else if(code.equals("07")) {
	        	code = "彝";
	        } else if(code.equals("08")) {
	        	code = "壮";
	        } else if(code.equals("09")) {
	        	code = "布依";
	        } else if(code.equals("10")) {
	        	code = "朝鲜";
	        } else if(code.equals("11")) {
	        	code = "满";
	        } else if(code.equals("12")) {
	        	code = "侗";
	        } else if(code.equals("13")) {
	        	code = "瑶";
	        } else if(code.equals("14")) {
	        	code = "白";
	        } else if(code.equals("15")) {
	        	code = "土家";
	        } else if(code.equals("16")) {
	        	code = "哈尼";
	        } else if(code.equals("17")) {
	        	code = "哈萨克";
	        } else if(code.equals("18")) {
	        	code = "傣";
	        } else if(code.equals("19")) {
	        	code = "黎";
	        } else if(code.equals("20")) {
	        	code = "傈僳";
	        } else if(code.equals("21")) {
	        	code = "佤";
	        } else if(code.equals("22")) {
	        	code = "畲";
	        } else if(code.equals("23")) {
	        	code = "高山";
	        } else if(code.equals("24")) {
	        	code = "拉祜";
	        } else if(code.equals("25")) {
	        	code = "水";
	        } else if(code.equals("26")) {
	        	code = "东乡";
	        } else if(code.equals("27")) {
	        	code = "纳西";
	        } else if(code.equals("28")) {
	        	code = "景颇";
	        } else if(code.equals("29")) {
	        	code = "柯尔克孜";
	        } else if(code.equals("30")) {
	        	code = "土";
	        } else if(code.equals("31")) {
	        	code = "达斡尔";
	        } else if(code.equals("32")) {
	        	code = "仫佬";
	        } else if(code.equals("33")) {
	        	code = "羌";
	        } else if(code.equals("34")) {
	        	code = "布朗";
	        } else if(code.equals("35")) {
	        	code = "撒拉";
	        } else if(code.equals("36")) {
	        	code = "毛南";
	        } else if(code.equals("37")) {
	        	code = "仡佬";
	        } else if(code.equals("38")) {
	        	code = "锡伯";
	        } else if(code.equals("39")) {
	        	code = "阿昌";
	        } else if(code.equals("40")) {
	        	code = "普米";
	        } else if(code.equals("41")) {
	        	code = "塔吉克";
	        } else if(code.equals("42")) {
	        	code = "怒";
	        } else if(code.equals("43")) {
	        	code = "乌孜别克";
	        } else if(code.equals("44")) {
	        	code = "俄罗斯";
	        } else if(code.equals("45")) {
	        	code = "鄂温克";
	        } else if(code.equals("46")) {
	        	code = "德昂";
	        } else if(code.equals("47")) {
	        	code = "保安";
	        } else if(code.equals("48")) {
	        	code = "裕固";
	        } else if(code.equals("49")) {
	        	code = "京";
	        } else if(code.equals("50")) {
	        	code = "塔塔尔";
	        } else if(code.equals("51")) {
	        	code = "独龙";
	        } else if(code.equals("52")) {
	        	code = "鄂伦春";
	        } else if(code.equals("53")) {
	        	code = "赫哲";
	        } else if(code.equals("54")) {
	        	code = "门巴";
	        } else if(code.equals("55")) {
	        	code = "珞巴";
	        } else if(code.equals("56")) {
	        	code = "基诺";
	        } else if(code.equals("97")) {
	        	code = "其他";
	        } else if(code.equals("98")) {
	        	code = "外国血统中国籍人士";
	        } else {
	        	code = "未知";
	        }
		    return code;
		}
	
		/**
		 * Only the first character counts. '0', '1', '2' and '9' have names and any other
		 * character gives "未定义". An empty string throws StringIndexOutOfBoundsException.
		 */
		protected String GetSexFromCode(String code) {
			if ('0' == code.charAt(0)) {
				code = "未知";
			} else if ('1' == code.charAt(0)) {
				code = "男";
			} else if ('2' == code.charAt(0)) {
				code = "女";
			} else if ('9' == code.charAt(0)) {
				code = "未说明";
			} else {
				code = "未定义";
			}
			return code;
		}
		
	

		/**
		 * Formats the first length bytes as two-digit uppercase hex. A length greater than the
		 * array throws ArrayIndexOutOfBoundsException.
		 */
		public  String bytesToHexStr( byte[] bytes,int length, String separator) {  
			StringBuilder sb = new StringBuilder("");  
			String temp="";
			// A null array or a non-positive length yields the four-letter text "null", not a null
			// reference.
			if (bytes == null || length<=0) {  
				return "null";  
			}  
			for (int i = 0; i < length; i++) {  
				temp=Integer.toHexString(0xFF & bytes[i]);
				if(temp.length()<2)
					sb.append(0);
				// The separator also follows the last byte, so {0x0A, 0xFF} with ":" gives
				// "0A:FF:".
				sb.append(temp+ separator);
			}  

			// The upper-casing also applies to the separator, so a separator of "x" comes out as
			// "X".
			return sb.toString().substring(0, sb.toString().length()).toUpperCase();  

		}  

}
