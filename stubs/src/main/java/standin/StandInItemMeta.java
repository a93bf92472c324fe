// Stand-in for Paper's item meta implementations (CraftMetaItem, CraftMetaBlockState) (no registry serves Paper).
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.kyori.adventure.text.Component;
import org.bukkit.Material;
import org.bukkit.block.BlockState;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.BlockStateMeta;
import org.bukkit.inventory.meta.Damageable;

// As in Paper every item meta is Damageable; container items (chests, barrels, shulker boxes) get a BlockStateMeta.
public class StandInItemMeta implements Damageable {
    private Component displayName;
    private List<Component> lore;
    private final Map<Enchantment, Integer> enchants = new LinkedHashMap<>();
    private int damage;
    private Integer maxDamage;

    public static StandInItemMeta of(Material type) {
        return StandInBlockState.container(type) ? new BlockMeta(new StandInBlockState(type)) : new StandInItemMeta();
    }

    @Override
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(Component displayName) {
        this.displayName = displayName;
    }

    @Override
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(List<Component> lore) {
        this.lore = lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public Map<Enchantment, Integer> getEnchants() {
        return new LinkedHashMap<>(enchants);
    }

    @Override
    public boolean addEnchant(Enchantment ench, int level, boolean ignoreLevelRestriction) {
        if (!ignoreLevelRestriction && (level < 1 || level > ench.getMaxLevel())) {
            return false;
        }
        Integer old = enchants.put(ench, level);
        return old == null || old != level;
    }

    @Override
    public boolean removeEnchant(Enchantment ench) {
        return enchants.remove(ench) != null;
    }

    @Override
    public int getDamage() {
        return damage;
    }

    @Override
    public void setDamage(int damage) {
        this.damage = damage;
    }

    @Override
    public boolean hasMaxDamage() {
        return maxDamage != null;
    }

    @Override
    public int getMaxDamage() {
        if (maxDamage == null) {
            throw new IllegalStateException("We don't have max_damage! Check hasMaxDamage first!");
        }
        return maxDamage;
    }

    @Override
    public void setMaxDamage(Integer maxDamage) {
        this.maxDamage = maxDamage;
    }

    @Override
    public StandInItemMeta clone() {
        StandInItemMeta copy = this instanceof BlockMeta b ? new BlockMeta(b.state.copy()) : new StandInItemMeta();
        copy.displayName = displayName;
        copy.lore(lore);
        copy.enchants.putAll(enchants);
        copy.damage = damage;
        copy.maxDamage = maxDamage;
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StandInItemMeta m && o.getClass() == getClass() && Objects.equals(displayName, m.displayName)
                && Objects.equals(lore, m.lore) && enchants.equals(m.enchants) && damage == m.damage
                && Objects.equals(maxDamage, m.maxDamage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(displayName, lore, enchants, damage, maxDamage);
    }

    // The part of an item's `look` text that comes from its meta.
    public String describe(Material type) {
        int max = maxDamage != null ? maxDamage : type.getMaxDurability();
        return (displayName == null ? "" : " name \"" + StandInServer.plain(displayName) + "\"")
                + (lore == null ? "" : " lore " + lore.stream().map(StandInServer::plain).toList())
                + (enchants.isEmpty() ? "" : " enchants " + enchants.entrySet().stream()
                        .map(e -> e.getKey().getKey().getKey() + "=" + e.getValue()).toList())
                + (max > 0 || damage > 0 ? " damage " + damage + "/" + max : "");
    }

    public static class BlockMeta extends StandInItemMeta implements BlockStateMeta {
        private StandInBlockState state;

        BlockMeta(StandInBlockState state) {
            this.state = state;
        }

        // A copy, like the meta itself: it counts once set back with setBlockState.
        @Override
        public BlockState getBlockState() {
            return state.copy();
        }

        @Override
        public void setBlockState(BlockState blockState) {
            // The state is cast and copied without checks, so a state of another block type is
            // accepted; Paper instead rejects a null state, or one not valid for the item's
            // material, with IllegalArgumentException.
            state = ((StandInBlockState) blockState).copy();
        }

        @Override
        public boolean equals(Object o) {
            return super.equals(o) && Arrays.equals(state.inventory.getContents(), ((BlockMeta) o).state.inventory.getContents());
        }

        @Override
        public String describe(Material type) {
            return super.describe(type) + " holding [" + state.inventory.describe() + "]";
        }
    }
}
