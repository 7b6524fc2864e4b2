/*
 * Stores a linear objective as a Protocol Buffers message with four fields: a list of int32
 * literals, a list of int64 coefficients, an optional offset that defaults to 0 and an optional
 * scaling factor that defaults to 1. A nested Builder collects values through setters, merges and
 * parsing, and every static parse method funnels into PARSER, which merges the input into a new
 * Builder and calls buildPartial. Output goes through writeTo, whose byte count getSerializedSize
 * computes and caches. The message and the Builder each keep a bitField0_, but with different
 * layouts, and buildPartial0 translates between them. The two lists are handed from Builder to
 * message without copying and then shared read-only, so the Builder copies a list before it next
 * writes to it.
 */
package com.google.ortools.sat;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.util.List;

/**
 * Protobuf type {@code operations_research.sat.LinearObjective}
 */
public final class LinearObjective extends
    GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:operations_research.sat.LinearObjective)
    LinearObjectiveOrBuilder {
private static final long serialVersionUID = 0L;
  /**
   * Presence bits for the built message: 0x1 means offset was set and 0x2 means scaling_factor was
   * set. The lists need no bit because an empty list counts as absent. The Builder's own
   * bitField0_ uses a different layout, which buildPartial0 translates.
   */
  private int bitField0_;
  // Use LinearObjective.newBuilder() to construct.
  private LinearObjective(GeneratedMessageV3.Builder<?> builder) {
    super(builder);
  }
  /**
   * Used by newInstance and to build DEFAULT_INSTANCE. Both lists start as the shared empty lists,
   * and scalingFactor_ is 1 without its presence bit, so getScalingFactor returns 1 while
   * hasScalingFactor is false.
   */
  private LinearObjective() {
    literals_ = emptyIntList();
    coefficients_ = emptyLongList();
    scalingFactor_ = 1D;
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(
      UnusedPrivateParameter unused) {
    return new LinearObjective();
  }

  /**
   * Returns the descriptor held by BooleanProblem, which hashCode also mixes into every hash.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return BooleanProblem.internal_static_operations_research_sat_LinearObjective_descriptor;
  }

  /**
   * ensureFieldAccessorsInitialized binds the reflective accessors to this class and its Builder
   * on first use, and later calls reuse the same table.
   */
  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return BooleanProblem.internal_static_operations_research_sat_LinearObjective_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            LinearObjective.class, Builder.class);
  }

  public static final int LITERALS_FIELD_NUMBER = 1;
  @SuppressWarnings("serial")
  private Internal.IntList literals_;
  /**
   * <code>repeated int32 literals = 1;</code>
   * @return A list containing the literals.
   */
  @Override
  public List<Integer>
      getLiteralsList() {
    // Returns the stored list itself, not a copy. In a built message this list was frozen by
    // buildPartialRepeatedFields, taken from another message, or is the shared empty list.
    return literals_;
  }
  /**
   * <code>repeated int32 literals = 1;</code>
   * @return The count of literals.
   */
  @Override
  public int getLiteralsCount() {
    return literals_.size();
  }
  /**
   * <code>repeated int32 literals = 1;</code>
   * @param index The index of the element to return.
   * @return The literals at the given index.
   */
  @Override
  public int getLiterals(int index) {
    return literals_.getInt(index);
  }

  public static final int COEFFICIENTS_FIELD_NUMBER = 2;
  @SuppressWarnings("serial")
  private Internal.LongList coefficients_;
  /**
   * <code>repeated int64 coefficients = 2;</code>
   * @return A list containing the coefficients.
   */
  @Override
  public List<Long>
      getCoefficientsList() {
    return coefficients_;
  }
  /**
   * <code>repeated int64 coefficients = 2;</code>
   * @return The count of coefficients.
   */
  @Override
  public int getCoefficientsCount() {
    return coefficients_.size();
  }
  /**
   * <code>repeated int64 coefficients = 2;</code>
   * @param index The index of the element to return.
   * @return The coefficients at the given index.
   */
  @Override
  public long getCoefficients(int index) {
    return coefficients_.getLong(index);
  }

  public static final int OFFSET_FIELD_NUMBER = 3;
  /**
   * Stays 0 when unset, so only hasOffset can tell an explicit 0 apart from absence.
   */
  private double offset_ = 0D;
  /**
   * <code>optional double offset = 3 [default = 0];</code>
   * @return Whether the offset field is set.
   */
  @Override
  public boolean hasOffset() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * <code>optional double offset = 3 [default = 0];</code>
   * @return The offset.
   */
  @Override
  public double getOffset() {
    return offset_;
  }

  public static final int SCALING_FACTOR_FIELD_NUMBER = 4;
  /**
   * Starts at 1, so an unset scaling factor reads as 1, matching the declared default.
   */
  private double scalingFactor_ = 1D;
  /**
   * <code>optional double scaling_factor = 4 [default = 1];</code>
   * @return Whether the scalingFactor field is set.
   */
  @Override
  public boolean hasScalingFactor() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  /**
   * <code>optional double scaling_factor = 4 [default = 1];</code>
   * @return The scalingFactor.
   */
  @Override
  public double getScalingFactor() {
    return scalingFactor_;
  }

  /**
   * -1 means not yet computed, 1 means true and 0 means false. No field is required, so the check
   * below only ever stores 1.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Each literal is written unpacked with its own tag (field 1, varint) in list order, and
    // coefficients follow as field 2. getSerializedSize must count exactly these bytes.
    for (int i = 0; i < literals_.size(); i++) {
      output.writeInt32(1, literals_.getInt(i));
    }
    for (int i = 0; i < coefficients_.size(); i++) {
      output.writeInt64(2, coefficients_.getLong(i));
    }
    // Optional doubles are written only when their presence bit is set, so an unset offset costs
    // no bytes even though getOffset returns 0.
    if (((bitField0_ & 0x00000001) != 0)) {
      output.writeDouble(3, offset_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      output.writeDouble(4, scalingFactor_);
    }
    // Fields that were read but not recognized are written last, so unknown data survives a parse
    // followed by a serialize.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // Any value other than -1 is a cached result, and the message has no setters, so the size
    // cannot change once computed.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    {
      int dataSize = 0;
      for (int i = 0; i < literals_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt32SizeNoTag(literals_.getInt(i));
      }
      size += dataSize;
      // Adds one tag byte per element, because writeTo emits a tag before every element and the
      // tags for fields 1 and 2 fit in one byte. Example: literals [3, 200] give a dataSize of 1 +
      // 2 = 3, plus 2 tag bytes, for 5.
      size += 1 * getLiteralsList().size();
    }
    {
      int dataSize = 0;
      for (int i = 0; i < coefficients_.size(); i++) {
        dataSize += CodedOutputStream
          .computeInt64SizeNoTag(coefficients_.getLong(i));
      }
      size += dataSize;
      size += 1 * getCoefficientsList().size();
    }
    if (((bitField0_ & 0x00000001) != 0)) {
      // computeDoubleSize counts the one-byte tag plus 8 fixed bytes, so a set offset adds 9.
      size += CodedOutputStream
        .computeDoubleSize(3, offset_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      size += CodedOutputStream
        .computeDoubleSize(4, scalingFactor_);
    }
    size += getUnknownFields().getSerializedSize();
    // Cached so that writeTo's callers and repeated size queries do not walk the lists again.
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // An object of another type is handed to super.equals instead of being rejected here.
    if (!(obj instanceof LinearObjective)) {
      return super.equals(obj);
    }
    LinearObjective other = (LinearObjective) obj;

    // Lists compare element by element in order, so [1, 2] and [2, 1] are unequal.
    if (!getLiteralsList()
        .equals(other.getLiteralsList())) return false;
    if (!getCoefficientsList()
        .equals(other.getCoefficientsList())) return false;
    // Presence is compared first, so an offset explicitly set to 0 does not equal an unset one,
    // though both read 0.
    if (hasOffset() != other.hasOffset()) return false;
    if (hasOffset()) {
      // Bit patterns are compared rather than using ==, so NaN equals NaN and 0.0 differs from
      // -0.0. This keeps equals consistent with hashCode, which hashes the same bits.
      if (Double.doubleToLongBits(getOffset())
          != Double.doubleToLongBits(
              other.getOffset())) return false;
    }
    if (hasScalingFactor() != other.hasScalingFactor()) return false;
    if (hasScalingFactor()) {
      if (Double.doubleToLongBits(getScalingFactor())
          != Double.doubleToLongBits(
              other.getScalingFactor())) return false;
    }
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // 0 marks a hash that has not been computed, so a hash that happens to be 0 is recomputed on
    // every call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    // Each present field mixes in its field number and then its value. Empty lists and unset
    // doubles are skipped, which matches equals treating them as equal.
    if (getLiteralsCount() > 0) {
      hash = (37 * hash) + LITERALS_FIELD_NUMBER;
      hash = (53 * hash) + getLiteralsList().hashCode();
    }
    if (getCoefficientsCount() > 0) {
      hash = (37 * hash) + COEFFICIENTS_FIELD_NUMBER;
      hash = (53 * hash) + getCoefficientsList().hashCode();
    }
    if (hasOffset()) {
      hash = (37 * hash) + OFFSET_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          Double.doubleToLongBits(getOffset()));
    }
    if (hasScalingFactor()) {
      hash = (37 * hash) + SCALING_FACTOR_FIELD_NUMBER;
      hash = (53 * hash) + Internal.hashLong(
          Double.doubleToLongBits(getScalingFactor()));
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Every parseFrom overload delegates to PARSER. No field is required, so no initialization check
   * can reject the parsed result.
   */
  public static LinearObjective parseFrom(
      java.nio.ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LinearObjective parseFrom(
      java.nio.ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LinearObjective parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LinearObjective parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LinearObjective parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static LinearObjective parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static LinearObjective parseFrom(java.io.InputStream input)
      throws IOException {
    // The stream overloads go through parseWithIOException so that an IOException from the stream
    // reaches the caller as itself instead of wrapped as a parse error.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static LinearObjective parseFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Reads a varint length prefix first and parses only that many bytes, so several messages can be
   * read one after another from one stream.
   */
  public static LinearObjective parseDelimitedFrom(java.io.InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static LinearObjective parseDelimitedFrom(
      java.io.InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static LinearObjective parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static LinearObjective parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // DEFAULT_INSTANCE.toBuilder() takes the identity branch in toBuilder and returns a fresh,
    // empty Builder.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(LinearObjective prototype) {
    // Lists from the prototype are adopted without copying while this builder's lists are still
    // empty, as described in mergeFrom.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom. Any other message is copied
    // field by field through mergeFrom(LinearObjective).
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Protobuf type {@code operations_research.sat.LinearObjective}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:operations_research.sat.LinearObjective)
      LinearObjectiveOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return BooleanProblem.internal_static_operations_research_sat_LinearObjective_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return BooleanProblem.internal_static_operations_research_sat_LinearObjective_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              LinearObjective.class, Builder.class);
    }

    // Construct using com.google.ortools.sat.LinearObjective.newBuilder()
    private Builder() {
    }

    private Builder(
        BuilderParent parent) {
      super(parent);
    }
    /**
     * Resets every field and drops every ownership and presence bit. The lists go back to the
     * shared empty instances, and scalingFactor_ goes back to 1, not 0.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      literals_ = emptyIntList();
      coefficients_ = emptyLongList();
      offset_ = 0D;
      scalingFactor_ = 1D;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return BooleanProblem.internal_static_operations_research_sat_LinearObjective_descriptor;
    }

    @Override
    public LinearObjective getDefaultInstanceForType() {
      return LinearObjective.getDefaultInstance();
    }

    @Override
    public LinearObjective build() {
      // isInitialized on the result always returns true for this type, so this check never throws
      // and build behaves like buildPartial.
      LinearObjective result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public LinearObjective buildPartial() {
      LinearObjective result = new LinearObjective(this);
      // Repeated fields go first because this step clears the ownership bits 0x1 and 0x2. The
      // check on the next line then sees only the presence bits 0x4 and 0x8.
      buildPartialRepeatedFields(result);
      // Copying of optional fields is skipped when neither is set, leaving the message's values at
      // 0 and 1 with no presence bits.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Hands the builder's lists to the result without copying. An owned list is frozen and its
     * ownership bit cleared, so builder and message share one immutable list, and the builder's
     * next edit first makes a fresh copy.
     */
    private void buildPartialRepeatedFields(LinearObjective result) {
      if (((bitField0_ & 0x00000001) != 0)) {
        literals_.makeImmutable();
        bitField0_ = (bitField0_ & ~0x00000001);
      }
      result.literals_ = literals_;
      if (((bitField0_ & 0x00000002) != 0)) {
        coefficients_.makeImmutable();
        bitField0_ = (bitField0_ & ~0x00000002);
      }
      result.coefficients_ = coefficients_;
    }

    /**
     * Translates builder bits into message bits: 0x4 (offset) becomes 0x1 and 0x8 (scaling factor)
     * becomes 0x2. Example: builder bits 0xC give message bits 0x3.
     */
    private void buildPartial0(LinearObjective result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.offset_ = offset_;
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.scalingFactor_ = scalingFactor_;
        to_bitField0_ |= 0x00000002;
      }
      result.bitField0_ |= to_bitField0_;
    }

    @Override
    public Builder clone() {
      return super.clone();
    }
    @Override
    public Builder setField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.setField(field, value);
    }
    @Override
    public Builder clearField(
        Descriptors.FieldDescriptor field) {
      return super.clearField(field);
    }
    @Override
    public Builder clearOneof(
        Descriptors.OneofDescriptor oneof) {
      return super.clearOneof(oneof);
    }
    @Override
    public Builder setRepeatedField(
        Descriptors.FieldDescriptor field,
        int index, Object value) {
      return super.setRepeatedField(field, index, value);
    }
    @Override
    public Builder addRepeatedField(
        Descriptors.FieldDescriptor field,
        Object value) {
      return super.addRepeatedField(field, value);
    }
    @Override
    public Builder mergeFrom(Message other) {
      // A LinearObjective takes the typed path below, while any other Message goes through the
      // base class's descriptor-based merge.
      if (other instanceof LinearObjective) {
        return mergeFrom((LinearObjective)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(LinearObjective other) {
      // Merging the default instance would add nothing, so the method returns early and skips even
      // onChanged.
      if (other == LinearObjective.getDefaultInstance()) return this;
      if (!other.literals_.isEmpty()) {
        // Values are appended, never replaced: [1, 2] merged with [3] gives [1, 2, 3]. An empty
        // list here simply takes the other list as is, and clearing the ownership bit makes the
        // next write copy it first.
        if (literals_.isEmpty()) {
          literals_ = other.literals_;
          bitField0_ = (bitField0_ & ~0x00000001);
        } else {
          ensureLiteralsIsMutable();
          literals_.addAll(other.literals_);
        }
        onChanged();
      }
      if (!other.coefficients_.isEmpty()) {
        if (coefficients_.isEmpty()) {
          coefficients_ = other.coefficients_;
          bitField0_ = (bitField0_ & ~0x00000002);
        } else {
          ensureCoefficientsIsMutable();
          coefficients_.addAll(other.coefficients_);
        }
        onChanged();
      }
      // Optional fields are overwritten only when set in other, so an unset offset there never
      // erases one here. The setters also turn on presence bits 0x4 and 0x8.
      if (other.hasOffset()) {
        setOffset(other.getOffset());
      }
      if (other.hasScalingFactor()) {
        setScalingFactor(other.getScalingFactor());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any bytes are read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          int tag = input.readTag();
          // Each tag is the field number shifted left by 3, ORed with the wire type. 8 is field 1
          // as a varint, 10 is field 1 length-delimited (packed), 16 and 18 are the same for field
          // 2, and 25 and 33 are fields 3 and 4 as fixed64. Lists accept both the packed and the
          // unpacked form.
          switch (tag) {
            // readTag returns 0 at end of input, which ends the loop.
            case 0:
              done = true;
              break;
            case 8: {
              int v = input.readInt32();
              ensureLiteralsIsMutable();
              literals_.addInt(v);
              break;
            } // case 8
            // Packed form: a varint byte length followed by values. pushLimit keeps the reads
            // inside this field and popLimit restores the outer limit. Example: length 2 followed
            // by varints 3 and 5 appends 3 and 5.
            case 10: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              ensureLiteralsIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                literals_.addInt(input.readInt32());
              }
              input.popLimit(limit);
              break;
            } // case 10
            case 16: {
              long v = input.readInt64();
              ensureCoefficientsIsMutable();
              coefficients_.addLong(v);
              break;
            } // case 16
            case 18: {
              int length = input.readRawVarint32();
              int limit = input.pushLimit(length);
              ensureCoefficientsIsMutable();
              while (input.getBytesUntilLimit() > 0) {
                coefficients_.addLong(input.readInt64());
              }
              input.popLimit(limit);
              break;
            } // case 18
            // Reads 8 little-endian bytes and sets presence bit 0x4. If the tag repeats, the later
            // value overwrites the earlier one, so the last occurrence wins.
            case 25: {
              offset_ = input.readDouble();
              bitField0_ |= 0x00000004;
              break;
            } // case 25
            case 33: {
              scalingFactor_ = input.readDouble();
              bitField0_ |= 0x00000008;
              break;
            } // case 33
            // Unrecognized tags go into the unknown field set. parseUnknownField returns false
            // only for an end-group tag, which also stops the loop.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the IOException that the parse error wraps, if there is one,
        // and otherwise the parse error itself.
        throw e.unwrapIOException();
      } finally {
        // Runs even when parsing fails, so a parent builder still learns of values appended before
        // the error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Builder bits: 0x1 means this builder owns a mutable copy of literals_, 0x2 the same for
     * coefficients_, 0x4 means offset is set and 0x8 means scaling factor is set.
     */
    private int bitField0_;

    private Internal.IntList literals_ = emptyIntList();
    /**
     * Copy-on-write. While bit 0x1 is clear, literals_ may be the shared empty list or a list
     * shared with another message, so it is copied before the first write, and the bit records
     * that this builder now owns the copy.
     */
    private void ensureLiteralsIsMutable() {
      if (!((bitField0_ & 0x00000001) != 0)) {
        literals_ = mutableCopy(literals_);
        bitField0_ |= 0x00000001;
      }
    }
    /**
     * <code>repeated int32 literals = 1;</code>
     * @return A list containing the literals.
     */
    public List<Integer>
        getLiteralsList() {
      // An owned list is returned as a read-only view, so callers cannot change it without
      // onChanged. The view still shows later builder edits. An unowned list is returned directly.
      return ((bitField0_ & 0x00000001) != 0) ?
               java.util.Collections.unmodifiableList(literals_) : literals_;
    }
    /**
     * <code>repeated int32 literals = 1;</code>
     * @return The count of literals.
     */
    public int getLiteralsCount() {
      return literals_.size();
    }
    /**
     * <code>repeated int32 literals = 1;</code>
     * @param index The index of the element to return.
     * @return The literals at the given index.
     */
    public int getLiterals(int index) {
      return literals_.getInt(index);
    }
    /**
     * <code>repeated int32 literals = 1;</code>
     * @param index The index to set the value at.
     * @param value The literals to set.
     * @return This builder for chaining.
     */
    public Builder setLiterals(
        int index, int value) {

      // Replaces an existing element only; it never extends the list.
      ensureLiteralsIsMutable();
      literals_.setInt(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 literals = 1;</code>
     * @param value The literals to add.
     * @return This builder for chaining.
     */
    public Builder addLiterals(int value) {

      ensureLiteralsIsMutable();
      literals_.addInt(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 literals = 1;</code>
     * @param values The literals to add.
     * @return This builder for chaining.
     */
    public Builder addAllLiterals(
        Iterable<? extends Integer> values) {
      // The list is made mutable before appending, so values are never added to a shared list.
      // They are appended in iteration order.
      ensureLiteralsIsMutable();
      AbstractMessageLite.Builder.addAll(
          values, literals_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int32 literals = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearLiterals() {
      // Swaps in the shared empty list instead of clearing in place, because the current list may
      // be shared with a built message. Clearing the bit forces a copy before the next write.
      literals_ = emptyIntList();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }

    private Internal.LongList coefficients_ = emptyLongList();
    private void ensureCoefficientsIsMutable() {
      if (!((bitField0_ & 0x00000002) != 0)) {
        coefficients_ = mutableCopy(coefficients_);
        bitField0_ |= 0x00000002;
      }
    }
    /**
     * <code>repeated int64 coefficients = 2;</code>
     * @return A list containing the coefficients.
     */
    public List<Long>
        getCoefficientsList() {
      return ((bitField0_ & 0x00000002) != 0) ?
               java.util.Collections.unmodifiableList(coefficients_) : coefficients_;
    }
    /**
     * <code>repeated int64 coefficients = 2;</code>
     * @return The count of coefficients.
     */
    public int getCoefficientsCount() {
      return coefficients_.size();
    }
    /**
     * <code>repeated int64 coefficients = 2;</code>
     * @param index The index of the element to return.
     * @return The coefficients at the given index.
     */
    public long getCoefficients(int index) {
      return coefficients_.getLong(index);
    }
    /**
     * <code>repeated int64 coefficients = 2;</code>
     * @param index The index to set the value at.
     * @param value The coefficients to set.
     * @return This builder for chaining.
     */
    public Builder setCoefficients(
        int index, long value) {

      ensureCoefficientsIsMutable();
      coefficients_.setLong(index, value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 coefficients = 2;</code>
     * @param value The coefficients to add.
     * @return This builder for chaining.
     */
    public Builder addCoefficients(long value) {

      ensureCoefficientsIsMutable();
      coefficients_.addLong(value);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 coefficients = 2;</code>
     * @param values The coefficients to add.
     * @return This builder for chaining.
     */
    public Builder addAllCoefficients(
        Iterable<? extends Long> values) {
      ensureCoefficientsIsMutable();
      AbstractMessageLite.Builder.addAll(
          values, coefficients_);
      onChanged();
      return this;
    }
    /**
     * <code>repeated int64 coefficients = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearCoefficients() {
      coefficients_ = emptyLongList();
      bitField0_ = (bitField0_ & ~0x00000002);
      onChanged();
      return this;
    }

    /**
     * Starts at 0 and counts only while bit 0x4 is set, since buildPartial0 copies it to the
     * message only then.
     */
    private double offset_ ;
    /**
     * <code>optional double offset = 3 [default = 0];</code>
     * @return Whether the offset field is set.
     */
    @Override
    public boolean hasOffset() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    /**
     * <code>optional double offset = 3 [default = 0];</code>
     * @return The offset.
     */
    @Override
    public double getOffset() {
      return offset_;
    }
    /**
     * <code>optional double offset = 3 [default = 0];</code>
     * @param value The offset to set.
     * @return This builder for chaining.
     */
    public Builder setOffset(double value) {

      // Setting any value, even 0, marks the field present, so it is serialized and counts in
      // equals.
      offset_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>optional double offset = 3 [default = 0];</code>
     * @return This builder for chaining.
     */
    public Builder clearOffset() {
      // Clears presence and resets to the default 0, so a later build writes nothing for field 3.
      bitField0_ = (bitField0_ & ~0x00000004);
      offset_ = 0D;
      onChanged();
      return this;
    }

    /**
     * Starts at 1 to match the declared default, so an unset value reads as 1 here and in the
     * built message.
     */
    private double scalingFactor_ = 1D;
    /**
     * <code>optional double scaling_factor = 4 [default = 1];</code>
     * @return Whether the scalingFactor field is set.
     */
    @Override
    public boolean hasScalingFactor() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    /**
     * <code>optional double scaling_factor = 4 [default = 1];</code>
     * @return The scalingFactor.
     */
    @Override
    public double getScalingFactor() {
      return scalingFactor_;
    }
    /**
     * <code>optional double scaling_factor = 4 [default = 1];</code>
     * @param value The scalingFactor to set.
     * @return This builder for chaining.
     */
    public Builder setScalingFactor(double value) {

      scalingFactor_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>optional double scaling_factor = 4 [default = 1];</code>
     * @return This builder for chaining.
     */
    public Builder clearScalingFactor() {
      bitField0_ = (bitField0_ & ~0x00000008);
      // Restored to 1, not 0, matching the constructor and clear().
      scalingFactor_ = 1D;
      onChanged();
      return this;
    }

    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }

    // @@protoc_insertion_point(builder_scope:operations_research.sat.LinearObjective)
  }

  // @@protoc_insertion_point(class_scope:operations_research.sat.LinearObjective)
  private static final LinearObjective DEFAULT_INSTANCE;
  static {
    // The default instance has empty lists, offset 0, scaling factor 1 and no presence bits.
    // newBuilder, toBuilder and mergeFrom compare against it by identity.
    DEFAULT_INSTANCE = new LinearObjective();
  }

  public static LinearObjective getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Each parse starts from a new Builder, merges the whole input, and returns the result of
   * buildPartial. On failure, the thrown exception carries whatever was read so far as its
   * unfinished message.
   */
  @Deprecated public static final Parser<LinearObjective>
      PARSER = new AbstractParser<LinearObjective>() {
    @Override
    public LinearObjective parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other IOException from the input is wrapped as InvalidProtocolBufferException, the
        // only checked exception this method declares.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      return builder.buildPartial();
    }
  };

  public static Parser<LinearObjective> parser() {
    return PARSER;
  }

  @Override
  public Parser<LinearObjective> getParserForType() {
    return PARSER;
  }

  @Override
  public LinearObjective getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
