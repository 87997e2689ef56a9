package com.welvilio.sdk.proto;

import welvilio.g.aB;
import welvilio.g.aG;
import welvilio.g.aI;
import welvilio.g.aN;
import welvilio.g.aY;
import welvilio.g.ai;
import welvilio.g.bB;
import welvilio.g.bC;
import welvilio.g.bb;
import welvilio.g.bc;
import welvilio.g.bd;
import welvilio.g.be;
import welvilio.g.bi;
import welvilio.g.bm;
import welvilio.g.c;
import welvilio.g.e;
import welvilio.g.i;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder for ActivityResult: an optional activity, repeated threads and methodInfos messages, and
 * repeated memoryStream and cpuStream values. Each message field is kept either as a plain value
 * or list, or inside a field builder, never both at once.
 */
public final class PBSDKData$ActivityResult$Builder extends aG implements
        PBSDKData$ActivityResultOrBuilder {
    // Bit 1: activity set, 2: threads mutable, 4: methodInfos mutable,
    // 8: memoryStream mutable, 16: cpuStream mutable.
    private int bitField;
    private PBSDKData$ActivityInfo activity = PBSDKData$ActivityInfo.getDefaultInstance();
    private bm activityBuilder;
    private List threads = Collections.emptyList();
    private bi threadsBuilder;
    private List methodInfos = Collections.emptyList();
    private bi methodInfosBuilder;
    private List memoryStream = Collections.emptyList();
    private List cpuStream = Collections.emptyList();

    public static final ai getDescriptor() {
        return PBSDKData.activityResultDescriptor;
    }

    @Override
    protected final aN a() {
        return PBSDKData.activityResultFieldAccessorTable;
    }

    PBSDKData$ActivityResult$Builder() {
        maybeForceBuilderInitialization();
    }

    private PBSDKData$ActivityResult$Builder(aI builderParent) {
        super(builderParent);
        maybeForceBuilderInitialization();
    }

    /**
     * Field builders are created up front only when PBSDKData$ActivityResult.access$000() is true;
     * otherwise they are created lazily on the first builder-style access.
     */
    private void maybeForceBuilderInitialization() {
        if (PBSDKData$ActivityResult.access$000()) {
            getActivityFieldBuilder();
            getThreadsFieldBuilder();
            getMethodInfosFieldBuilder();
        }
    }

    @Override
    public final PBSDKData$ActivityResult$Builder clear_2() {
        // Each mask clears one bit: -2 is ~1, -3 is ~2, -5 is ~4, -9 is ~8, -17 is ~16. When a
        // field builder exists it is reset in place and the list field is left alone, because it
        // is null while the builder owns the data.
        super.clear_2();
        if (this.activityBuilder == null) {
            this.activity = PBSDKData$ActivityInfo.getDefaultInstance();
        } else {
            this.activityBuilder.g();
        }
        this.bitField &= -2;
        if (this.threadsBuilder == null) {
            this.threads = Collections.emptyList();
            this.bitField &= -3;
        } else {
            this.threadsBuilder.e();
        }
        if (this.methodInfosBuilder == null) {
            this.methodInfos = Collections.emptyList();
            this.bitField &= -5;
        } else {
            this.methodInfosBuilder.e();
        }
        this.memoryStream = Collections.emptyList();
        this.bitField &= -9;
        this.cpuStream = Collections.emptyList();
        this.bitField &= -17;
        return this;
    }

    @Override
    public final PBSDKData$ActivityResult$Builder clone_5() {
        // The copy goes through buildPartial, so it has no uninitialized check, and it freezes
        // this builder's lists, which later edits here will copy first.
        return new PBSDKData$ActivityResult$Builder()
                .mergeFrom(buildPartial());
    }

    @Override
    public final ai getDescriptorForType() {
        return PBSDKData$ActivityResult.getDescriptor();
    }

    @Override
    public final PBSDKData$ActivityResult getDefaultInstanceForType() {
        return PBSDKData$ActivityResult.getDefaultInstance();
    }

    @Override
    public final PBSDKData$ActivityResult build() {
        PBSDKData$ActivityResult result;
        result = buildPartial();
        if (!result.isInitialized()) {
            // build rejects a result with uninitialized nested messages; buildPartial does not
            // check.
            throw a(result);
        }
        return result;
    }

    @Override
    public final PBSDKData$ActivityResult buildPartial() {
        PBSDKData$ActivityResult result;
        result = new PBSDKData$ActivityResult(this, (byte) 0);
        int from_bitField;
        int to_bitField;
        from_bitField = bitField;
        to_bitField = 0;
        // Only the presence bit is carried over. The list bits describe this builder's ownership
        // and mean nothing to the message.
        if ((from_bitField & 1) == 1) {
            to_bitField |= 1;
        }
        if (this.activityBuilder == null) {
            result.activity = this.activity;
        } else {
            result.activity = ((PBSDKData$ActivityInfo) this.activityBuilder.d());
        }
        // The list is wrapped read-only and its mutable bit cleared, because the built message now
        // shares it. The next change here copies it first, so the built message never sees later
        // edits.
        if (this.threadsBuilder == null) {
            if ((this.bitField & 2) == 2) {
                this.threads = Collections.unmodifiableList(this.threads);
                this.bitField &= -3;
            }
            result.threads = this.threads;
        } else {
            result.threads = this.threadsBuilder.f();
        }
        if (this.methodInfosBuilder == null) {
            if ((this.bitField & 4) == 4) {
                this.methodInfos = Collections.unmodifiableList(this.methodInfos);
                this.bitField &= -5;
            }
            result.methodInfos = this.methodInfos;
        } else {
            result.methodInfos = this.methodInfosBuilder.f();
        }
        if ((this.bitField & 8) == 8) {
            this.memoryStream = Collections.unmodifiableList(this.memoryStream);
            this.bitField &= -9;
        }
        result.memoryStream = this.memoryStream;
        if ((this.bitField & 16) == 16) {
            this.cpuStream = Collections.unmodifiableList(this.cpuStream);
            this.bitField &= -17;
        }
        result.cpuStream = this.cpuStream;
        // The activity is copied whether or not bit 1 is set. hasActivity on the result depends
        // only on this bit.
        result.bitField = to_bitField;
        g();
        return result;
    }

    @Override
    public final PBSDKData$ActivityResult$Builder mergeFrom_15(bb other) {
        // A message of the same type takes the field-by-field path; any other type goes to the
        // generic merge in the superclass.
        if ((other) instanceof PBSDKData$ActivityResult) {
            return mergeFrom(((PBSDKData$ActivityResult) other));
        } else {
            super.mergeFrom_15(other);
            return this;
        }
    }

    public final PBSDKData$ActivityResult$Builder mergeFrom(PBSDKData$ActivityResult other) {
        // Merging the default instance changes nothing, so it returns at once; unknown fields are
        // not merged in this case.
        if (other == PBSDKData$ActivityResult.getDefaultInstance()) {
            return this;
        }
        // A present activity is merged into the current one rather than replacing it; see
        // mergeActivity.
        if (other.hasActivity()) {
            mergeActivity(other.getActivity());
        }
        if (this.threadsBuilder == null) {
            if (!other.threads.isEmpty()) {
                // When this list is empty, the other message's list is shared rather than copied,
                // and the mutable bit is cleared so a later add copies it first. Otherwise the
                // lists are joined in order, this builder's items first.
                if (this.threads.isEmpty()) {
                    this.threads = other.threads;
                    this.bitField &= -3;
                } else {
                    ensureThreadsIsMutable();
                    this.threads.addAll(other.threads);
                }
                k();
            }
        } else {
            if (!other.threads.isEmpty()) {
                // When the threads field builder's d() is true it is dropped and the other list is
                // taken over directly, then a new field builder is created only if access$800() is
                // true. Otherwise the other items go through the builder with a().
                if (this.threadsBuilder.d()) {
                    this.threadsBuilder.b();
                    this.threadsBuilder = null;
                    this.threads = other.threads;
                    this.bitField &= -3;
                    this.threadsBuilder =
                            PBSDKData$ActivityResult.access$800() ?
                                    getThreadsFieldBuilder() : null;
                } else {
                    this.threadsBuilder.a(other.threads);
                }
            }
        }
        if (this.methodInfosBuilder == null) {
            if (!other.methodInfos.isEmpty()) {
                if (this.methodInfos.isEmpty()) {
                    this.methodInfos = other.methodInfos;
                    this.bitField &= -5;
                } else {
                    ensureMethodInfosIsMutable();
                    this.methodInfos.addAll(other.methodInfos);
                }
                k();
            }
        } else {
            if (!other.methodInfos.isEmpty()) {
                // Same handling as for threads, with access$1000() choosing whether to recreate
                // the field builder.
                if (this.methodInfosBuilder.d()) {
                    this.methodInfosBuilder.b();
                    this.methodInfosBuilder = null;
                    this.methodInfos = other.methodInfos;
                    this.bitField &= -5;
                    this.methodInfosBuilder =
                            PBSDKData$ActivityResult.access$1000() ?
                                    getMethodInfosFieldBuilder() : null;
                } else {
                    this.methodInfosBuilder.a(other.methodInfos);
                }
            }
        }
        // Repeated values are appended, never replaced. For example, merging [3, 4] into [1, 2]
        // gives [1, 2, 3, 4].
        if (!other.memoryStream.isEmpty()) {
            if (this.memoryStream.isEmpty()) {
                this.memoryStream = other.memoryStream;
                this.bitField &= -9;
            } else {
                ensureMemoryStreamIsMutable();
                this.memoryStream.addAll(other.memoryStream);
            }
            k();
        }
        if (!other.cpuStream.isEmpty()) {
            if (this.cpuStream.isEmpty()) {
                this.cpuStream = other.cpuStream;
                this.bitField &= -17;
            } else {
                ensureCpuStreamIsMutable();
                this.cpuStream.addAll(other.cpuStream);
            }
            k();
        }
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    @Override
    public final boolean isInitialized() {
        // Only nested messages are checked. An absent activity, empty lists and the value lists
        // never make the builder uninitialized.
        if (hasActivity()) {
            if (!getActivity().isInitialized()) {
                return false;
            }
        }
        for (int i = 0; i < getThreadsCount(); i++) {
            if (!getThreads(i).isInitialized()) {
                return false;
            }
        }
        for (int i = 0; i < getMethodInfosCount(); i++) {
            if (!getMethodInfos(i).isInitialized()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final PBSDKData$ActivityResult$Builder mergeFrom_14(
            i in,
            aB extensionRegistry) {
        // Unrecognized fields are collected onto the builder's existing unknown fields, and they
        // are stored when parsing stops.
        bC unknownFieldsBuilder =
                bB.a(getUnknownFields());
        while (true) {
            int tag = in.a();
            {
                // Tag 0 ends the input, so parsing returns normally.
                if (tag == 0) {
                    this.setUnknownFields(unknownFieldsBuilder.a());
                    k();
                    return this;
                } else if (tag == 10) {
                    PBSDKData$ActivityInfo$Builder subBuilder =
                            PBSDKData$ActivityInfo.newBuilder();
                    // A repeated activity field in the input is merged into the one already
                    // present, not replacing it.
                    if (hasActivity()) {
                        subBuilder.mergeFrom(getActivity());
                    }
                    in.a(subBuilder, extensionRegistry);
                    setActivity(subBuilder.buildPartial());
                } else if (tag == 18) {
                    PBSDKData$ThreadInfo$Builder subBuilder =
                            PBSDKData$ThreadInfo.newBuilder();
                    // Each occurrence of tag 18 or 26 appends one element. buildPartial is used,
                    // so incomplete nested messages are accepted here.
                    in.a(subBuilder, extensionRegistry);
                    addThreads(subBuilder.buildPartial());
                } else if (tag == 26) {
                    PBSDKData$MethodInfo$Builder subBuilder =
                            PBSDKData$MethodInfo.newBuilder();
                    in.a(subBuilder, extensionRegistry);
                    addMethodInfos(subBuilder.buildPartial());
                } else if (tag == 32) {
                    // Both the unpacked and packed encodings of a field must be accepted, and they
                    // append to the same list.
                    ensureMemoryStreamIsMutable();
                    this.memoryStream.add(in.d());
                } else if (tag == 34) {
                    // Packed encoding: read values until the pushed limit is reached.
                    int memoryStreamLength =
                            in.c(in.n());
                    while (in.r() > 0) {
                        addMemoryStream(in.d());
                    }
                    // The value returned before the loop must be passed back here, or reads after
                    // this field would stay limited to its length.
                    in.d(memoryStreamLength);
                } else if (tag == 40) {
                    ensureCpuStreamIsMutable();
                    this.cpuStream.add(in.d());
                } else if (tag == 42) {
                    // Packed encoding: read values until the pushed limit is reached.
                    int cpuStreamLength =
                            in.c(in.n());
                    while (in.r() > 0) {
                        addCpuStream(in.d());
                    }
                    in.d(cpuStreamLength);
                } else {
                    // When a() returns false for an unknown tag, parsing stops early and keeps
                    // what was read so far.
                    if (!a(in, unknownFieldsBuilder, extensionRegistry, tag)) {
                        this.setUnknownFields(unknownFieldsBuilder.a());
                        k();
                        return this;
                    }
                }
            }
        }
    }

    @Override
    public final boolean hasActivity() {
        // True after setActivity, mergeActivity or getActivityBuilder, even if the stored value
        // equals the default instance.
        if ((bitField & 1) == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final PBSDKData$ActivityInfo getActivity() {
        if (this.activityBuilder == null) {
            return this.activity;
        } else {
            return ((PBSDKData$ActivityInfo) this.activityBuilder.c());
        }
    }

    public final PBSDKData$ActivityResult$Builder setActivity(
            PBSDKData$ActivityInfo value) {
        if (this.activityBuilder == null) {
            // Null is rejected only on the plain path. On the field-builder path the null check is
            // left to a().
            if (value == null) {
                throw new NullPointerException();
            }
            this.activity = value;
            k();
        } else {
            this.activityBuilder.a(value);
        }
        bitField |= 1;
        return this;
    }

    public final PBSDKData$ActivityResult$Builder setActivity(
            PBSDKData$ActivityInfo$Builder builderForValue) {
        if (this.activityBuilder == null) {
            // The builder argument is built with build(), so an uninitialized value throws here
            // and the field is left unchanged.
            this.activity = builderForValue.build();
            k();
        } else {
            this.activityBuilder.a(builderForValue.build());
        }
        bitField |= 1;
        return this;
    }

    public final PBSDKData$ActivityResult$Builder mergeActivity(
            PBSDKData$ActivityInfo value) {
        if (this.activityBuilder == null) {
            // A real merge happens only when an activity is set and differs from the default
            // instance. Otherwise the value simply replaces it, which gives the same result with
            // no copying.
            if (((bitField & 1)
                    == 1)
                    && this.activity
                    != PBSDKData$ActivityInfo.getDefaultInstance()) {
                this.activity =
                        PBSDKData$ActivityInfo.newBuilder(this.activity)
                                .mergeFrom(value)
                                .buildPartial();
            } else {
                this.activity = value;
            }
            k();
        } else {
            this.activityBuilder.b(value);
        }
        bitField |= 1;
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearActivity() {
        if (this.activityBuilder == null) {
            this.activity = PBSDKData$ActivityInfo.getDefaultInstance();
            k();
        } else {
            this.activityBuilder.g();
        }
        // Clearing also clears presence, so hasActivity turns false.
        bitField &= -2;
        return this;
    }

    public final PBSDKData$ActivityInfo$Builder getActivityBuilder() {
        // Asking for the nested builder marks the activity as present, even if the caller never
        // changes it.
        bitField |= 1;
        k();
        return (PBSDKData$ActivityInfo$Builder) getActivityFieldBuilder().e();
    }

    @Override
    public final PBSDKData$ActivityInfoOrBuilder getActivityOrBuilder() {
        if (this.activityBuilder != null) {
            return ((PBSDKData$ActivityInfoOrBuilder) this.activityBuilder.f());
        } else {
            return this.activity;
        }
    }

    private bm getActivityFieldBuilder() {
        if (this.activityBuilder == null) {
            // The current value is handed over to the field builder, and the plain field is set to
            // null. From then on, all access must go through activityBuilder.
            this.activityBuilder = new bm(this.activity,
                    j(),
                    i());
            this.activity = null;
        }
        return this.activityBuilder;
    }

    private void ensureThreadsIsMutable() {
        // Copy-on-write: a shared or read-only list is copied into a new ArrayList once, and the
        // bit records that later changes can be made in place.
        if ((bitField & 2) != 2) {
            this.threads = new ArrayList(this.threads);
            bitField |= 2;
        }
    }

    @Override
    public final List getThreadsList() {
        if (this.threadsBuilder == null) {
            // Callers get a read-only view, so they cannot bypass the mutable-bit bookkeeping.
            return Collections.unmodifiableList(this.threads);
        } else {
            return this.threadsBuilder.g();
        }
    }

    @Override
    public final int getThreadsCount() {
        if (this.threadsBuilder == null) {
            return this.threads.size();
        } else {
            return this.threadsBuilder.c();
        }
    }

    @Override
    public final PBSDKData$ThreadInfo getThreads(int index) {
        if (this.threadsBuilder == null) {
            return (PBSDKData$ThreadInfo) this.threads.get(index);
        } else {
            return ((PBSDKData$ThreadInfo) this.threadsBuilder.a(index));
        }
    }

    public final PBSDKData$ActivityResult$Builder setThreads(
            int index, PBSDKData$ThreadInfo value) {
        if (this.threadsBuilder == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureThreadsIsMutable();
            this.threads.set(index, value);
            k();
        } else {
            this.threadsBuilder.a(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder setThreads(
            int index, PBSDKData$ThreadInfo$Builder builderForValue) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            this.threads.set(index, builderForValue.build());
            k();
        } else {
            this.threadsBuilder.a(index, builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addThreads(
            PBSDKData$ThreadInfo value) {
        if (this.threadsBuilder == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureThreadsIsMutable();
            this.threads.add(value);
            k();
        } else {
            this.threadsBuilder.a(value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addThreads(
            int index, PBSDKData$ThreadInfo value) {
        if (this.threadsBuilder == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureThreadsIsMutable();
            this.threads.add(index, value);
            k();
        } else {
            this.threadsBuilder.b(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addThreads(
            PBSDKData$ThreadInfo$Builder builderForValue) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            this.threads.add(builderForValue.build());
            k();
        } else {
            this.threadsBuilder.a(builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addThreads(
            int index, PBSDKData$ThreadInfo$Builder builderForValue) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            this.threads.add(index, builderForValue.build());
            k();
        } else {
            this.threadsBuilder.b(index, builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllThreads(
            Iterable values) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            // The values are appended to the already copied list by a(); the list stays private
            // because the mutable bit is set.
            a(values, this.threads);
            k();
        } else {
            this.threadsBuilder.a(values);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearThreads() {
        if (this.threadsBuilder == null) {
            // The list is swapped for the shared empty list and the mutable bit is cleared, so the
            // next add allocates a new list.
            this.threads = Collections.emptyList();
            this.bitField &= -3;
            k();
        } else {
            this.threadsBuilder.e();
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder removeThreads(int index) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            this.threads.remove(index);
            k();
        } else {
            this.threadsBuilder.d(index);
        }
        return this;
    }

    public final PBSDKData$ThreadInfo$Builder getThreadsBuilder(
            int index) {
        // Calling this moves threads permanently into a field builder, and the plain list is no
        // longer used.
        return (PBSDKData$ThreadInfo$Builder) getThreadsFieldBuilder().b(index);
    }

    @Override
    public final PBSDKData$ThreadInfoOrBuilder getThreadsOrBuilder(
            int index) {
        if (this.threadsBuilder == null) {
            return (PBSDKData$ThreadInfoOrBuilder) this.threads.get(index);
        } else {
            return ((PBSDKData$ThreadInfoOrBuilder) this.threadsBuilder.c(
                    index));
        }
    }

    @Override
    public final List getThreadsOrBuilderList() {
        if (this.threadsBuilder != null) {
            return this.threadsBuilder.i();
        } else {
            return Collections.unmodifiableList(this.threads);
        }
    }

    public final PBSDKData$ThreadInfo$Builder addThreadsBuilder() {
        return (PBSDKData$ThreadInfo$Builder) getThreadsFieldBuilder().b(
                PBSDKData$ThreadInfo.getDefaultInstance());
    }

    public final PBSDKData$ThreadInfo$Builder addThreadsBuilder(
            int index) {
        return (PBSDKData$ThreadInfo$Builder) getThreadsFieldBuilder().c(index,
                PBSDKData$ThreadInfo.getDefaultInstance());
    }

    public final List getThreadsBuilderList() {
        return getThreadsFieldBuilder().h();
    }

    private bi getThreadsFieldBuilder() {
        if (this.threadsBuilder == null) {
            // The mutable bit tells the field builder whether it already owns the list or must
            // copy it before changing it. The plain field is set to null because the builder now
            // holds the data.
            this.threadsBuilder = new bi(this.threads,
                    ((bitField & 2) == 2),
                    j(),
                    i());
            this.threads = null;
        }
        return this.threadsBuilder;
    }

    private void ensureMethodInfosIsMutable() {
        if ((bitField & 4) != 4) {
            // Same copy-on-write rule as for threads, using bit 4.
            this.methodInfos = new ArrayList(this.methodInfos);
            bitField |= 4;
        }
    }

    @Override
    public final List getMethodInfosList() {
        if (this.methodInfosBuilder == null) {
            return Collections.unmodifiableList(this.methodInfos);
        } else {
            return this.methodInfosBuilder.g();
        }
    }

    @Override
    public final int getMethodInfosCount() {
        if (this.methodInfosBuilder == null) {
            return this.methodInfos.size();
        } else {
            return this.methodInfosBuilder.c();
        }
    }

    @Override
    public final PBSDKData$MethodInfo getMethodInfos(int index) {
        if (this.methodInfosBuilder == null) {
            return (PBSDKData$MethodInfo) this.methodInfos.get(index);
        } else {
            return ((PBSDKData$MethodInfo) this.methodInfosBuilder.a(
                    index));
        }
    }

    public final PBSDKData$ActivityResult$Builder setMethodInfos(
            int index, PBSDKData$MethodInfo value) {
        if (this.methodInfosBuilder == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMethodInfosIsMutable();
            this.methodInfos.set(index, value);
            k();
        } else {
            this.methodInfosBuilder.a(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder setMethodInfos(
            int index, PBSDKData$MethodInfo$Builder builderForValue) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.set(index, builderForValue.build());
            k();
        } else {
            this.methodInfosBuilder.a(index, builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMethodInfos(
            PBSDKData$MethodInfo value) {
        if (this.methodInfosBuilder == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMethodInfosIsMutable();
            this.methodInfos.add(value);
            k();
        } else {
            this.methodInfosBuilder.a(value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMethodInfos(
            int index, PBSDKData$MethodInfo value) {
        if (this.methodInfosBuilder == null) {
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMethodInfosIsMutable();
            this.methodInfos.add(index, value);
            k();
        } else {
            this.methodInfosBuilder.b(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMethodInfos(
            PBSDKData$MethodInfo$Builder builderForValue) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.add(builderForValue.build());
            k();
        } else {
            this.methodInfosBuilder.a(builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMethodInfos(
            int index, PBSDKData$MethodInfo$Builder builderForValue) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.add(index, builderForValue.build());
            k();
        } else {
            this.methodInfosBuilder.b(index, builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllMethodInfos(
            Iterable values) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            a(values, this.methodInfos);
            k();
        } else {
            this.methodInfosBuilder.a(values);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearMethodInfos() {
        if (this.methodInfosBuilder == null) {
            this.methodInfos = Collections.emptyList();
            this.bitField &= -5;
            k();
        } else {
            this.methodInfosBuilder.e();
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder removeMethodInfos(
            int index) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.remove(index);
            k();
        } else {
            this.methodInfosBuilder.d(index);
        }
        return this;
    }

    public final PBSDKData$MethodInfo$Builder getMethodInfosBuilder(
            int index) {
        return (PBSDKData$MethodInfo$Builder) getMethodInfosFieldBuilder().b(
                index);
    }

    @Override
    public final PBSDKData$MethodInfoOrBuilder getMethodInfosOrBuilder(
            int index) {
        if (this.methodInfosBuilder == null) {
            return (PBSDKData$MethodInfoOrBuilder) this.methodInfos.get(index);
        } else {
            return ((PBSDKData$MethodInfoOrBuilder) this.methodInfosBuilder.c(
                    index));
        }
    }

    @Override
    public final List getMethodInfosOrBuilderList() {
        if (this.methodInfosBuilder != null) {
            return this.methodInfosBuilder.i();
        } else {
            return Collections.unmodifiableList(this.methodInfos);
        }
    }

    public final PBSDKData$MethodInfo$Builder addMethodInfosBuilder() {
        return (PBSDKData$MethodInfo$Builder) getMethodInfosFieldBuilder().b(
                PBSDKData$MethodInfo.getDefaultInstance());
    }

    public final PBSDKData$MethodInfo$Builder addMethodInfosBuilder(
            int index) {
        return (PBSDKData$MethodInfo$Builder) getMethodInfosFieldBuilder()
                .c(index, PBSDKData$MethodInfo.getDefaultInstance());
    }

    public final List getMethodInfosBuilderList() {
        return getMethodInfosFieldBuilder().h();
    }

    private bi getMethodInfosFieldBuilder() {
        if (this.methodInfosBuilder == null) {
            // The handover works like threads, using bit 4.
            this.methodInfosBuilder =
                    new bi(this.methodInfos,
                            ((bitField & 4) == 4),
                            j(),
                            i());
            this.methodInfos = null;
        }
        return this.methodInfosBuilder;
    }

    private void ensureMemoryStreamIsMutable() {
        if ((bitField & 8) != 8) {
            // Same copy-on-write rule, using bit 8. The values are boxed Longs.
            this.memoryStream = new ArrayList(this.memoryStream);
            bitField |= 8;
        }
    }

    @Override
    public final List getMemoryStreamList() {
        return Collections.unmodifiableList(this.memoryStream);
    }

    @Override
    public final int getMemoryStreamCount() {
        return this.memoryStream.size();
    }

    @Override
    public final long getMemoryStream(int index) {
        // Throws IndexOutOfBoundsException when index is outside 0 to count minus 1.
        return (((Long) this.memoryStream.get(index)).longValue());
    }

    public final PBSDKData$ActivityResult$Builder setMemoryStream(
            int index, long value) {
        ensureMemoryStreamIsMutable();
        this.memoryStream.set(index, value);
        k();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMemoryStream(
            long value) {
        ensureMemoryStreamIsMutable();
        this.memoryStream.add(value);
        k();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllMemoryStream(
            Iterable values) {
        ensureMemoryStreamIsMutable();
        a(values, this.memoryStream);
        k();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearMemoryStream() {
        this.memoryStream = Collections.emptyList();
        this.bitField &= -9;
        k();
        return this;
    }

    private void ensureCpuStreamIsMutable() {
        // Same copy-on-write rule, using bit 16.
        if ((bitField & 16) != 16) {
            this.cpuStream = new ArrayList(this.cpuStream);
            bitField |= 16;
        }
    }

    @Override
    public final List getCpuStreamList() {
        return Collections.unmodifiableList(this.cpuStream);
    }

    @Override
    public final int getCpuStreamCount() {
        return this.cpuStream.size();
    }

    @Override
    public final long getCpuStream(int index) {
        return (((Long) this.cpuStream.get(index)).longValue());
    }

    public final PBSDKData$ActivityResult$Builder setCpuStream(
            int index, long value) {
        ensureCpuStreamIsMutable();
        this.cpuStream.set(index, value);
        k();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addCpuStream(
            long value) {
        ensureCpuStreamIsMutable();
        this.cpuStream.add(value);
        k();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllCpuStream(
            Iterable values) {
        ensureCpuStreamIsMutable();
        a(values, this.cpuStream);
        k();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearCpuStream() {
        this.cpuStream = Collections.emptyList();
        this.bitField &= -17;
        k();
        return this;
    }

    @Override
    public final c clear() {
        return clear_2();
    }

    @Override
    public final c clone_6() {
        return clone_5();
    }

    @Override
    public final bc mergeFrom_22(i in, aB extensionRegistry) {
        return mergeFrom_14(in, extensionRegistry);
    }

    @Override
    public final bc clone_3() {
        return clone_5();
    }

    @Override
    public final bc mergeFrom(bb other) {
        return mergeFrom_15(other);
    }

    @Override
    public final bc clear_3() {
        return clear_2();
    }

    @Override
    public final be mergeFrom(i in, aB extensionRegistry) {
        return mergeFrom_14(in, extensionRegistry);
    }

    @Override
    public final be clone_4() {
        return clone_5();
    }

    public final bd buildPartial_2() {
        return buildPartial();
    }

    @Override
    public final bd build_2() {
        return build();
    }

    @Override
    public final be clear_4() {
        return clear_2();
    }

    public final bd getDefaultInstanceForType_2() {
        return getDefaultInstanceForType();
    }

    @Override
    public final e mergeFrom_3(i in, aB extensionRegistry) {
        return mergeFrom_14(in, extensionRegistry);
    }

    @Override
    public final e clone_2() {
        return clone_5();
    }

    @Override
    public final Object clone() {
        return clone_5();
    }

    // Builds a parsed message; missing required fields are reported as a parse error.
    static PBSDKData$ActivityResult access$000(PBSDKData$ActivityResult$Builder builder) throws aY {
        PBSDKData$ActivityResult result;
        result = builder.buildPartial();
        if (!result.isInitialized()) {
            // This throws the converted exception from a(result).a() rather than the one build()
            // throws, so callers see it as a parse failure.
            throw a(result).a();
        }
        return result;
    }

    static PBSDKData$ActivityResult$Builder access$100() {
        return new PBSDKData$ActivityResult$Builder();
    }

    /**
     * The byte argument only tells this constructor apart from the private one; its value is
     * ignored.
     */
    PBSDKData$ActivityResult$Builder(aI builderParent, byte marker) {
        this(builderParent);
    }
}
