// Stands in for a JSON library's parser (obfuscated outside code): hands on to Android's org.json.
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

public class zg {

    // Whole numbers come back as Long.
    public static List<Object> parseArray(String text) {
        List<Object> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(text);
            for (int i = 0; i < array.length(); i++) {
                Object value = array.get(i);
                list.add(value instanceof Integer ? Long.valueOf((Integer) value) : value);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return list;
    }
}
