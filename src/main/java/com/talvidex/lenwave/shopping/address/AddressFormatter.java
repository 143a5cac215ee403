/*
 * Joins province, city, area and detailed address into one string with no separators between the
 * parts. It skips the province when it repeats the city, and skips any part that Validator reports
 * as empty.
 */
package com.talvidex.lenwave.shopping.address;

import com.talvidex.lenwave.utils.Validator;

public class AddressFormatter {

    /**
     * 格式化地址
     * @param Province 省份
     * @param City 市
     * @param Area 区
     * @param Address 详细地址
     */
    public static String formatAddress(String Province, String City, String Area, String Address){
        StringBuilder stringBuilder = new StringBuilder();
        // When province equals city, only the city is written, so Shanghai, Shanghai, Pudong gives
        // ShanghaiPudong; Province must be non-null or equals throws.
        if(Province.equals(City)){
            stringBuilder.append(City);
        }else{
            stringBuilder.append(Province);
            stringBuilder.append(City);
        }
        if(!Validator.isEmpty(Area)){
            stringBuilder.append(Area);
        }
        if(!Validator.isEmpty(Address)){
            stringBuilder.append(Address);
        }
        return stringBuilder.toString();
    }

}
