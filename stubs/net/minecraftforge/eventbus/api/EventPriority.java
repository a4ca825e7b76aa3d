// Stand-in for Forge 47's net.minecraftforge.eventbus.api.EventPriority (plain replacement, not Forge's code).
package net.minecraftforge.eventbus.api;

public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
