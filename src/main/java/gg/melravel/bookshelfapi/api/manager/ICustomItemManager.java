package gg.melravel.bookshelfapi.api.manager;

import gg.melravel.bookshelfapi.api.item.CustomItem;

import java.util.Collection;

public interface ICustomItemManager {

    void register(CustomItem item);

    Collection<CustomItem> getItems();

    /**
     * The item registered under this id, or null.
     */
    CustomItem getItemById(String id);
}
