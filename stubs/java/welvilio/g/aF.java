// Stand-in for the shaded protobuf runtime: com.google.protobuf.GeneratedMessage (with the
// toByteArray of AbstractMessageLite). Messages write themselves to protobuf-java's
// CodedOutputStream.
package welvilio.g;

import com.google.protobuf.CodedOutputStream;

import java.io.IOException;

public abstract class aF implements bb {
    /** When true, builders create their nested field builders up front (a testing switch). */
    protected static boolean alwaysUseFieldBuilders;

    /** newBuilderForType(BuilderParent): a builder whose changes mark the parent dirty. */
    protected abstract aG newBuilderForType(aI parent);

    public abstract void writeTo(CodedOutputStream out) throws IOException;

    public abstract int getSerializedSize();

    @Override
    public final byte[] toByteArray() {
        byte[] result = new byte[getSerializedSize()];
        CodedOutputStream out = CodedOutputStream.newInstance(result);
        try {
            writeTo(out);
        } catch (IOException e) {
            throw new RuntimeException("Serializing to a byte array threw an IOException.", e);
        }
        out.checkNoSpaceLeft();
        return result;
    }
}
