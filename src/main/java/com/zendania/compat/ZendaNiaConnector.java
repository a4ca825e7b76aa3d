/*
 * Registers the zendania.mixins.json mixin configuration when Mixin calls this connector's connect
 * hook.
 */
package com.zendania.compat;

import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.connect.IMixinConnector;

/**
 * Mixin Connector for ZendaNia.
 */
public class ZendaNiaConnector implements IMixinConnector {
    @Override
    public void connect() {
        Mixins.addConfiguration("zendania.mixins.json");
    }
}
