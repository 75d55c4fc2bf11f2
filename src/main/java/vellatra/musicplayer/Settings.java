/*
 * Static helpers read and write App.sharedPreferences, picking the typed getter or putter either
 * from a code ("b", "f", "l", "i", "s", "set") or from the value's runtime class. The varargs
 * methods walk flat argument arrays in fixed-size groups and put every entry into one editor. Each
 * writer ends with commit(), which finishes before returning, so a caller can act on the new value
 * right after the call.
 */
package vellatra.musicplayer;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Set;

class Settings {

    /**
     * Arguments alternate key and value, because the loop header and the ++i each step once:
     * ("a","1","b","2") stores a=1 and b=2. An odd count reads past the end and throws before
     * commit, so none of the pairs is saved.
     */
    static void save(String... key_value){
        SharedPreferences.Editor dittor = App.sharedPreferences.edit();
        for (int i = 0; i < key_value.length; i++)
            dittor.putString(key_value[i], key_value[++i]);
        // Each call opens its own editor, so separate calls to these methods are separate writes.
        dittor.commit();
    }

    /**
     * Returns one entry per key in key order, with null where a key is absent.
     */
    static ArrayList<String> get(String... keys){
        ArrayList<String> arrayList = new ArrayList<>();
        SharedPreferences sharedPreferences = App.sharedPreferences;
        for (String s : keys)
            arrayList.add(sharedPreferences.getString(s, null));
        return arrayList;
    }

    static String get(String key, String default_value){
        return App.sharedPreferences.getString(key, default_value);
    }

    /**
     * The value must be the boxed type its code names: passing 275 (an Integer) with "f" throws
     * ClassCastException. An unknown code puts nothing. Calls with exactly three arguments bind
     * here rather than to the varargs overload, since Java prefers fixed arity.
     */
    static void save_as(String key, Object value, String save_as){
        SharedPreferences.Editor dittor = App.sharedPreferences.edit();
        switch (save_as) {
            case "b":
                dittor.putBoolean(key, ((Boolean) value));
                break;
            case "f":
                dittor.putFloat(key, ((Float) value));
                break;
            case "l":
                dittor.putLong(key, ((Long) value));
                break;
            case "i":
                dittor.putInt(key, ((Integer) value));
                break;
            case "s":
                dittor.putString(key, ((String) value));
                break;
            case "set":
                dittor.putStringSet(key, ((Set<String>) value));
                break;
        }
        dittor.commit();
    }

    static void auto_save_as(Object... key_value){
        //auto add key and type of value
        SharedPreferences.Editor dittor = App.sharedPreferences.edit();
        for (int i = 0; i < key_value.length; i++){
            String key = (String) key_value[i];
            Object value =  key_value[++i];
            // A value of any other class, such as the Double 1.5 or null, matches no branch and is
            // skipped without error.
            if (value instanceof Boolean)
                dittor.putBoolean(key, ((Boolean) value));
            else if (value instanceof Long)
                dittor.putLong(key, ((Long) value));
            else if (value instanceof Float)
                dittor.putFloat(key, ((Float) value));
            else if (value instanceof Integer)
                dittor.putInt(key, ((Integer) value));
            else if (value instanceof String)
                dittor.putString(key, ((String) value));
            else if (value instanceof Set)
                dittor.putStringSet(key, ((Set<String>) value));
        }
        dittor.commit();
    }

    /**
     * Arguments come in key, value, code triples, with i stepping three times per pass; a count
     * that is not a multiple of three throws before commit.
     */
    static void save_as(Object... key_value_saveAs){
        SharedPreferences.Editor dittor = App.sharedPreferences.edit();
        for (int i = 0; i < key_value_saveAs.length; i++){
            Object key = key_value_saveAs[i];
            Object value = key_value_saveAs[++i];
            switch (((String) key_value_saveAs[++i])) {
                case "b":
                    dittor.putBoolean((String) key, ((Boolean) value));
                    break;
                case "f":
                    dittor.putFloat((String) key, ((Float) value));
                    break;
                case "l":
                    dittor.putLong((String) key, ((Long) value));
                    break;
                case "i":
                    dittor.putInt((String) key, ((Integer) value));
                    break;
                case "s":
                    dittor.putString((String) key, ((String) value));
                    break;
                case "set":
                    dittor.putStringSet((String) key, ((Set<String>) value));
                    break;
            }
        }
        dittor.commit();
    }

    /**
     * Returns the boxed value, or null for an unknown code. Boolean and numeric defaults must not
     * be null, because they are unboxed for the typed getter.
     */
    static Object get_as(String key, String get_as, Object default_value){
        SharedPreferences sharedPreferences = App.sharedPreferences;
        Object value = null;
        switch (get_as) {
            case "b":
                value = sharedPreferences.getBoolean(key, ((Boolean) default_value));
                break;
            case "f":
                value = sharedPreferences.getFloat(key, ((Float) default_value));
                break;
            case "l":
                value = sharedPreferences.getLong(key, ((Long) default_value));
                break;
            case "i":
                value = sharedPreferences.getInt(key, ((Integer) default_value));
                break;
            case "s":
                value = sharedPreferences.getString(key, ((String) default_value));
                break;
            case "set":
                value = sharedPreferences.getStringSet(key, ((Set<String>) default_value));
                break;
        }
        return value;
    }

    static Object[] get_as(Object... key_getAs_defaultValue){
        Object[] values = new Object[key_getAs_defaultValue.length / 3];
        int index = 0;
        // Each branch consumes the default with ++i, keeping i and index aligned: ("a","b",true,
        // "c","x",0, "d","i",5) yields {a's boolean, null, d's int}.
        for (int i = 0; i < key_getAs_defaultValue.length; i++){
            Object key = key_getAs_defaultValue[i];
            switch (((String) key_getAs_defaultValue[++i])) {
                case "b":
                    values[index++] = App.sharedPreferences.getBoolean((String) key, ((Boolean) key_getAs_defaultValue[++i]));
                    break;
                case "f":
                    values[index++] = App.sharedPreferences.getFloat((String) key, ((Float) key_getAs_defaultValue[++i]));
                    break;
                case "l":
                    values[index++] = App.sharedPreferences.getLong((String) key, ((Long) key_getAs_defaultValue[++i]));
                    break;
                case "i":
                    values[index++] = App.sharedPreferences.getInt((String) key, ((Integer) key_getAs_defaultValue[++i]));
                    break;
                case "s":
                    values[index++] = App.sharedPreferences.getString((String) key, ((String) key_getAs_defaultValue[++i]));
                    break;
                case "set":
                    values[index++] = App.sharedPreferences.getStringSet((String) key, ((Set<String>) key_getAs_defaultValue[++i]));
                    break;
                // An unknown code leaves its own slot null, so the later values keep theirs.
                default:
                    // skip the default value of an unknown type
                    i++;
                    index++;
                    break;
            }
        }
        return values;
    }

    /**
     * Deletes one key and commits; get_as then returns the caller's default for it.
     */
    static void remove(String key){
        SharedPreferences.Editor dittor = App.sharedPreferences.edit();
        dittor.remove(key);
        dittor.commit();
    }

}
