package app.timesheet.nfc.data.util;

import java.util.HashMap;

public class Maps {
    /**
     * Create a new instance of {@link HashMap}.
     *
     * @return A {@link HashMap<K, V>}.
     */
    public static <K, V> HashMap<K, V> newMap() {
        // Key and value types are inferred from the target, as in Map<String, Integer> m =
        // Maps.newMap().
        return new HashMap<>();
    }
}
