package gg.melravel.bookshelfapi.api.util;

import java.util.ArrayList;
import java.util.List;

public final class ArrayHelper {

    private ArrayHelper() {
    }

    /**
     * Splits the list into consecutive pages of at most {@code size} elements.
     */
    public static <T> List<List<T>> chunk(List<T> list, int size) {
        List<List<T>> chunks = new ArrayList<>();
        for (int i = 0; i < list.size(); i += size) {
            chunks.add(new ArrayList<>(list.subList(i, Math.min(i + size, list.size()))));
        }
        return chunks;
    }
}
