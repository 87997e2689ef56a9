package com.welvilio.sdk.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.WireFormat;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

/**
 * Field-number-indexed value store behind the nested messages of PBSDKData and PBSDKTransfer.
 * kinds.charAt(n) is the type of field n: i int32 (enums too, by number), l int64, f float,
 * d double, b bool, s string, m message, M repeated message, ' ' no such field. The wire format is
 * proto2 through protobuf-java: only set fields are written, in field-number order, repeated
 * entries in order, messages length-delimited. Unset getters give the proto2 default. A null
 * value leaves a field unset (protobuf would throw). A message field that has no parser for its
 * type keeps the raw bytes of the message.
 */
abstract class PBStore<S extends PBStore<S>> {
    final String kinds;
    final Object[] v;

    PBStore(String kinds) {
        this.kinds = kinds;
        this.v = new Object[kinds.length()];
    }

    /** The kind of field n, with M (repeated message) reported as m. */
    final char kind(int n) {
        char k = kinds.charAt(n);
        return k == 'M' ? 'm' : k;
    }

    @SuppressWarnings("unchecked")
    final S self() {
        return (S) this;
    }

    final boolean has(int n) {
        return v[n] != null;
    }

    final int i(int n) {
        return v[n] == null ? 0 : (Integer) v[n];
    }

    final long l(int n) {
        return v[n] == null ? 0L : (Long) v[n];
    }

    final boolean b(int n) {
        return v[n] != null && (Boolean) v[n];
    }

    final String s(int n) {
        return v[n] == null ? "" : (String) v[n];
    }

    @SuppressWarnings("unchecked")
    final <T> T m(int n, T dflt) {
        return v[n] == null ? dflt : (T) v[n];
    }

    /** Copies every field of o; builders held by o are built, lists are copied. */
    final S from(PBStore<?> o) {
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
        return self();
    }

    static Object built(Object x) {
        return x instanceof Bld ? ((Bld<?>) x).build() : x;
    }

    /** A built message: read-only, serializable. */
    abstract static class Msg<S extends Msg<S>> extends PBStore<S> {
        Msg(String kinds) {
            super(kinds);
        }

        public void writeTo(CodedOutputStream out) throws IOException {
            for (int n = 1; n < v.length; n++) {
                for (Object e : v[n] instanceof List ? (List<?>) v[n] : Collections.singletonList(v[n])) {
                    if (e != null) {
                        write(out, n, built(e));
                    }
                }
            }
        }

        private void write(CodedOutputStream out, int n, Object e) throws IOException {
            switch (kind(n)) {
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

        public int getSerializedSize() {
            return toByteArray().length;
        }
    }

    /** A builder: settable, parses. */
    abstract static class Bld<S extends Bld<S>> extends PBStore<S> {
        Bld(String kinds) {
            super(kinds);
        }

        abstract Msg<?> build();

        /** A builder for the message type of field n, or null to keep its raw bytes. */
        Bld<?> sub(int n) {
            return null;
        }

        final S put(int n, Object x) {
            v[n] = built(x);
            return self();
        }

        @SuppressWarnings("unchecked")
        final S add(int n, Object x) {
            if (x != null) {
                if (v[n] == null) {
                    v[n] = new ArrayList<>();
                }
                ((List<Object>) v[n]).add(built(x));
            }
            return self();
        }

        final S clear(int n) {
            v[n] = null;
            return self();
        }

        /** The live list of field n, its entries turned into builders whose changes count at build(). */
        @SuppressWarnings("unchecked")
        final <M, B> List<B> builders(int n, Function<M, B> toBuilder) {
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

        final S parse(byte[] data) throws InvalidProtocolBufferException {
            try {
                CodedInputStream in = CodedInputStream.newInstance(data);
                merge(in);
                in.checkLastTagWas(0);
                return self();
            } catch (InvalidProtocolBufferException e) {
                throw e;
            } catch (IOException e) {
                throw new InvalidProtocolBufferException(e.getMessage());
            }
        }

        /** Reads fields up to the end or the limit; unknown fields and wrong wire types are skipped. */
        final void merge(CodedInputStream in) throws IOException {
            for (int tag = in.readTag(); tag != 0; tag = in.readTag()) {
                int n = tag >>> 3;
                char k = n < v.length ? kind(n) : ' ';
                if (k == ' ' || (tag & 7) != wireType(k)) {
                    if (!in.skipField(tag)) {
                        return;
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
                        int oldLimit = in.pushLimit(in.readRawVarint32());
                        b.merge(in);
                        in.checkLastTagWas(0);
                        in.popLimit(oldLimit);
                        x = b;
                }
                if (kinds.charAt(n) == 'M') {
                    add(n, x);
                } else {
                    put(n, x);
                }
            }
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
