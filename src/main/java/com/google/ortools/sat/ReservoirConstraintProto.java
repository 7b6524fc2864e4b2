/*
 * Holds one protobuf message with two int64 levels (field numbers 1 and 2), two repeated
 * LinearExpressionProto lists (3 and 6) and a packed repeated int32 list (5), and converts it to
 * and from the protobuf wire format. The outer class cannot be changed once built, and all
 * construction goes through the nested Builder. Builder.buildPartial hands its lists to the new
 * message and marks them as no longer owned, so later builder edits copy a list before writing to
 * it. Parsing runs through PARSER, which fills a fresh Builder via mergeFrom(CodedInputStream) and
 * then builds it. writeTo needs the packed byte length of field 5 that getSerializedSize caches,
 * and calls it itself before writing anything.
 */
package com.google.ortools.sat;

/**
 * Protobuf type {@code operations_research.sat.ReservoirConstraintProto}
 */
public final class ReservoirConstraintProto extends com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:operations_research.sat.ReservoirConstraintProto)
    ReservoirConstraintProtoOrBuilder {
  private static final long serialVersionUID = 0L;
  // Use ReservoirConstraintProto.newBuilder() to construct.
  private ReservoirConstraintProto(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    // Fields keep their declared defaults here; Builder.buildPartial assigns each field of the new
    // object directly after this constructor returns.
    super(builder);
  }
  private ReservoirConstraintProto() {
    // Starts every list as a shared immutable empty list, which is how DEFAULT_INSTANCE and the
    // objects made by newInstance get their empty repeated fields.
    timeExprs_ = java.util.Collections.emptyList();
    levelChanges_ = java.util.Collections.emptyList();
    activeLiterals_ = emptyIntList();
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    // Returns a fresh message in the same all-empty state as DEFAULT_INSTANCE; the unused
    // parameter only selects this overload.
    return new ReservoirConstraintProto();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    // The same descriptor object that Builder.getDescriptor and getDescriptorForType return, so
    // the message and its builder always describe one type.
    return com.google.ortools.sat.CpModelProtobuf.internal_static_operations_research_sat_ReservoirConstraintProto_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds the reflective field accessors to this class and its Builder on first use; later calls
    // get the already initialized table back.
    return com.google.ortools.sat.CpModelProtobuf.internal_static_operations_research_sat_ReservoirConstraintProto_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.google.ortools.sat.ReservoirConstraintProto.class, com.google.ortools.sat.ReservoirConstraintProto.Builder.class);
  }

  /**
   * Field number of min_level; combined with wire type 0 (varint) it forms the tag 1<<3|0 = 8 that
   * Builder.mergeFrom matches, and it is also mixed into hashCode.
   */
  public static final int MIN_LEVEL_FIELD_NUMBER = 1;
  /**
   * Zero doubles as unset: writeTo and getSerializedSize skip the field when it is 0, so a stored
   * 0 and an absent value encode to the same bytes.
   */
  private long minLevel_ = 0L;
  /**
   * <code>int64 min_level = 1;</code>
   * @return The minLevel.
   */
  @Override
  public long getMinLevel() {
    return minLevel_;
  }

  /**
   * With wire type 0 this field's tag is 2<<3|0 = 16; like minLevel_, a value of 0 is never
   * written.
   */
  public static final int MAX_LEVEL_FIELD_NUMBER = 2;
  private long maxLevel_ = 0L;
  /**
   * <code>int64 max_level = 2;</code>
   * @return The maxLevel.
   */
  @Override
  public long getMaxLevel() {
    return maxLevel_;
  }

  /**
   * Messages are length-delimited (wire type 2), so each element of field 3 is written and matched
   * with tag 3<<3|2 = 26.
   */
  public static final int TIME_EXPRS_FIELD_NUMBER = 3;
  /**
   * Set once by Builder.buildPartialRepeatedFields and returned as-is by every getter below, so
   * callers see the list exactly as the builder handed it over.
   */
  private java.util.List<com.google.ortools.sat.LinearExpressionProto> timeExprs_;
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
   */
  @Override
  public java.util.List<com.google.ortools.sat.LinearExpressionProto> getTimeExprsList() {
    return timeExprs_;
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
   */
  @Override
  public java.util.List<? extends com.google.ortools.sat.LinearExpressionProtoOrBuilder> 
      getTimeExprsOrBuilderList() {
    // Returns the same list as getTimeExprsList; finished messages already satisfy the OrBuilder
    // view, so no wrapping is needed.
    return timeExprs_;
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
   */
  @Override
  public int getTimeExprsCount() {
    return timeExprs_.size();
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
   */
  @Override
  public com.google.ortools.sat.LinearExpressionProto getTimeExprs(int index) {
    // An index outside 0 to getTimeExprsCount()-1 makes List.get throw IndexOutOfBoundsException.
    return timeExprs_.get(index);
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
   */
  @Override
  public com.google.ortools.sat.LinearExpressionProtoOrBuilder getTimeExprsOrBuilder(
      int index) {
    return timeExprs_.get(index);
  }

  /**
   * Field 6 is declared before field 5, yet writeTo and getSerializedSize still emit it last,
   * keeping ascending field-number order on the wire; each element uses tag 6<<3|2 = 50.
   */
  public static final int LEVEL_CHANGES_FIELD_NUMBER = 6;
  private java.util.List<com.google.ortools.sat.LinearExpressionProto> levelChanges_;
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
   */
  @Override
  public java.util.List<com.google.ortools.sat.LinearExpressionProto> getLevelChangesList() {
    return levelChanges_;
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
   */
  @Override
  public java.util.List<? extends com.google.ortools.sat.LinearExpressionProtoOrBuilder> 
      getLevelChangesOrBuilderList() {
    return levelChanges_;
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
   */
  @Override
  public int getLevelChangesCount() {
    return levelChanges_.size();
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
   */
  @Override
  public com.google.ortools.sat.LinearExpressionProto getLevelChanges(int index) {
    return levelChanges_.get(index);
  }
  /**
   * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
   */
  @Override
  public com.google.ortools.sat.LinearExpressionProtoOrBuilder getLevelChangesOrBuilder(
      int index) {
    return levelChanges_.get(index);
  }

  /**
   * Field 5 is written packed with tag 5<<3|2 = 42; Builder.mergeFrom also accepts the unpacked
   * form, one varint per tag 5<<3|0 = 40.
   */
  public static final int ACTIVE_LITERALS_FIELD_NUMBER = 5;
  /**
   * Stores primitive ints, so getActiveLiterals(int) reads with getInt and avoids boxing.
   */
  private com.google.protobuf.Internal.IntList activeLiterals_;
  /**
   * <code>repeated int32 active_literals = 5;</code>
   * @return A list containing the activeLiterals.
   */
  @Override
  public java.util.List<Integer>
      getActiveLiteralsList() {
    // Returns the IntList itself viewed as a List<Integer>; elements read through this view are
    // boxed on access.
    return activeLiterals_;
  }
  /**
   * <code>repeated int32 active_literals = 5;</code>
   * @return The count of activeLiterals.
   */
  @Override
  public int getActiveLiteralsCount() {
    return activeLiterals_.size();
  }
  /**
   * <code>repeated int32 active_literals = 5;</code>
   * @param index The index of the element to return.
   * @return The activeLiterals at the given index.
   */
  @Override
  public int getActiveLiterals(int index) {
    // Reads the primitive directly; an out-of-range index is rejected by the IntList.
    return activeLiterals_.getInt(index);
  }
  /**
   * Byte length of the packed field 5 payload, without its tag and length prefix; it stays -1
   * until getSerializedSize runs, and writeTo then reads it to emit the length prefix.
   */
  private int activeLiteralsMemoizedSerializedSize = -1;

  /**
   * Cached result of isInitialized: -1 means not yet checked, 0 false, 1 true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field of this message is required, so the check always succeeds, and the result is cached
    // as 1 for later calls.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Called for its side effect: it fills activeLiteralsMemoizedSerializedSize, which the packed
    // length prefix below needs, and caches the total size in memoizedSize.
    getSerializedSize();
    if (minLevel_ != 0L) {
      output.writeInt64(1, minLevel_);
    }
    if (maxLevel_ != 0L) {
      output.writeInt64(2, maxLevel_);
    }
    // Each element is written as its own field 3 entry with tag and length prefix, in list order;
    // an empty list writes nothing.
    for (int i = 0; i < timeExprs_.size(); i++) {
      output.writeMessage(3, timeExprs_.get(i));
    }
    // Packed encoding of field 5: tag 42, then the byte length memoized by getSerializedSize().
    if (getActiveLiteralsList().size() > 0) {
      output.writeUInt32NoTag(42);
      output.writeUInt32NoTag(activeLiteralsMemoizedSerializedSize);
    }
    // Writes the packed values without tags, right after the length prefix; with an empty list
    // neither the header nor any value is written.
    for (int i = 0; i < activeLiterals_.size(); i++) {
      output.writeInt32NoTag(activeLiterals_.getInt(i));
    }
    // Field 6 comes after field 5 here so that the output keeps ascending field-number order.
    for (int i = 0; i < levelChanges_.size(); i++) {
      output.writeMessage(6, levelChanges_.get(i));
    }
    // Unknown fields kept from parsing are written last, so input containing unrecognized fields
    // keeps them when written out again.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // A memoizedSize of -1 means the size has not been computed yet; the message cannot change, so
    // once computed the size is returned directly on every later call.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (minLevel_ != 0L) {
      // The size is the tag byte plus the value's varint: minLevel_ = 5 costs 1 + 1 = 2 bytes,
      // while a negative int64 always takes a 10-byte varint plus the tag.
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(1, minLevel_);
    }
    if (maxLevel_ != 0L) {
      size += com.google.protobuf.CodedOutputStream
        .computeInt64Size(2, maxLevel_);
    }
    for (int i = 0; i < timeExprs_.size(); i++) {
      // Each element costs its tag, the varint of its length, and the element's own serialized
      // size.
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(3, timeExprs_.get(i));
    }
    {
      int dataSize = 0;
      // Sums each value's varint size: 3 takes 1 byte and 200 takes 2, so the list [3, 200] gives
      // dataSize 3; a negative int32 is sign-extended and takes 10 bytes.
      for (int i = 0; i < activeLiterals_.size(); i++) {
        dataSize += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(activeLiterals_.getInt(i));
      }
      size += dataSize;
      // The tag 42 takes 1 byte and the length prefix is a varint of dataSize, so [3, 200] adds 3
      // + 1 + 1 = 5 bytes in total; an empty list adds nothing, matching writeTo, which skips the
      // header too.
      if (!getActiveLiteralsList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
          .computeInt32SizeNoTag(dataSize);
      }
      // Stored even for an empty list (as 0), so after this method has run writeTo never reads the
      // starting value of -1.
      activeLiteralsMemoizedSerializedSize = dataSize;
    }
    for (int i = 0; i < levelChanges_.size(); i++) {
      size += com.google.protobuf.CodedOutputStream
        .computeMessageSize(6, levelChanges_.get(i));
    }
    // Includes the unknown fields that writeTo appends last, so the total matches the bytes
    // actually written.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity shortcut; equal references skip every field comparison.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof com.google.ortools.sat.ReservoirConstraintProto)) {
      // An object of another type is passed to the superclass comparison rather than rejected
      // outright.
      return super.equals(obj);
    }
    com.google.ortools.sat.ReservoirConstraintProto other = (com.google.ortools.sat.ReservoirConstraintProto) obj;

    // Compares the two scalars by value, then each list element by element in order, then the
    // unknown fields; two messages whose lists differ only in order are not equal.
    if (getMinLevel()
        != other.getMinLevel()) return false;
    if (getMaxLevel()
        != other.getMaxLevel()) return false;
    if (!getTimeExprsList()
        .equals(other.getTimeExprsList())) return false;
    if (!getLevelChangesList()
        .equals(other.getLevelChangesList())) return false;
    if (!getActiveLiteralsList()
        .equals(other.getActiveLiteralsList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks "not yet computed", so a hash that happens to come out as 0 is recomputed on each
    // call, but always to the same value.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Each field mixes in its field number and then its value using fixed primes; the two int64
    // fields are mixed in even when 0, while repeated fields count only when non-empty, and
    // hashLong folds the 64-bit value into an int.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + MIN_LEVEL_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getMinLevel());
    hash = (37 * hash) + MAX_LEVEL_FIELD_NUMBER;
    hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
        getMaxLevel());
    if (getTimeExprsCount() > 0) {
      hash = (37 * hash) + TIME_EXPRS_FIELD_NUMBER;
      hash = (53 * hash) + getTimeExprsList().hashCode();
    }
    if (getLevelChangesCount() > 0) {
      hash = (37 * hash) + LEVEL_CHANGES_FIELD_NUMBER;
      hash = (53 * hash) + getLevelChangesList().hashCode();
    }
    if (getActiveLiteralsCount() > 0) {
      hash = (37 * hash) + ACTIVE_LITERALS_FIELD_NUMBER;
      hash = (53 * hash) + getActiveLiteralsList().hashCode();
    }
    // Unknown fields take part as well, consistent with equals comparing them.
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The ByteBuffer, ByteString and byte[] overloads delegate to PARSER, which throws
    // InvalidProtocolBufferException carrying the partially parsed message when the input is
    // malformed.
    return PARSER.parseFrom(data);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    // The registry is passed down to the parsing of the nested LinearExpressionProto elements in
    // Builder.mergeFrom.
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Stream overloads go through parseWithIOException, so a failure of the stream itself surfaces
    // as an IOException rather than as a protocol error.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    // Reads a varint length prefix first and parses only that many bytes, so several messages
    // written one after another can be read back from the same stream.
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    // Reads fields until the stream reports tag 0 at its end or at the current limit.
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static com.google.ortools.sat.ReservoirConstraintProto parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE takes the identity branch in toBuilder, so this returns an empty Builder
    // without merging anything.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.google.ortools.sat.ReservoirConstraintProto prototype) {
    // Starts from an empty builder and merges prototype, so scalars are copied and non-empty lists
    // are shared by reference until the first edit copies them.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // A builder made from any other message starts with a copy of that message's contents through
    // mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // Links the new builder to a parent builder through the superclass, so that changes made here
    // can be reported upward through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code operations_research.sat.ReservoirConstraintProto}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:operations_research.sat.ReservoirConstraintProto)
      com.google.ortools.sat.ReservoirConstraintProtoOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      // Same descriptor as the message class returns, shared through CpModelProtobuf.
      return com.google.ortools.sat.CpModelProtobuf.internal_static_operations_research_sat_ReservoirConstraintProto_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.google.ortools.sat.CpModelProtobuf.internal_static_operations_research_sat_ReservoirConstraintProto_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.google.ortools.sat.ReservoirConstraintProto.class, com.google.ortools.sat.ReservoirConstraintProto.Builder.class);
    }

    // Construct using com.google.ortools.sat.ReservoirConstraintProto.newBuilder()
    private Builder() {
    }

    private Builder(
        BuilderParent parent) {
      // The parent is stored by the superclass and used when this builder reports changes.
      super(parent);
    }
    @Override
    public Builder clear() {
      super.clear();
      // Resets every presence and ownership bit at once; the later per-list bit clears are then
      // no-ops but keep each list's handling complete on its own.
      bitField0_ = 0;
      minLevel_ = 0L;
      maxLevel_ = 0L;
      // In list mode the old list is replaced by an immutable empty one; in field-builder mode
      // timeExprs_ must stay null and the field builder is emptied instead, since every accessor
      // then reads from the field builder.
      if (timeExprsBuilder_ == null) {
        timeExprs_ = java.util.Collections.emptyList();
      } else {
        timeExprs_ = null;
        timeExprsBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000004);
      if (levelChangesBuilder_ == null) {
        levelChanges_ = java.util.Collections.emptyList();
      } else {
        levelChanges_ = null;
        levelChangesBuilder_.clear();
      }
      bitField0_ = (bitField0_ & ~0x00000008);
      // The shared empty list is never written to, because bit 0x10 is already clear, so the next
      // add first makes a mutable copy.
      activeLiterals_ = emptyIntList();
      return this;
    }

    @Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return com.google.ortools.sat.CpModelProtobuf.internal_static_operations_research_sat_ReservoirConstraintProto_descriptor;
    }

    @Override
    public com.google.ortools.sat.ReservoirConstraintProto getDefaultInstanceForType() {
      return com.google.ortools.sat.ReservoirConstraintProto.getDefaultInstance();
    }

    @Override
    public com.google.ortools.sat.ReservoirConstraintProto build() {
      // isInitialized always returns true here, so in practice build returns the same result as
      // buildPartial.
      com.google.ortools.sat.ReservoirConstraintProto result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public com.google.ortools.sat.ReservoirConstraintProto buildPartial() {
      com.google.ortools.sat.ReservoirConstraintProto result = new com.google.ortools.sat.ReservoirConstraintProto(this);
      // Lists are handed over first; this also clears their ownership bits, so only the scalar
      // bits 0x1 and 0x2 can still be set when bitField0_ is checked on the next line.
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(com.google.ortools.sat.ReservoirConstraintProto result) {
      if (timeExprsBuilder_ == null) {
        if (((bitField0_ & 0x00000004) != 0)) {
          // The list is frozen and shared with the message rather than copied; clearing bit 0x4
          // makes the next builder edit copy it first through ensureTimeExprsIsMutable, so the
          // built message never changes afterwards.
          timeExprs_ = java.util.Collections.unmodifiableList(timeExprs_);
          bitField0_ = (bitField0_ & ~0x00000004);
        }
        result.timeExprs_ = timeExprs_;
      } else {
        // In field-builder mode the field builder produces the message's list from its current
        // elements.
        result.timeExprs_ = timeExprsBuilder_.build();
      }
      if (levelChangesBuilder_ == null) {
        if (((bitField0_ & 0x00000008) != 0)) {
          // Same freeze-and-share handover as for timeExprs_, using ownership bit 0x8.
          levelChanges_ = java.util.Collections.unmodifiableList(levelChanges_);
          bitField0_ = (bitField0_ & ~0x00000008);
        }
        result.levelChanges_ = levelChanges_;
      } else {
        result.levelChanges_ = levelChangesBuilder_.build();
      }
      if (((bitField0_ & 0x00000010) != 0)) {
        // The owned list is frozen in place instead of copied; with bit 0x10 cleared, a later add
        // in this builder goes through mutableCopy first.
        activeLiterals_.makeImmutable();
        bitField0_ = (bitField0_ & ~0x00000010);
      }
      // When bit 0x10 was already clear, the list was not owned by this builder (a shared empty
      // list or one adopted in mergeFrom), so it is handed over as it is.
      result.activeLiterals_ = activeLiterals_;
    }

    private void buildPartial0(com.google.ortools.sat.ReservoirConstraintProto result) {
      // Scalars are copied only when their set bits are on; otherwise the result keeps its 0L
      // default, which is also the value a cleared field holds.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.minLevel_ = minLevel_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.maxLevel_ = maxLevel_;
      }
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Messages of this exact type take the typed merge below; any other message goes through the
      // superclass merge.
      if (other instanceof com.google.ortools.sat.ReservoirConstraintProto) {
        return mergeFrom((com.google.ortools.sat.ReservoirConstraintProto)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.google.ortools.sat.ReservoirConstraintProto other) {
      // The default instance has no content to add, so merging it changes nothing and skips the
      // onChanged calls.
      if (other == com.google.ortools.sat.ReservoirConstraintProto.getDefaultInstance()) return this;
      // A 0 in other counts as unset, so it never overwrites a value here: merging minLevel 0 into
      // a builder holding 4 keeps 4.
      if (other.getMinLevel() != 0L) {
        setMinLevel(other.getMinLevel());
      }
      if (other.getMaxLevel() != 0L) {
        setMaxLevel(other.getMaxLevel());
      }
      if (timeExprsBuilder_ == null) {
        if (!other.timeExprs_.isEmpty()) {
          // An empty target adopts other's list by reference with bit 0x4 cleared, avoiding a
          // copy; a non-empty target is made mutable and appended to, so merging [a] into a
          // builder holding [b] gives [b, a].
          if (timeExprs_.isEmpty()) {
            timeExprs_ = other.timeExprs_;
            bitField0_ = (bitField0_ & ~0x00000004);
          } else {
            ensureTimeExprsIsMutable();
            timeExprs_.addAll(other.timeExprs_);
          }
          onChanged();
        }
      } else {
        if (!other.timeExprs_.isEmpty()) {
          // An empty field builder is disposed and replaced by other's list; a new field builder
          // is only created again when alwaysUseFieldBuilders is set, otherwise the builder falls
          // back to list mode.
          if (timeExprsBuilder_.isEmpty()) {
            timeExprsBuilder_.dispose();
            timeExprsBuilder_ = null;
            timeExprs_ = other.timeExprs_;
            bitField0_ = (bitField0_ & ~0x00000004);
            timeExprsBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getTimeExprsFieldBuilder() : null;
          } else {
            timeExprsBuilder_.addAllMessages(other.timeExprs_);
          }
        }
      }
      if (levelChangesBuilder_ == null) {
        if (!other.levelChanges_.isEmpty()) {
          // Same adopt-or-append rule as for timeExprs_, tracked by bit 0x8.
          if (levelChanges_.isEmpty()) {
            levelChanges_ = other.levelChanges_;
            bitField0_ = (bitField0_ & ~0x00000008);
          } else {
            ensureLevelChangesIsMutable();
            levelChanges_.addAll(other.levelChanges_);
          }
          onChanged();
        }
      } else {
        if (!other.levelChanges_.isEmpty()) {
          // Same dispose-and-adopt path as for timeExprs_ when the field builder holds nothing.
          if (levelChangesBuilder_.isEmpty()) {
            levelChangesBuilder_.dispose();
            levelChangesBuilder_ = null;
            levelChanges_ = other.levelChanges_;
            bitField0_ = (bitField0_ & ~0x00000008);
            levelChangesBuilder_ = 
              com.google.protobuf.GeneratedMessageV3.alwaysUseFieldBuilders ?
                 getLevelChangesFieldBuilder() : null;
          } else {
            levelChangesBuilder_.addAllMessages(other.levelChanges_);
          }
        }
      }
      // The int list follows the same adopt-or-append rule, tracked by bit 0x10, so merging [1]
      // into [2] gives [2, 1].
      if (!other.activeLiterals_.isEmpty()) {
        if (activeLiterals_.isEmpty()) {
          activeLiterals_ = other.activeLiterals_;
          bitField0_ = (bitField0_ & ~0x00000010);
        } else {
          ensureActiveLiteralsIsMutable();
          activeLiterals_.addAll(other.activeLiterals_);
        }
        onChanged();
      }
      // Unknown fields from other are merged in too, so they survive a later write.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // Always true because no field is required.
      return true;
    }

    @Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // The registry is used for the nested message reads below, so a missing registry is rejected
      // before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of input, which ends the loop; every other tag is the
          // field number shifted left 3 bits plus the wire type.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            case 8: {
              // Reading the same field again overwrites the earlier value, so the last occurrence
              // in the input wins; the set bit lets buildPartial0 copy it.
              minLevel_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              maxLevel_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 26: {
              // Each occurrence of field 3 is parsed with the nested message's own parser and
              // appended, so elements keep their input order.
              com.google.ortools.sat.LinearExpressionProto m =
                  input.readMessage(
                      com.google.ortools.sat.LinearExpressionProto.parser(),
                      extensionRegistry);
              if (timeExprsBuilder_ == null) {
                ensureTimeExprsIsMutable();
                timeExprs_.add(m);
              } else {
                timeExprsBuilder_.addMessage(m);
              }
              break;
            } // case 26
            case 40: {
              // Unpacked form of field 5: one varint per tag, appended to the list.
              int v = input.readInt32();
              ensureActiveLiteralsIsMutable();
              activeLiterals_.addInt(v);
              break;
            } // case 40
            case 42: {
              // Packed form: the varint length bounds reading through pushLimit, values are read
              // until that limit is reached, and popLimit restores the outer limit. Packed and
              // unpacked entries for field 5 may both occur and are appended in input order.
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              ensureActiveLiteralsIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                activeLiterals_.addInt(input.readInt32());
              }
              input.popLimit(limit);
              break;
            } // case 42
            case 50: {
              com.google.ortools.sat.LinearExpressionProto m =
                  input.readMessage(
                      com.google.ortools.sat.LinearExpressionProto.parser(),
                      extensionRegistry);
              if (levelChangesBuilder_ == null) {
                ensureLevelChangesIsMutable();
                levelChanges_.add(m);
              } else {
                levelChangesBuilder_.addMessage(m);
              }
              break;
            } // case 50
            default: {
              // Unrecognized fields are kept as unknown fields; a false return signals an
              // end-group tag, which also stops the loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Parse errors that only wrap an I/O failure are rethrown as the underlying IOException.
        throw e.unwrapIOException();
      } finally {
        // onChanged runs even when parsing fails, since fields read before the failure are already
        // stored in this builder.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Presence and ownership bits: 0x1 and 0x2 mark minLevel_ and maxLevel_ as set, while 0x4, 0x8
     * and 0x10 mark timeExprs_, levelChanges_ and activeLiterals_ as private mutable copies that
     * may be edited in place.
     */
    private int bitField0_;

    private long minLevel_ ;
    /**
     * <code>int64 min_level = 1;</code>
     * @return The minLevel.
     */
    @Override
    public long getMinLevel() {
      return minLevel_;
    }
    /**
     * <code>int64 min_level = 1;</code>
     * @param value The minLevel to set.
     * @return This builder for chaining.
     */
    public Builder setMinLevel(long value) {

      minLevel_ = value;
      // The bit is set even when value is 0, which is harmless because buildPartial0 then copies 0
      // into a field that already holds 0.
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>int64 min_level = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearMinLevel() {
      // Clearing the bit stops buildPartial0 from copying, so the built message keeps its 0L
      // default.
      bitField0_ = (bitField0_ & ~0x00000001);
      minLevel_ = 0L;
      onChanged();
      return this;
    }

    private long maxLevel_ ;
    /**
     * <code>int64 max_level = 2;</code>
     * @return The maxLevel.
     */
    @Override
    public long getMaxLevel() {
      return maxLevel_;
    }
    /**
     * <code>int64 max_level = 2;</code>
     * @param value The maxLevel to set.
     * @return This builder for chaining.
     */
    public Builder setMaxLevel(long value) {

      maxLevel_ = value;
      // Same set-bit handling as setMinLevel, using bit 0x2.
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>int64 max_level = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearMaxLevel() {
      // Same as clearMinLevel, using bit 0x2.
      bitField0_ = (bitField0_ & ~0x00000002);
      maxLevel_ = 0L;
      onChanged();
      return this;
    }

    /**
     * Starts as a shared immutable empty list that this builder does not own; bit 0x4 is clear.
     */
    private java.util.List<com.google.ortools.sat.LinearExpressionProto> timeExprs_ =
      java.util.Collections.emptyList();
    private void ensureTimeExprsIsMutable() {
      // Copy-on-write: the first edit copies the current list into a new ArrayList and sets bit
      // 0x4, and later calls do nothing until buildPartial or a merge clears the bit again.
      if (!((bitField0_ & 0x00000004) != 0)) {
        timeExprs_ = new java.util.ArrayList<com.google.ortools.sat.LinearExpressionProto>(timeExprs_);
        bitField0_ |= 0x00000004;
       }
    }

    /**
     * Null until first requested through getTimeExprsFieldBuilder; once set, it holds the elements
     * and timeExprs_ is null, so every accessor below checks it first.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.google.ortools.sat.LinearExpressionProto, com.google.ortools.sat.LinearExpressionProto.Builder, com.google.ortools.sat.LinearExpressionProtoOrBuilder> timeExprsBuilder_;

    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public java.util.List<com.google.ortools.sat.LinearExpressionProto> getTimeExprsList() {
      if (timeExprsBuilder_ == null) {
        // Wrapped so callers cannot change the builder's list behind its back, which would skip
        // both the copy-on-write step and onChanged.
        return java.util.Collections.unmodifiableList(timeExprs_);
      } else {
        return timeExprsBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public int getTimeExprsCount() {
      if (timeExprsBuilder_ == null) {
        return timeExprs_.size();
      } else {
        return timeExprsBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto getTimeExprs(int index) {
      if (timeExprsBuilder_ == null) {
        return timeExprs_.get(index);
      } else {
        return timeExprsBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder setTimeExprs(
        int index, com.google.ortools.sat.LinearExpressionProto value) {
      if (timeExprsBuilder_ == null) {
        // Null elements are rejected in list mode before the list is touched, so a failed call
        // leaves the list unchanged.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTimeExprsIsMutable();
        timeExprs_.set(index, value);
        onChanged();
      } else {
        timeExprsBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder setTimeExprs(
        int index, com.google.ortools.sat.LinearExpressionProto.Builder builderForValue) {
      if (timeExprsBuilder_ == null) {
        ensureTimeExprsIsMutable();
        // builderForValue is built at call time, so later edits to that builder do not reach this
        // list.
        timeExprs_.set(index, builderForValue.build());
        onChanged();
      } else {
        timeExprsBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder addTimeExprs(com.google.ortools.sat.LinearExpressionProto value) {
      if (timeExprsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTimeExprsIsMutable();
        timeExprs_.add(value);
        onChanged();
      } else {
        timeExprsBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder addTimeExprs(
        int index, com.google.ortools.sat.LinearExpressionProto value) {
      if (timeExprsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureTimeExprsIsMutable();
        timeExprs_.add(index, value);
        onChanged();
      } else {
        timeExprsBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder addTimeExprs(
        com.google.ortools.sat.LinearExpressionProto.Builder builderForValue) {
      if (timeExprsBuilder_ == null) {
        ensureTimeExprsIsMutable();
        timeExprs_.add(builderForValue.build());
        onChanged();
      } else {
        timeExprsBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder addTimeExprs(
        int index, com.google.ortools.sat.LinearExpressionProto.Builder builderForValue) {
      if (timeExprsBuilder_ == null) {
        ensureTimeExprsIsMutable();
        timeExprs_.add(index, builderForValue.build());
        onChanged();
      } else {
        timeExprsBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder addAllTimeExprs(
        Iterable<? extends com.google.ortools.sat.LinearExpressionProto> values) {
      if (timeExprsBuilder_ == null) {
        ensureTimeExprsIsMutable();
        // The helper appends every element of values and rejects null elements with a
        // NullPointerException.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, timeExprs_);
        onChanged();
      } else {
        timeExprsBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder clearTimeExprs() {
      if (timeExprsBuilder_ == null) {
        // Replaces the list instead of emptying it, since it may be shared with a built message.
        timeExprs_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000004);
        onChanged();
      } else {
        timeExprsBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public Builder removeTimeExprs(int index) {
      if (timeExprsBuilder_ == null) {
        ensureTimeExprsIsMutable();
        timeExprs_.remove(index);
        onChanged();
      } else {
        timeExprsBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto.Builder getTimeExprsBuilder(
        int index) {
      // Switches this field to field-builder mode for the rest of the builder's life, then returns
      // the nested builder for that element; edits to it show up in this list.
      return getTimeExprsFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public com.google.ortools.sat.LinearExpressionProtoOrBuilder getTimeExprsOrBuilder(
        int index) {
      if (timeExprsBuilder_ == null) {
        // In list mode the finished element is returned, since it already satisfies the OrBuilder
        // view.
        return timeExprs_.get(index);  } else {
        return timeExprsBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public java.util.List<? extends com.google.ortools.sat.LinearExpressionProtoOrBuilder> 
         getTimeExprsOrBuilderList() {
      if (timeExprsBuilder_ != null) {
        return timeExprsBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(timeExprs_);
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto.Builder addTimeExprsBuilder() {
      // Appends a default element and returns its nested builder, so the caller fills the element
      // in place.
      return getTimeExprsFieldBuilder().addBuilder(
          com.google.ortools.sat.LinearExpressionProto.getDefaultInstance());
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto.Builder addTimeExprsBuilder(
        int index) {
      return getTimeExprsFieldBuilder().addBuilder(
          index, com.google.ortools.sat.LinearExpressionProto.getDefaultInstance());
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto time_exprs = 3;</code>
     */
    public java.util.List<com.google.ortools.sat.LinearExpressionProto.Builder> 
         getTimeExprsBuilderList() {
      return getTimeExprsFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.google.ortools.sat.LinearExpressionProto, com.google.ortools.sat.LinearExpressionProto.Builder, com.google.ortools.sat.LinearExpressionProtoOrBuilder> 
        getTimeExprsFieldBuilder() {
      if (timeExprsBuilder_ == null) {
        // Passes the current list together with whether it is owned (bit 0x4), so the field
        // builder knows whether it must copy before editing; timeExprs_ is then set to null so no
        // code reads the stale list.
        timeExprsBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            com.google.ortools.sat.LinearExpressionProto, com.google.ortools.sat.LinearExpressionProto.Builder, com.google.ortools.sat.LinearExpressionProtoOrBuilder>(
                timeExprs_,
                ((bitField0_ & 0x00000004) != 0),
                getParentForChildren(),
                isClean());
        timeExprs_ = null;
      }
      return timeExprsBuilder_;
    }

    private java.util.List<com.google.ortools.sat.LinearExpressionProto> levelChanges_ =
      java.util.Collections.emptyList();
    private void ensureLevelChangesIsMutable() {
      if (!((bitField0_ & 0x00000008) != 0)) {
        // Same copy-on-write step as ensureTimeExprsIsMutable, using bit 0x8.
        levelChanges_ = new java.util.ArrayList<com.google.ortools.sat.LinearExpressionProto>(levelChanges_);
        bitField0_ |= 0x00000008;
       }
    }

    /**
     * Null until getLevelChangesFieldBuilder is called; after that levelChanges_ is null and this
     * holds the elements.
     */
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.google.ortools.sat.LinearExpressionProto, com.google.ortools.sat.LinearExpressionProto.Builder, com.google.ortools.sat.LinearExpressionProtoOrBuilder> levelChangesBuilder_;

    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public java.util.List<com.google.ortools.sat.LinearExpressionProto> getLevelChangesList() {
      if (levelChangesBuilder_ == null) {
        // Read-only view for the same reason as getTimeExprsList.
        return java.util.Collections.unmodifiableList(levelChanges_);
      } else {
        return levelChangesBuilder_.getMessageList();
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public int getLevelChangesCount() {
      if (levelChangesBuilder_ == null) {
        return levelChanges_.size();
      } else {
        return levelChangesBuilder_.getCount();
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto getLevelChanges(int index) {
      if (levelChangesBuilder_ == null) {
        return levelChanges_.get(index);
      } else {
        return levelChangesBuilder_.getMessage(index);
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder setLevelChanges(
        int index, com.google.ortools.sat.LinearExpressionProto value) {
      if (levelChangesBuilder_ == null) {
        // Null is rejected in list mode before the list is made mutable.
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLevelChangesIsMutable();
        levelChanges_.set(index, value);
        onChanged();
      } else {
        levelChangesBuilder_.setMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder setLevelChanges(
        int index, com.google.ortools.sat.LinearExpressionProto.Builder builderForValue) {
      if (levelChangesBuilder_ == null) {
        ensureLevelChangesIsMutable();
        // builderForValue is built immediately, so later edits to it do not affect the stored
        // element.
        levelChanges_.set(index, builderForValue.build());
        onChanged();
      } else {
        levelChangesBuilder_.setMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder addLevelChanges(com.google.ortools.sat.LinearExpressionProto value) {
      if (levelChangesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLevelChangesIsMutable();
        levelChanges_.add(value);
        onChanged();
      } else {
        levelChangesBuilder_.addMessage(value);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder addLevelChanges(
        int index, com.google.ortools.sat.LinearExpressionProto value) {
      if (levelChangesBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        ensureLevelChangesIsMutable();
        levelChanges_.add(index, value);
        onChanged();
      } else {
        levelChangesBuilder_.addMessage(index, value);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder addLevelChanges(
        com.google.ortools.sat.LinearExpressionProto.Builder builderForValue) {
      if (levelChangesBuilder_ == null) {
        ensureLevelChangesIsMutable();
        levelChanges_.add(builderForValue.build());
        onChanged();
      } else {
        levelChangesBuilder_.addMessage(builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder addLevelChanges(
        int index, com.google.ortools.sat.LinearExpressionProto.Builder builderForValue) {
      if (levelChangesBuilder_ == null) {
        ensureLevelChangesIsMutable();
        levelChanges_.add(index, builderForValue.build());
        onChanged();
      } else {
        levelChangesBuilder_.addMessage(index, builderForValue.build());
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder addAllLevelChanges(
        Iterable<? extends com.google.ortools.sat.LinearExpressionProto> values) {
      if (levelChangesBuilder_ == null) {
        ensureLevelChangesIsMutable();
        // Appends all values, rejecting null elements with a NullPointerException.
        com.google.protobuf.AbstractMessageLite.Builder.addAll(
            values, levelChanges_);
        onChanged();
      } else {
        levelChangesBuilder_.addAllMessages(values);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder clearLevelChanges() {
      if (levelChangesBuilder_ == null) {
        // Installs a fresh empty list rather than emptying one a built message may share.
        levelChanges_ = java.util.Collections.emptyList();
        bitField0_ = (bitField0_ & ~0x00000008);
        onChanged();
      } else {
        levelChangesBuilder_.clear();
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public Builder removeLevelChanges(int index) {
      if (levelChangesBuilder_ == null) {
        ensureLevelChangesIsMutable();
        levelChanges_.remove(index);
        onChanged();
      } else {
        levelChangesBuilder_.remove(index);
      }
      return this;
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto.Builder getLevelChangesBuilder(
        int index) {
      // Forces field-builder mode, as getTimeExprsBuilder does for field 3.
      return getLevelChangesFieldBuilder().getBuilder(index);
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public com.google.ortools.sat.LinearExpressionProtoOrBuilder getLevelChangesOrBuilder(
        int index) {
      if (levelChangesBuilder_ == null) {
        return levelChanges_.get(index);  } else {
        return levelChangesBuilder_.getMessageOrBuilder(index);
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public java.util.List<? extends com.google.ortools.sat.LinearExpressionProtoOrBuilder> 
         getLevelChangesOrBuilderList() {
      if (levelChangesBuilder_ != null) {
        return levelChangesBuilder_.getMessageOrBuilderList();
      } else {
        return java.util.Collections.unmodifiableList(levelChanges_);
      }
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto.Builder addLevelChangesBuilder() {
      // Appends a default element and returns its builder for in-place editing.
      return getLevelChangesFieldBuilder().addBuilder(
          com.google.ortools.sat.LinearExpressionProto.getDefaultInstance());
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public com.google.ortools.sat.LinearExpressionProto.Builder addLevelChangesBuilder(
        int index) {
      return getLevelChangesFieldBuilder().addBuilder(
          index, com.google.ortools.sat.LinearExpressionProto.getDefaultInstance());
    }
    /**
     * <code>repeated .operations_research.sat.LinearExpressionProto level_changes = 6;</code>
     */
    public java.util.List<com.google.ortools.sat.LinearExpressionProto.Builder> 
         getLevelChangesBuilderList() {
      return getLevelChangesFieldBuilder().getBuilderList();
    }
    private com.google.protobuf.RepeatedFieldBuilderV3<
        com.google.ortools.sat.LinearExpressionProto, com.google.ortools.sat.LinearExpressionProto.Builder, com.google.ortools.sat.LinearExpressionProtoOrBuilder> 
        getLevelChangesFieldBuilder() {
      if (levelChangesBuilder_ == null) {
        // Hands over the list and its ownership bit 0x8, then nulls levelChanges_, as for field 3.
        levelChangesBuilder_ = new com.google.protobuf.RepeatedFieldBuilderV3<
            com.google.ortools.sat.LinearExpressionProto, com.google.ortools.sat.LinearExpressionProto.Builder, com.google.ortools.sat.LinearExpressionProtoOrBuilder>(
                levelChanges_,
                ((bitField0_ & 0x00000008) != 0),
                getParentForChildren(),
                isClean());
        levelChanges_ = null;
      }
      return levelChangesBuilder_;
    }

    /**
     * Starts as a shared immutable empty IntList; bit 0x10 is clear, so the first edit copies it.
     */
    private com.google.protobuf.Internal.IntList activeLiterals_ = emptyIntList();
    private void ensureActiveLiteralsIsMutable() {
      if (!((bitField0_ & 0x00000010) != 0)) {
        // mutableCopy gives a new writable IntList with the same values, leaving any list shared
        // with a built message untouched.
        activeLiterals_ = mutableCopy(activeLiterals_);
        bitField0_ |= 0x00000010;
       }
    }
    /**
     * <code>repeated int32 active_literals = 5;</code>
     * @return A list containing the activeLiterals.
     */
    public java.util.List<Integer>
        getActiveLiteralsList() {
      // An owned list is wrapped so callers cannot edit it directly; a list that is not owned is
      // already immutable and is returned as it is.
      return ((bitField0_ & 0x00000010) != 0) ? java.util.Collections.unmodifiableList(activeLiterals_) : activeLiterals_;
    }
    /**
     * <code>repeated int32 active_literals = 5;</code>
     * @return The count of activeLiterals.
     */
    public int getActiveLiteralsCount() {
      return activeLiterals_.size();
    }
    /**
     * <code>repeated int32 active_literals = 5;</code>
     * @param index The index of the element to return.
     * @return The activeLiterals at the given index.
     */
    public int getActiveLiterals(int index) {
      return activeLiterals_.getInt(index);
    }
    /**
     * <code>repeated int32 active_literals = 5;</code>
     * @param index The index to set the value at.
     * @param value The activeLiterals to set.
     * @return This builder for chaining.
     */
    public Builder setActiveLiterals(
        int index, int value) {

      // The list is made writable first; index must be below getActiveLiteralsCount().
      ensureActiveLiteralsIsMutable();
      activeLiterals_.setInt(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 active_literals = 5;</code>
     * @param value The activeLiterals to add.
     * @return This builder for chaining.
     */
    public Builder addActiveLiterals(int value) {

      ensureActiveLiteralsIsMutable();
      // Appends in order; the packed encoding later writes values in this same order.
      activeLiterals_.addInt(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 active_literals = 5;</code>
     * @param values The activeLiterals to add.
     * @return This builder for chaining.
     */
    public Builder addAllActiveLiterals(
        Iterable<? extends Integer> values) {
      ensureActiveLiteralsIsMutable();
      // Appends every value in iteration order and rejects null elements with a
      // NullPointerException.
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, activeLiterals_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 active_literals = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearActiveLiterals() {
      // Swaps in the shared empty list and clears bit 0x10, so the next add makes a fresh copy.
      activeLiterals_ = emptyIntList();
      bitField0_ = (bitField0_ & ~0x00000010);
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Replaces the stored unknown fields as a whole; they are written after all known fields.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      // Combines the given unknown fields with those already held.
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:operations_research.sat.ReservoirConstraintProto)
  }

  // @@protoc_insertion_point(class_scope:operations_research.sat.ReservoirConstraintProto)
  private static final com.google.ortools.sat.ReservoirConstraintProto DEFAULT_INSTANCE;
  static {
    // The single shared empty message; toBuilder and mergeFrom compare against it by reference.
    DEFAULT_INSTANCE = new com.google.ortools.sat.ReservoirConstraintProto();
  }

  public static com.google.ortools.sat.ReservoirConstraintProto getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final com.google.protobuf.Parser<ReservoirConstraintProto>
      PARSER = new com.google.protobuf.AbstractParser<ReservoirConstraintProto>() {
    @Override
    public ReservoirConstraintProto parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      // Each parse gets its own builder, so concurrent parses share no state.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // Attaches whatever was read before the error, so callers can inspect the partial message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        // Converted into the parser's single error type, with the partial message attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        // Any other I/O failure is wrapped the same way, so this method throws only
        // InvalidProtocolBufferException.
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Built without an initialization check; parseFrom callers rely on isInitialized always
      // being true for this type.
      return builder.buildPartial();
    }
  };

  /**
   * The same PARSER that every parseFrom overload above uses, and the one used when this type is
   * read as a nested message.
   */
  public static com.google.protobuf.Parser<ReservoirConstraintProto> parser() {
    return PARSER;
  }

  @Override
  public com.google.protobuf.Parser<ReservoirConstraintProto> getParserForType() {
    return PARSER;
  }

  @Override
  public com.google.ortools.sat.ReservoirConstraintProto getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
