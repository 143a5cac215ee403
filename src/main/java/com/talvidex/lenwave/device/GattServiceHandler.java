/*
 * Looks up one GATT service by UUID on a GattClient whose services are already discovered and
 * collects the requested characteristics from it. Construction fails with InvalidObjectException
 * when anything is missing. Subclasses then work with these characteristics through the shared
 * session; onData is the overridable entry point for payload bytes, and the notify flag can only
 * be turned on.
 */
package com.talvidex.lenwave.device;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.InvalidObjectException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 服务处理器的抽象类
 */
public abstract class GattServiceHandler {
    protected String serviceUuid; //服务的UUID
    protected GattClient gattSession; //Gatt连接管理器
    protected BluetoothGattService gattService; //当前的蓝牙服务
    /**
     * Kept in the same order as the UUIDs given to the constructor, so index 0 belongs to the
     * first UUID.
     */
    protected List<BluetoothGattCharacteristic> characteristics; //特征的集合
    private boolean notifying = false; //这个是标识notify的状态

    public GattServiceHandler(GattClient gattSession, String serviceUuid, String... uuids) throws InvalidObjectException {
        this.serviceUuid = serviceUuid;
        this.gattSession = gattSession;
        characteristics = new ArrayList<>();
        // Construction fails unless the session already lists its services.
        discoverCharacteristics(uuids);
    }

    /**
     * 找特征
     * @param uuids Characteristic的UUIDs
     * @throws InvalidObjectException
     */
    private void discoverCharacteristics(String... uuids) throws InvalidObjectException {
        List<BluetoothGattService> services = gattSession.getServices();
        if (services == null) {
            throw new InvalidObjectException("getServices");
        }
        for (int i = 0; i < services.size(); i++) {
            // The comparison is against the exact lowercase string that UUID.toString produces, so
            // serviceUuid must be lowercase. When several services share the UUID, the first with
            // at least one characteristic wins; if none has any, the last match is kept.
            if (services.get(i).getUuid().toString().equals(serviceUuid)) {
                gattService = services.get(i);
                if(gattService.getCharacteristics().size()>0) break; //取第一个带特征的同UUID服务
            }
        }
        if (gattService == null) {
            throw new InvalidObjectException("not found " + serviceUuid + " GattService");
        }
        for (String uuid : uuids) {
            BluetoothGattCharacteristic gc = gattService.getCharacteristic(UUID.fromString(uuid));
            if (gc == null) {
                throw new InvalidObjectException("not found " + uuid + " Characteristic");
            }
            characteristics.add(gc);
        }
    }

    public boolean isNotifying(){
        return  notifying;
    }

    /**
     * 数据到达时的接口事件
     *
     * @param data 返回的数据数据
     */
    public void onData(byte[] data) {

    }

    /**
     * 启用notify的接口函数
     */
    public void enableNotify() {
        // No method in this class turns the flag off again.
        notifying = true;
    }

}
