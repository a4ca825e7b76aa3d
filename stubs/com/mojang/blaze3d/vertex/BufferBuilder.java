// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.vertex.BufferBuilder (plain replacement, not the game's code).
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

/** Records every finished vertex (position, colour 0-255, normal) in {@link #vertices}. */
public class BufferBuilder implements VertexConsumer {
    public record Vertex(double x, double y, double z, int r, int g, int b, int a, float nx, float ny, float nz) {}

    public final List<Vertex> vertices = new ArrayList<>();
    private double x, y, z;
    private int r = 255, g = 255, b = 255, a = 255;
    private float nx, ny, nz;

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        nx = x;
        ny = y;
        nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        vertices.add(new Vertex(x, y, z, r, g, b, a, nx, ny, nz));
        // Colour resets to opaque white and the normal to zero per vertex; the game's
        // BufferBuilder has no such defaults and expects every format element supplied.
        r = g = b = a = 255;
        nx = ny = nz = 0;
    }
}
