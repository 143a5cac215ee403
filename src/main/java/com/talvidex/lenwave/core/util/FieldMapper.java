/*
 * Maps the names of an object's public fields, inherited ones included, to the toString of their
 * values, skipping names that contain '$'. A null value, or a field that cannot be read, maps to
 * null.
 */
package com.talvidex.lenwave.core.util;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

public class FieldMapper {
    public static Map<String,String> toFieldMap(Object object){
        Field[] fields = object.getClass().getFields();
        Map<String, String> map = new HashMap<>();
        for (int index = 0; index < fields.length; index ++){
            if (fields[index].getName().indexOf('$') != -1) continue;
            String value = readFieldValue(fields[index], object);
            map.put(fields[index].getName(), value);
        }
        return map;
    }
    private static String readFieldValue(Field field, Object obj) {
        try {
            // getFields yields only public fields; get then reads each value from the given
            // object.
            field.setAccessible(true);
            Object value = field.get(obj);
            return value != null ? value.toString(): null;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            return null;
        }
    }
}
