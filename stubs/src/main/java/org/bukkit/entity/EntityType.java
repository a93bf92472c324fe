// Stand-in for Paper's org.bukkit.entity.EntityType (no registry serves Paper).
package org.bukkit.entity;

// Not every vanilla entity type is here.
public enum EntityType {
    /**
     * Some constants map to broader interfaces than Paper's, such as SPIDER to Monster where Paper
     * gives Spider.
     */
    ITEM(Item.class), EXPERIENCE_ORB(Entity.class), ARROW(Arrow.class), SNOWBALL(Projectile.class),
    MINECART(Entity.class), LIGHTNING_BOLT(LightningStrike.class), ARMOR_STAND(LivingEntity.class), PLAYER(Player.class),
    ZOMBIE(Zombie.class), SKELETON(Skeleton.class), CREEPER(Creeper.class), SPIDER(Monster.class),
    ENDERMAN(Monster.class), WITCH(Monster.class), SLIME(Mob.class), BAT(Mob.class), COW(Cow.class), PIG(Pig.class),
    SHEEP(Sheep.class), CHICKEN(Animals.class), WOLF(Animals.class), HORSE(Animals.class), VILLAGER(Creature.class),
    IRON_GOLEM(Creature.class);

    private final Class<? extends Entity> entityClass;

    EntityType(Class<? extends Entity> entityClass) {
        this.entityClass = entityClass;
    }

    public Class<? extends Entity> getEntityClass() {
        return entityClass;
    }

    public boolean isAlive() {
        return LivingEntity.class.isAssignableFrom(entityClass);
    }

    public boolean isSpawnable() {
        return this != PLAYER;
    }
}
