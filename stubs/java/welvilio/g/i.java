// Stand-in for the shaded protobuf runtime: com.google.protobuf.CodedInputStream, handing on to
// protobuf-java's. Bad or truncated input throws the unchecked aY (the builder declares no throws).
package welvilio.g;

import com.google.protobuf.CodedInputStream;

import java.io.IOException;

public final class i {
    interface Read<T> {
        T run() throws IOException;
    }

    final CodedInputStream in;

    private i(CodedInputStream in) {
        this.in = in;
    }

    public static i newInstance(byte[] data) {
        return new i(CodedInputStream.newInstance(data));
    }

    static <T> T read(Read<T> read) {
        try {
            return read.run();
        } catch (IOException e) {
            aY failure = new aY(e.getMessage());
            failure.initCause(e);
            throw failure;
        }
    }

    public int a() { return read(in::readTag); } // readTag: 0 at the end or at the limit
    public long d() { return read(in::readInt64); } // readInt64 (the same varint as readUInt64)
    public int n() { return read(in::readRawVarint32); } // readRawVarint32
    public int c(int byteLimit) { return read(() -> in.pushLimit(byteLimit)); } // pushLimit
    public int r() { return in.getBytesUntilLimit(); } // getBytesUntilLimit
    public void d(int oldLimit) { in.popLimit(oldLimit); } // popLimit
    public int readInt32() { return read(in::readInt32); }
    public String readString() { return read(in::readString); }

    /** Skips the field of this tag; false for an end-group tag. */
    public boolean skipField(int tag) { return read(() -> in.skipField(tag)); }

    public void checkLastTagWas(int value) {
        read(() -> {
            in.checkLastTagWas(value);
            return null;
        });
    }

    /** readMessage(MessageLite.Builder, ExtensionRegistryLite): a length, then that many bytes. */
    public void a(be builder, aB extensionRegistry) {
        int oldLimit = c(n());
        builder.mergeFrom(this, extensionRegistry);
        checkLastTagWas(0);
        d(oldLimit);
    }
}
