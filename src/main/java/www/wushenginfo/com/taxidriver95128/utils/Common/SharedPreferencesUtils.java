package www.wushenginfo.com.taxidriver95128.utils.Common;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

/**
 * SharePrefrences 工具类
 *
 */
public class SharedPreferencesUtils {

    /**
     * 不能被实例化
     */
    public SharedPreferencesUtils() {
        // Only static methods are meant to be used; constructing one always throws.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 保存数据
     *
     * @param context 上下文
     * @param Key     键
     * @param object  -- String Integer Boolean Float Long Set Byte Double，其他类型按toString保存
     */
    public static void Put(Context context, String FILE_NAME, String Key, Object object) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The runtime class of object picks the setter; a null object removes the key, so get
        // returns its default.
        if (object == null) {
            editor.remove(Key);
        } else if (object instanceof String) {
            editor.putString(Key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(Key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(Key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(Key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(Key, (Long) object);
        } else if (object instanceof Set) {
            editor.putStringSet(Key, (Set<String>) object);
        } else if (object instanceof Byte) {
            // Stored as an int from 0 to 255, e.g. (byte) -1 is saved as 255; get with a Byte
            // default maps it back to -1.
            editor.putInt(Key, (Byte) object & 0xff);
        } else if (object instanceof Double) {
            // Narrowed to float, so extra precision is lost; read it back with a Float default.
            editor.putFloat(Key, ((Double) object).floatValue());
        } else {
            // Saved as text, which get cannot turn back into the original type.
            editor.putString(Key, object.toString());
        }
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取对应类型保存的数据
     *
     * @param context       上下文
     * @param Key           键
     * @param default_object -- 默认值 保存类型：String Integer Boolean Float Long Set Byte
     * @return
     */
    public static Object get(Context context, String FILE_NAME, String Key,
                             Object default_object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        // The default's class picks the getter, so it must match what Put stored; a different
        // stored type makes SharedPreferences throw ClassCastException.
        if (default_object instanceof String) {
            return sp.getString(Key, (String) default_object);
        } else if (default_object instanceof Integer) {
            return sp.getInt(Key, (Integer) default_object);
        } else if (default_object instanceof Boolean) {
            return sp.getBoolean(Key, (Boolean) default_object);
        } else if (default_object instanceof Float) {
            return sp.getFloat(Key, (Float) default_object);
        } else if (default_object instanceof Long) {
            return sp.getLong(Key, (Long) default_object);
        } else if (default_object instanceof Set) {
            return sp.getStringSet(Key, (Set<String>) default_object);
        } else if (default_object instanceof Byte) {
            return (byte) (sp.getInt(Key, (byte) (default_object) & 0xff) & 0xff);
        }

        // A null default, a Double or any unlisted type returns null.
        return null;
    }

    /**
     * 移除对应存储
     *
     * @param context 上下文
     * @param Key     建
     */
    public static void remove(Context context, String FILE_NAME, String Key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(Key);
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 获取所有存储
     *
     * @param context 上下文
     * @return 所以存储的键值对
     */
    public static Map<String, ?> getAll(Context context, String FILE_NAME) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.getAll();
    }

    /**
     * 清空对应文件
     *
     * @param context 上下文
     */
    public static void clear(Context context, String FILE_NAME) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        SharedPreferencesCompat.apply(editor);
    }

    /**
     * 是否存在指定存储
     *
     * @param context 上下文
     * @param Key     建
     * @return true：是，false：否
     */
    public static boolean contains(Context context, String FILE_NAME, String Key) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME,
                Context.MODE_PRIVATE);
        return sp.contains(Key);
    }
    private static class SharedPreferencesCompat {
        /**
         * Looked up once when the class loads; null where Editor has no apply method.
         */
        private static final Method sApplyMethod = findApplyMethod();

        @SuppressWarnings({"unchecked", "rawtypes"})
        private static Method findApplyMethod() {
            try {
                Class clz = SharedPreferences.Editor.class;
                return clz.getMethod("apply");
            } catch (NoSuchMethodException e) {
            }
            return null;
        }

        /**
         * apply writes to disk in the background. A missing method or failed reflective call falls
         * back to commit, which writes synchronously, and its result is ignored.
         */
        public static void apply(SharedPreferences.Editor editor) {
            try {
                if (sApplyMethod != null) {
                    sApplyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {
                // Oops, something went wrong, return editor's setting way below
            } catch (IllegalAccessException e) {
                // Oops, something went wrong, return editor's setting way below
            } catch (InvocationTargetException e) {
                // Oops, something went wrong, return editor's setting way below
            }
            editor.commit();
        }
    }
}
