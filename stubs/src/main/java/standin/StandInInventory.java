// Stand-in for Paper's inventory implementation (CraftInventory) (no registry serves Paper).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;

// Slots hold copies of what is put in; getItem/getContents hand out the stored stacks themselves, so changing
// them changes the inventory, as Paper's mirrors do. Empty slots are null. Nothing asks for the holder, so it is not kept.
public class StandInInventory implements Inventory {
    protected final ItemStack[] items;
    private final Component title;

    public StandInInventory(InventoryHolder holder, int size, Component title) {
        this.items = new ItemStack[size];
        this.title = title;
    }

    // Bukkit.createInventory(holder, size, title)
    public static StandInInventory create(InventoryHolder holder, int size, Component title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got " + size + ")");
        }
        return new StandInInventory(holder, size, title);
    }

    public Component title() {
        return title;
    }

    // The slots addItem fills.
    protected int storageSize() {
        return items.length;
    }

    @Override
    public int getSize() {
        return items.length;
    }

    @Override
    public void setItem(int index, ItemStack item) {
        items[index] = item == null || item.isEmpty() ? null : item.clone();
    }

    // Fills similar stacks first, then empty slots, up to the stack size; returns what did not fit by argument index.
    @Override
    public HashMap<Integer, ItemStack> addItem(ItemStack... add) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < add.length; i++) {
            ItemStack item = add[i];
            if (item == null || item.isEmpty()) {
                continue;
            }
            int left = item.getAmount();
            for (int pass = 0; pass < 2 && left > 0; pass++) {
                for (int s = 0; s < storageSize() && left > 0; s++) {
                    ItemStack slot = items[s];
                    if (pass == 0 ? slot != null && slot.isSimilar(item) : slot == null) {
                        if (slot == null) {
                            slot = items[s] = item.clone();
                            slot.setAmount(0);
                        }
                        int moved = Math.max(0, Math.min(left, item.getType().getMaxStackSize() - slot.getAmount()));
                        slot.setAmount(slot.getAmount() + moved);
                        left -= moved;
                    }
                }
            }
            if (left > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(left);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }

    @Override
    public ItemStack[] getContents() {
        return items.clone();
    }

    @Override
    public void setContents(ItemStack[] contents) {
        if (contents.length > items.length) {
            throw new IllegalArgumentException("Invalid inventory size (" + contents.length + "); expected " + items.length + " or less");
        }
        for (int i = 0; i < items.length; i++) {
            setItem(i, i < contents.length ? contents[i] : null);
        }
    }

    @Override
    public ItemStack[] getStorageContents() {
        return Arrays.copyOf(items, storageSize());
    }

    // At least that many items of the material in all.
    @Override
    public boolean contains(Material material, int amount) {
        return Arrays.stream(items).filter(i -> i != null && i.getType() == material).mapToInt(ItemStack::getAmount).sum() >= amount;
    }

    @Override
    public void clear() {
        Arrays.fill(items, null);
    }

    // "0:STONE x64, 4:DIAMOND_SWORD x1", or "empty"
    public String describe() {
        List<String> parts = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                parts.add(i + ":" + items[i]);
            }
        }
        return parts.isEmpty() ? "empty" : String.join(", ", parts);
    }
}
