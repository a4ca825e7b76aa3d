/*
 * Intercepts the looting client's single-pickup call. When the selected nearby entry was added by
 * LootScannerMixin, it sends a CPickupItemVisualPacket with the chest position and slot index
 * stored in PickupCache, then cancels the original pickup. Entries are matched by identity hash
 * code, so this only works for entries registered during the most recent scan.
 */
package com.zendania.compat;

import com.zendania.ZendaNiaMod;
import com.zendania.internal.PickupCache;
import com.zendania.network.CPickupItemVisualPacket;

import java.util.List;

import net.minecraftforge.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.mohuia.better_looting.client.Core", remap = false)
public class CoreMixin {

    @Inject(
        method = "handleInputLogic",
        at = @At(value = "INVOKE", target = "Lcom/mohuia/better_looting/client/core/pipeline/ActionDispatcher;sendSinglePickup(Lcom/mohuia/better_looting/client/core/pipeline/SelectionManager;)V", remap = false),
        cancellable = true,
        remap = false
    )
    private void onBeforeSinglePickup(CallbackInfo ci) {
        if (!ModList.get().isLoaded("better_looting")) return;
        
        try {
            Class<?> coreClass = Class.forName("com.mohuia.better_looting.client.Core");
            Object core = coreClass.getField("INSTANCE").get(null);
            List<?> items = (List<?>) coreClass.getMethod("getNearbyItems").invoke(core);
            int idx = (int) coreClass.getMethod("getSelectedIndex").invoke(core);
            
            // An out-of-range index, such as -1 when nothing is selected, leaves the original
            // pickup to run.
            if (idx < 0 || idx >= items.size()) return;
            
            Object entry = items.get(idx);
            // Removing the entry rather than reading it means each cached entry sends at most one
            // packet; a second press on the same entry finds null and falls through to the normal
            // pickup.
            PickupCache.PickupData data = PickupCache.remove(System.identityHashCode(entry));
            
            if (data == null) return;
            
            ZendaNiaMod.CHANNEL.sendToServer(new CPickupItemVisualPacket(data.pos, data.renderIndex));
            // Cancelling happens only after a packet is sent, so ordinary entries with no cache
            // record keep their normal pickup behaviour.
            ci.cancel();
            
        } catch (Exception ignored) {
        }
    }
}
