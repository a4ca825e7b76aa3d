// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.AttributeInstance (plain replacement, not the game's code).
package net.minecraft.world.entity.ai.attributes;

/** A base value (no modifiers are modelled); the value is the base kept in the attribute's range. */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;

    public AttributeInstance(Attribute attribute) {
        this.attribute = attribute;
        this.baseValue = attribute.m_22082_();
    }

    public Attribute m_22099_() { return attribute; }
    public double m_22115_() { return baseValue; }
    public void m_22100_(double v) { baseValue = v; }
    /** getValue */
    public double m_22135_() { return attribute.m_6740_(baseValue); }
}
