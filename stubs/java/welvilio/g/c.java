// Stand-in for the shaded protobuf runtime: com.google.protobuf.AbstractMessage.Builder.
package welvilio.g;

public abstract class c extends e implements bc {
    /**
     * mergeFrom(Message): the generic merge. Without field reflection it reads the other message's
     * serialized form, which sets exactly the fields present there and appends repeated ones.
     */
    public c mergeFrom_15(bb other) {
        if (other.getDefaultInstanceForType() != getDefaultInstanceForType()) {
            throw new IllegalArgumentException(
                    "mergeFrom(Message) can only merge messages of the same type.");
        }
        mergeFrom(i.newInstance(other.toByteArray()), aB.getEmptyRegistry());
        return this;
    }

    /** newUninitializedMessageException(Message) */
    protected static bA a(bb message) {
        return new bA(message);
    }
}
