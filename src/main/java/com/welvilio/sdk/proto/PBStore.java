package com.welvilio.sdk.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * Field-number-indexed value store behind the nested messages of PBSDKData and PBSDKTransfer.
 * kinds.charAt(n) is the type of field n: i int32 (enums too, by number), l int64, f float,
 * d double, b bool, s string, m message, M repeated message, ' ' no such field. The wire format is
 * proto2 through protobuf-java: only set fields are written, in field-number order, repeated
 * entries in order, messages length-delimited. Unset getters give the proto2 default. A null
 * value leaves a field unset (protobuf would throw). A message field that has no parser for its
 * type keeps the raw bytes of the message. The descriptor data of both files is blank, so the
 * messages have no descriptor and no field accessor table, and nothing reads them by reflection.
 */
final class PBStore {
    final String kinds;
    final Object[] v;

    PBStore(String kinds) {
        this.kinds = kinds;
        this.v = new Object[kinds.length()];
    }

    /** The kind of field n, with M (repeated message) reported as m. */
    char kind(int n) {
        char k = kinds.charAt(n);
        return k == 'M' ? 'm' : k;
    }

    boolean has(int n) {
        return v[n] != null;
    }

    int i(int n) {
        return v[n] == null ? 0 : (Integer) v[n];
    }

    long l(int n) {
        return v[n] == null ? 0L : (Long) v[n];
    }

    boolean b(int n) {
        return v[n] != null && (Boolean) v[n];
    }

    String s(int n) {
        return v[n] == null ? "" : (String) v[n];
    }

    @SuppressWarnings("unchecked")
    <T> T m(int n, T dflt) {
        return v[n] == null ? dflt : (T) v[n];
    }

    /** Copies every field of o; builders held by o are built, lists are copied. */
    void from(PBStore o) {
        for (int n = 1; n < v.length; n++) {
            Object x = o.v[n];
            if (x instanceof List) {
                List<Object> copy = new ArrayList<>();
                for (Object e : (List<?>) x) {
                    copy.add(built(e));
                }
                x = copy;
            }
            v[n] = built(x);
        }
    }

    static Object built(Object x) {
        return x instanceof Bld ? ((Bld<?>) x).build() : x;
    }

    /** A built message: read-only, serializable. */
    abstract static class Msg<S extends Msg<S>> extends GeneratedMessage {
        final PBStore fields;
        private final Supplier<? extends Bld<?>> builders;

        Msg(String kinds, Supplier<? extends Bld<?>> builders) {
            this.fields = new PBStore(kinds);
            this.builders = builders;
        }

        @SuppressWarnings("unchecked")
        final S from(Bld<?> builder) {
            fields.from(builder.fields);
            return (S) this;
        }

        final boolean has(int n) { return fields.has(n); }
        final int i(int n) { return fields.i(n); }
        final long l(int n) { return fields.l(n); }
        final boolean b(int n) { return fields.b(n); }
        final String s(int n) { return fields.s(n); }
        final <T> T m(int n, T dflt) { return fields.m(n, dflt); }

        @Override
        public void writeTo(CodedOutputStream out) throws IOException {
            Object[] v = fields.v;
            for (int n = 1; n < v.length; n++) {
                for (Object e : v[n] instanceof List ? (List<?>) v[n] : Collections.singletonList(v[n])) {
                    if (e != null) {
                        write(out, n, built(e));
                    }
                }
            }
        }

        private void write(CodedOutputStream out, int n, Object e) throws IOException {
            switch (fields.kind(n)) {
                case 'i': out.writeInt32(n, (Integer) e); break;
                case 'l': out.writeInt64(n, (Long) e); break;
                case 'f': out.writeFloat(n, (Float) e); break;
                case 'd': out.writeDouble(n, (Double) e); break;
                case 'b': out.writeBool(n, (Boolean) e); break;
                case 's': out.writeString(n, (String) e); break;
                default: out.writeBytes(n, e instanceof ByteString ? (ByteString) e
                        : ByteString.copyFrom(((Msg<?>) e).toByteArray()));
            }
        }

        @Override
        public byte[] toByteArray() {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                CodedOutputStream out = CodedOutputStream.newInstance(bytes);
                writeTo(out);
                out.flush();
                return bytes.toByteArray();
            } catch (IOException e) {
                throw new RuntimeException("Serializing to a byte array threw an IOException", e);
            }
        }

        @Override
        public int getSerializedSize() {
            return toByteArray().length;
        }

        @Override public boolean isInitialized() { return true; }
        @Override protected FieldAccessorTable internalGetFieldAccessorTable() { return null; }
        @Override protected Bld<?> newBuilderForType(BuilderParent parent) { return newBuilderForType(); }
        @Override public Bld<?> newBuilderForType() { return builders.get(); }
        @Override public Bld<?> toBuilder() { return builders.get().from(this); }
        @Override public Msg<?> getDefaultInstanceForType() { return builders.get().build(); }

        // Identity: protobuf compares messages by their descriptor's fields, and there is none.
        @Override public boolean equals(Object other) { return this == other; }
        @Override public int hashCode() { return System.identityHashCode(this); }
    }

    /** A builder: settable, parses. */
    abstract static class Bld<S extends Bld<S>> extends GeneratedMessage.Builder<S> {
        final PBStore fields;

        Bld(String kinds) {
            this.fields = new PBStore(kinds);
        }

        @Override
        public abstract Msg<?> build();

        @Override public Msg<?> buildPartial() { return build(); }
        @Override public Msg<?> getDefaultInstanceForType() { return build().getDefaultInstanceForType(); }
        @Override public boolean isInitialized() { return true; }
        @Override protected GeneratedMessage.FieldAccessorTable internalGetFieldAccessorTable() { return null; }

        /** A builder for the message type of field n, or null to keep its raw bytes. */
        Bld<?> sub(int n) {
            return null;
        }

        @SuppressWarnings("unchecked")
        final S self() {
            return (S) this;
        }

        final S from(Msg<?> message) {
            fields.from(message.fields);
            return self();
        }

        final int i(int n) { return fields.i(n); }
        final long l(int n) { return fields.l(n); }
        final String s(int n) { return fields.s(n); }
        final <T> T m(int n, T dflt) { return fields.m(n, dflt); }

        final S put(int n, Object x) {
            fields.v[n] = built(x);
            return self();
        }

        @SuppressWarnings("unchecked")
        final S add(int n, Object x) {
            Object[] v = fields.v;
            if (x != null) {
                if (v[n] == null) {
                    v[n] = new ArrayList<>();
                }
                ((List<Object>) v[n]).add(built(x));
            }
            return self();
        }

        final S clear(int n) {
            fields.v[n] = null;
            return self();
        }

        /** The live list of field n, its entries turned into builders whose changes count at build(). */
        @SuppressWarnings("unchecked")
        final <M, B> List<B> builders(int n, Function<M, B> toBuilder) {
            Object[] v = fields.v;
            if (v[n] == null) {
                v[n] = new ArrayList<>();
            }
            List<Object> l = (List<Object>) v[n];
            for (int k = 0; k < l.size(); k++) {
                if (!(l.get(k) instanceof Bld)) {
                    l.set(k, toBuilder.apply((M) l.get(k)));
                }
            }
            return (List<B>) l;
        }

        /** Reads fields up to the end or the limit; unknown fields and wrong wire types are skipped. */
        @Override
        public S mergeFrom(CodedInputStream in, ExtensionRegistryLite registry) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                int n = tag >>> 3;
                char k = n < fields.v.length ? fields.kind(n) : ' ';
                if (k == ' ' || (tag & 7) != wireType(k)) {
                    if (!in.skipField(tag)) {
                        return self();
                    }
                    continue;
                }
                Object x;
                switch (k) {
                    case 'i': x = in.readInt32(); break;
                    case 'l': x = in.readInt64(); break;
                    case 'f': x = in.readFloat(); break;
                    case 'd': x = in.readDouble(); break;
                    case 'b': x = in.readBool(); break;
                    case 's': x = in.readString(); break;
                    default:
                        Bld<?> b = sub(n);
                        if (b == null) {
                            x = in.readBytes();
                            break;
                        }
                        in.readMessage(b, registry);
                        x = b;
                }
                if (fields.kinds.charAt(n) == 'M') {
                    add(n, x);
                } else {
                    put(n, x);
                }
            }
            return self();
        }

        private static int wireType(char k) {
            switch (k) {
                case 'i': case 'l': case 'b': return WireFormat.WIRETYPE_VARINT;
                case 'f': return WireFormat.WIRETYPE_FIXED32;
                case 'd': return WireFormat.WIRETYPE_FIXED64;
                default: return WireFormat.WIRETYPE_LENGTH_DELIMITED;
            }
        }
    }
}
