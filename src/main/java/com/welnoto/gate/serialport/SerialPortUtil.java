/*
 * Starts one daemon reader thread on first use and fans each card line out to a static listener
 * list that is shared across instances. getInstance registers the caller's listener before it
 * creates the instance, and removeListener only drops a listener. When a read fails, the reader
 * clears the instance, so the next getInstance call opens the device again.
 */
package com.welnoto.gate.serialport;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 串口读卡器。设备路径取 Java 系统属性 serialport.path（默认 /dev/ttyS4，普通文件或管道也可以）；
 * 每读到一段数据按行拆开，去掉空白后每个卡号交给所有 listener。
 */
public class SerialPortUtil {

    private static SerialPortUtil instance;
    /**
     * The copy-on-write list lets the reader thread iterate while other threads add or remove
     * listeners, without locking.
     */
    private static final List<SerialPortListener> listeners = new CopyOnWriteArrayList<>();
    private final File mDevice;

    private SerialPortUtil(File device) {
        mDevice = device;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop();
            }
        }, "SerialPortUtil");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * 打开串口（只打开一次）并登记 listener；打不开时抛出异常
     */
    public static synchronized SerialPortUtil getInstance(SerialPortListener listener) throws IOException {
        File device = new File(System.getProperty("serialport.path", "/dev/ttyS4"));
        // The readability check runs only when no reader exists; while one is running, a call just
        // registers the listener.
        if (instance == null && !device.canRead()) {
            throw new IOException("无法打开串口：" + device);
        }
        // 先登记 listener：读线程一启动就可能读到卡号
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        if (instance == null) {
            instance = new SerialPortUtil(device);
        }
        return instance;
    }

    public static void removeListener(SerialPortListener listener) {
        listeners.remove(listener);
    }

    /**
     * 管道的写端关闭后重新打开继续读；普通文件读完即止；出错时关掉，下次 getInstance 重新打开
     */
    private void readLoop() {
        byte[] buffer = new byte[256];
        try {
            do {
                try (InputStream in = new FileInputStream(mDevice)) {
                    int size;
                    while ((size = in.read(buffer)) > 0) {
                        // Each read chunk is split on its own, so the bytes "12\r\n\r\n34\n" give
                        // callbacks "12" then "34" with the blank piece dropped.
                        for (String card : new String(buffer, 0, size, StandardCharsets.US_ASCII).split("[\r\n]+")) {
                            card = card.trim();
                            if (!card.isEmpty()) {
                                for (SerialPortListener listener : listeners) {
                                    listener.callBack(card);
                                }
                            }
                        }
                    }
                }
            } while (!mDevice.isFile());
        } catch (IOException e) {
            e.printStackTrace();
            synchronized (SerialPortUtil.class) {
                // Clearing the instance under the class lock pairs with the synchronized
                // getInstance, so a later call sees null and starts a new reader.
                instance = null;
            }
        }
    }
}
