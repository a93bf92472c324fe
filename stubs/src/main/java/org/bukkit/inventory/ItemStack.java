// Stand-in for Paper's org.bukkit.inventory.ItemStack (no registry serves Paper).
package org.bukkit.inventory;

import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;
import standin.StandInItemMeta;

public class ItemStack implements Cloneable {
    private final Material type;
    private int amount;
    private StandInItemMeta meta;

    public ItemStack(Material type) {
        this(type, 1);
    }

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isEmpty() {
        return type.isAir() || amount <= 0;
    }

    private StandInItemMeta meta() {
        return meta != null ? meta : StandInItemMeta.of(type);
    }

    public boolean hasItemMeta() {
        return meta != null && !meta.equals(StandInItemMeta.of(type));
    }

    // A copy: changes reach the item only through setItemMeta.
    public ItemMeta getItemMeta() {
        return type.isAir() ? null : meta().clone();
    }

    public boolean setItemMeta(ItemMeta itemMeta) {
        if (type.isAir()) {
            return false;
        }
        meta = itemMeta == null ? null : ((StandInItemMeta) itemMeta).clone();
        return true;
    }

    public boolean editMeta(Consumer<? super ItemMeta> consumer) {
        ItemMeta m = getItemMeta();
        if (m == null) {
            return false;
        }
        consumer.accept(m);
        return setItemMeta(m);
    }

    public Map<Enchantment, Integer> getEnchantments() {
        return meta().getEnchants();
    }

    public boolean containsEnchantment(Enchantment ench) {
        return getEnchantments().containsKey(ench);
    }

    public void addUnsafeEnchantment(Enchantment ench, int level) {
        editMeta(m -> m.addEnchant(ench, level, true));
    }

    // Returns the level it had, 0 if none.
    public int removeEnchantment(Enchantment ench) {
        int level = getEnchantments().getOrDefault(ench, 0);
        editMeta(m -> m.removeEnchant(ench));
        return level;
    }

    // Same type and meta, any amount.
    public boolean isSimilar(ItemStack other) {
        return other != null && type == other.type && meta().equals(other.meta());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemStack i && amount == i.amount && isSimilar(i);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, amount, meta());
    }

    @Override
    public ItemStack clone() {
        ItemStack copy = new ItemStack(type, amount);
        copy.meta = meta == null ? null : meta.clone();
        return copy;
    }

    // Also the text `look` prints, e.g. `DIAMOND_SWORD x1 name "Blade" enchants [sharpness=5] damage 3/1561`.
    @Override
    public String toString() {
        // Unlike Bukkit, whose toString wraps the stack in ItemStack{...}, this prints the plain
        // form above.
        return type + " x" + amount + (type.isAir() ? "" : meta().describe(type));
    }
}
