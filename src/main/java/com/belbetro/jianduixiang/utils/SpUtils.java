/*
 * Reads and writes typed values in one private preferences file named share_data. The typed getter
 * or setter is chosen from the runtime class of the value or default passed in. put, remove and
 * clearAll each build an editor and hand it to EditorCommitter, which writes asynchronously
 * through apply when that method exists and otherwise synchronously through commit. Every method
 * returns quietly on a null context and swallows exceptions, so failures show up only as defaults
 * or missing data.
 */
package com.belbetro.jianduixiang.utils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("all")
public class SpUtils {


    public static final String PREF_FILE_NAME = "share_data";

    public static void put(@Nullable final Context context,
                           @NonNull final String key,
                           @NonNull final Object object) {
        if (context == null) {
            LogUtil.logDebug("visitCount","0");
            return;
        }
        try {
            final SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            if (object instanceof String) {
                editor.putString(key, (String) object);
            } else if (object instanceof Integer) {
                editor.putInt(key, (Integer) object);
            } else if (object instanceof Boolean) {
                editor.putBoolean(key, (Boolean) object);
            } else if (object instanceof Float) {
                editor.putFloat(key, (Float) object);
            } else if (object instanceof Long) {
                editor.putLong(key, (Long) object);
            } else {
                // Any other type is stored as its toString text; for example, a Double 1.5 is
                // saved as the string "1.5". Reading it back therefore needs a String default.
                editor.putString(key, object.toString());
            }
            EditorCommitter.commit(editor);
        } catch (Exception e) {

            LogUtil.logDebug("visitCount","put Exception");

        }
    }


    public static Object get(final Context context, @NonNull final String key,
                             @NonNull final Object defaultObj) {
        if (context == null){

            return defaultObj;
        }


        try {
            final SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
            // The class of the default picks the getter, so it must match the type that was
            // written. For example, storing Integer 5 and reading with the Long default 0L makes
            // getLong throw ClassCastException, which is caught, and 0L is returned.
            if (defaultObj instanceof String) {
                return sp.getString(key, (String) defaultObj);
            } else if (defaultObj instanceof Integer) {
                return sp.getInt(key, (Integer) defaultObj);
            } else if (defaultObj instanceof Boolean) {
                return sp.getBoolean(key, (Boolean) defaultObj);
            } else if (defaultObj instanceof Float) {
                return sp.getFloat(key, (Float) defaultObj);
            } else if (defaultObj instanceof Long) {
                return sp.getLong(key, (Long) defaultObj);
            }
        } catch (Exception e) {
        }

        // Also reached when the default has any other type, such as Double, so values stored as
        // toString text are never read back through such a default.
        return defaultObj;
    }


    public static void remove(final Context context, @NonNull final String key) {
        if (context == null)
            return;
        try {
            final SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            EditorCommitter.commit(editor);
        } catch (Exception e) {
        }
    }


    public static void clearAll(final Context context) {
        if (context == null)
            return;
        try {
            final SharedPreferences sp = context.getSharedPreferences(PREF_FILE_NAME,
                    Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            EditorCommitter.commit(editor);
        } catch (Exception e) {
        }
    }

    public static boolean contains(final Context context, @NonNull final String key) {
        if (context == null)
            return false;
        try {
            return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).contains(key);
        } catch (Exception e) {
        }
        return false;
    }


    private static class EditorCommitter {
        /**
         * Looked up once when the class loads. A null value means the editor has no apply method,
         * which leaves commit as the only write path.
         */
        private static final Method APPLY_METHOD = findApplyMethod();

        public static void commit(final SharedPreferences.Editor editor) {
            try {
                if (APPLY_METHOD != null) {
                    APPLY_METHOD.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // Synchronous fallback, used when apply is missing or its reflective call failed. It
            // blocks until the data is written, and its boolean result is discarded.
            editor.commit();
        }

        private static Method findApplyMethod() {
            try {
                return SharedPreferences.Editor.class.getMethod("apply");
            } catch (final NoSuchMethodException unused) {
                return null;
            }
        }
    }
}
