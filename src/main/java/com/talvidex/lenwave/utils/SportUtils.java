/*
 * Static helpers for the sport screens: calorie, step, stride and speed estimates, rounding and
 * date formatting, mode and target names from resources, and a clipboard copy. Most estimates read
 * the signed-in user's weight, height, sex or birth date from AuthSession at call time, and
 * calcCaloriesByDevice also reads the current device from DeviceInfoHolder. Their results
 * therefore change with whoever is signed in, and several fall back to a fixed value or zero when
 * there is no user.
 */
package com.talvidex.lenwave.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import com.talvidex.lenwave.R;
import com.talvidex.lenwave.SportApplication;
import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.core.util.DateUtils;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.device.DeviceInfoHolder;
import com.talvidex.lenwave.entities.UserEntity;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SportUtils {

    /**
     * Pads 0 to 9 with a leading zero, so 7 gives "07"; negatives and values of 10 or more come
     * back unchanged, so -5 gives "-5".
     */
    public static String padTwoDigits(int value) {
        if(value >= 0 && value < 10) {
            return "0" + Integer.toString(value);
        }
        return ""+value;
    }

    public static float calcWalkCalories(float speed){

        int age = 0;
        float calorie = 0f;//热量
        float K=0f;
        // speed is in metres per 10 seconds: dividing by 10 gives m/s and 3.6 turns that into
        // km/h. K is 0.8 from 200 km/h, 0.6 from 100 and 0.5 from 0; a negative speed leaves K at
        // 0, so the result is 0.
        double kmh=speed*3.6/10.0;//米/10秒转成公里小时
        if(kmh>=200) K=0.8f;
        else if(kmh>=100) K=0.6f;
        else if(kmh>=0) K=0.5f;

        UserEntity userEntity=AuthSession.getUser();
        try {
            // A birth date that fails to parse leaves age at 0, which the clamp below turns into
            // 18; after the clamp one of the age bands always applies.
            age = DateUtils.yearsSince(Validator.parseDate(userEntity.User_Birth));
        }catch (Exception e){
            e.printStackTrace();
        }
        int sex=userEntity.User_Sex;
        float weight=userEntity.User_Weight;
        age=age<4?18:age;//年龄：小于4岁的以十八岁计算；
        //男
        if(sex==1)
        {
            //老年
            if(age>70)
                calorie=(weight*12.4f+490f)*K*0.1f;
            //60-70岁
            else if(age>=60)
            {
                calorie=((13.4f-(age-60)*0.1f)*weight+490f)*K*0.1f;
            }
            //45-59岁
            else if(age>=45)
            {
                calorie=(((age-45)*0.13f+11.5f)*weight+830f)*K*0.1f;
            }
            //31-44岁
            else if(age>=31)
            {
                calorie=((15.2f-(age-31)*0.25f)*weight+830f)*K*0.1f;
            }
            //11-30岁
            else if(age>=11)
            {
                // Worked example for a male aged 25, weighing 60 kg, at 50 km/h so K is 0.5:
                // (14*0.09+13.4)*60+680 = 1559.6, times 0.5 and 0.1 gives 77.98, and the final
                // division by 100 returns about 0.78.
                calorie=(((age-11)*0.09f+13.4f)*weight+680f)*K*0.1f;
            }
            //幼儿
            else if(age>=4)
            {
                calorie=(((age-4)*0.3f+11.5f)*weight+480f)*K*0.1f;
            }
        }
        //女
        else
        {
            //老年
            if(age>70)
                calorie=(weight*11.5f+600f)*K*0.1f;
            //60-70岁
            else if(age>=60)
            {
                // Any User_Sex other than 1 falls into these bands.
                calorie=(((age-60)*0.1f+10.4f)*weight+600f)*K*0.1f;
            }
            //45-59岁
            else if(age>=45)
            {
                calorie=(((age-45)*0.1f+8.6f)*weight+830f)*K*0.1f;
            }
            //31-44岁
            else if(age>=31)
            {
                calorie=((14.6f-(age-31)*0.4f)*weight+830f)*K*0.1f;
            }
            //11-30岁
            else if(age>=11)
            {
                calorie=(((age-11)*0.21f+10.4f)*weight+450f)*K*0.1f;
            }
            //幼儿
            else if(age>=4)
            {
                calorie=(((age-4)*0.3f+8.6f)*weight+550f)*K*0.1f;
            }

        }
        return calorie / 100f;
    }


    public static double roundDouble(double d, int decimalPlace) {
        // new BigDecimal(d) keeps the exact binary value of the double, so 2.675 rounded to 2
        // places gives 2.67, because the stored double lies just below 2.675.
        return new BigDecimal(d).setScale(decimalPlace, BigDecimal.ROUND_HALF_UP).doubleValue();
    }


    public static String formatDate(int year, int month, int day){
        return year +  "-"  +  padTwoDigits(month) + "-" + padTwoDigits(day);
    }


    public static String formatDateTime(int year, int month, int day, int hour,int min, int second){
        Calendar calendar = Calendar.getInstance();
        // month is 1-based here and shifted for Calendar's 0-based month; out-of-range fields roll
        // over under Calendar's default lenient mode, so month 13 becomes January of the next
        // year.
        calendar.set(year, month - 1, day, hour, min, second);
        Date date = calendar.getTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        return simpleDateFormat.format(date);
    }


    /**
     *功能描述：计算个数与用户体重的对应关系
     *@param calorie: 热量
     *@return 个数
     */
    public static int caloriesToCount(int calorie){
        UserEntity userEntity = AuthSession.getUser();
        int count = 0;

        if(userEntity != null){
            float kg = userEntity.getUser_Weight();
            // With 60 kg the divisor is 5.4, so 100 calories map to 18 after truncation; a weight
            // of 0 with a positive calorie gives an infinite float, which casts to
            // Integer.MAX_VALUE.
            count = (int) (calorie / (0.09f * kg));
        }

        return count;
    }

    /**
     *功能描述：热量转换为步数
     *@param calorie: 热量
     *@return 步数
     */
    public static int calorieToSteps(int calorie){
        UserEntity userEntity = AuthSession.getUser();
        float kg = userEntity.getUser_Weight();
        // Same shape with 0.056 per kg: 60 kg and 100 calories give 100/3.36 = 29.76, truncated to
        // 29.
        return (int) (calorie / (0.056f * kg));
    }

    /**
     * 计算消耗热量 按照设备的进行计算
     */
    public static int calcCaloriesByDevice(int userTime){

        double calorie = 0;
        UserEntity userEntity = AuthSession.getUser();
        DeviceInfo deviceInfo = DeviceInfoHolder.getInstance().getCurrentDevice();

        if(deviceInfo != null && userEntity != null){
            int sex = userEntity.getUser_Sex();
            float kg = userEntity.getUser_Weight();
            int nian = DateUtils.yearsSince(Validator.parseDate(userEntity.User_Birth));
            float cm = userEntity.getUser_Height();


            // The device type picks the multiplier on the sex-specific base: 1.3, 3.5, 1.1 or 4.0
            // for types 1 to 4, while any other type leaves calorie at 0. For a male of 60 kg, 170
            // cm and 30 years on type 2 with userTime 600, the base is 823.5, times 3.5 and 600
            // over 10000 gives 172.935, and 172 is returned.
            switch (deviceInfo.getDeviceType()){
                case 1:
                    if(sex == 1){
                        calorie = (kg*9.6 + 65.5 + cm*1.9 - nian*4.7)*1.3*userTime/10000.0;
                    }else{
                        calorie = (kg*1.38 + 66.0 + cm*5.0f - nian*6.8)*1.3*userTime/10000.0;
                    }

                    break;
                case 2:
                    if(sex == 1){
                        calorie = (kg*9.6 + 65.5 + cm*1.9 - nian*4.7)*3.5*userTime/10000.0;
                    }else{
                        calorie = (kg*1.38 + 66.0 + cm*5.0f - nian*6.8)*3.5*userTime/10000.0;
                    }

                    break;
                case 3:
                    if(sex == 1){
                        calorie = (kg*9.6 + 65.5 + cm*1.9 - nian*4.7)*1.1*userTime/10000.0;
                    }else{
                        calorie = (kg*1.38 + 66.0 + cm*5.0f - nian*6.8)*1.1*userTime/10000.0;
                    }
                    break;
                case 4:
                    if(sex == 1){
                        calorie = (kg*9.6 + 65.5 + cm*1.9 - nian*4.7)*4.0*userTime/10000.0;
                    }else{
                        calorie = (kg*1.38 + 66.0 + cm*5.0f - nian*6.8)*4.0*userTime/10000.0;
                    }
                    break;
            }
        }

        return (int)calorie;
    }

    public static double getCaloriePerSecond(){
        UserEntity userEntity = AuthSession.getUser();
        if(userEntity != null){
            return (0.056f * userEntity.getUser_Weight()) / 60f;
        }
        return 0.06533334f;
    }


    public static float getStrideLength(){
        UserEntity userEntity = AuthSession.getUser();
        if(userEntity != null){
            // Sex 0 uses 0.415 of the height and any other value 0.413, so a height of 170 gives
            // 70.55 or 70.21.
            if(userEntity.getUser_Sex() == 0){
                return 0.415f * userEntity.getUser_Height();
            }
            return 0.413f * userEntity.getUser_Height();
        }
        return 70.549995f;
    }

    public static double calcCaloriesByDuration(int sportDuration){
        UserEntity userEntity = AuthSession.getUser();
        float weight = 0f;
        if(userEntity != null){
            weight = userEntity.getUser_Weight();
        }

        // With no user the weight stays 0 and so does the result; 60 kg and 600 give 93.6.
        return weight * sportDuration * 0.0026f;
    }

    /**
     * 获取模式的名字
     */
    public static String getTimeModeName(Context context, int timeMode){
        String times[] = context.getResources().getStringArray(R.array.rope_time_mode);

        for(int i = 0; i < times.length; i++){
            String item = times[i];

            // Each resource entry must be name,code with the code in hex, so a code field "1A"
            // parses to 26; an entry without a comma or with a non-hex code throws.
            String tmps[] = item.split(",");


            int modeCode = Integer.parseInt(tmps[1], 16);

            if(modeCode == timeMode){
                return tmps[0];
            }
        }

        // With no match, the name of the second entry is returned, so the array needs at least two
        // entries.
        String tmps[] = times[1].split(",");
        return tmps[0];
    }

    public static String getJumpModeName(Context context, int jumpMode){
        switch (jumpMode){
            case 1:
                return context.getString(R.string.free_jump);
            case 2:
                return context.getString(R.string.countdown_time);
            case 3:
                return context.getString(R.string.countdown_count);
            default:
                return context.getString(R.string.free_jump);
        }
    }

    public static void copyToClipboard(Context context, String content) {
        ClipboardManager clip = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clip.setPrimaryClip(ClipData.newPlainText("label", content));
    }

    /**
     * 按照类型，获取应该显示的目标步数
     */
    public static String getTargetName(int type){
        String targets[] =  null;
        switch (type){
            case 1:
                targets = SportApplication.getInstance().getResources().getStringArray(R.array.badminton_target);//运动目标
                break;
            case 2:
                targets = SportApplication.getInstance().getResources().getStringArray(R.array.rope_jump_target);//运动目标
                break;
            case 3:
                targets = SportApplication.getInstance().getResources().getStringArray(R.array.pingpong_target);//运动目标
                break;
            case 4:
                targets = SportApplication.getInstance().getResources().getStringArray(R.array.tennis_target);//运动目标
                break;
            case 5:
                targets = SportApplication.getInstance().getResources().getStringArray(R.array.speedball_target);//运动目标
                break;

        }
        // Types outside 1 to 5 use the badminton array, and only the first entry of whichever
        // array is chosen is returned.
        if(targets == null){
            targets = SportApplication.getInstance().getResources().getStringArray(R.array.badminton_target);//运动目标
        }
        return targets[0];
    }

    /**
     *功能描述：速度计算
     *@param strid: 步幅
     *@param hour: 时长（秒）
     */
    public static float  calcSpeed(float strid,int hour){
        // strid is divided by 1000 and hour by 3600, so metres over seconds give km/h; 1500 over
        // 600 gives 9. An hour of 0 divides by zero and yields infinity or NaN.
        return (float) (strid/1000/(hour/3600d)   );//算得速度，公里/小时
    }



    /**
     *功能描述：格式化步数
     *@param step: 计算步数
     */

    public static int roundUpStep(int step){
        int stepCount = 0;
        if(step <= 50){
            // Each band rounds up to its own multiple: 5 up to 50, 10 up to 100, 50 up to 1000,
            // 500 up to 10000 and 5000 below 100000, so 37 gives 40 and 1201 gives 1500.
            stepCount =  (step / 5 + (step % 5 == 0? 0: 1)) * 5;
        }else if(step <= 100){
            stepCount = (step / 10 + (step % 10 == 0? 0: 1))  * 10;
        }else if(step <= 1000){
            stepCount = (step / 50 + (step % 50 == 0? 0: 1)) * 50;
        }else if(1000 < step && step <= 10000){
            stepCount = (step / 500 + (step % 500 == 0? 0: 1)) * 500;
        }else if(10000 < step && step < 100000){
            stepCount = (step / 5000 + (step % 5000 == 0? 0: 1)) * 5000;
        }else if(step >= 100000){
            // Large counts recurse on the truncated quotient: 123456 gives 12, which rounds to 15,
            // so the result is 150000. Because the remainder is dropped, 100001 gives 100000.
            stepCount = roundUpStep(step / 10000) * 10000;
        }

        return stepCount;
    }
    /**
     *功能描述：计算米数
     *@param steps: 步数
     */
    public static float stepsToMeters(int steps) {
        // Uses a fixed 0.3 metres per step, so 1000 steps give 300.
        return 0.3f * steps;
    }

    /**
     *功能描述：以秒为单位，返回传进来的秒数对应的个数
     *@param sportUnit: 秒
     */
    public static int calcDurationSeconds(int sportUnit){
        // The product is truncated before the multiplication by 60, so results are whole multiples
        // of 60; 30 gives 1.8, then 1, then 60.
        return 60*(int)(0.06f *sportUnit);
    }
}
