/*
 * Keeps named int values in one lazily created shared instance; getValue returns 0 for a key that
 * was never set.
 */
package unnamed;

import java.util.HashMap;

public class IntegerStore {

    private static IntegerStore instance = null;
    private HashMap<String, Integer> values = new HashMap<String, Integer>();

    public static synchronized IntegerStore getInstance() {
        if(instance == null) {
            instance = new IntegerStore();
        }
        return instance;
    }

    public void setValue(String key, int value) {
        values.put(key, value);
    }

    /**
     * A stored 0 and a missing key look the same to callers.
     */
    public int getValue(String key) {
        if (values.containsKey(key)) {
            return values.get(key);
        } else {
            return 0;
        }
    }
}
