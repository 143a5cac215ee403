/*
 * Estimates calories, power and speed for one exercise session from its duration, count, speed and
 * distance plus a BodyProfile. Instances come from the nested Builder. Each public method branches
 * first on whether the DeviceInfo marks an early device, then on its numeric device type. Early
 * devices use the fixed-factor formula in computeByType or return the raw distance or speed. Other
 * types go through a shared FormulaCalculator that is filled with the session values before each
 * calculation. Types not listed in the branches yield 0.
 */
package com.talvidex.lenwave.core.calorie;

import com.talvidex.lenwave.core.auth.AuthSession;
import com.talvidex.lenwave.device.DeviceInfo;
import com.talvidex.lenwave.utils.FormulaCalculator;

public class CalorieCalculator {

    private DeviceInfo deviceInfo;
    private int duration;
    private int count;
    private float speed;
    private float distance;
    /**
     * Created lazily by whichever private method runs first, with that method's type number, and
     * reused by every later call on this instance.
     */
    private FormulaCalculator calculator;

    private CalorieCalculator() {}

    public float getDistance() {
        return distance;
    }

    public CalorieCalculator setDistance(float distance) {
        this.distance = distance;
        return this;
    }

    public CalorieCalculator setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public CalorieCalculator setCount(int count) {
        this.count = count;
        return this;
    }

    public float getSpeed() {
        return speed;
    }

    public CalorieCalculator setSpeed(float speed) {
        this.speed = speed;
        return this;
    }

    /**
     * Returns 0 when the device type matches none of the branches.
     */
    public double calculate(BodyProfile profile) {
        double calorie = 0;
        // Early devices ignore speed, count and distance and use only duration and the profile.
        if (deviceInfo.isEarlyDevice()) {
            int deviceType = deviceInfo.getDeviceType();
            calorie = computeByType(deviceType, duration, profile.getAge(), profile.getSex(), profile.getWeight(), profile.getHeight());
        } else {
            if (deviceInfo.getDeviceType() == 5) {
                calorie = calculateByFormula(profile);
            } else if (deviceInfo.getDeviceType() == 1) {
                calorie = calculateBySpeed(profile);
            } else if (deviceInfo.getDeviceType() == 2) {
                calorie = calculateByMetabolic(profile);
            } else if (deviceInfo.getDeviceType() == 3) {
                calorie = calculateBySpeedAlt(profile);
            }
        }
        return calorie;
    }

    /**
     * Early devices return the stored distance as is; other known types hand the distance to the
     * FormulaCalculator.
     */
    public double estimatePower() {
        double power = 0;
        if (deviceInfo.isEarlyDevice()) {
            power = getDistance();
        } else {
            if (deviceInfo.getDeviceType() == 5) {
                power = calculatePowerByType(5);
            } else if (deviceInfo.getDeviceType() == 1) {
                power = calculatePowerByType(1);
            } else if (deviceInfo.getDeviceType() == 2) {
                power = calculatePowerByType(2);
            } else if (deviceInfo.getDeviceType() == 3) {
                power = calculatePowerByType(3);
            }
        }

        return power;
    }

    /**
     * Early devices return the stored speed unchanged; unknown types give 0.
     */
    public double estimateSpeed() {
        double estimatedSpeed = 0;
        if (deviceInfo.isEarlyDevice()) {
            estimatedSpeed = getSpeed();
        } else {
            if (deviceInfo.getDeviceType() == 5) {
                estimatedSpeed = calculateSpeedByType(5);
            } else if (deviceInfo.getDeviceType() == 1) {
                estimatedSpeed = calculateSpeedByType(1);
            } else if (deviceInfo.getDeviceType() == 2) {
                estimatedSpeed = calculateSpeedByType(2);
            } else if (deviceInfo.getDeviceType() == 3) {
                estimatedSpeed = calculateSpeedByType(3);
            }
        }

        return estimatedSpeed;
    }

    /**
     * fillTemplate must run before calcCalorie so the calculator holds the current profile and
     * session values for the placeholder expression.
     */
    private double calculateByFormula(BodyProfile profile) {
        if (calculator == null) {
            calculator = new FormulaCalculator(5);
        }
        calculator.fillTemplate(profile, count, duration, distance, speed);
        return calculator.calcCalorie("{weight}*{duration}*0.0026");
    }

    private double calculateBySpeed(BodyProfile profile) {
        float burnRate = 0.0f;;
        // The rate is chosen from speed * 3.6 / 10: speed 300 gives 108, which selects 0.6; at
        // least 200 gives 0.8, from 0 up gives 0.5, and a negative speed keeps 0, making burn 0.
        if(speed * 3.6/10 >= 200){
            burnRate = 0.8f;
        } else if(speed * 3.6/10 >= 100){
            burnRate = 0.6f;
        } else if(speed * 3.6/10 >= 0){
            burnRate = 0.5f;
        }

        //计算燃烧
        float burn = 0.0f;
        AuthSession.getUser();
        // Ages below 4 are replaced by 18, so every age reaches one of the bands below.
        int age = profile.age >= 4 ? profile.age : 18;
        // Sex 1 uses the first table and any other value the second; each band uses a base plus an
        // age-adjusted per-kilogram term. Sex 1, age 25, 70 kg, rate 0.6: (680 + (13.4 + 14 *
        // 0.09) * 70) * 0.6 * 0.1 = 102.372.
        if (profile.sex == 1) {
            if (age > 70) {
                burn = (490f + 12.4f * profile.weight) * burnRate* 0.1f;
            } else if (age >= 60) {
                burn = (490f + (13.4f - (age - 60) * 0.1f) * profile.weight) * burnRate* 0.1f;
            } else if (age >= 45) {
                burn = (830f + (11.5f + (age - 45) * 0.13f) * profile.weight) * burnRate* 0.1f;
            } else if (age >= 31) {
                burn = (830f + (15.2f - (age - 31) * 0.25f) * profile.weight) * burnRate* 0.1f;
            } else if (age >= 11) {
                burn = (680f + (13.4f + (age - 11) * 0.09f) * profile.weight) * burnRate* 0.1f;
            } else if(age >= 4){
                burn = (480f + (11.5f + (age - 4) * 0.3f) * profile.weight) * burnRate* 0.1f;
            }
        } else {
            if (age > 70) {
                burn = (600f + 11.5f * profile.weight) * burnRate* 0.1f;
            } else if (age >= 60) {
                burn = (600f + (10.4f + (age - 60) * 0.1f) * profile.weight) * burnRate* 0.1f;
            } else if (age >= 45) {
                burn = (830f + (8.6f + (age - 45) * 0.1f) * profile.weight) * burnRate* 0.1f;
            } else if (age >= 31) {
                burn = (830f + (14.6f - (age - 31) * 0.4f) * profile.weight) * burnRate* 0.1f;
            } else if (age >= 11) {
                burn = (450f + (10.4f + (age - 11) * 0.21f) * profile.weight) * burnRate* 0.1f;
            } else if(age >= 4){
                burn = (550f + (8.6f + (age - 4) * 0.3f) * profile.weight) * burnRate* 0.1f;
            }
        }
        if (calculator == null) {
            calculator = new FormulaCalculator(1);
        }
        calculator.fillTemplate(profile, count, duration, distance, speed);
        // The burn is divided by 100 and passed as a numeric string, so 102.372 is sent as
        // "1.02372".
        return calculator.calcCalorie((burn/100) + "");
    }

    private double calculateBySpeedAlt(BodyProfile profile) {
        return calculateBySpeed(profile);
    }

    /**
     * Same formula as case 2 of computeByType, but not truncated. Sex 1, 70 kg, 170 cm, age 18,
     * duration 600: 3.5 * (672 + 65.5 + 323 - 84.6) * 600 / 10000 = 204.939.
     */
    private double calculateByMetabolic(BodyProfile profile) {
        double denominator = 10000f;
        double result = 0;
        int times = duration;
        int gender = profile.sex;
        int age = profile.age;
        float heightFloat = profile.height;
        float weightFloat = profile.weight;
        if (gender == 1) {
            double weight = weightFloat;
            double height = heightFloat;
            double factor = 3.5;
            result = factor * (9.6 * weight + 65.5 + 1.9 * height - 4.7 * age) * times / denominator;
        } else {
            double weight = weightFloat;
            double heightTerm = heightFloat * 5f;
            double factor = 3.5;
            result = factor * (1.38 * weight + 66 + heightTerm - 6.8 * age) * times / denominator;
        }
        if (calculator == null) {
            calculator = new FormulaCalculator(2);
        }
        calculator.fillTemplate(profile, count, duration, distance, speed);
        return calculator.calcCalorie(result + "");
    }

    // Estimate for early devices; the factor depends on the device type, unknown types give 0.
    private static double computeByType(int deviceType, int times, int age, int gender, float weightFloat, float heightFloat) {
        double result = 0f;

        double denominator = 10000f;

        switch(deviceType)
        {
            case 1:
                if (gender == 1) {
                    double weight = weightFloat;
                    double height = heightFloat;
                    double factor = 1.3;
                    result = factor * (9.6 * weight + 65.5 + 1.9 * height - 4.7 * age) * times / denominator;
                } else {
                    double weight = weightFloat;
                    double heightTerm = heightFloat * 5f;
                    double factor = 1.3;
                    result = factor * (1.38 * weight + 66 + heightTerm - 6.8 * age) * times / denominator;
                }
                break;
            case 2:
                if (gender == 1) {
                    double weight = weightFloat;
                    double height = heightFloat;
                    double factor = 3.5;
                    result = factor * (9.6 * weight + 65.5 + 1.9 * height - 4.7 * age) * times / denominator;
                } else {
                    double weight = weightFloat;
                    double heightTerm = heightFloat * 5f;
                    double factor = 3.5;
                    result = factor * (1.38 * weight + 66 + heightTerm - 6.8 * age) * times / denominator;
                }
                break;
            case 3:
                if (gender == 1) {
                    double weight = weightFloat;
                    double height = heightFloat;
                    double factor = 1.1;
                    result = factor * (9.6 * weight + 65.5 + 1.9 * height - 4.7 * age) * times / denominator;
                } else {
                    double weight = weightFloat;
                    double heightTerm = heightFloat * 5f;
                    double factor = 1.1;
                    result = factor * (1.38 * weight + 66 + heightTerm - 6.8 * age) * times / denominator;
                }
                break;
            case 4:
                if (gender == 1) {
                    double weight = weightFloat;
                    double height = heightFloat;
                    double factor = 4.0;
                    result = factor * (9.6 * weight + 65.5 + 1.9 * height - 4.7 * age) * times / denominator;
                } else {
                    double weight = weightFloat;
                    double heightTerm = heightFloat * 5f;
                    double factor = 4.0;
                    result = factor * (1.38 * weight + 66 + heightTerm - 6.8 * age) * times / denominator;
                }
                break;
            default:
                result = 0;
                break;
        }

        // The cast drops the fraction: with case 1 and the inputs above, 76.1202 becomes 76.
        return (int)result;
    }

    /**
     * Passes a null profile to fillTemplate, so the power and speed paths do not depend on the
     * body data.
     */
    private double calculatePowerByType(int deviceType) {
        if (calculator == null) {
            calculator = new FormulaCalculator(deviceType);
        }
        calculator.fillTemplate(null, count, duration, distance, speed);
        return calculator.calcPower(distance + "");
    }

    private double calculateSpeedByType(int deviceType) {
        if (calculator == null) {
            calculator = new FormulaCalculator(deviceType);
        }
        calculator.fillTemplate(null, count, duration, distance, speed);
        return calculator.calcSpeed(speed + "");
    }

    /**
     * Collects the settings for a new CalorieCalculator; build copies each value into the
     * calculator.
     */
    public static class Builder {

        private DeviceInfo deviceInfo;
        private int duration;
        private int count;
        private float speed;
        private float distance;

        public Builder setDeviceInfo(DeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
            return this;
        }

        /**
         * deviceInfo is not checked here; the calculate and estimate methods read it on every
         * call.
         */
        public CalorieCalculator build() {
            CalorieCalculator calculator = new CalorieCalculator();
            calculator.duration = duration;
            calculator.deviceInfo = deviceInfo;
            calculator.count = count;
            calculator.speed = speed;
            calculator.distance = distance;
            return calculator;
        }
    }
}
