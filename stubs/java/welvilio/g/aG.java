// Stand-in for the shaded protobuf runtime: com.google.protobuf.GeneratedMessage.Builder (unknown
// fields, parent link). The erasure bridges the decompiler renamed (clear, clone_2..6, mergeFrom_3,
// mergeFrom_22, build_2, ...) come last and hand on to clear_2, clone_5, mergeFrom_14.
package welvilio.g;

public abstract class aG extends c {
    private aI parent;
    private boolean clean;
    private bB unknownFields = bB.getDefaultInstance();

    protected aG() {
    }

    protected aG(aI parent) {
        this.parent = parent;
    }

    // The descriptor data is blank, so there is no accessor table (internalGetFieldAccessorTable)
    // and no descriptor; the first-commit builder returns PBSDKData's unset statics instead.
    protected aN a() { return null; }
    @Override public ai getDescriptorForType() { return null; }

    /** clear(): drops the unknown fields; subclasses clear their own fields. */
    public aG clear_2() {
        unknownFields = bB.getDefaultInstance();
        k();
        return this;
    }

    /** clone(): a new builder of the same type holding a copy of this one's fields. */
    public aG clone_5() {
        aG copy = ((aF) getDefaultInstanceForType()).newBuilderForType(null);
        copy.mergeFrom(buildPartial());
        return copy;
    }

    /** mergeFrom(CodedInputStream, ExtensionRegistryLite): reads fields up to tag 0. */
    public abstract aG mergeFrom_14(i in, aB extensionRegistry);

    /** onBuilt(): a built child is clean until it changes again. */
    protected final void g() {
        if (parent != null) {
            clean = true;
        }
    }

    /** onChanged(): tells the parent once after each build. */
    protected final void k() {
        if (clean && parent != null) {
            parent.a();
            clean = false;
        }
    }

    protected final aI j() { return this::k; } // getParentForChildren
    protected final boolean i() { return clean; } // isClean
    void dispose() { parent = null; }
    void markClean() { clean = true; }
    public final bB getUnknownFields() { return unknownFields; }

    public aG setUnknownFields(bB fields) {
        unknownFields = fields;
        k();
        return this;
    }

    public aG mergeUnknownFields(bB fields) {
        unknownFields = bB.a(unknownFields).mergeFrom(fields).a();
        k();
        return this;
    }

    /** parseUnknownField(...): keeps the field in the set; false for an end-group tag. */
    protected final boolean a(i in, bC unknownFields, aB extensionRegistry, int tag) {
        return unknownFields.mergeFieldFrom(tag, in);
    }

    public c clear() { return clear_2(); }
    public c clone_6() { return clone_5(); }
    public bc mergeFrom_22(i in, aB registry) { return mergeFrom_14(in, registry); }
    public bc clone_3() { return clone_5(); }
    public bc mergeFrom(bb other) { return mergeFrom_15(other); }
    public bc clear_3() { return clear_2(); }
    @Override public be mergeFrom(i in, aB registry) { return mergeFrom_14(in, registry); }
    public be clone_4() { return clone_5(); }
    public bd build_2() { return build(); }
    public be clear_4() { return clear_2(); }
    public e mergeFrom_3(i in, aB registry) { return mergeFrom_14(in, registry); }
    public e clone_2() { return clone_5(); }
}
