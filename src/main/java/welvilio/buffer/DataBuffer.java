/*
 * Gathers appended byte arrays into one array that grows on demand; size counts the bytes in use,
 * and reset keeps the storage for reuse.
 */
package welvilio.buffer;

import java.util.Arrays;

/**
 * Growable byte buffer for the request and response data of one socket.
 */
public class DataBuffer {
    private byte[] data;
    private int size = 0;

    public DataBuffer(int capacity) {
        this.data = new byte[capacity];
    }

    public void append(byte[] bytes) {
        if (bytes == null) {
            return;
        }
        if (size + bytes.length > data.length) {
            // Capacity becomes the larger of double and the exact need: 10 used of 16 plus 20 new
            // gives max(30, 32) = 32.
            data = Arrays.copyOf(data, Math.max(size + bytes.length, data.length * 2));
        }
        System.arraycopy(bytes, 0, data, size, bytes.length);
        size += bytes.length;
    }

    public void reset() {
        size = 0;
    }

    public int size() {
        return size;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }
}
