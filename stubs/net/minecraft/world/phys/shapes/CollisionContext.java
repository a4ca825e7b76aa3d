// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.shapes.CollisionContext (plain replacement, not the game's code).
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

/** Who is asking for a shape: an entity, or nobody (empty). */
public interface CollisionContext {
    CollisionContext EMPTY_CONTEXT = () -> null;

    /** The entity asking, or null for the empty context (plain name; the game keeps it in EntityCollisionContext). */
    Entity entity();

    static CollisionContext m_82749_() { return EMPTY_CONTEXT; }
    static CollisionContext m_82750_(Entity e) { return e == null ? EMPTY_CONTEXT : () -> e; }
}
