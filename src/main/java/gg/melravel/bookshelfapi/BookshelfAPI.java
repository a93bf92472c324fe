package gg.melravel.bookshelfapi;

/**
 * Static holder of the running Bookshelf instance; null until the plug-in has enabled.
 */
public final class BookshelfAPI {

    private static IBookshelfAPI api;

    private BookshelfAPI() {
    }

    public static void initInternalApi(IBookshelfAPI api) {
        BookshelfAPI.api = api;
    }

    public static IBookshelfAPI get() {
        return api;
    }
}
