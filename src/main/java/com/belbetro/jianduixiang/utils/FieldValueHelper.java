/*
 * Uses reflection to write one field of a target object, picking the conversion by comparing the
 * field's declared type with a fixed set of primitive and wrapper classes, String, Date and
 * Boolean. Both methods make the field accessible first, and a type outside their chains is left
 * untouched with no error.
 */
package com.belbetro.jianduixiang.utils;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 功能：字段值得辅助处理类，用于处理一些字段的类型成员，例如根据带字段名的键值对中的值
 * 及键名，设置相应的字段值,或者将某字段的值设定为默认值
 */
public class FieldValueHelper {
    /**
     * 重置字段的值为默认值
     *
     * @param field  字段
     * @param target 目标对象
     */
    public static void resetFieldToDefault(Field field, Object target) throws IllegalArgumentException, IllegalAccessException {

        // Needed so private fields can be written; without it Field.set throws
        // IllegalAccessException.
        field.setAccessible(true);
        Class<?> type = field.getType();

        // Field.set unboxes these boxed zeros for primitive fields. Only the wrapper Boolean is
        // handled, so primitive boolean, char and byte fields keep their values.
        if (int.class == type || Integer.class == type) {
            field.set(target, 0);
        } else if (String.class == type) {
            field.set(target, "");
        } else if (long.class == type || Long.class == type) {
            field.set(target, Long.parseLong("0"));
        } else if (float.class == type || Float.class == type) {
            field.set(target, Float.parseFloat("0"));
        } else if (short.class == type || Short.class == type) {
            field.set(target, Short.parseShort("0"));
        } else if (double.class == type || Double.class == type) {
            field.set(target, Double.parseDouble("0"));
        } else if (Date.class == type) {
            try{
                // Null clears a Date field; any failure is printed rather than thrown.
                field.set(target, null);
            }catch(Exception e){
                e.printStackTrace();
            }
        } else if (Boolean.class == type) {
            field.set(target, Boolean.FALSE);
        }
    }

    /**
     * 设定字段的值，值为一个字符串
     *
     * @param field  字段
     * @param target 目标对象
     * @param value  值
     */
    public static void setFieldFromString(Field field, Object target, String value) throws IllegalArgumentException, IllegalAccessException {
        field.setAccessible(true);
        Class<?> type = field.getType();

        // Parse failures throw NumberFormatException, a subclass of IllegalArgumentException, so
        // they leave through the declared throws clause.
        if (int.class == type || Integer.class == type) {
            field.set(target, Integer.parseInt(value));
        } else if (String.class == type) {
            field.set(target, value);
        } else if (long.class == type || Long.class == type) {
            field.set(target, Long.parseLong(value));
        } else if (float.class == type || Float.class == type) {
            field.set(target, Float.parseFloat(value));
        } else if (short.class == type || Short.class == type) {
            field.set(target, Short.parseShort(value));
        } else if (double.class == type || Double.class == type) {
            field.set(target, Double.parseDouble(value));
        } else if (char.class == type) {
            // Only the first character is used; an empty string throws
            // StringIndexOutOfBoundsException.
            field.set(target, value.charAt(0));
        } else if (Date.class == type) {
            // Text must match this pattern with a 24-hour clock; a parse failure is printed and
            // the field keeps its old value.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try{
                field.set(target, dateFormat.parse(value));
            }catch(Exception e){
                e.printStackTrace();
            }
        } else if (Boolean.class == type) {
            // Only "true" in any letter case gives TRUE; anything else, including null (turned
            // into "null" by String.valueOf), gives FALSE.
            field.set(target, Boolean.valueOf(Boolean.parseBoolean(String.valueOf(value))));
        }
    }
}
