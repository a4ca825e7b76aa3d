// Stand-in for Forge 47's net.minecraftforge.network.simple.SimpleChannel (plain replacement, not Forge's code).
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Messages are encoded into a FriendlyByteBuf (discriminator byte + payload), decoded by discriminator on
 * the receiving side and handed to the handler. One JVM plays both sides: the client is Minecraft's
 * local player, its server side the current server's player with the same UUID. A message to a player
 * that has no client here is encoded and logged but not delivered.
 */
public class SimpleChannel {
    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    /** Host record of one send: direction, the server player involved (sender or target), message, delivered? */
    public record Delivery(NetworkDirection direction, ServerPlayer player, Object message, boolean delivered) {}

    private final ResourceLocation name;
    private final String version;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();
    /** Host: every message sent on this channel, in order (tests may clear it). */
    public final List<Delivery> log = new CopyOnWriteArrayList<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.version = version;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Discriminator out of range: " + index);
        if (byIndex.containsKey(index) || byType.containsKey(messageType))
            throw new IllegalArgumentException("Duplicate message registration " + index + " / " + messageType.getName() + " on " + name);
        Codec<MSG> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer);
        byIndex.put(index, codec);
        byType.put(messageType, codec);
    }

    /** Client → server, with the client player's server-side player as sender. */
    public <MSG> void sendToServer(MSG message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        ServerPlayer sender = local == null || server == null ? null : server.m_6846_().m_11259_(local.m_20148_());
        deliver(NetworkDirection.PLAY_TO_SERVER, sender, sender != null, message);
    }

    /** Server → the target's players; delivered to this JVM's client when it plays one of them. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        for (ServerPlayer player : target.players()) {
            deliver(NetworkDirection.PLAY_TO_CLIENT, player, local != null && local.m_20148_().equals(player.m_20148_()), message);
        }
    }

    @SuppressWarnings("unchecked")
    private <MSG> void deliver(NetworkDirection direction, ServerPlayer player, boolean connected, MSG message) {
        Codec<MSG> codec = (Codec<MSG>) byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        FriendlyByteBuf buf = new FriendlyByteBuf();
        buf.writeByte(codec.index());
        codec.encoder().accept(message, buf);
        log.add(new Delivery(direction, player, message, connected));
        if (!connected) return;

        Codec<Object> receiver = (Codec<Object>) byIndex.get(buf.readByte() & 0xFF);
        Object decoded = receiver.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, direction == NetworkDirection.PLAY_TO_SERVER ? player : null);
        receiver.handler().accept(decoded, () -> ctx);
    }

    public ResourceLocation getName() { return name; }

    public String getProtocolVersion() { return version; }

    /** Whether a client on this channel accepts a server reporting that version. */
    public boolean clientAccepts(String serverVersion) { return clientAcceptedVersions.test(serverVersion); }

    /** Whether the server on this channel accepts a client reporting that version. */
    public boolean serverAccepts(String clientVersion) { return serverAcceptedVersions.test(clientVersion); }
}
