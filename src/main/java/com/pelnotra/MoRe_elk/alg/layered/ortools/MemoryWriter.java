/*
 * Serializes ints, longs, doubles and length-prefixed UTF-8 strings into a native JNA buffer at a
 * running offset. write calls the supplied function twice: first with a writer that has no memory
 * and only advances the offset to measure the size, then with a buffer of exactly that size. The
 * function must therefore emit the same sequence in both passes.
 */
package com.pelnotra.MoRe_elk.alg.layered.ortools;

import com.sun.jna.Memory;

import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

public final class MemoryWriter {
    private final Memory mem;
    /**
     * Byte offset of the next write, which also equals the bytes written or measured so far.
     */
    private long p = 0L;

    private MemoryWriter(Memory mem) { this.mem = mem; }

    /* function that can first simulate to calculate needed size and then write */
    public static Memory write(Consumer<MemoryWriter> func) {
        // dry-run for size
        MemoryWriter dry = new MemoryWriter(null);
        func.accept(dry);
        long size = dry.size();
        // allocate and write
        MemoryWriter w = new MemoryWriter(new Memory(size));
        func.accept(w);
        // Catches functions that do not emit the same bytes in both passes.
        if (w.size() != size)
            throw new IllegalStateException(
                    "Buffer size mismatch: allocated = " + size + " written = " + w.size());
        return w.getMemory();
    }

    public void i32(int v) {
        if (mem != null) mem.setInt(p, v);
        p += Integer.BYTES;
    }

    public void i64(long v) {
        if (mem != null) mem.setLong(p, v);
        p += Long.BYTES;
    }

    public void dbl(double d) {
        if (mem != null) mem.setDouble(p, d);
        p += Double.BYTES;
    }

    /**
     * Layout: a 4-byte length, the bytes, then zero padding to a multiple of 4. Example: "abcde"
     * takes 4 + 5 + 3 = 12 bytes, and an empty string takes 4.
     */
    public void str(String s) {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        i32(bytes.length);
        if (mem != null)
            for (int i = 0; i < bytes.length; i++)
                mem.setByte(p + i, bytes[i]);

        p += bytes.length;
        // pad to a multiple of 4 bytes
        int rem = bytes.length % 4;
        if (rem != 0) {
            if (mem != null)
                for (int i = 0; i < 4 - rem; i++)
                    mem.setByte(p + i, (byte)0);

            p += 4 - rem;
        }
    }

    public long size() { return p; }

    /**
     * @return the mem
     */
    public Memory getMemory() {
        return mem;
    }
}
