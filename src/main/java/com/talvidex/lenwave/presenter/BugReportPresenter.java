/*
 * Gathers a crash message together with device details and posts them as JSON to the version 1
 * "Bug/Report" endpoint. Each device lookup runs in its own try block that swallows any exception.
 * A failing service or missing permission therefore leaves only that field unset, and the rest of
 * the report is still sent.
 */
package com.talvidex.lenwave.presenter;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talvidex.lenwave.core.net.ApiRequest;
import com.talvidex.lenwave.entities.BugEntity;

import java.io.UnsupportedEncodingException;

public class BugReportPresenter extends BasePresenter {

    public BugReportPresenter(Context context) {
        super(context);
    }

    /**
     * No callback is set on the request, so the caller gets nothing back from the server reply.
     */
    public void reportBug(String msg, String stackTrace, String version) {
        BugEntity bugEntity = new BugEntity();
        bugEntity.Bug_Message = msg;
        bugEntity.Bug_StackTrace = stackTrace;
        bugEntity.Bug_Version = version;

        // 手机版本
        bugEntity.Bug_SdkVersion = Build.VERSION.SDK;

        // 手机品牌
        bugEntity.Bug_Brand = Build.BRAND;

        // 手机制造商
        bugEntity.Bug_Manufacturer = Build.MANUFACTURER;

        // 手机型号
        bugEntity.Bug_Model = Build.MODEL;

        // 手机操作系统
        bugEntity.Bug_Platform = "android";

        // 获取手机号码
        try {
            // Any exception from the service lookup or the number query is swallowed, which leaves
            // Bug_Phonenum unset.
            bugEntity.Bug_Phonenum = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {

        }

        //获取屏幕大小
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int screenWidth = metrics.widthPixels;
            int screenHeight = metrics.heightPixels;
            // Width and height are in pixels and joined with "*". Example: 1080 and 1920 give
            // "1080*1920".
            bugEntity.Bug_ScreenSize = Integer.toString(screenWidth) + "*" + Integer.toString(screenHeight);
        } catch (Exception e) {
        }

        //获取屏幕密度
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getMetrics(metrics);
            float density = metrics.density;
            // The display scale factor is stored as text. Example: 2.75 becomes "2.75".
            bugEntity.Bug_Density = Float.toString(density);
        } catch (Exception e) {
        }


        //获取IMEI
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            bugEntity.Bug_IMEI = tm.getDeviceId();
        } catch (Exception e) {
        }

        ApiRequest request = createRequest("Bug/Report");
        // An UnsupportedEncodingException from building the body is only printed, and no report is
        // sent in that case.
        try {
            request.postJson(bugEntity);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
