/*
 * Static helpers that edit a given SharedPreferences and commit each change synchronously.
 * putEncrypted and getDecrypted form a pair that passes strings through AesCipher on write and
 * read.
 */
package com.belbetro.jianduixiang.utils;

import android.content.SharedPreferences;

public class PrefsUtils {
    public static void clearAll(SharedPreferences sp){
        SharedPreferences.Editor editor=sp.edit();
        editor.clear();
        editor.commit();
    }

    public static void removeKey(SharedPreferences sp,String key){
        SharedPreferences.Editor editor=sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putEncrypted(SharedPreferences sp,String key,String value){
        SharedPreferences.Editor editor = sp.edit();
        try {
            value = AesCipher.encrypt(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Only String, Boolean, Integer and Long are written. Any other type, or null, writes nothing,
     * though commit still runs.
     */
    public static void putValue(SharedPreferences sp,String key,Object value){
        SharedPreferences.Editor editor=sp.edit();
        if(value instanceof String){
            editor.putString(key, (String) value);
        }
        if(value instanceof Boolean){
            editor.putBoolean(key, (Boolean) value);
        }
        if(value instanceof Integer){
            editor.putInt(key, (Integer) value);
        }
        if(value instanceof Long){
            editor.putLong(key, (Long) value);
        }
        editor.commit();
    }

    public static void putString(SharedPreferences sp,String key,String value){
        SharedPreferences.Editor editor=sp.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns "" when the key is absent or decryption throws. An empty stored value is returned
     * without being decrypted.
     */
    public static String getDecrypted(SharedPreferences sp,String key){
        String value = "";
        try {
            if(sp.contains(key)){
                String stored = sp.getString(key, "");
                if(stored!=null&&!stored.equals("")){
                    try {
                        value = AesCipher.decrypt(stored);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    value = stored;
                }
            }
        }catch (Exception e){
            e.getStackTrace();
        }
        return value;
    }
}
