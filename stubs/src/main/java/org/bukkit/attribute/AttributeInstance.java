// Stand-in for Paper's org.bukkit.attribute.AttributeInstance (no registry serves Paper).
package org.bukkit.attribute;

// No modifiers exist in the stand-in, so the value is the base value.
public class AttributeInstance {
    private final Attribute attribute;
    private double base;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.base = attribute.defaultValue;
    }

    public double getBaseValue() {
        return base;
    }

    public void setBaseValue(double value) {
        this.base = value;
    }

    public double getValue() {
        return base;
    }

    public double getDefaultValue() {
        return attribute.defaultValue;
    }
}
