// Stand-in for Forge 47's net.minecraftforge.client.gui.overlay.NamedGuiOverlay (plain replacement, not Forge's code).
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** One HUD overlay layer, named by its id. */
public record NamedGuiOverlay(ResourceLocation id) {
}
