// The server stand-in's device endpoints (Device/*, Firmware/*): binding, unbinding and naming the user's devices,
// daily targets, today's data (Store.Day), the target-picker configuration and firmware (run input: the sections
// "targetConfigs" and "firmware" of -Dstub.content; a firmware image is a file beside it, served under files/).
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class DeviceRoutes {
    private final BackendServer server;
    private final Store store;

    DeviceRoutes(BackendServer server) {
        this.server = server;
        this.store = server.store;
        server.routes.put("Device/Bind", this::bind);
        server.routes.put("Device/Unbind2", this::unbind);
        server.routes.put("Device/UpdateNote", this::updateNote);
        server.routes.put("Device/SetTarget", this::setTarget);
        server.routes.put("Device/GetTargets", this::targets);
        server.routes.put("Device/GetTargetConfigs", this::targetConfigs);
        server.routes.put("Device/GetTodayData", this::today);
        server.routes.put("Firmware/GetLastFirmware", this::lastFirmware);
    }

    private static int number(BackendServer.Request r, String name) {
        String v = r.param(name);
        return BackendServer.empty(v) ? 0 : (int) Double.parseDouble(v);
    }

    /** One device per type a user; a device another user holds can't be bound. */
    private Object bind(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        String identity = r.param("identity");
        if (BackendServer.empty(identity)) return BackendServer.fail(BackendServer.ERR_EMPTY, "设备标识不能为空");
        for (Store.Device d : store.devices) {
            if (d.Device_Identity.equals(identity) && !d.Device_UserName.equals(u.User_UserName)) {
                return BackendServer.fail(BackendServer.ERR_EXISTS, "该设备已被其他用户绑定");
            }
        }
        store.devices.removeIf(d -> d.Device_UserName.equals(u.User_UserName) && d.Device_Type == number(r, "deviceType"));
        Store.Device d = new Store.Device();
        d.Device_UserName = u.User_UserName;
        d.Device_Identity = identity;
        d.Device_Name = r.param("deviceName");
        d.Device_MacAddress = r.param("macAddress");
        d.Device_Type = number(r, "deviceType");
        d.Device_Level = number(r, "deviceLevel");
        d.Device_PhoneID = r.param("phoneId");
        d.Device_PhoneType = number(r, "phoneType");
        d.Device_FirmwareVersion = number(r, "firmwareVersion");
        d.Device_SoftVersion = number(r, "softVersion");
        d.Device_SoftSubVersion = number(r, "softSubVersion");
        d.Device_Remark = r.param("remark");
        store.devices.add(d);
        return BackendServer.ok(0);
    }

    private Store.Device mine(Store.User u, String identity) {
        for (Store.Device d : store.devices) {
            if (d.Device_UserName.equals(u.User_UserName) && d.Device_Identity.equals(identity)) return d;
        }
        return null;
    }

    private Object unbind(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        Store.Device d = mine(u, r.param("identity"));
        if (d == null || d.Device_Type != number(r, "deviceType")) {
            return BackendServer.fail(BackendServer.ERR_NO_USER, "没有绑定该设备");
        }
        store.devices.remove(d);
        return BackendServer.ok(0);
    }

    private Object updateNote(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        Store.Device d = mine(u, r.param("identity"));
        if (d == null) return BackendServer.fail(BackendServer.ERR_NO_USER, "没有绑定该设备");
        d.Device_Remark = r.param("remark");
        return BackendServer.ok(0);
    }

    private Object setTarget(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        Store.Target t = null;
        for (Store.Target e : store.targets) {
            if (e.user.equals(u.User_UserName) && e.Device_Type == number(r, "Device_Type")) t = e;
        }
        if (t == null) store.targets.add(t = new Store.Target());
        t.user = u.User_UserName;
        t.Device_Type = number(r, "Device_Type");
        t.Device_TargetType = number(r, "Device_TargetType");
        t.Device_CountTarget = number(r, "Device_CountTarget");
        t.Device_TimeTarget = number(r, "Device_TimeTarget");
        t.Device_CalorieTarget = Double.parseDouble(r.param("Device_CalorieTarget"));
        return BackendServer.ok("");
    }

    private Object targets(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        List<Store.Target> mine = new ArrayList<Store.Target>();
        for (Store.Target t : store.targets) {
            if (t.user.equals(u.User_UserName)) mine.add(t);
        }
        return BackendServer.ok(mine);
    }

    /** The target-picker configuration (run input) of one device type. */
    private Object targetConfigs(BackendServer.Request r) {
        List<JsonElement> configs = new ArrayList<JsonElement>();
        for (JsonElement c : store.content("targetConfigs")) {
            if (c.getAsJsonObject().get("TargetObject_DeviceType").getAsInt() == number(r, "Device_Type")) configs.add(c);
        }
        return BackendServer.ok(configs);
    }

    private Object today(BackendServer.Request r) {
        Store.User u = store.userOf(r.token());
        if (u == null) return BackendServer.expired();
        return BackendServer.ok(store.day(u.User_UserName, number(r, "device_Type"), r.param("date")));
    }

    /** The newest firmware (run input) for the device type, with the address of its image. */
    private Object lastFirmware(BackendServer.Request r) {
        JsonObject last = null;
        for (JsonElement e : store.content("firmware")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("Firmware_DeviceType").getAsInt() == number(r, "Device_Type") && (last == null
                    || version(f) > version(last))) last = f;
        }
        if (last == null) return BackendServer.fail(BackendServer.ERR_EMPTY, "没有该设备的固件");
        JsonObject answer = last.deepCopy();
        String name = last.get("Firmware_FileName").getAsString();
        byte[] image = store.file(name);
        answer.addProperty("Firmware_DownloadUrl", server.baseUrl() + "files/" + name);
        answer.addProperty("Firmware_Size", image == null ? 0 : image.length);
        return BackendServer.ok(answer);
    }

    private static int version(JsonObject f) {
        return f.get("Firmware_Software_Version").getAsInt() * 1000 + f.get("Firmware_Software_SubVersion").getAsInt();
    }
}
