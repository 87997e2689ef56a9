// Stand-in for the shaded protobuf runtime: com.google.protobuf.UnknownFieldSet. It wraps
// protobuf-java's set.
package welvilio.g;

import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.UncheckedIOException;

public final class bB {
    private static final bB DEFAULT = new bB(UnknownFieldSet.getDefaultInstance());

    final UnknownFieldSet set;

    bB(UnknownFieldSet set) {
        this.set = set;
    }

    public static bB getDefaultInstance() {
        return DEFAULT;
    }

    /** newBuilder(UnknownFieldSet): a builder starting with the fields of the given set. */
    public static bC a(bB from) {
        return new bC(UnknownFieldSet.newBuilder(from.set));
    }

    public void writeTo(CodedOutputStream out) {
        try {
            set.writeTo(out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getSerializedSize() {
        return set.getSerializedSize();
    }
}
