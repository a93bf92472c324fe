// Stand-in for Paper's org.bukkit.attribute.Attributable (no registry serves Paper).
package org.bukkit.attribute;

public interface Attributable {
    AttributeInstance getAttribute(Attribute attribute);
}
