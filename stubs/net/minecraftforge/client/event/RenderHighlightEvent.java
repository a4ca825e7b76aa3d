// Stand-in for Forge 47's net.minecraftforge.client.event.RenderHighlightEvent (plain replacement, not Forge's code).
package net.minecraftforge.client.event;

import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Event;

/** Posted before the outline of the targeted block is drawn; cancelling suppresses the outline. */
public class RenderHighlightEvent extends Event {
    private final HitResult target;

    public RenderHighlightEvent(HitResult target) { this.target = target; }

    @Override
    public boolean isCancelable() { return true; }

    public HitResult getTarget() { return target; }

    public static class Block extends RenderHighlightEvent {
        public Block(net.minecraft.world.phys.BlockHitResult target) { super(target); }

        @Override
        public net.minecraft.world.phys.BlockHitResult getTarget() { return (net.minecraft.world.phys.BlockHitResult) super.getTarget(); }
    }
}
