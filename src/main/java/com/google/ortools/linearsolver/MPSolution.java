/*
 * Holds a solver result as a protocol buffer message and converts it to and from the binary wire
 * format. The result is an optional objective value plus a list of per-variable doubles. Built
 * messages do not change: the nested Builder collects values through setters, merges or stream
 * parsing, then hands its state to a new message in buildPartial. A presence bit in bitField0_
 * tells an unset objective apart from one set to zero, and the builder uses a second bit to record
 * whether it owns a private, mutable copy of the value list. writeTo calls getSerializedSize first
 * so the packed list length is cached, and sizes and hash codes are memoized on the message.
 */
package com.google.ortools.linearsolver;

public final class MPSolution extends com.google.protobuf.GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:operations_research.MPSolution)
    MPSolutionOrBuilder {
private static final long serialVersionUID = 0L;
  // Use MPSolution.newBuilder() to construct.
  private MPSolution(com.google.protobuf.GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used for the default instance and newInstance; it starts with a shared empty list so getters
   * do not see null, and it leaves the objective unset.
   */
  private MPSolution() {
    variableValue_ = emptyDoubleList();
  }

  @java.lang.Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      com.google.protobuf.GeneratedMessageV3.UnusedPrivateParameter unused) {
    return new MPSolution();
  }

  public static final com.google.protobuf.Descriptors.Descriptor
      getDescriptor() {
    return LinearSolver.internal_static_operations_research_MPSolution_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return LinearSolver.internal_static_operations_research_MPSolution_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            MPSolution.class, Builder.class);
  }

  /**
   * Presence bits of the built message; only bit 0x1 is used here, meaning objective_value was
   * explicitly set, even to 0.0.
   */
  private int bitField0_;
  public static final int OBJECTIVE_VALUE_FIELD_NUMBER = 1;
  /**
   * Holds 0.0 when unset, so callers must check hasObjectiveValue to tell "unset" from a real zero
   * objective.
   */
  private double objectiveValue_ = 0D;
  /**
   * <code>optional double objective_value = 1;</code>
   * @return Whether the objectiveValue field is set.
   */
  @java.lang.Override
  public boolean hasObjectiveValue() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional double objective_value = 1;</code>
   * @return The objectiveValue.
   */
  @java.lang.Override
  public double getObjectiveValue() {
    return objectiveValue_;
  }

  public static final int VARIABLE_VALUE_FIELD_NUMBER = 2;
  /**
   * Assigned from the builder in buildPartialRepeatedFields, where it is frozen, shared empty or
   * shared from a merge; the message's own code never mutates it.
   */
  private com.google.protobuf.Internal.DoubleList variableValue_;
  /**
   *
   * @return A list containing the variableValue.
   */
  @java.lang.Override
  public java.util.List<Double>
      getVariableValueList() {
    return variableValue_;
  }
  /**
   * <code>repeated double variable_value = 2;</code>
   * @return The count of variableValue.
   */
  @java.lang.Override
  public int getVariableValueCount() {
    return variableValue_.size();
  }
  /**
   * <code>repeated double variable_value = 2;</code>
   * @param index The index of the element to return.
   * @return The variableValue at the given index.
   */
  @java.lang.Override
  public double getVariableValue(int index) {
    return variableValue_.getDouble(index);
  }
  /**
   * Byte length of the packed list body, filled in by getSerializedSize and read by writeTo as the
   * length prefix; -1 means not yet computed.
   */
  private int variableValueMemoizedSerializedSize = -1;

  /**
   * Tri-state cache: -1 unknown, 1 initialized, 0 not; with no required fields the check here only
   * ever settles on 1.
   */
  private byte memoizedIsInitialized = -1;
  @java.lang.Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @java.lang.Override
  public void writeTo(com.google.protobuf.CodedOutputStream output)
                      throws java.io.IOException {
    // Called for its side effect of setting variableValueMemoizedSerializedSize, which the length
    // prefix below depends on; skipping it would write -1 as the length.
    getSerializedSize();
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeDouble(1, objectiveValue_);
    }
    // The list is written packed: one key and a length, then raw doubles, and nothing at all when
    // empty.
    if (getVariableValueList().size() > 0) {
      // 18 is the key for field 2 with the length-delimited wire type (2 << 3 | 2).
      output.writeUInt32NoTag(18);
      output.writeUInt32NoTag(variableValueMemoizedSerializedSize);
    }
    // Each value takes 8 fixed bytes with no per-element key, matching the 8 * count used for the
    // length.
    for (int i = 0; i < variableValue_.size(); i++) {
      output.writeDoubleNoTag(variableValue_.getDouble(i));
    }
    getUnknownFields().writeTo(output);
  }

  @java.lang.Override
  public int getSerializedSize() {
    // The first computed size is reused; memoizedSize holds -1 until then.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeDoubleSize for field 1 counts a one-byte key plus 8 bytes, so a set objective adds
      // 9.
      size += com.google.protobuf.CodedOutputStream
        .computeDoubleSize(1, objectiveValue_);
    }
    {
      int dataSize = 0;
      // Example: three values give dataSize 24; the non-empty branch adds 1 for key 18 and 1 for
      // the varint 24, so the list costs 26 bytes, and with an objective set the total is 35
      // before unknown fields.
      dataSize = 8 * getVariableValueList().size();
      size += dataSize;
      if (!getVariableValueList().isEmpty()) {
        size += 1;
        size += com.google.protobuf.CodedOutputStream
            .computeInt32SizeNoTag(dataSize);
      }
      variableValueMemoizedSerializedSize = dataSize;
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @java.lang.Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof MPSolution)) {
      return super.equals(obj);
    }
    MPSolution other = (MPSolution) obj;

    // Presence is compared first, so an unset objective is not equal to one explicitly set to 0.0.
    if (hasObjectiveValue() != other.hasObjectiveValue()) return false;
    if (hasObjectiveValue()) {
      // Comparing raw bits makes NaN equal to NaN and keeps 0.0 and -0.0 distinct, consistent with
      // hashCode below.
      if (java.lang.Double.doubleToLongBits(getObjectiveValue())
          != java.lang.Double.doubleToLongBits(
              other.getObjectiveValue())) return false;
    }
    // List equality is element by element in order, so the same values in another order are
    // unequal.
    if (!getVariableValueList()
        .equals(other.getVariableValueList())) return false;
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @java.lang.Override
  public int hashCode() {
    // Zero marks "not yet computed"; a hash that really comes out as 0 is recomputed on each call
    // but stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Fields add to the hash only when set or non-empty, each prefixed by its field number,
    // matching the presence rules that equals uses.
    if (hasObjectiveValue()) {
      hash = (37 * hash) + OBJECTIVE_VALUE_FIELD_NUMBER;
      hash = (53 * hash) + com.google.protobuf.Internal.hashLong(
          java.lang.Double.doubleToLongBits(getObjectiveValue()));
    }
    if (getVariableValueCount() > 0) {
      hash = (37 * hash) + VARIABLE_VALUE_FIELD_NUMBER;
      hash = (53 * hash) + getVariableValueList().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * All parseFrom overloads delegate to PARSER; the in-memory ones report malformed input as
   * InvalidProtocolBufferException, while stream ones go through parseWithIOException and can also
   * pass on the stream's IOException.
   */
  public static MPSolution parseFrom(
      java.nio.ByteBuffer data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MPSolution parseFrom(
      java.nio.ByteBuffer data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MPSolution parseFrom(
      com.google.protobuf.ByteString data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MPSolution parseFrom(
      com.google.protobuf.ByteString data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MPSolution parseFrom(byte[] data)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static MPSolution parseFrom(
      byte[] data,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws com.google.protobuf.InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static MPSolution parseFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static MPSolution parseFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * The delimited form reads a varint length first, so several messages can be read one after
   * another from one stream.
   */
  public static MPSolution parseDelimitedFrom(java.io.InputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static MPSolution parseDelimitedFrom(
      java.io.InputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static MPSolution parseFrom(
      com.google.protobuf.CodedInputStream input)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static MPSolution parseFrom(
      com.google.protobuf.CodedInputStream input,
      com.google.protobuf.ExtensionRegistryLite extensionRegistry)
      throws java.io.IOException {
    return com.google.protobuf.GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @java.lang.Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on the default instance returns a fresh empty Builder, so no merge work happens
    // here.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(MPSolution prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @java.lang.Override
  public Builder toBuilder() {
    // Any other message is copied in through mergeFrom(MPSolution), which shares its list rather
    // than copying it.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @java.lang.Override
  protected Builder newBuilderForType(
      com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code operations_research.MPSolution}
   */
  public static final class Builder extends
      com.google.protobuf.GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:operations_research.MPSolution)
      MPSolutionOrBuilder {
    public static final com.google.protobuf.Descriptors.Descriptor
        getDescriptor() {
      return LinearSolver.internal_static_operations_research_MPSolution_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return LinearSolver.internal_static_operations_research_MPSolution_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              MPSolution.class, Builder.class);
    }

    // Construct using com.google.ortools.linearsolver.MPSolution.newBuilder()
    private Builder() {

    }

    private Builder(
        com.google.protobuf.GeneratedMessageV3.BuilderParent parent) {
      super(parent);

    }
    /**
     * Resets both presence bits, so the builder drops any private list and goes back to the shared
     * empty one.
     */
    @java.lang.Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      objectiveValue_ = 0D;
      variableValue_ = emptyDoubleList();
      return this;
    }

    @java.lang.Override
    public com.google.protobuf.Descriptors.Descriptor
        getDescriptorForType() {
      return LinearSolver.internal_static_operations_research_MPSolution_descriptor;
    }

    @java.lang.Override
    public MPSolution getDefaultInstanceForType() {
      return MPSolution.getDefaultInstance();
    }

    @java.lang.Override
    public MPSolution build() {
      // The isInitialized check passes here because the type has no required fields, so build
      // returns what buildPartial returns.
      MPSolution result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @java.lang.Override
    public MPSolution buildPartial() {
      MPSolution result = new MPSolution(this);
      // Runs before the bitField0_ test, so a builder whose only set bit was 0x2 skips
      // buildPartial0 once that bit is cleared.
      buildPartialRepeatedFields(result);
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartialRepeatedFields(MPSolution result) {
      // An owned mutable list is frozen and handed to the message, and bit 0x2 is cleared so the
      // next builder edit copies first instead of changing the built message.
      if (((bitField0_ & 0x00000002) != 0)) {
        variableValue_.makeImmutable();
        bitField0_ = (bitField0_ & ~0x00000002);
      }
      // When bit 0x2 was clear the list is already shared and untouched by this builder, so it is
      // passed on as is.
      result.variableValue_ = variableValue_;
    }

    private void buildPartial0(MPSolution result) {
      int from_bitField0_ = bitField0_;
      // Only bits that exist in the message are carried over; 0x2 belongs to the builder and is
      // not set on the result.
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.objectiveValue_ = objectiveValue_;
        to_bitField0_ |= 0x00000001;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @java.lang.Override
    public Builder clone() {
      return super.clone();
    }
    @java.lang.Override
    public Builder setField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @java.lang.Override
    public Builder clearField(
        com.google.protobuf.Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @java.lang.Override
    public Builder clearOneof(
        com.google.protobuf.Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @java.lang.Override
    public Builder setRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @java.lang.Override
    public Builder addRepeatedField(
        com.google.protobuf.Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @java.lang.Override
    public Builder mergeFrom(com.google.protobuf.Message other) {
      // Messages of other types go through the generic descriptor-based merge in the superclass.
      if (other instanceof MPSolution) {
        return mergeFrom((MPSolution)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(MPSolution other) {
      // Merging the default instance changes nothing, so it returns early without calling
      // onChanged.
      if (other == MPSolution.getDefaultInstance()) return this;
      // For the scalar the merged-in value wins when set; an unset objective in other leaves this
      // builder's value alone.
      if (other.hasObjectiveValue()) {
        setObjectiveValue(other.getObjectiveValue());
      }
      // Lists concatenate, this builder's values first: [1, 2] merged with [3] gives [1, 2, 3].
      if (!other.variableValue_.isEmpty()) {
        if (variableValue_.isEmpty()) {
          // With nothing to keep, other's list is shared instead of copied; clearing bit 0x2 marks
          // it as not owned, so the next edit copies it and other is not changed.
          variableValue_ = other.variableValue_;
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          // Makes a private copy first if the current list is shared, so appending cannot alter
          // another message.
          ensureVariableValueIsMutable();
          variableValue_.addAll(other.variableValue_);
        }
        onChanged();
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @java.lang.Override
    public final boolean isInitialized() {
      return true;
    }

    @java.lang.Override
    public Builder mergeFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws java.io.IOException {
      // A null registry is rejected before any input is read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at end of input or at the current limit, which ends the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 9 is field 1 with the 64-bit wire type; a repeated objective in the stream
            // overwrites the earlier one.
            case 9: {
              objectiveValue_ = input.readDouble();
              bitField0_ |= 0x00000001;
              break;
            } // case 9
            // 17 is field 2 in unpacked form, one keyed double per element; both encodings append
            // to the same list.
            case 17: {
              double v = input.readDouble();
              ensureVariableValueIsMutable();
              variableValue_.addDouble(v);
              break;
            } // case 17
            // 18 is the packed form: a byte length, then raw doubles. pushLimit confines reads to
            // that span and popLimit restores the outer limit, so a length of 16 yields two
            // doubles.
            case 18: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              ensureVariableValueIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                variableValue_.addDouble(input.readDouble());
              }
              input.popLimit(limit);
              break;
            } // case 18
            // Fields this type does not know are kept as unknown fields and written back by
            // writeTo; a false result means an end-group key, which ends this message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the stream's own IOException when that caused the failure,
        // otherwise the protobuf exception itself.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so values read before the error are kept and the parser's
        // catch blocks can still build a partial message from them.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder presence bits: 0x1 means the objective is set, 0x2 means variableValue_ is a private
     * mutable list owned by this builder.
     */
    private int bitField0_;

    private double objectiveValue_ ;
    /**
     * <code>optional double objective_value = 1;</code>
     * @return Whether the objectiveValue field is set.
     */
    @java.lang.Override
    public boolean hasObjectiveValue() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <code>optional double objective_value = 1;</code>
     * @return The objectiveValue.
     */
    @java.lang.Override
    public double getObjectiveValue() {
      return objectiveValue_;
    }
    /**
     * <code>optional double objective_value = 1;</code>
     * @param value The objectiveValue to set.
     * @return This builder for chaining.
     */
    public Builder setObjectiveValue(double value) {

      objectiveValue_ = value;
      // Sets the presence bit too, so even setObjectiveValue(0.0) makes hasObjectiveValue true and
      // gets serialized.
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <code>optional double objective_value = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearObjectiveValue() {
      // Clears presence and resets the value, so the field is left out when serialized.
      bitField0_ = (bitField0_ & ~0x00000001);
      objectiveValue_ = 0D;
      onChanged();
      return this;
    }

    /**
     * Starts as the shared immutable empty list, which nothing writes to until
     * ensureVariableValueIsMutable swaps in a copy.
     */
    private com.google.protobuf.Internal.DoubleList variableValue_ = emptyDoubleList();
    /**
     * Copy-on-write: the first edit after construction, after a build, or after a merge that
     * shared a list takes a mutable copy and sets 0x2; later edits reuse that copy.
     */
    private void ensureVariableValueIsMutable() {
      if (!((bitField0_ & 0x00000002) != 0)) {
        variableValue_ = mutableCopy(variableValue_);
        bitField0_ |= 0x00000002;
       }
    }
    /**
     *
     * @return A list containing the variableValue.
     */
    public java.util.List<Double>
        getVariableValueList() {
      // An owned list is returned as a read-only view, so edits must go through the builder
      // methods; a list that is not owned is returned directly.
      return ((bitField0_ & 0x00000002) != 0) ?
               java.util.Collections.unmodifiableList(variableValue_) : variableValue_;
    }
    /**
     * <code>repeated double variable_value = 2;</code>
     * @return The count of variableValue.
     */
    public int getVariableValueCount() {
      return variableValue_.size();
    }
    /**
     * <code>repeated double variable_value = 2;</code>
     * @param index The index of the element to return.
     * @return The variableValue at the given index.
     */
    public double getVariableValue(int index) {
      return variableValue_.getDouble(index);
    }
    /**
     * <code>repeated double variable_value = 2;</code>
     * @param index The index to set the value at.
     * @param value The variableValue to set.
     * @return This builder for chaining.
     */
    public Builder setVariableValue(
        int index, double value) {

      // Copies first if needed; index must fall within the current count, since this replaces an
      // existing element rather than growing the list.
      ensureVariableValueIsMutable();
      variableValue_.setDouble(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated double variable_value = 2;</code>
     * @param value The variableValue to add.
     * @return This builder for chaining.
     */
    public Builder addVariableValue(double value) {

      ensureVariableValueIsMutable();
      variableValue_.addDouble(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated double variable_value = 2;</code>
     * @param values The variableValue to add.
     * @return This builder for chaining.
     */
    public Builder addAllVariableValue(
        Iterable<? extends Double> values) {
      ensureVariableValueIsMutable();
      com.google.protobuf.AbstractMessageLite.Builder.addAll(
          values, variableValue_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated double variable_value = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearVariableValue() {
      // Swaps in the shared empty list instead of clearing in place, since the current list may be
      // shared with a built message; clearing 0x2 makes the next add copy.
      variableValue_ = emptyDoubleList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }
    @java.lang.Override
    public final Builder setUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @java.lang.Override
    public final Builder mergeUnknownFields(
        final com.google.protobuf.UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:operations_research.MPSolution)
  }

  // @@protoc_insertion_point(class_scope:operations_research.MPSolution)
  private static final MPSolution DEFAULT_INSTANCE;
  static {
    // The default instance has no objective and an empty list; newBuilder and getDefaultInstance
    // both start from it.
    DEFAULT_INSTANCE = new MPSolution();
  }

  public static MPSolution getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Parses by filling a fresh builder; on failure the thrown exception carries whatever was read
   * so far as an unfinished message.
   */
  @java.lang.Deprecated public static final com.google.protobuf.Parser<MPSolution>
      PARSER = new com.google.protobuf.AbstractParser<MPSolution>() {
    @java.lang.Override
    public MPSolution parsePartialFrom(
        com.google.protobuf.CodedInputStream input,
        com.google.protobuf.ExtensionRegistryLite extensionRegistry)
        throws com.google.protobuf.InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (com.google.protobuf.InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (com.google.protobuf.UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (java.io.IOException e) {
        throw new com.google.protobuf.InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // buildPartial skips the isInitialized check of build; with no required fields the result is
      // the same.
      return builder.buildPartial();
    }
  };

  public static com.google.protobuf.Parser<MPSolution> parser() {
    return PARSER;
  }

  @java.lang.Override
  public com.google.protobuf.Parser<MPSolution> getParserForType() {
    return PARSER;
  }

  @java.lang.Override
  public MPSolution getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
