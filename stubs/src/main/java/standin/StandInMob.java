// Stand-in for Paper's mob implementations (CraftMob and its kinds) (no registry serves Paper).
package standin;

import org.bukkit.Location;
import org.bukkit.entity.Animals;
import org.bukkit.entity.Creature;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Mob;
import org.bukkit.entity.Monster;

public class StandInMob extends StandInLivingEntity implements Mob {
    private LivingEntity target;

    public StandInMob(EntityType type, Location location) {
        super(type, location);
    }

    // A new living entity of that type, implementing the interfaces its kind has in Paper.
    public static StandInLivingEntity create(EntityType type, Location l) {
        Class<?> c = type.getEntityClass();
        return switch (type) {
            case ZOMBIE -> new Zombie(l);
            case SKELETON -> new Skeleton(l);
            case CREEPER -> new Creeper(l);
            case COW -> new Cow(l);
            case PIG -> new Pig(l);
            case SHEEP -> new Sheep(l);
            // A type not listed above gets a generic class only when getEntityClass is exactly
            // that interface. A type with its own interface, such as a spider, becomes a plain
            // StandInLivingEntity, where Paper would implement that interface and Mob.
            default -> c == Monster.class ? new Hostile(type, l) : c == Animals.class ? new Animal(type, l)
                    : c == Creature.class ? new CreatureMob(type, l) : c == Mob.class ? new StandInMob(type, l)
                    : new StandInLivingEntity(type, l);
        };
    }

    @Override
    public void setTarget(LivingEntity target) {
        // The target is only stored; the mob does not chase or attack it, unlike Paper's mobs.
        this.target = target;
    }

    @Override
    String summary() {
        return super.summary() + (target == null ? "" : " targeting " + target.getName());
    }

    public static class CreatureMob extends StandInMob implements Creature {
        public CreatureMob(EntityType type, Location l) {
            super(type, l);
        }
    }

    public static class Hostile extends CreatureMob implements Monster {
        public Hostile(EntityType type, Location l) {
            super(type, l);
        }
    }

    public static class Animal extends CreatureMob implements Animals {
        public Animal(EntityType type, Location l) {
            super(type, l);
        }
    }

    public static class Zombie extends Hostile implements org.bukkit.entity.Zombie {
        public Zombie(Location l) {
            super(EntityType.ZOMBIE, l);
        }
    }

    public static class Skeleton extends Hostile implements org.bukkit.entity.Skeleton {
        public Skeleton(Location l) {
            super(EntityType.SKELETON, l);
        }
    }

    public static class Creeper extends Hostile implements org.bukkit.entity.Creeper {
        public Creeper(Location l) {
            super(EntityType.CREEPER, l);
        }
    }

    public static class Cow extends Animal implements org.bukkit.entity.Cow {
        public Cow(Location l) {
            super(EntityType.COW, l);
        }
    }

    public static class Pig extends Animal implements org.bukkit.entity.Pig {
        public Pig(Location l) {
            super(EntityType.PIG, l);
        }
    }

    public static class Sheep extends Animal implements org.bukkit.entity.Sheep {
        public Sheep(Location l) {
            super(EntityType.SHEEP, l);
        }
    }
}
