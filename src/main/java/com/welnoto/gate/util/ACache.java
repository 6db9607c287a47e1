/*
 * Stores strings or Java-serialized objects as files named by the key's hashCode, each prefixed
 * with an 8-byte expiry time in milliseconds. Both put methods go through write, and both getters
 * go through read, which checks the expiry and returns only the payload bytes. Each get(context)
 * call builds a new instance over the same directory.
 */
package com.welnoto.gate.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * 文件缓存：每个 key 一个文件（在应用缓存目录的 ACache 下），文件头是到期时间；
 * 过期的读出为 null 并删除。重启后仍可读回。
 */
public class ACache {

    private File mCacheDir;

    private ACache(File cacheDir) {
        mCacheDir = cacheDir;
        mCacheDir.mkdirs();
    }

    public static ACache get(Context context) {
        return new ACache(new File(context.getCacheDir(), "ACache"));
    }

    /**
     * @param saveTime 保存时间，单位：秒
     */
    public void put(String key, String value, int saveTime) {
        write(key, value.getBytes(StandardCharsets.UTF_8), saveTime);
    }

    /**
     * @param saveTime 保存时间，单位：秒
     */
    public void put(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        write(key, bytes.toByteArray(), saveTime);
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) return null;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        // Keys with equal hashCode map to the same file, so a later write replaces the earlier
        // entry.
        return new File(mCacheDir, String.valueOf(key.hashCode()));
    }

    private void write(String key, byte[] data, int saveTime) {
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            // The expiry is now plus saveTime seconds: saveTime 60 written at 1,000,000 ms stores
            // 1,060,000, and 1000L keeps the product in long arithmetic.
            out.writeLong(System.currentTimeMillis() + saveTime * 1000L);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) return null;
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            // An expired entry is removed here, and the stream is closed before the delete so no
            // open handle remains on the file.
            if (System.currentTimeMillis() > in.readLong()) {
                in.close();
                file.delete();
                return null;
            }
            // The payload length is the file size minus the 8-byte timestamp written by writeLong.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
