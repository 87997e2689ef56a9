/*
 * Builds PBSDKData$ActivityResult protobuf messages: one optional ActivityInfo, repeated
 * ThreadInfo and MethodInfo messages, and two repeated int64 lists. Each message field is stored
 * either as a plain value or list or, once a builder-style accessor is used, by a
 * SingleFieldBuilder or RepeatedFieldBuilder that then owns the data, so every accessor for those
 * fields branches on whether that field builder exists. The int bitField records whether the
 * activity is set and which lists are private mutable copies. Lists start as shared immutable
 * lists and are copied on the first write. Data enters through setters, through mergeFrom of
 * another message or through mergeFrom of a CodedInputStream, and leaves through build or
 * buildPartial, which freeze the lists and hand them to the new message.
 */
package com.welvilio.sdk.proto;

import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.GeneratedMessage.FieldAccessorTable;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.UnknownFieldSet;
import com.google.protobuf.Message;
import com.google.protobuf.RepeatedFieldBuilder;
import com.google.protobuf.SingleFieldBuilder;
import com.google.protobuf.CodedInputStream;
import com.welvilio.sdk.proto.PBSDKData$ActivityResult.Parent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the ActivityResultOrBuilder read methods on unfinished state, so code that takes the
 * OrBuilder type can read either a built message or this builder.
 */
public final class PBSDKData$ActivityResult$Builder extends GeneratedMessage.Builder<PBSDKData$ActivityResult$Builder> implements
        PBSDKData$ActivityResultOrBuilder {
    // Bit 1: activity set, 2: threads mutable, 4: methodInfos mutable,
    // 8: memoryStream mutable, 16: cpuStream mutable.
    private int bitField;
    /**
     * Starts as the default instance so getActivity() does not return null before a field builder
     * exists; getActivityFieldBuilder() sets it to null when it hands the value to
     * activityBuilder, and from then on only activityBuilder is read.
     */
    private PBSDKData$ActivityInfo activity = PBSDKData$ActivityInfo.getDefaultInstance();
    private SingleFieldBuilder activityBuilder;
    /**
     * Starts as the shared empty immutable list, becomes a private ArrayList copy once bit 2 is
     * set, and becomes null once threadsBuilder takes over.
     */
    private List threads = Collections.emptyList();
    private RepeatedFieldBuilder threadsBuilder;
    private List methodInfos = Collections.emptyList();
    private RepeatedFieldBuilder methodInfosBuilder;
    /**
     * Holds boxed Long values; memoryStream and cpuStream have no field builder, so these two
     * lists are always the storage for their fields.
     */
    private List memoryStream = Collections.emptyList();
    private List cpuStream = Collections.emptyList();

    public static final Descriptor getDescriptor() {
        return PBSDKData.activityResultDescriptor;
    }

    @Override
    protected final FieldAccessorTable internalGetFieldAccessorTable() {
        return PBSDKData.activityResultFieldAccessorTable;
    }

    PBSDKData$ActivityResult$Builder() {
        // Runs after the field initializers, so any field builder created here wraps the default
        // activity and the empty lists.
        maybeForceBuilderInitialization();
    }

    private PBSDKData$ActivityResult$Builder(Parent builderParent) {
        // With a parent, the base class passes onChanged() notices on to it when this builder is
        // nested inside another message builder.
        super(builderParent);
        maybeForceBuilderInitialization();
    }

    /**
     * Field builders are created up front only when PBSDKData$ActivityResult.alwaysUseFieldBuilders() is true;
     * otherwise they are created lazily on the first builder-style access.
     */
    private void maybeForceBuilderInitialization() {
        // alwaysUseFieldBuilders() is read again in mergeFrom(), so with it true the field
        // builders exist from construction and are recreated after being dropped; with it false
        // they appear only on demand.
        if (PBSDKData$ActivityResult.alwaysUseFieldBuilders()) {
            getActivityFieldBuilder();
            getThreadsFieldBuilder();
            getMethodInfosFieldBuilder();
        }
    }

    @Override
    public final PBSDKData$ActivityResult$Builder clear() {
        // super.clear() resets the unknown fields held by the base class; the fields below are
        // reset here.
        super.clear();
        if (this.activityBuilder == null) {
            this.activity = PBSDKData$ActivityInfo.getDefaultInstance();
        } else {
            this.activityBuilder.clear();
        }
        // -2 is ~1, so only bit 1 is cleared and hasActivity() turns false whichever branch ran.
        this.bitField &= -2;
        // With a field builder the builder owns the list, so only its clear() runs and bit 2 is
        // left alone; without one the list is swapped for the shared empty list and bit 2 is
        // cleared (-3 is ~2) so the next write copies.
        if (this.threadsBuilder == null) {
            this.threads = Collections.emptyList();
            this.bitField &= -3;
        } else {
            this.threadsBuilder.clear();
        }
        if (this.methodInfosBuilder == null) {
            this.methodInfos = Collections.emptyList();
            this.bitField &= -5;
        } else {
            this.methodInfosBuilder.clear();
        }
        // These two lists never have a field builder, so they are reset directly; -9 and -17 clear
        // bits 8 and 16.
        this.memoryStream = Collections.emptyList();
        this.bitField &= -9;
        this.cpuStream = Collections.emptyList();
        this.bitField &= -17;
        return this;
    }

    @Override
    public final PBSDKData$ActivityResult$Builder clone() {
        // buildPartial() lets clone() work even when nested messages lack required fields. The
        // copy shares the frozen lists with this builder, and either side copies again on its next
        // write because buildPartial() cleared the mutable bits.
        return new PBSDKData$ActivityResult$Builder()
                .mergeFrom(buildPartial());
    }

    @Override
    public final Descriptor getDescriptorForType() {
        return PBSDKData$ActivityResult.getDescriptor();
    }

    @Override
    public final PBSDKData$ActivityResult getDefaultInstanceForType() {
        return PBSDKData$ActivityResult.getDefaultInstance();
    }

    @Override
    public final PBSDKData$ActivityResult build() {
        PBSDKData$ActivityResult result;
        // build() adds only the required-field check to buildPartial(); the message has already
        // been created when the exception is thrown.
        result = buildPartial();
        if (!result.isInitialized()) {
            throw newUninitializedMessageException(result);
        }
        return result;
    }

    @Override
    public final PBSDKData$ActivityResult buildPartial() {
        PBSDKData$ActivityResult result;
        // The fields of the new message are assigned directly below from this builder's state.
        result = new PBSDKData$ActivityResult(this, (byte) 0);
        int from_bitField;
        int to_bitField;
        from_bitField = bitField;
        to_bitField = 0;
        // Only the activity presence bit is carried over; bits 2 to 16 describe this builder's
        // list ownership and mean nothing in the message. Example: bitField 0b00011 gives the
        // message 0b00001.
        if ((from_bitField & 1) == 1) {
            to_bitField |= 1;
        }
        // The activity value is copied even when bit 1 is clear; hasActivity() on the result reads
        // only the copied bit.
        if (this.activityBuilder == null) {
            result.activity = this.activity;
        } else {
            result.activity = ((PBSDKData$ActivityInfo) this.activityBuilder.build());
        }
        if (this.threadsBuilder == null) {
            if ((this.bitField & 2) == 2) {
                // Wrapping the list and clearing bit 2 freezes the list the message now shares; a
                // later addThreads() here sees bit 2 clear and copies the list instead of changing
                // the built message.
                this.threads = Collections.unmodifiableList(this.threads);
                this.bitField &= -3;
            }
            result.threads = this.threads;
        } else {
            // RepeatedFieldBuilder.build() builds each nested builder and returns a list the
            // message can keep.
            result.threads = this.threadsBuilder.build();
        }
        if (this.methodInfosBuilder == null) {
            if ((this.bitField & 4) == 4) {
                this.methodInfos = Collections.unmodifiableList(this.methodInfos);
                this.bitField &= -5;
            }
            result.methodInfos = this.methodInfos;
        } else {
            result.methodInfos = this.methodInfosBuilder.build();
        }
        // Same freeze step for memoryStream with bit 8 and, below, for cpuStream with bit 16.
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
        result.bitField = to_bitField;
        onBuilt();
        return result;
    }

    @Override
    public final PBSDKData$ActivityResult$Builder mergeFrom(Message other) {
        // A message of the same type takes the typed path that merges field by field; any other
        // Message goes through the base class's descriptor-driven merge.
        if ((other) instanceof PBSDKData$ActivityResult) {
            return mergeFrom(((PBSDKData$ActivityResult) other));
        } else {
            super.mergeFrom(other);
            return this;
        }
    }

    public final PBSDKData$ActivityResult$Builder mergeFrom(PBSDKData$ActivityResult other) {
        // Identity check against the default instance: merging it would add nothing, so even the
        // unknown-field merge is skipped.
        if (other == PBSDKData$ActivityResult.getDefaultInstance()) {
            return this;
        }
        // The activity is merged, not replaced, so fields already set here survive unless the
        // other message sets them too.
        if (other.hasActivity()) {
            mergeActivity(other.getActivity());
        }
        if (this.threadsBuilder == null) {
            if (!other.threads.isEmpty()) {
                if (this.threads.isEmpty()) {
                    // An empty local list is replaced by the other message's immutable list
                    // without copying; clearing bit 2 makes the next write copy it first, so the
                    // other message is never changed.
                    this.threads = other.threads;
                    this.bitField &= -3;
                } else {
                    ensureThreadsIsMutable();
                    // Merging local [a] with other [b, c] yields [a, b, c]; lists are appended in
                    // order and never deduplicated.
                    this.threads.addAll(other.threads);
                }
                onChanged();
            }
        } else {
            if (!other.threads.isEmpty()) {
                // When the threads field builder's isEmpty() is true it is dropped and the other list is
                // taken over directly, then a new field builder is created only if alwaysUseFieldBuilders() is
                // true. Otherwise the other items go through the builder with addAllMessages().
                if (this.threadsBuilder.isEmpty()) {
                    this.threadsBuilder.dispose();
                    this.threadsBuilder = null;
                    this.threads = other.threads;
                    this.bitField &= -3;
                    this.threadsBuilder =
                            PBSDKData$ActivityResult.alwaysUseFieldBuilders() ?
                                    getThreadsFieldBuilder() : null;
                } else {
                    this.threadsBuilder.addAllMessages(other.threads);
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
                onChanged();
            }
        } else {
            if (!other.methodInfos.isEmpty()) {
                // Same handling as for threads, with alwaysUseFieldBuilders() choosing whether to recreate
                // the field builder.
                if (this.methodInfosBuilder.isEmpty()) {
                    this.methodInfosBuilder.dispose();
                    this.methodInfosBuilder = null;
                    this.methodInfos = other.methodInfos;
                    this.bitField &= -5;
                    this.methodInfosBuilder =
                            PBSDKData$ActivityResult.alwaysUseFieldBuilders() ?
                                    getMethodInfosFieldBuilder() : null;
                } else {
                    this.methodInfosBuilder.addAllMessages(other.methodInfos);
                }
            }
        }
        // The int64 lists follow the same share-or-append rule as the message lists but have no
        // field-builder branch.
        if (!other.memoryStream.isEmpty()) {
            if (this.memoryStream.isEmpty()) {
                this.memoryStream = other.memoryStream;
                this.bitField &= -9;
            } else {
                ensureMemoryStreamIsMutable();
                this.memoryStream.addAll(other.memoryStream);
            }
            onChanged();
        }
        if (!other.cpuStream.isEmpty()) {
            if (this.cpuStream.isEmpty()) {
                this.cpuStream = other.cpuStream;
                this.bitField &= -17;
            } else {
                ensureCpuStreamIsMutable();
                this.cpuStream.addAll(other.cpuStream);
            }
            onChanged();
        }
        // Unknown fields from the other message are merged last, after all known fields.
        mergeUnknownFields(other.getUnknownFields());
        return this;
    }

    @Override
    public final boolean isInitialized() {
        // Only nested messages are checked; this builder's own fields add no required-field
        // condition, so an empty builder counts as initialized.
        if (hasActivity()) {
            if (!getActivity().isInitialized()) {
                return false;
            }
        }
        // getThreadsCount() and getThreads() work on both storage paths, so this check does not
        // create a field builder.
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
    public final PBSDKData$ActivityResult$Builder mergeFrom(
            CodedInputStream in,
            ExtensionRegistryLite extensionRegistry) throws IOException {
        // Unknown fields are gathered into a builder seeded with the current ones, so fields this
        // schema does not know are kept and written out again on serialization.
        UnknownFieldSet.Builder unknownFieldsBuilder =
                UnknownFieldSet.newBuilder(getUnknownFields());
        while (true) {
            // A tag is (field number << 3) | wire type; readTag() returns 0 at the end of the
            // input or of the current limit, which ends the loop.
            int tag = in.readTag();
            {
                if (tag == 0) {
                    // At the end of input the gathered unknown fields replace the old set and the
                    // parent is notified.
                    this.setUnknownFields(unknownFieldsBuilder.build());
                    onChanged();
                    return this;
                } else if (tag == 10) {
                    PBSDKData$ActivityInfo$Builder subBuilder =
                            PBSDKData$ActivityInfo.newBuilder();
                    if (hasActivity()) {
                        subBuilder.mergeFrom(getActivity());
                    }
                    // readMessage() reads a length prefix and parses exactly that many bytes into
                    // subBuilder.
                    in.readMessage(subBuilder, extensionRegistry);
                    setActivity(subBuilder.buildPartial());
                } else if (tag == 18) {
                    PBSDKData$ThreadInfo$Builder subBuilder =
                            PBSDKData$ThreadInfo.newBuilder();
                    in.readMessage(subBuilder, extensionRegistry);
                    addThreads(subBuilder.buildPartial());
                } else if (tag == 26) {
                    PBSDKData$MethodInfo$Builder subBuilder =
                            PBSDKData$MethodInfo.newBuilder();
                    in.readMessage(subBuilder, extensionRegistry);
                    addMethodInfos(subBuilder.buildPartial());
                } else if (tag == 32) {
                    ensureMemoryStreamIsMutable();
                    this.memoryStream.add(in.readInt64());
                } else if (tag == 34) {
                    // Packed encoding: read values until the pushed limit is reached.
                    int memoryStreamLength =
                            in.pushLimit(in.readRawVarint32());
                    // The varint read just before is the byte length of the run, not a value
                    // count: values 1, 2 and 3 take one byte each, so a length of 3 makes this
                    // loop run three times.
                    while (in.getBytesUntilLimit() > 0) {
                        addMemoryStream(in.readInt64());
                    }
                    // pushLimit() returned the outer limit; restoring it lets the main loop go on
                    // reading tags after the packed run.
                    in.popLimit(memoryStreamLength);
                } else if (tag == 40) {
                    ensureCpuStreamIsMutable();
                    this.cpuStream.add(in.readInt64());
                } else if (tag == 42) {
                    // Packed encoding: read values until the pushed limit is reached.
                    int cpuStreamLength =
                            in.pushLimit(in.readRawVarint32());
                    while (in.getBytesUntilLimit() > 0) {
                        addCpuStream(in.readInt64());
                    }
                    in.popLimit(cpuStreamLength);
                } else {
                    // When parseUnknownField returns false for an unknown tag, parsing stops early and keeps
                    // what was read so far.
                    if (!parseUnknownField(in, unknownFieldsBuilder, extensionRegistry, tag)) {
                        this.setUnknownFields(unknownFieldsBuilder.build());
                        onChanged();
                        return this;
                    }
                }
            }
        }
    }

    @Override
    public final boolean hasActivity() {
        // Reads bit 1 only; the other bits track list ownership and do not affect presence.
        if ((bitField & 1) == 1) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final PBSDKData$ActivityInfo getActivity() {
        // Once a field builder exists, this.activity is null, so reads must go through
        // activityBuilder.
        if (this.activityBuilder == null) {
            return this.activity;
        } else {
            return ((PBSDKData$ActivityInfo) this.activityBuilder.getMessage());
        }
    }

    public final PBSDKData$ActivityResult$Builder setActivity(
            PBSDKData$ActivityInfo value) {
        if (this.activityBuilder == null) {
            // Null is rejected only on the plain path. On the field-builder path the null check is
            // left to setMessage().
            if (value == null) {
                throw new NullPointerException();
            }
            this.activity = value;
            onChanged();
        } else {
            this.activityBuilder.setMessage(value);
        }
        // Bit 1 is set on both paths, so a set value counts as present even when it equals the
        // default instance.
        bitField |= 1;
        return this;
    }

    public final PBSDKData$ActivityResult$Builder setActivity(
            PBSDKData$ActivityInfo$Builder builderForValue) {
        if (this.activityBuilder == null) {
            // builderForValue.build() throws if the nested message lacks required fields, unlike
            // the parsing path, which uses buildPartial().
            this.activity = builderForValue.build();
            onChanged();
        } else {
            this.activityBuilder.setMessage(builderForValue.build());
        }
        bitField |= 1;
        return this;
    }

    public final PBSDKData$ActivityResult$Builder mergeActivity(
            PBSDKData$ActivityInfo value) {
        if (this.activityBuilder == null) {
            // The existing value is merged only when it is set and is not the default instance;
            // otherwise value simply replaces it. Example: with the activity unset, merging V
            // stores V itself with no copy.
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
            onChanged();
        } else {
            // SingleFieldBuilder.mergeFrom() merges into the message or nested builder it holds.
            this.activityBuilder.mergeFrom(value);
        }
        bitField |= 1;
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearActivity() {
        if (this.activityBuilder == null) {
            this.activity = PBSDKData$ActivityInfo.getDefaultInstance();
            onChanged();
        } else {
            this.activityBuilder.clear();
        }
        // -2 clears bit 1, so hasActivity() becomes false; on the plain path getActivity() then
        // returns the default instance.
        bitField &= -2;
        return this;
    }

    public final PBSDKData$ActivityInfo$Builder getActivityBuilder() {
        // Bit 1 is set before any edit, so merely asking for the nested builder makes
        // hasActivity() true and puts the activity into built messages.
        bitField |= 1;
        onChanged();
        // From here on the field builder owns the activity, and edits to the returned builder
        // appear in later getActivity() and build() calls.
        return (PBSDKData$ActivityInfo$Builder) getActivityFieldBuilder().getBuilder();
    }

    @Override
    public final PBSDKData$ActivityInfoOrBuilder getActivityOrBuilder() {
        if (this.activityBuilder != null) {
            return ((PBSDKData$ActivityInfoOrBuilder) this.activityBuilder.getMessageOrBuilder());
        } else {
            return this.activity;
        }
    }

    private SingleFieldBuilder getActivityFieldBuilder() {
        if (this.activityBuilder == null) {
            // The current activity is handed to the new field builder and the plain field is set
            // to null, so only one copy stays live; isClean() passes on this builder's clean
            // state.
            this.activityBuilder = new SingleFieldBuilder(this.activity,
                    getParentForChildren(),
                    isClean());
            this.activity = null;
        }
        return this.activityBuilder;
    }

    private void ensureThreadsIsMutable() {
        // Copy-on-write: the first write after sharing or building copies into a new ArrayList and
        // sets bit 2, and later writes reuse that copy. Example: bitField 0 leads to a copy and
        // bitField 2; a second call does nothing.
        if ((bitField & 2) != 2) {
            this.threads = new ArrayList(this.threads);
            bitField |= 2;
        }
    }

    @Override
    public final List getThreadsList() {
        if (this.threadsBuilder == null) {
            // Wrapped so callers cannot change a list that may also belong to a built message.
            return Collections.unmodifiableList(this.threads);
        } else {
            return this.threadsBuilder.getMessageList();
        }
    }

    @Override
    public final int getThreadsCount() {
        if (this.threadsBuilder == null) {
            return this.threads.size();
        } else {
            return this.threadsBuilder.getCount();
        }
    }

    @Override
    public final PBSDKData$ThreadInfo getThreads(int index) {
        if (this.threadsBuilder == null) {
            // An index out of range throws from List.get(); no bound check is made here.
            return (PBSDKData$ThreadInfo) this.threads.get(index);
        } else {
            return ((PBSDKData$ThreadInfo) this.threadsBuilder.getMessage(index));
        }
    }

    public final PBSDKData$ActivityResult$Builder setThreads(
            int index, PBSDKData$ThreadInfo value) {
        if (this.threadsBuilder == null) {
            // A null value throws before the list is copied or changed.
            if (value == null) {
                throw new NullPointerException();
            }
            ensureThreadsIsMutable();
            this.threads.set(index, value);
            onChanged();
        } else {
            this.threadsBuilder.setMessage(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder setThreads(
            int index, PBSDKData$ThreadInfo$Builder builderForValue) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            // Setting by index keeps the list length; an index outside 0..size-1 throws from
            // List.set().
            this.threads.set(index, builderForValue.build());
            onChanged();
        } else {
            this.threadsBuilder.setMessage(index, builderForValue.build());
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
            onChanged();
        } else {
            this.threadsBuilder.addMessage(value);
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
            // Inserting at index shifts later elements right; index may equal size, which appends.
            this.threads.add(index, value);
            onChanged();
        } else {
            this.threadsBuilder.addMessage(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addThreads(
            PBSDKData$ThreadInfo$Builder builderForValue) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            this.threads.add(builderForValue.build());
            onChanged();
        } else {
            this.threadsBuilder.addMessage(builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addThreads(
            int index, PBSDKData$ThreadInfo$Builder builderForValue) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            this.threads.add(index, builderForValue.build());
            onChanged();
        } else {
            this.threadsBuilder.addMessage(index, builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllThreads(
            Iterable values) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            // The values are appended to the already copied list by addAll(); the list stays private
            // because the mutable bit is set.
            addAll(values, this.threads);
            onChanged();
        } else {
            this.threadsBuilder.addAllMessages(values);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearThreads() {
        if (this.threadsBuilder == null) {
            // Going back to the shared empty list clears bit 2, so the next add copies again; with
            // a field builder only its contents are cleared and the builder stays.
            this.threads = Collections.emptyList();
            this.bitField &= -3;
            onChanged();
        } else {
            this.threadsBuilder.clear();
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder removeThreads(int index) {
        if (this.threadsBuilder == null) {
            ensureThreadsIsMutable();
            this.threads.remove(index);
            onChanged();
        } else {
            this.threadsBuilder.remove(index);
        }
        return this;
    }

    public final PBSDKData$ThreadInfo$Builder getThreadsBuilder(
            int index) {
        // Creates the field builder if needed, after which threads is null and the builder owns
        // the list; the returned nested builder edits element index in place.
        return (PBSDKData$ThreadInfo$Builder) getThreadsFieldBuilder().getBuilder(index);
    }

    @Override
    public final PBSDKData$ThreadInfoOrBuilder getThreadsOrBuilder(
            int index) {
        if (this.threadsBuilder == null) {
            // Without a field builder each element is a built ThreadInfo, which also serves as its
            // own OrBuilder view.
            return (PBSDKData$ThreadInfoOrBuilder) this.threads.get(index);
        } else {
            return ((PBSDKData$ThreadInfoOrBuilder) this.threadsBuilder.getMessageOrBuilder(
                    index));
        }
    }

    @Override
    public final List getThreadsOrBuilderList() {
        if (this.threadsBuilder != null) {
            return this.threadsBuilder.getMessageOrBuilderList();
        } else {
            return Collections.unmodifiableList(this.threads);
        }
    }

    public final PBSDKData$ThreadInfo$Builder addThreadsBuilder() {
        // Appends an element that starts as the default ThreadInfo and returns its builder, so the
        // element exists before any of its fields are set.
        return (PBSDKData$ThreadInfo$Builder) getThreadsFieldBuilder().addBuilder(
                PBSDKData$ThreadInfo.getDefaultInstance());
    }

    public final PBSDKData$ThreadInfo$Builder addThreadsBuilder(
            int index) {
        return (PBSDKData$ThreadInfo$Builder) getThreadsFieldBuilder().addBuilder(index,
                PBSDKData$ThreadInfo.getDefaultInstance());
    }

    public final List getThreadsBuilderList() {
        return getThreadsFieldBuilder().getBuilderList();
    }

    private RepeatedFieldBuilder getThreadsFieldBuilder() {
        if (this.threadsBuilder == null) {
            // The flag (bitField & 2) == 2 tells RepeatedFieldBuilder whether the list is already
            // a private copy it may change in place; the builder then owns the list and
            // this.threads is set to null.
            this.threadsBuilder = new RepeatedFieldBuilder(this.threads,
                    ((bitField & 2) == 2),
                    getParentForChildren(),
                    isClean());
            this.threads = null;
        }
        return this.threadsBuilder;
    }

    private void ensureMethodInfosIsMutable() {
        // Same copy-on-write as for threads, using bit 4. Example: bitField 0b00001 becomes
        // 0b00101 after the copy.
        if ((bitField & 4) != 4) {
            this.methodInfos = new ArrayList(this.methodInfos);
            bitField |= 4;
        }
    }

    @Override
    public final List getMethodInfosList() {
        if (this.methodInfosBuilder == null) {
            return Collections.unmodifiableList(this.methodInfos);
        } else {
            return this.methodInfosBuilder.getMessageList();
        }
    }

    @Override
    public final int getMethodInfosCount() {
        if (this.methodInfosBuilder == null) {
            return this.methodInfos.size();
        } else {
            return this.methodInfosBuilder.getCount();
        }
    }

    @Override
    public final PBSDKData$MethodInfo getMethodInfos(int index) {
        if (this.methodInfosBuilder == null) {
            return (PBSDKData$MethodInfo) this.methodInfos.get(index);
        } else {
            return ((PBSDKData$MethodInfo) this.methodInfosBuilder.getMessage(
                    index));
        }
    }

    public final PBSDKData$ActivityResult$Builder setMethodInfos(
            int index, PBSDKData$MethodInfo value) {
        if (this.methodInfosBuilder == null) {
            // As with threads, a null value throws before the list is copied.
            if (value == null) {
                throw new NullPointerException();
            }
            ensureMethodInfosIsMutable();
            this.methodInfos.set(index, value);
            onChanged();
        } else {
            this.methodInfosBuilder.setMessage(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder setMethodInfos(
            int index, PBSDKData$MethodInfo$Builder builderForValue) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.set(index, builderForValue.build());
            onChanged();
        } else {
            this.methodInfosBuilder.setMessage(index, builderForValue.build());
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
            onChanged();
        } else {
            this.methodInfosBuilder.addMessage(value);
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
            onChanged();
        } else {
            this.methodInfosBuilder.addMessage(index, value);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMethodInfos(
            PBSDKData$MethodInfo$Builder builderForValue) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.add(builderForValue.build());
            onChanged();
        } else {
            this.methodInfosBuilder.addMessage(builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMethodInfos(
            int index, PBSDKData$MethodInfo$Builder builderForValue) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.add(index, builderForValue.build());
            onChanged();
        } else {
            this.methodInfosBuilder.addMessage(index, builderForValue.build());
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllMethodInfos(
            Iterable values) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            addAll(values, this.methodInfos);
            onChanged();
        } else {
            this.methodInfosBuilder.addAllMessages(values);
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearMethodInfos() {
        if (this.methodInfosBuilder == null) {
            this.methodInfos = Collections.emptyList();
            // -5 is ~4, the methodInfos mutable bit, so the next add copies the shared empty list
            // first.
            this.bitField &= -5;
            onChanged();
        } else {
            this.methodInfosBuilder.clear();
        }
        return this;
    }

    public final PBSDKData$ActivityResult$Builder removeMethodInfos(
            int index) {
        if (this.methodInfosBuilder == null) {
            ensureMethodInfosIsMutable();
            this.methodInfos.remove(index);
            onChanged();
        } else {
            this.methodInfosBuilder.remove(index);
        }
        return this;
    }

    public final PBSDKData$MethodInfo$Builder getMethodInfosBuilder(
            int index) {
        return (PBSDKData$MethodInfo$Builder) getMethodInfosFieldBuilder().getBuilder(
                index);
    }

    @Override
    public final PBSDKData$MethodInfoOrBuilder getMethodInfosOrBuilder(
            int index) {
        if (this.methodInfosBuilder == null) {
            return (PBSDKData$MethodInfoOrBuilder) this.methodInfos.get(index);
        } else {
            return ((PBSDKData$MethodInfoOrBuilder) this.methodInfosBuilder.getMessageOrBuilder(
                    index));
        }
    }

    @Override
    public final List getMethodInfosOrBuilderList() {
        if (this.methodInfosBuilder != null) {
            return this.methodInfosBuilder.getMessageOrBuilderList();
        } else {
            return Collections.unmodifiableList(this.methodInfos);
        }
    }

    public final PBSDKData$MethodInfo$Builder addMethodInfosBuilder() {
        return (PBSDKData$MethodInfo$Builder) getMethodInfosFieldBuilder().addBuilder(
                PBSDKData$MethodInfo.getDefaultInstance());
    }

    public final PBSDKData$MethodInfo$Builder addMethodInfosBuilder(
            int index) {
        return (PBSDKData$MethodInfo$Builder) getMethodInfosFieldBuilder()
                .addBuilder(index, PBSDKData$MethodInfo.getDefaultInstance());
    }

    public final List getMethodInfosBuilderList() {
        return getMethodInfosFieldBuilder().getBuilderList();
    }

    private RepeatedFieldBuilder getMethodInfosFieldBuilder() {
        if (this.methodInfosBuilder == null) {
            // As for threads, bit 4 tells the field builder whether it may change the list in
            // place, and this.methodInfos becomes null afterwards.
            this.methodInfosBuilder =
                    new RepeatedFieldBuilder(this.methodInfos,
                            ((bitField & 4) == 4),
                            getParentForChildren(),
                            isClean());
            this.methodInfos = null;
        }
        return this.methodInfosBuilder;
    }

    private void ensureMemoryStreamIsMutable() {
        if ((bitField & 8) != 8) {
            // Bit 8 marks the private memoryStream copy; the first write after sharing or building
            // copies into a new ArrayList.
            this.memoryStream = new ArrayList(this.memoryStream);
            bitField |= 8;
        }
    }

    @Override
    public final List getMemoryStreamList() {
        // These lists have no field builder, so this unmodifiable wrapper is the only read view.
        return Collections.unmodifiableList(this.memoryStream);
    }

    @Override
    public final int getMemoryStreamCount() {
        return this.memoryStream.size();
    }

    @Override
    public final long getMemoryStream(int index) {
        // Elements are stored as boxed Long; unboxing gives the primitive long, and an index out
        // of range throws from List.get().
        return (((Long) this.memoryStream.get(index)).longValue());
    }

    public final PBSDKData$ActivityResult$Builder setMemoryStream(
            int index, long value) {
        ensureMemoryStreamIsMutable();
        // The long is autoboxed to Long on insertion; the index must be within 0..size-1.
        this.memoryStream.set(index, value);
        onChanged();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addMemoryStream(
            long value) {
        ensureMemoryStreamIsMutable();
        this.memoryStream.add(value);
        onChanged();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllMemoryStream(
            Iterable values) {
        ensureMemoryStreamIsMutable();
        // The values go into the private copy made just above, never into a list shared with a
        // built message.
        addAll(values, this.memoryStream);
        onChanged();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearMemoryStream() {
        this.memoryStream = Collections.emptyList();
        // -9 is ~8; the next add copies the shared empty list first.
        this.bitField &= -9;
        onChanged();
        return this;
    }

    private void ensureCpuStreamIsMutable() {
        // Bit 16 marks the private cpuStream copy, following the same copy-on-write rule as
        // memoryStream.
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
        // Unboxes the stored Long; an index outside the list throws from List.get().
        return (((Long) this.cpuStream.get(index)).longValue());
    }

    public final PBSDKData$ActivityResult$Builder setCpuStream(
            int index, long value) {
        ensureCpuStreamIsMutable();
        this.cpuStream.set(index, value);
        onChanged();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addCpuStream(
            long value) {
        ensureCpuStreamIsMutable();
        this.cpuStream.add(value);
        onChanged();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder addAllCpuStream(
            Iterable values) {
        ensureCpuStreamIsMutable();
        // As with memoryStream, the values are appended to the private copy made just above.
        addAll(values, this.cpuStream);
        onChanged();
        return this;
    }

    public final PBSDKData$ActivityResult$Builder clearCpuStream() {
        this.cpuStream = Collections.emptyList();
        // -17 is ~16; the next add copies the shared empty list first.
        this.bitField &= -17;
        onChanged();
        return this;
    }

    // Builds a parsed message; missing required fields are reported as a parse error.
    static PBSDKData$ActivityResult buildParsed(PBSDKData$ActivityResult$Builder builder) throws InvalidProtocolBufferException {
        PBSDKData$ActivityResult result;
        // buildPartial() freezes the builder's lists just as build() does, so the builder can
        // still be reused afterwards without changing the result.
        result = builder.buildPartial();
        if (!result.isInitialized()) {
            // This throws the converted exception from newUninitializedMessageException(result).asInvalidProtocolBufferException() rather than the one build()
            // throws, so callers see it as a parse failure.
            throw newUninitializedMessageException(result).asInvalidProtocolBufferException();
        }
        return result;
    }

    static PBSDKData$ActivityResult$Builder create() {
        // The new builder has no parent, so its onChanged() calls notify no enclosing builder.
        return new PBSDKData$ActivityResult$Builder();
    }

    PBSDKData$ActivityResult$Builder(Parent builderParent, byte marker) {
        // The byte argument is not read; it only gives this constructor a signature distinct from
        // the private one it delegates to.
        this(builderParent);
    }
}
