// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.MultiBufferSource (plain replacement, not the game's code).
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public interface MultiBufferSource {
    VertexConsumer m_6299_(RenderType type);

    /** Keeps one recording BufferBuilder per render type; read back with {@link #vertices} and {@link #drawn}. */
    class BufferSource implements MultiBufferSource {
        public final Map<RenderType, BufferBuilder> buffers = new LinkedHashMap<>();
        /** Host: per render type, how many of its recorded vertices m_109912_ (endBatch) has drawn. */
        public final Map<RenderType, Integer> drawn = new HashMap<>();

        @Override
        public VertexConsumer m_6299_(RenderType type) {
            return buffers.computeIfAbsent(type, t -> new BufferBuilder());
        }

        /** Host: vertices drawn so far with the given type (empty when none). */
        public List<BufferBuilder.Vertex> vertices(RenderType type) {
            BufferBuilder b = buffers.get(type);
            return b == null ? List.of() : b.vertices;
        }

        /** endBatch(type): draws the vertices queued for the type (they stay recorded for reading back). */
        public void m_109912_(RenderType type) {
            drawn.put(type, vertices(type).size());
        }

        /** Host: forget everything recorded. */
        public void clear() {
            buffers.clear();
            drawn.clear();
        }
    }
}
