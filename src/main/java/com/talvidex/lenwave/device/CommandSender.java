/*
 * Lists every command the app can send to a device as an abstract method, and holds the
 * CharacteristicWriter that concrete subclasses use to put the bytes on the wire. Subclasses
 * decide how each command and its arguments are framed; this class adds no behavior of its own.
 */
package com.talvidex.lenwave.device;

import java.util.Date;

/**
 * 发送命令的抽象类
 */
public abstract class CommandSender {
    /**
     * Shared with subclasses and set once, in the constructor.
     */
    protected CharacteristicWriter device;

    public CommandSender(CharacteristicWriter device){
        this.device = device;
    }

    public abstract void sendStart();
    public abstract void sendCommand(int flag);
    public abstract void sendCommand(int element, int value);
    public abstract void sendCommand(int one, int two, int three, int four);
    public abstract void sendCommand(int one, int two, int three, int four, int five, int six);
    public abstract void sendTime(Date time);
    public abstract void sendPayload(byte[] data);
    public abstract void sendQueryVersion();

    /**
     * @param extraData 数据的字节
     */
    public abstract void sendRequest(byte[] extraData);

    public abstract void sendQuery();

    /**
     * @param extraData 数据的字节
     */
    public abstract void sendResponse(byte[] extraData);

    public abstract void sendReset();

    public abstract void sendShutdown();

    public abstract void sendReboot();

    public abstract void sendResume();

    public abstract void sendClear();

    public abstract void sendRebootToLoader();

    public abstract void sendStatusQuery();

    public abstract void sendSyncRequest();

    public abstract void sendSleep();
}
