/*
 * Writes the lookup table straight into a ByteBuffer by absolute index, with texel i in bytes 4i
 * to 4i+3. That is why the position never moves, and why the buffer needs at least 1024 bytes.
 * reset gives the identity table; fill computes one row of TABLES.
 */
package app.render;

import java.nio.ByteBuffer;

/**
 * Fills the 256x1 RGBA colour lookup table that ShaderProgram's fragment shader samples. Each
 * channel is looked up twice: R, G and B hold the per-channel curves and A the master curve
 * applied after them.
 */
public final class LutPacker {
    public static final LutPacker INSTANCE = new LutPacker();

    /**
     * One filter per row: red, green and blue gamma, then the master contrast around mid grey.
     * The tree holds no filter data, so these are plain curves of our own; the morph screen
     * itself only uses the identity table.
     */
    public static final float[][] TABLES = {
        {0.85f, 1.0f, 1.2f, 1.0f},
        {1.2f, 1.0f, 0.85f, 1.0f},
        {1.0f, 1.0f, 1.0f, 1.3f},
        {1.0f, 1.0f, 1.0f, 0.7f},
        {0.8f, 0.95f, 1.3f, 1.1f},
        {1.1f, 0.9f, 1.1f, 1.0f},
    };

    private LutPacker() {
    }

    /**
     * The identity table: texel i is (i, i, i, i). The buffer position stays 0.
     */
    public final void reset(ByteBuffer buffer) {
        for (int i = 0; i < 256; i++) {
            for (int c = 0; c < 4; c++) {
                buffer.put(i * 4 + c, (byte) i);
            }
        }
    }

    /**
     * Writes filter tableIndex (0-based) into the buffer. The buffer position stays 0.
     */
    public final void fill(ByteBuffer buffer, int tableIndex) {
        // tableIndex must be 0 to 5; any other value throws ArrayIndexOutOfBoundsException.
        float[] table = TABLES[tableIndex];
        for (int i = 0; i < 256; i++) {
            // Levels 0 to 255 become 0 to 1 before the curve. For example, i = 128 with gamma 1.2
            // gives (128/255)^1.2, about 0.437, stored as 112.
            float v = i / 255f;
            for (int c = 0; c < 3; c++) {
                buffer.put(i * 4 + c, toByte((float) Math.pow(v, table[c])));
            }
            // Contrast scales the distance from 0.5 and is then clamped. For example, with 1.3 and
            // i = 230: 0.5 + 0.402 × 1.3 is about 1.023, which clamps to 255.
            buffer.put(i * 4 + 3, toByte(0.5f + (v - 0.5f) * table[3]));
        }
    }

    private static byte toByte(float v) {
        // Clamping to 0..1 first keeps the rounded value in 0..255. The cast keeps the low 8 bits,
        // so 200 is stored as the signed byte -56, which has the same bits.
        return (byte) Math.round(Math.max(0f, Math.min(1f, v)) * 255f);
    }
}
