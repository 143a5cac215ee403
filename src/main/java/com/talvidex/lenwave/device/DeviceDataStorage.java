/*
 * Saves one inning's device data as a JSON file named after its inning GUID, in a deviceData
 * folder under the app directory, and loads it back into the bean class that matches the device
 * type. Saving and loading use Gson with the same date pattern, so dates written by saveDeviceData
 * parse again on load. Both methods are static synchronized, so a load never overlaps a save.
 */
package com.talvidex.lenwave.device;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talvidex.lenwave.core.storage.StoragePaths;
import com.talvidex.lenwave.core.util.FileUtils;
import com.talvidex.lenwave.device.bean.BadmintonDataBean;
import com.talvidex.lenwave.device.bean.DeviceDataBean;
import com.talvidex.lenwave.device.bean.PingPongDataBean;
import com.talvidex.lenwave.device.bean.RopeSkippingDataBean;
import com.talvidex.lenwave.device.bean.SpeedBallDataBean;
import com.talvidex.lenwave.utils.Validator;

import java.io.File;
import java.lang.reflect.Type;

/**
 * 设备数据存储类
 * 将一次局的数据按DeviceDataBean保存到本地，并可读取到DeviceDataBean中来
 * 一次局用Inning_Guid作为文件名称
 */
public class DeviceDataStorage {
    /**
     * Computed once, when the class loads.
     */
    private static final String storageDir = StoragePaths.getAppDir() + "/deviceData";

    /**
     * 存储数据
     * @param data
     */
    public synchronized static void saveDeviceData(DeviceDataBean data) {
        File dir = new File(storageDir);
        if (!dir.exists()) {
            // The folder is created on demand before the first save.
            dir.mkdirs();
        }
        String path = storageDir + "/" + data.getInning_Guid();
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        try {
            // Errors during serialization or writing are printed and swallowed, so the caller gets
            // no sign of failure.
            FileUtils.appendToFile(path, gson.toJson(data), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 加载数据
     * @param inningGuid
     * @return
     */
    public synchronized static DeviceDataBean loadDeviceData(String inningGuid, int deviceType) {
        String content = readFileContent(inningGuid);
        if (!Validator.isEmpty(content)) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
            // Types 1, 4 and any unlisted type parse as BadmintonDataBean, 2 as
            // RopeSkippingDataBean, 3 as PingPongDataBean and 5 as SpeedBallDataBean; for example,
            // loadDeviceData("abc", 4) reads deviceData/abc as a BadmintonDataBean.
            Type type = new TypeToken<BadmintonDataBean>() {
            }.getType();
            switch (deviceType){
                case 1:
                case 4:
                    type = new TypeToken<BadmintonDataBean>() {
                    }.getType();
                    break;
                case 2:
                    type = new TypeToken<RopeSkippingDataBean>() {
                    }.getType();
                    break;
                case 3:
                    type = new TypeToken<PingPongDataBean>() {
                    }.getType();
                    break;
                case 5:
                    type = new TypeToken<SpeedBallDataBean>() {
                    }.getType();
                    break;
            }

            DeviceDataBean data = gson.fromJson(content, type);
            // Data is returned only when the GUID stored inside the file equals the requested one;
            // a mismatch, a missing file or empty content all yield null.
            if (!Validator.isEmpty(inningGuid) && inningGuid.equals(data.getInning_Guid())) {
                return data;
            }
        }
        return null;
    }

    private static String readFileContent(String fileName) {
        String path = storageDir + "/" + fileName;
        File file = new File(path);
        if (file.exists()) {
            return FileUtils.readFileText(path);
        } else {
            return null;
        }
    }

    /**
     * 根据文件名获取file对象
     *
     * @param name
     * @return
     */
    public static File getDataFile(String name) {
        File file = null;
        // Both a null name and a file that does not exist give null.
        if(name == null) return file;
        try {
            file = new File(storageDir,name);
            if(!file.exists()){
                file = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }

    public static void deleteDeviceData(String inningGuid) {
        String path = storageDir + "/" + inningGuid;
        File file = new File(path);
        if (file.exists()) {
            // The result of delete is ignored, so a failed deletion goes unreported.
            file.delete();
        }
    }
}
