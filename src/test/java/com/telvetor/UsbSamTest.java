/*
 * Checks that UsbSam.ReadCard reads an ID card frame through USB control transfers and fails once
 * the device is gone. SamReader replaces UsbDeviceConnection's transfer: a control transfer of
 * request type 0x21 is taken as a command and builds the whole reply frame, and any other transfer
 * returns the next piece of that frame.
 */
package com.telvetor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.*;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/** an INVS reader (HID) holding an ID card answers the SAM frames */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbSamTest.SamReader.class)
public class UsbSamTest {

    @Implements(UsbDeviceConnection.class)
    public static class SamReader extends ShadowUsbDeviceConnection {
        /**
         * The reply frame still to be read; each command replaces it.
         */
        ByteBuffer reply;

        @Implementation
        protected int controlTransfer(int type, int req, int value, int index, byte[] buf, int len, int timeout) {
            if (type == 0x21) {
                // The command code is the big-endian pair at bytes 7 and 8 of the sent buffer.
                int cmd = (buf[7] & 0xff) << 8 | buf[8] & 0xff;
                byte[] b = new byte[cmd == 0x3001 ? 1298 : cmd == 0x12ff ? 27 : 11];
                b[0] = b[1] = b[2] = (byte) 0xaa;
                b[3] = (byte) 0x96;
                b[4] = 0x69;
                // Bytes 5 and 6 hold, big-endian, the length that follows byte 6: a 1298-byte
                // frame gives 1291.
                b[6] = (byte) (b.length - 7);
                b[5] = (byte) ((b.length - 7) >> 8);
                b[9] = (byte) (cmd == 0x2001 ? 0x9f : 0x90);
                b[10] = (byte) (cmd == 0x12ff ? 5 : cmd == 0x3001 ? 1 : 0);
                if (cmd == 0x3001) {
                    b[12] = 4;
                    // name (15 chars), sex, nation, birth, address (61 chars in all), id number
                    byte[] t = String.format("%-61s%s", "张三", "110101199001011234").getBytes(StandardCharsets.UTF_16LE);
                    System.arraycopy(t, 0, b, 14, t.length);
                }
                // The last byte is the XOR of bytes 5 up to the one before it.
                for (int i = 5; i < b.length - 1; i++) {
                    b[b.length - 1] ^= b[i];
                }
                reply = ByteBuffer.wrap(b);
                return len;
            }
            // Each read gives at most 64 bytes, so the 1298-byte reply takes 21 reads: twenty of
            // 64 and one of 18.
            int n = Math.min(64, reply.remaining());
            reply.get(buf, 0, n);
            return n;
        }
    }

    @Test
    public void readCardDecodesTheIdCardFrame() {
        Context ctx = RuntimeEnvironment.getApplication();
        UsbConfiguration cfg = new UsbConfiguration(1, "c", 0, 0);
        cfg.setInterfaces(new Parcelable[]{new UsbInterface(0, 0, "i", 3, 0, 0)});
        // A device with a single interface, listed as attached with permission granted.
        UsbDevice dev = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x10c4, 0x8468, 0, 0, 0, null, null, "1",
                new UsbConfiguration[]{cfg}, "1", false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        UsbManager manager = (UsbManager) ctx.getSystemService(Context.USB_SERVICE);
        shadowOf(manager).addOrUpdateUsbDevice(dev, true);

        UsbSam sam = new UsbSam();
        assertEquals(0, sam.ReadCard(ctx, false));
        assertEquals("张三", sam.mCard.getName());
        assertEquals("110101199001011234", sam.mCard.getIdNo());
        shadowOf(manager).removeUsbDevice(dev);
        // With no device listed, a fresh reader returns -1.
        assertEquals(-1, new UsbSam().ReadCard(ctx, false));
    }
}
