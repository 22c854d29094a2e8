package app.timesheet.nfc.data.util;

import java.util.ArrayList;

public class Lists {
    /**
     * Creates a new instance of {@link ArrayList}.
     */
    public static <E> ArrayList<E> newList() {
        // The element type is inferred from the target, as in List<String> l = Lists.newList().
        return new ArrayList<E>();
    }
}
