// Stand-in for the shaded protobuf runtime: com.google.protobuf.Message.Builder. Its renamed
// bridges (mergeFrom_22, clone_3, mergeFrom(bb), clear_3) are declared by aG.
package welvilio.g;

public interface bc extends be, bg {
    bb build();

    bb buildPartial();

    ai getDescriptorForType();
}
