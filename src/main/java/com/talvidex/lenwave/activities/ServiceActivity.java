/*
 * Base screen that keeps SportService bound for its whole lifetime and hands it to subclasses.
 * onCreate binds with auto-create and onDestroy unbinds the same connection. When the binder
 * arrives, the service and its device manager are stored and onServiceBound is called as the
 * subclass hook. Only the first instance created in the process also makes the last saved device
 * the default.
 */
package com.talvidex.lenwave.activities;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.talvidex.lenwave.core.db.MyDeviceDao;
import com.talvidex.lenwave.device.BluetoothScanner;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.services.SportService;

import java.util.List;

public class ServiceActivity extends BaseActivity {

    private BluetoothScanner sportDeviceController;
    private SportService sportService;
    /**
     * Static, so it is shared by all instances and is reset only when the process restarts.
     */
    private static boolean firstLaunch = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (firstLaunch) {
            setLastDeviceAsDefault();
            firstLaunch = false;
        }
        bindService(new Intent(this, SportService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    protected void onServiceBound(Service service) {

    }

    /**
     * Null until the connection callback has run.
     */
    public SportService getSportService() {
        return sportService;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // The cast assumes SportService returns its own LocalBinder type.
            sportService = ((SportService.LocalBinder) binder).getService();
            sportDeviceController = ((SportService.LocalBinder) binder).getService().getDeviceManager();
            onServiceBound(((SportService.LocalBinder) binder).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    @Override
    protected boolean shouldLockOrientation() {
        return super.shouldLockOrientation();
    }

    /**
     * 将最后保存的设备设为默认设备
     */
    private void setLastDeviceAsDefault() {
        List<DeviceInfo> infos = MyDeviceDao.getAllDeviceInfos();
        if (infos != null && infos.size() > 0) {
            // The last entry of the DAO list is taken as the device to use. It copies the
            // connection state of the current device before it becomes the default.
            DeviceInfo dev = infos.get(infos.size() - 1);
            System.out.println("dev Type = " + dev.getDeviceType());
            System.out.println("dev level = " + dev.getLevel());
            dev.setState(DeviceInfoHolder.getInstance().getCurrentDevice().getState());
            DeviceInfoHolder.getInstance().setDefaultDevice(dev);
        }
    }
}
