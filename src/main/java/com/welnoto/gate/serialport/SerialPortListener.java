/*
 * Callback that receives each trimmed, non-empty line that SerialPortUtil reads from the device.
 */
package com.welnoto.gate.serialport;

/**
 * 串口读到的卡号（在读串口的线程上回调）
 */
public interface SerialPortListener {
    void callBack(String data);
}
