/*
 * Wraps one BluetoothGatt connection with a one-way closed flag that turns later operations into
 * no-ops. BleConnectionManager builds it once connectGatt returns, calls discoverServices on
 * connect and disconnect on teardown, and calls close before reconnecting; characteristic sets
 * call setNotification. The constructor and disconnect both clear the GATT cache through a hidden
 * method found by reflection.
 */
package com.talvidex.lenwave.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.talvidex.lenwave.core.Logger;

import java.lang.reflect.Method;
import java.util.List;

public class GattClient {
    private final BluetoothGatt gatt; //蓝牙Gatt连接

    private final BluetoothDevice device; //当前绑定的设备

    /**
     * Set only by disconnect and never cleared; close does not set it, so after close alone the
     * other methods still reach the closed gatt.
     */
    private boolean closed;

    public GattClient(BluetoothDevice device, BluetoothGatt gatt) { //构造蓝牙属性和绑定的设备
        this.device = device; //保存蓝牙设备
        this.gatt = gatt; //保存Gatt连接
        refreshCache(); //刷新到一个全新的缓存状态
    }

    //通过反射调用refresh方法刷新缓存
    public boolean refreshCache() {
        if (gatt != null) { //如果Gatt连接不为空
            try {
                BluetoothGatt bluetoothGatt = gatt;
                // getMethod throws when the hidden method is missing, which lands in the catch and
                // returns false; a null gatt also returns false.
                Method method = bluetoothGatt.getClass().getMethod("refresh", new Class[0]);
                if (method != null) {
                    return (Boolean) method.invoke(bluetoothGatt, new Object[0]);
                }
            } catch (Exception e) {
                Logger.info("BluetoothGattImp", "An exception occured while refreshing device");
                return false;
            }
        }
        return false;
    }

    //断开连接
    public void disconnect() {
        if (closed) { //如果已经关闭
            return;
        }
        Logger.info("BluetoothGattImp", "\u84dd\u7259\u88ab\u5173\u95ed"); //打印关闭
        try {
            gatt.disconnect(); //断开蓝牙
            refreshCache(); //刷新缓存
        } finally {
            // Set in finally so that a throwing disconnect still marks the client closed, and a
            // second call returns at once.
            closed = true; //标记为已关闭
        }
    }

    //启动服务发现，失败时最多重试两次
    public void discoverServices() {
        if (closed) {
            return;
        }
        // discoverServices returns false when the request is not started. It is retried up to
        // twice more straight away, and the outcome is only logged.
        if (!gatt.discoverServices()) {
            Logger.info("BluetoothGattImp", "\u670d\u52a1\u53d1\u73b0\u5931\u8d25"); //打印日志
            if (!gatt.discoverServices()) { //尝试启动服务查找
                Logger.info("BluetoothGattImp", "\u670d\u52a1\u53d1\u73b0\u5931\u8d25"); //依然失败打印日志
                if (!gatt.discoverServices()) { //再次请求服务发现
                    Logger.info("BluetoothGattImp", "\u670d\u52a1\u53d1\u73b0\u5931\u8d25"); //依然失败打印日志
                }
            }
        }
    }

    //获取当前的连接是否在线中的状态
    public boolean isOpen() {
        return !closed;
    }

    //写入特征值
    public void writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (closed) {
            Logger.debug(GattClient.class.getSimpleName(), "\u84dd\u7259\u5173\u95ed");
            return;
        }
        gatt.writeCharacteristic(characteristic);
    }

    //设置通知  参数一：当前蓝牙的特征值  参数二：是否设置通知状态
    public void setNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
        if (closed) { //如果连接已关闭
            return;
        }
        if (enable) { //如果需要开启通知
            // 开启 Notification
            byte[] b = {0x01, 0x00};
            List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors(); //获得所有的属性描述信息
            // Every descriptor of the characteristic gets ENABLE_NOTIFICATION_VALUE, each after a
            // 200 ms sleep on the calling thread, so two descriptors block that thread for 400 ms.
            for (int i = 0; i < descriptors.size(); i++) { //遍历当前所有的属性信息
                try {
                    Thread.sleep(200); //设置延时时间
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                descriptors.get(i).setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE); //设置当前属性的描述信息
                gatt.writeDescriptor(descriptors.get(i)); //根据当前遍历的属性信息进行写入操作
            }
        }
        // Disabling skips the descriptors and only changes the local notification flag.
        gatt.setCharacteristicNotification(characteristic, enable); //设置当前特征值的通知状态
    }

    public List<BluetoothGattService> getServices() {
        if (closed) {
            return null;
        }
        return gatt.getServices();
    }

    public void close() {
        // Runs whether or not disconnect ran, since it ignores the closed flag.
        try {
            if (gatt != null) {
                gatt.close(); //关闭Gatt连接
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
