package welvilio.bytes;

/**
 * Read-only view of a run of bytes.
 */
public interface ByteSequence {
    int length();

    byte byteAt(int index);
}
