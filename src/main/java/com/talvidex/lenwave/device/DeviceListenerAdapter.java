/*
 * Gives empty bodies for every callback of DeviceController's history, data and upgrade listener
 * interfaces. A subclass overrides only the events it needs and can be registered as any of the
 * three listener types. Because the class is abstract, it must be subclassed even when no callback
 * is overridden.
 */
package com.talvidex.lenwave.device;

import com.talvidex.lenwave.device.bean.GenerationActionBean;
import com.talvidex.lenwave.device.bean.HistoryDataBean;

/**
 * 监听器的空实现
 */
public abstract class DeviceListenerAdapter implements DeviceController.HistoryListener,
        DeviceController.DataListener, DeviceController.UpgradeListener{

    /**
     * Each method here ignores its arguments, so events for callbacks a subclass does not override
     * are discarded.
     */
    @Override
    public void onGeneration(GenerationActionBean packet) {

    }

    @Override
    public void onHistory(HistoryDataBean data) {

    }

    @Override
    public void onFailure(int reason) {

    }

    @Override
    public void onSuccess(int id) {

    }

    /**
     * The record argument is a DeviceEventListener, an interface that declares no methods.
     */
    @Override
    public void onRecord(DeviceEventListener record) {

    }

    @Override
    public void onBatteryLevel(int level) {

    }

    @Override
    public void onHistoryCount(int command, int count) {

    }

    @Override
    public void onGameStateReceived(int mode, int state) {

    }

    @Override
    public void onText(int id, String text) {

    }

    @Override
    public void onRenameResult(int result) {

    }

    @Override
    public void onFlag(int flag) {

    }

    @Override
    public void onDuration(int duration) {

    }

    @Override
    public void onEvent(int event) {

    }

    @Override
    public void onSkipAuthorizationResult(int result) {

    }

    @Override
    public void onSummary(int kaluli, int duration, int hands, int balls, int in, int out, int wrong) {

    }

    @Override
    public void onDeviceInfo(int battery, int hardVersion, int deviceType, int level, String uniqueId, int firmwareVersion, int softVersion, int softSubVersion) {

    }

    @Override
    public void onAuthorizationResult(int result) {

    }

    @Override
    public void onDeviceMode(int mode) {

    }

    @Override
    public void onStep(int step){

    }

    @Override
    public void onCritCoefficientReceived(int coefficient){

    }
}
