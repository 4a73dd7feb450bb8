/*
 * Stores lists of strings in the default SharedPreferences, each as the text of a JSON array under
 * a key. A missing key, text that cannot be parsed, or a null context all make getArray return a
 * new empty list. Callers read a list, change it and save it back.
 */
package valrodex.os.launcher;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ArrayHelper {

    Context context;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    public ArrayHelper(Context context) {
        this.context = context;
        if (context != null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(context);
            editor = prefs.edit();
        }
    }

    /**
     * commit writes at once. With a null context, nothing is saved.
     */
    public void saveArray(String name, ArrayList<String> array_list) {
        JSONArray jsnarray = new JSONArray(array_list);
        if (prefs != null) {
            editor.remove(name);
            editor.putString(name, jsnarray.toString());
            editor.commit();
        }
    }

    public ArrayList<String> getArray(String name) {
        if (prefs != null) {
            ArrayList<String> array_list = new ArrayList<String>();
            String prefsaved = prefs.getString(name, "NOPREFSAVED");
            // The sentinel default tells an absent key apart from a stored empty array.
            if (prefsaved.matches("NOPREFSAVED"))
                return getDefaultArray();
            try {
                JSONArray jarry = new JSONArray(prefsaved);
                for (int i = 0; i < jarry.length(); i++) {
                    array_list.add(jarry.getString(i));
                }
                return array_list;
            } catch (JSONException e) {
                return getDefaultArray();
            }
        } else {
            return getDefaultArray();
        }
    }

    private ArrayList<String> getDefaultArray() {
        return new ArrayList<String>();
    }



}
