package com.telvetor;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

/**
 * Stand-in for the INVS WLT photo decoder (a vendor native library): it cannot decode the card's
 * photo, so it returns the BMP file of the decoded
 * size (102x126, 24-bit, 38862 bytes) filled with plain grey.
 */
public class invswlt {

    public static byte[] Wlt2Bmp(byte[] wlt) {
        int width = 102, height = 126, row = (width * 3 + 3) & ~3, size = 54 + row * height;
        ByteBuffer bmp = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
        bmp.put((byte) 'B').put((byte) 'M').putInt(size).putInt(0).putInt(54)
                .putInt(40).putInt(width).putInt(height).putShort((short) 1).putShort((short) 24)
                .putInt(0).putInt(row * height).putInt(2835).putInt(2835).putInt(0).putInt(0);
        byte[] out = bmp.array();
        Arrays.fill(out, 54, size, (byte) 0x80);
        return out;
    }
}
