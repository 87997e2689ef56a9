// Stand-in for the shaded protobuf runtime: com.google.protobuf.SingleFieldBuilder: one nested
// message, built or as a live builder; a change marks the parent dirty. Comments: protobuf's names.
package welvilio.g;

@SuppressWarnings("unchecked")
public final class bm<M extends aF, B extends aG, I> implements aI {
    private aI parent;
    private B builder;
    private M message;
    private boolean clean;

    public bm(M message, aI parent, boolean clean) {
        if (message == null) {
            throw new NullPointerException();
        }
        this.message = message;
        this.parent = parent;
        this.clean = clean;
    }

    @Override public void a() { changed(); } // markDirty
    void b() { parent = null; } // dispose
    public I f() { return builder != null ? (I) builder : (I) message; } // getMessageOrBuilder

    /** getMessage() */
    public M c() {
        if (message == null) {
            message = (M) builder.buildPartial();
        }
        return message;
    }

    public M d() { clean = true; return c(); } // build

    /** getBuilder(): from here on the builder holds the value. */
    public B e() {
        if (builder == null) {
            builder = (B) message.newBuilderForType(this);
            builder.mergeFrom(message);
            builder.markClean();
        }
        return builder;
    }

    /** setMessage(M) */
    public bm<M, B, I> a(M value) {
        if (value == null) {
            throw new NullPointerException();
        }
        message = value;
        dropBuilder();
        changed();
        return this;
    }

    /** mergeFrom(M): a default value is simply replaced. */
    public bm<M, B, I> b(M value) {
        if (builder == null && message == message.getDefaultInstanceForType()) {
            message = value;
        } else {
            e().mergeFrom(value);
        }
        changed();
        return this;
    }

    /** clear(): back to the default instance. */
    public bm<M, B, I> g() {
        message = (M) (message != null ? message : builder).getDefaultInstanceForType();
        dropBuilder();
        changed();
        return this;
    }

    private void dropBuilder() {
        if (builder != null) {
            builder.dispose();
            builder = null;
        }
    }

    private void changed() {
        if (builder != null) {
            message = null;
        }
        if (clean && parent != null) {
            parent.a();
            clean = false;
        }
    }
}
