package gg.melravel.bookshelfapi.api.util;

public final class EnumHelper {

    private EnumHelper() {
    }

    /**
     * The constant with that name, ignoring case, or null (also for a null name).
     */
    public static <T extends Enum<T>> T fetchEnum(Class<T> type, String name) {
        return fetchEnum(type, name, null);
    }

    public static <T extends Enum<T>> T fetchEnum(Class<T> type, String name, T defaultValue) {
        for (T constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return defaultValue;
    }
}
