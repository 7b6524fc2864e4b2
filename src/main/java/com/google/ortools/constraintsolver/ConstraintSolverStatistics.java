/*
 * Holds an immutable record of five solver usage figures (branch, failure and solution counts,
 * bytes used and a duration in seconds) and converts it to and from the protobuf wire format.
 * Messages come either from the nested Builder, whose bit mask marks which fields were set before
 * buildPartial copies them over, or from the shared PARSER, which runs a fresh Builder through the
 * tag loop in its stream mergeFrom. Serialization writes a field only when its value differs from
 * zero, so a default field costs no bytes and reads back as zero. Size, hash and initialization
 * results are cached on the message after the first call, which holds because no method changes a
 * built message.
 */
package com.google.ortools.constraintsolver;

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
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 *
 *
 * 
 * Usage statistics of the Constraint Solver.
 * 
 *
 * Protobuf type {@code operations_research.ConstraintSolverStatistics}
 */
public final class ConstraintSolverStatistics extends GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:operations_research.ConstraintSolverStatistics)
    ConstraintSolverStatisticsOrBuilder {

  /**
   * Fixed serial version used by Java serialization of this class.
   */
  private static final long serialVersionUID = 0L;

  // Use ConstraintSolverStatistics.newBuilder() to construct.
  private ConstraintSolverStatistics(GeneratedMessageV3.Builder<?> builder) {
    // Field values are not read here; Builder.buildPartial0 copies them onto the new message after
    // this runs, so fields the builder never marked keep their zero initializers.
    super(builder);
  }

  /**
   * Used for DEFAULT_INSTANCE and newInstance, so every field keeps its zero initializer.
   */
  private ConstraintSolverStatistics() {}

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(UnusedPrivateParameter unused) {
    // Hands the protobuf runtime a blank message of this type.
    return new ConstraintSolverStatistics();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor lives in SearchStats; hashCode also mixes it into its seed.
    return com.google.ortools.constraintsolver.SearchStats
        .internal_static_operations_research_ConstraintSolverStatistics_descriptor;
  }

  @Override
  protected FieldAccessorTable internalGetFieldAccessorTable() {
    // Binds the reflective accessor table to this class and its Builder on first use, so
    // descriptor-based field access and the base-class merge path work.
    return com.google.ortools.constraintsolver.SearchStats
        .internal_static_operations_research_ConstraintSolverStatistics_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            com.google.ortools.constraintsolver.ConstraintSolverStatistics.class, com.google.ortools.constraintsolver.ConstraintSolverStatistics.Builder.class);
  }

  /**
   * Each *_FIELD_NUMBER constant is the wire key of a field; writeTo, getSerializedSize and
   * hashCode use the numbers directly, and the Builder's parse loop folds them into its tag
   * constants, e.g. field 1 with varint type becomes tag 8.
   */
  public static final int NUM_BRANCHES_FIELD_NUMBER = 1;
  /**
   * Zero is both the default and the value writeTo omits, so after a round trip an unset count and
   * an explicit zero cannot be told apart.
   */
  private long numBranches_ = 0L;
  /**
   * <code>int64 num_branches = 1;</code>
   * @return The numBranches.
   */
  @Override
  public long getNumBranches() {
    return numBranches_;
  }

  public static final int NUM_FAILURES_FIELD_NUMBER = 2;
  private long numFailures_ = 0L;
  /**
   * <code>int64 num_failures = 2;</code>
   * @return The numFailures.
   */
  @Override
  public long getNumFailures() {
    return numFailures_;
  }

  public static final int NUM_SOLUTIONS_FIELD_NUMBER = 3;
  private long numSolutions_ = 0L;
  /**
   * <code>int64 num_solutions = 3;</code>
   * @return The numSolutions.
   */
  @Override
  public long getNumSolutions() {
    return numSolutions_;
  }

  public static final int BYTES_USED_FIELD_NUMBER = 4;
  private long bytesUsed_ = 0L;
  /**
   * <code>int64 bytes_used = 4;</code>
   * @return The bytesUsed.
   */
  @Override
  public long getBytesUsed() {
    return bytesUsed_;
  }

  public static final int DURATION_SECONDS_FIELD_NUMBER = 5;
  /**
   * Defaults to +0.0; writeTo tests the raw bits, so -0.0 is still written while +0.0 is omitted.
   */
  private double durationSeconds_ = 0D;
  /**
   * <code>double duration_seconds = 5;</code>
   * @return The durationSeconds.
   */
  @Override
  public double getDurationSeconds() {
    return durationSeconds_;
  }

  /**
   * Three states: -1 not yet checked, 0 known false, 1 known true.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field is required, so the check can only succeed; caching 1 makes later calls return at
    // once.
    memoizedIsInitialized = 1;
    return true;
  }

  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    // Fields go out in field-number order, each only when nonzero; e.g. numBranches_ = 3 with the
    // rest zero gives tag 8 then varint 3, two bytes in all.
    if (numBranches_ != 0L) {
      output.writeInt64(1, numBranches_);
    }
    if (numFailures_ != 0L) {
      output.writeInt64(2, numFailures_);
    }
    if (numSolutions_ != 0L) {
      output.writeInt64(3, numSolutions_);
    }
    if (bytesUsed_ != 0L) {
      output.writeInt64(4, bytesUsed_);
    }
    // The raw bits differ from zero for -0.0 and for NaN, so both are written and only +0.0 is
    // skipped; a written double costs tag 41 plus eight fixed bytes.
    if (Double.doubleToRawLongBits(durationSeconds_) != 0) {
      output.writeDouble(5, durationSeconds_);
    }
    // Unknown fields kept from parsing are written after the known ones, so they survive a round
    // trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize starts at -1; the computed sum is stored so later calls skip the work.
    int size = memoizedSize;
    if (size != -1) return size;

    // The zero tests below must match writeTo exactly, or the reported size stops matching the
    // bytes written.
    size = 0;
    if (numBranches_ != 0L) {
      // A negative int64 is sign-extended to a ten-byte varint, so numBranches_ = -1 costs 11
      // bytes including its one-byte tag.
      size += CodedOutputStream
        .computeInt64Size(1, numBranches_);
    }
    if (numFailures_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(2, numFailures_);
    }
    if (numSolutions_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(3, numSolutions_);
    }
    if (bytesUsed_ != 0L) {
      size += CodedOutputStream
        .computeInt64Size(4, bytesUsed_);
    }
    if (Double.doubleToRawLongBits(durationSeconds_) != 0) {
      // Always 9 bytes when present: one tag byte and eight fixed bytes.
      size += CodedOutputStream
        .computeDoubleSize(5, durationSeconds_);
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
     return true;
    }
    // Anything that is not this message type falls back to the base-class comparison.
    if (!(obj instanceof com.google.ortools.constraintsolver.ConstraintSolverStatistics)) {
      return super.equals(obj);
    }
    com.google.ortools.constraintsolver.ConstraintSolverStatistics other = (com.google.ortools.constraintsolver.ConstraintSolverStatistics) obj;

    if (getNumBranches()
        != other.getNumBranches()) return false;
    if (getNumFailures()
        != other.getNumFailures()) return false;
    if (getNumSolutions()
        != other.getNumSolutions()) return false;
    if (getBytesUsed()
        != other.getBytesUsed()) return false;
    // Comparing bit patterns makes NaN equal NaN and tells +0.0 from -0.0, unlike ==.
    if (Double.doubleToLongBits(getDurationSeconds())
        != Double.doubleToLongBits(
            other.getDurationSeconds())) return false;
    // Unknown fields take part, so two messages with equal known fields but different leftover
    // bytes are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero means not yet cached; a computed hash of exactly 0 is therefore recomputed on every
    // call.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    int hash = 41;
    // The seed includes the descriptor so equal field values in different message types tend to
    // hash apart; each field then adds its number and its value with separate multipliers.
    hash = (19 * hash) + getDescriptor().hashCode();
    hash = (37 * hash) + NUM_BRANCHES_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getNumBranches());
    hash = (37 * hash) + NUM_FAILURES_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getNumFailures());
    hash = (37 * hash) + NUM_SOLUTIONS_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getNumSolutions());
    hash = (37 * hash) + BYTES_USED_FIELD_NUMBER;
    hash = (53 * hash) + Internal.hashLong(
        getBytesUsed());
    hash = (37 * hash) + DURATION_SECONDS_FIELD_NUMBER;
    // Hashes the double's bit pattern, matching how equals compares it.
    hash = (53 * hash) + Internal.hashLong(
        Double.doubleToLongBits(getDurationSeconds()));
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    // All parseFrom overloads delegate to PARSER, which fills a fresh Builder and returns
    // buildPartial, so fields absent from the input read as zero.
    return PARSER.parseFrom(data);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(InputStream input)
      throws IOException {
    // Stream-based parsing goes through parseWithIOException so read errors reach the caller as
    // IOException.
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseDelimitedFrom(InputStream input)
      throws IOException {
    // Reads a varint length prefix first and parses only that many bytes, which lets several
    // messages share one stream.
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    // toBuilder on DEFAULT_INSTANCE yields an empty Builder, so this starts with no bits set.
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(com.google.ortools.constraintsolver.ConstraintSolverStatistics prototype) {
    // Copies the prototype's nonzero fields and its unknown fields into a new Builder.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so it skips mergeFrom.
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // A builder made with a parent reports its changes to that parent through onChanged.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   *
   *
   * 
   * Usage statistics of the Constraint Solver.
   * 
   *
   * Protobuf type {@code operations_research.ConstraintSolverStatistics}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:operations_research.ConstraintSolverStatistics)
      com.google.ortools.constraintsolver.ConstraintSolverStatisticsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return com.google.ortools.constraintsolver.SearchStats
          .internal_static_operations_research_ConstraintSolverStatistics_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return com.google.ortools.constraintsolver.SearchStats
          .internal_static_operations_research_ConstraintSolverStatistics_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              com.google.ortools.constraintsolver.ConstraintSolverStatistics.class, com.google.ortools.constraintsolver.ConstraintSolverStatistics.Builder.class);
    }

    // Construct using com.google.ortools.constraintsolver.ConstraintSolverStatistics.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    @Override
    public Builder clear() {
      super.clear();
      // With every bit cleared, buildPartial copies nothing and the result keeps all zero fields.
      bitField0_ = 0;
      numBranches_ = 0L;
      numFailures_ = 0L;
      numSolutions_ = 0L;
      bytesUsed_ = 0L;
      durationSeconds_ = 0D;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return com.google.ortools.constraintsolver.SearchStats
          .internal_static_operations_research_ConstraintSolverStatistics_descriptor;
    }

    @Override
    public com.google.ortools.constraintsolver.ConstraintSolverStatistics getDefaultInstanceForType() {
      return com.google.ortools.constraintsolver.ConstraintSolverStatistics.getDefaultInstance();
    }

    @Override
    public com.google.ortools.constraintsolver.ConstraintSolverStatistics build() {
      // The message's isInitialized always returns true, so this never throws and behaves like
      // buildPartial.
      com.google.ortools.constraintsolver.ConstraintSolverStatistics result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public com.google.ortools.constraintsolver.ConstraintSolverStatistics buildPartial() {
      com.google.ortools.constraintsolver.ConstraintSolverStatistics result = new com.google.ortools.constraintsolver.ConstraintSolverStatistics(this);
      // When no bit is set the copy is skipped; the result has default field values but is still a
      // new object, not DEFAULT_INSTANCE.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    private void buildPartial0(com.google.ortools.constraintsolver.ConstraintSolverStatistics result) {
      int from_bitField0_ = bitField0_;
      // Example: after only setNumFailures(7), bitField0_ is 0x00000002, so only numFailures_ = 7
      // is copied and the other four keep the message's zero initializers.
      if (((from_bitField0_ & 0x00000001) != 0)) {
        result.numBranches_ = numBranches_;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.numFailures_ = numFailures_;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.numSolutions_ = numSolutions_;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.bytesUsed_ = bytesUsed_;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.durationSeconds_ = durationSeconds_;
      }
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
      // Messages of this type take the typed path; other messages are merged field by field
      // through descriptors in the base class.
      if (other instanceof com.google.ortools.constraintsolver.ConstraintSolverStatistics) {
        return mergeFrom((com.google.ortools.constraintsolver.ConstraintSolverStatistics)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(com.google.ortools.constraintsolver.ConstraintSolverStatistics other) {
      // Merging the shared default instance cannot change anything, so it returns early without
      // notifying a parent.
      if (other == com.google.ortools.constraintsolver.ConstraintSolverStatistics.getDefaultInstance()) return this;
      // Only nonzero values overwrite, so a merge never resets a field: a builder holding
      // numBranches 5 keeps 5 when merged with 0 and gets 9 when merged with 9.
      if (other.getNumBranches() != 0L) {
        setNumBranches(other.getNumBranches());
      }
      if (other.getNumFailures() != 0L) {
        setNumFailures(other.getNumFailures());
      }
      if (other.getNumSolutions() != 0L) {
        setNumSolutions(other.getNumSolutions());
      }
      if (other.getBytesUsed() != 0L) {
        setBytesUsed(other.getBytesUsed());
      }
      // Compared with != 0D, so -0.0 counts as zero and is not copied, while NaN is copied;
      // writeTo, by contrast, treats -0.0 as present.
      if (other.getDurationSeconds() != 0D) {
        setDurationSeconds(other.getDurationSeconds());
      }
      // Leftover unknown fields are combined too, then the parent builder, if any, is told of the
      // change.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No field is required, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is refused before any bytes are read.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        // Reads tags until end of input, reported as tag 0, or until an end-group tag; each tag is
        // the field number shifted left three bits plus the wire type.
        while (!done) {
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // 1 << 3 | 0, a varint; if the field repeats in the input the last value wins, and the
            // bit is set even when the value read is zero.
            case 8: {
              numBranches_ = input.readInt64();
              bitField0_ |= 0x00000001;
              break;
            } // case 8
            case 16: {
              numFailures_ = input.readInt64();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              numSolutions_ = input.readInt64();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              bytesUsed_ = input.readInt64();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            // 5 << 3 | 1, a fixed 64-bit double.
            case 41: {
              durationSeconds_ = input.readDouble();
              bitField0_ |= 0x00000010;
              break;
            } // case 41
            // Any other tag, including a known field number with an unexpected wire type, is kept
            // as an unknown field; a false return means an end-group tag closed this message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Unwraps an I/O error carried inside the protobuf exception so the caller sees the
        // original stream failure.
        throw e.unwrapIOException();
      } finally {
        // Runs on failure too, so a parent builder hears about fields already read before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Bit i marks field i + 1 as set on this builder, from 0x1 for numBranches_ to 0x10 for
     * durationSeconds_; buildPartial0 copies only marked fields.
     */
    private int bitField0_;

    private long numBranches_ ;
    /**
     * <code>int64 num_branches = 1;</code>
     * @return The numBranches.
     */
    @Override
    public long getNumBranches() {
      return numBranches_;
    }
    /**
     * <code>int64 num_branches = 1;</code>
     * @param value The numBranches to set.
     * @return This builder for chaining.
     */
    public Builder setNumBranches(long value) {

      numBranches_ = value;
      // Setting the bit is what makes buildPartial copy the value, even when the value is 0.
      bitField0_ |= 0x00000001;
      // Lets a parent builder know this one changed.
      onChanged();
      return this;
    }
    /**
     * <code>int64 num_branches = 1;</code>
     * @return This builder for chaining.
     */
    public Builder clearNumBranches() {
      // Clearing both the bit and the value keeps this builder's getters and any message built
      // from it in agreement.
      bitField0_ = (bitField0_ & ~0x00000001);
      numBranches_ = 0L;
      onChanged();
      return this;
    }

    private long numFailures_ ;
    /**
     * <code>int64 num_failures = 2;</code>
     * @return The numFailures.
     */
    @Override
    public long getNumFailures() {
      return numFailures_;
    }
    /**
     * <code>int64 num_failures = 2;</code>
     * @param value The numFailures to set.
     * @return This builder for chaining.
     */
    public Builder setNumFailures(long value) {

      numFailures_ = value;
      // Same pattern as setNumBranches with bit 0x00000002; negative values are accepted and cost
      // ten varint bytes when written.
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <code>int64 num_failures = 2;</code>
     * @return This builder for chaining.
     */
    public Builder clearNumFailures() {
      bitField0_ = (bitField0_ & ~0x00000002);
      numFailures_ = 0L;
      onChanged();
      return this;
    }

    private long numSolutions_ ;
    /**
     * <code>int64 num_solutions = 3;</code>
     * @return The numSolutions.
     */
    @Override
    public long getNumSolutions() {
      return numSolutions_;
    }
    /**
     * <code>int64 num_solutions = 3;</code>
     * @param value The numSolutions to set.
     * @return This builder for chaining.
     */
    public Builder setNumSolutions(long value) {

      numSolutions_ = value;
      // Bit 0x00000004 marks numSolutions_ for copying in buildPartial0.
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    /**
     * <code>int64 num_solutions = 3;</code>
     * @return This builder for chaining.
     */
    public Builder clearNumSolutions() {
      bitField0_ = (bitField0_ & ~0x00000004);
      numSolutions_ = 0L;
      onChanged();
      return this;
    }

    private long bytesUsed_ ;
    /**
     * <code>int64 bytes_used = 4;</code>
     * @return The bytesUsed.
     */
    @Override
    public long getBytesUsed() {
      return bytesUsed_;
    }
    /**
     * <code>int64 bytes_used = 4;</code>
     * @param value The bytesUsed to set.
     * @return This builder for chaining.
     */
    public Builder setBytesUsed(long value) {

      bytesUsed_ = value;
      // Bit 0x00000008 marks bytesUsed_; no range check is made on the value.
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    /**
     * <code>int64 bytes_used = 4;</code>
     * @return This builder for chaining.
     */
    public Builder clearBytesUsed() {
      bitField0_ = (bitField0_ & ~0x00000008);
      bytesUsed_ = 0L;
      onChanged();
      return this;
    }

    private double durationSeconds_ ;
    /**
     * <code>double duration_seconds = 5;</code>
     * @return The durationSeconds.
     */
    @Override
    public double getDurationSeconds() {
      return durationSeconds_;
    }
    /**
     * <code>double duration_seconds = 5;</code>
     * @param value The durationSeconds to set.
     * @return This builder for chaining.
     */
    public Builder setDurationSeconds(double value) {

      durationSeconds_ = value;
      // Any double is accepted, including NaN and infinities, and writeTo emits them since their
      // bits are nonzero.
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    /**
     * <code>double duration_seconds = 5;</code>
     * @return This builder for chaining.
     */
    public Builder clearDurationSeconds() {
      bitField0_ = (bitField0_ & ~0x00000010);
      durationSeconds_ = 0D;
      onChanged();
      return this;
    }
    @Override
    public final Builder setUnknownFields(
        final UnknownFieldSet unknownFields) {
      // Marked final so the unknown-field handling stays the one in the base builder.
      return super.setUnknownFields(unknownFields);
    }

    @Override
    public final Builder mergeUnknownFields(
        final UnknownFieldSet unknownFields) {
      return super.mergeUnknownFields(unknownFields);
    }


    // @@protoc_insertion_point(builder_scope:operations_research.ConstraintSolverStatistics)
  }

  // @@protoc_insertion_point(class_scope:operations_research.ConstraintSolverStatistics)
  private static final com.google.ortools.constraintsolver.ConstraintSolverStatistics DEFAULT_INSTANCE;
  static {
    // Shared all-zero instance; newBuilder, toBuilder and mergeFrom compare against it by
    // identity.
    DEFAULT_INSTANCE = new com.google.ortools.constraintsolver.ConstraintSolverStatistics();
  }

  public static com.google.ortools.constraintsolver.ConstraintSolverStatistics getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<ConstraintSolverStatistics>
      PARSER = new AbstractParser<ConstraintSolverStatistics>() {
    @Override
    public ConstraintSolverStatistics parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a fresh, empty builder, so no state carries over between calls.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On malformed input the exception carries the fields read so far as an unfinished
        // message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Converted to the protocol buffer exception type, keeping the partial result attached.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Any other I/O failure is wrapped the same way, so this method only ever throws
        // InvalidProtocolBufferException.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Uses buildPartial rather than build, so no initialization check runs on parsed data.
      return builder.buildPartial();
    }
  };

  /**
   * The same PARSER instance is returned here and by getParserForType, so both parse paths behave
   * identically.
   */
  public static Parser<ConstraintSolverStatistics> parser() {
    return PARSER;
  }

  @Override
  public Parser<ConstraintSolverStatistics> getParserForType() {
    return PARSER;
  }

  @Override
  public com.google.ortools.constraintsolver.ConstraintSolverStatistics getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
