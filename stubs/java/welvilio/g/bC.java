// Stand-in for the shaded protobuf runtime: com.google.protobuf.UnknownFieldSet.Builder. It wraps
// protobuf-java's builder.
package welvilio.g;

import com.google.protobuf.UnknownFieldSet;

public final class bC {
    private final UnknownFieldSet.Builder builder;

    bC(UnknownFieldSet.Builder builder) {
        this.builder = builder;
    }

    /** build() */
    public bB a() {
        return new bB(builder.build());
    }

    bC mergeFrom(bB other) {
        builder.mergeFrom(other.set);
        return this;
    }

    /** Reads one field of this tag into the set; false for an end-group tag. */
    boolean mergeFieldFrom(int tag, i in) {
        return i.read(() -> builder.mergeFieldFrom(tag, in.in));
    }
}
