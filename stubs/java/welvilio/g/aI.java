// Stand-in for the shaded protobuf runtime: com.google.protobuf.GeneratedMessage.BuilderParent.
package welvilio.g;

public interface aI {
    /** markDirty(): a child builder changed, so the parent's built message is stale. */
    void a();
}
