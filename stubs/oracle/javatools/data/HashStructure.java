// Stand-in for the IDE's API: a structure of named values, strings and lists.
package oracle.javatools.data;

import java.util.LinkedHashMap;
import java.util.Map;

public final class HashStructure {

    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    private HashStructure() {
    }

    public static HashStructure newInstance() {
        return new HashStructure();
    }

    public String getString(String key) {
        Object value = values.get(key);
        return value instanceof String ? (String) value : null;
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public ListStructure getListStructure(String key) {
        Object value = values.get(key);
        return value instanceof ListStructure ? (ListStructure) value : null;
    }

    public ListStructure getOrCreateListStructure(String key) {
        ListStructure list = getListStructure(key);
        if (list == null) {
            list = new ListStructure();
            values.put(key, list);
        }
        return list;
    }

    /** The names of the values, in the order they were put. */
    public Iterable<String> keys() {
        return values.keySet();
    }
}
