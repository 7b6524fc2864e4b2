/*
 * Holds an immutable protocol buffer message with two optional sub-messages, local search
 * statistics under field 1 and constraint solver statistics under field 2, plus any unknown fields
 * kept from parsing. Values are assembled in the nested Builder, which tracks field presence in a
 * bit mask and can hold each sub-message either as a plain value or through a lazily created
 * nested field builder; buildPartial copies only the fields whose bits are set into a new message.
 * Parsing runs through the static PARSER, which feeds a fresh builder through the tag loop in
 * Builder.mergeFrom, and every parseFrom overload delegates to it. Serialization writes field 1,
 * then field 2, then unknown fields, and size and hash are cached after their first computation
 * because a built message does not change.
 */
package com.google.ortools.constraintsolver;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.SingleFieldBuilderV3;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.UnknownFieldSet;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 *
 *
 * <pre>
 * Statistics about search.
 * </pre>
 *
 * Protobuf type {@code operations_research.SearchStatistics}
 */
public final class SearchStatistics extends GeneratedMessageV3 implements
    // @@protoc_insertion_point(message_implements:operations_research.SearchStatistics)
    SearchStatisticsOrBuilder {
  /**
   * Fixed version number for Java serialization of this message class.
   */
  private static final long serialVersionUID = 0L;

  // Use SearchStatistics.newBuilder() to construct.
  private SearchStatistics(GeneratedMessageV3.Builder<?> builder) {
    // Field values are not assigned by this constructor; buildPartial0 sets them afterwards, so a
    // message built with no presence bits keeps both fields null.
    super(builder);
  }

  /**
   * Used for DEFAULT_INSTANCE and newInstance; both sub-message fields stay null, so both
   * has-methods return false.
   */
  private SearchStatistics() {
  }

  @Override
  @SuppressWarnings({"unused"})
  protected Object newInstance(UnusedPrivateParameter unused) {
    // Returns a fresh empty message, with both fields null, when the protobuf runtime asks for a
    // new instance of this type.
    return new SearchStatistics();
  }

  public static final Descriptors.Descriptor
      getDescriptor() {
    // The descriptor lives in SearchStats and is shared by the message and its Builder, so both
    // report the same schema for reflective access.
    return SearchStats
        .internal_static_operations_research_SearchStatistics_descriptor;
  }

  @Override
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    // Binds reflective field access to this class and its Builder; ensureFieldAccessorsInitialized
    // prepares the table on first use and returns it ready for later calls.
    return SearchStats
        .internal_static_operations_research_SearchStatistics_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            SearchStatistics.class, SearchStatistics.Builder.class);
  }

  /**
   * Wire field number of the local search sub-message; with wire type 2 it gives the tag 10 that
   * Builder.mergeFrom switches on (1 << 3 | 2 = 10), and hashCode mixes it in.
   */
  public static final int LOCAL_SEARCH_STATISTICS_FIELD_NUMBER = 1;
  /**
   * Null means the field is absent; the message keeps no separate presence flag, so presence is
   * read from this reference alone.
   */
  private LocalSearchStatistics localSearchStatistics_;
  /**
   * <pre>
   * Local Search statistics.
   * </pre>
   *
   * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
   * @return Whether the localSearchStatistics field is set.
   */
  @Override
  public boolean hasLocalSearchStatistics() {
    // Presence is decided by null only, so a field set to an empty LocalSearchStatistics still
    // counts as present and is serialized.
    return localSearchStatistics_ != null;
  }
  /**
   * <pre>
   * Local Search statistics.
   * </pre>
   *
   * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
   * @return The localSearchStatistics.
   */
  @Override
  public LocalSearchStatistics getLocalSearchStatistics() {
    // Falls back to the shared default instance so callers never receive null; use
    // hasLocalSearchStatistics to tell an unset field from one set to defaults.
    return localSearchStatistics_ == null ? LocalSearchStatistics.getDefaultInstance() : localSearchStatistics_;
  }
  /**
   * <pre>
   * Local Search statistics.
   * </pre>
   *
   * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
   */
  @Override
  public LocalSearchStatisticsOrBuilder getLocalSearchStatisticsOrBuilder() {
    // The message is immutable, so the stored sub-message serves as its own read-only view.
    return localSearchStatistics_ == null ? LocalSearchStatistics.getDefaultInstance() : localSearchStatistics_;
  }

  /**
   * With wire type 2 this gives tag 18 (2 << 3 | 2), the second case in Builder.mergeFrom.
   */
  public static final int CONSTRAINT_SOLVER_STATISTICS_FIELD_NUMBER = 2;
  /**
   * Same null-means-absent rule as localSearchStatistics_.
   */
  private ConstraintSolverStatistics constraintSolverStatistics_;
  /**
   * <pre>
   * Constraint solver statistics.
   * </pre>
   *
   * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
   * @return Whether the constraintSolverStatistics field is set.
   */
  @Override
  public boolean hasConstraintSolverStatistics() {
    return constraintSolverStatistics_ != null;
  }
  /**
   * <pre>
   * Constraint solver statistics.
   * </pre>
   *
   * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
   * @return The constraintSolverStatistics.
   */
  @Override
  public ConstraintSolverStatistics getConstraintSolverStatistics() {
    // Returns the default instance when unset, never null.
    return constraintSolverStatistics_ == null ? ConstraintSolverStatistics.getDefaultInstance() : constraintSolverStatistics_;
  }
  /**
   * <pre>
   * Constraint solver statistics.
   * </pre>
   *
   * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
   */
  @Override
  public ConstraintSolverStatisticsOrBuilder getConstraintSolverStatisticsOrBuilder() {
    return constraintSolverStatistics_ == null ? ConstraintSolverStatistics.getDefaultInstance() : constraintSolverStatistics_;
  }

  /**
   * Cache for isInitialized: -1 not yet computed, 1 initialized, 0 not initialized.
   */
  private byte memoizedIsInitialized = -1;
  @Override
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) return true;
    if (isInitialized == 0) return false;

    // No field of this message is required, so there is nothing to test; the result is cached as 1
    // and later calls return at the first check.
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes fields in ascending field number order, then unknown fields; getSerializedSize must
   * count exactly the same pieces so length prefixes computed from it match the bytes written
   * here.
   */
  @Override
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (localSearchStatistics_ != null) {
      // Written as a length-delimited nested message under field number 1; an absent field
      // produces no bytes.
      output.writeMessage(1, getLocalSearchStatistics());
    }
    if (constraintSolverStatistics_ != null) {
      output.writeMessage(2, getConstraintSolverStatistics());
    }
    // Fields with tags this class does not recognize, kept from parsing, are written back out so
    // they survive a parse and reserialize round trip.
    getUnknownFields().writeTo(output);
  }

  @Override
  public int getSerializedSize() {
    // memoizedSize is -1 until first computed; the cache stays valid because a built message does
    // not change.
    int size = memoizedSize;
    if (size != -1) return size;

    size = 0;
    if (localSearchStatistics_ != null) {
      // computeMessageSize counts the tag, the length varint and the nested bytes; for an empty
      // nested message that is 1 byte of tag plus 1 byte of zero length, so 2.
      size += CodedOutputStream.computeMessageSize(1, getLocalSearchStatistics());
    }
    if (constraintSolverStatistics_ != null) {
      size += CodedOutputStream.computeMessageSize(2, getConstraintSolverStatistics());
    }
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  @Override
  public boolean equals(final Object obj) {
    // Identity shortcut avoids comparing nested messages.
    if (obj == this) {
     return true;
    }
    if (!(obj instanceof SearchStatistics)) {
      // For any other object the inherited comparison decides.
      return super.equals(obj);
    }
    SearchStatistics other = (SearchStatistics) obj;

    // Presence must match before values are compared, so an unset field and a field set to an
    // empty message make two messages unequal even though both getters return equal empty values.
    if (hasLocalSearchStatistics() != other.hasLocalSearchStatistics()) return false;
    if (hasLocalSearchStatistics()) {
      if (!getLocalSearchStatistics()
          .equals(other.getLocalSearchStatistics())) return false;
    }
    if (hasConstraintSolverStatistics() != other.hasConstraintSolverStatistics()) return false;
    if (hasConstraintSolverStatistics()) {
      if (!getConstraintSolverStatistics()
          .equals(other.getConstraintSolverStatistics())) return false;
    }
    // Unknown fields take part in equality, so two messages with identical known fields but
    // different unrecognized data are unequal.
    if (!getUnknownFields().equals(other.getUnknownFields())) return false;
    return true;
  }

  @Override
  public int hashCode() {
    // Zero marks a hash not yet computed; a hash that happens to come out as 0 is recomputed on
    // every call but stays correct.
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Mixes the descriptor, then each present field's number and value, then unknown fields, with
    // distinct multipliers so the same value under field 1 or field 2 hashes differently; absent
    // fields add nothing, which matches equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasLocalSearchStatistics()) {
      hash = (37 * hash) + LOCAL_SEARCH_STATISTICS_FIELD_NUMBER;
      hash = (53 * hash) + getLocalSearchStatistics().hashCode();
    }
    if (hasConstraintSolverStatistics()) {
      hash = (37 * hash) + CONSTRAINT_SOLVER_STATISTICS_FIELD_NUMBER;
      hash = (53 * hash) + getConstraintSolverStatistics().hashCode();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands its input to PARSER, which fills a builder via
   * Builder.mergeFrom; malformed bytes raise InvalidProtocolBufferException.
   */
  public static SearchStatistics parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SearchStatistics parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchStatistics parseFrom(
      ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SearchStatistics parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static SearchStatistics parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static SearchStatistics parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream overloads can also throw a plain IOException from reading the stream, not only parse
   * errors.
   */
  public static SearchStatistics parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SearchStatistics parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix first and then that many bytes, so several messages written with
   * length prefixes can be read one after another from the same stream.
   */
  public static SearchStatistics parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input);
  }
  public static SearchStatistics parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  public static SearchStatistics parseFrom(
      CodedInputStream input)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input);
  }
  public static SearchStatistics parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessageV3
        .parseWithIOException(PARSER, input, extensionRegistry);
  }

  @Override
  public Builder newBuilderForType() { return newBuilder(); }
  /**
   * Starts from the default instance, whose toBuilder returns a fresh empty Builder.
   */
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  public static Builder newBuilder(SearchStatistics prototype) {
    // Copies only the fields present in prototype into a fresh builder, merging nested messages
    // into it.
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  @Override
  public Builder toBuilder() {
    // The default instance has nothing to copy, so mergeFrom is skipped; any other message is
    // copied into a new builder through mergeFrom(SearchStatistics).
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    // The parent is notified when this builder changes, which lets an enclosing builder track that
    // its nested value was modified.
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   *
   *
   * <pre>
   * Statistics about search.
   * </pre>
   *
   * Protobuf type {@code operations_research.SearchStatistics}
   */
  public static final class Builder extends
      GeneratedMessageV3.Builder<Builder> implements
      // @@protoc_insertion_point(builder_implements:operations_research.SearchStatistics)
      SearchStatisticsOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return SearchStats
          .internal_static_operations_research_SearchStatistics_descriptor;
    }

    @Override
    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return SearchStats
          .internal_static_operations_research_SearchStatistics_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              SearchStatistics.class, SearchStatistics.Builder.class);
    }

    // Construct using com.google.ortools.constraintsolver.SearchStatistics.newBuilder()
    private Builder() {

    }

    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    /**
     * Resets presence bits, plain values and any nested field builders; dispose detaches a nested
     * builder from this parent, so edits to a builder handed out earlier no longer mark this one
     * as changed.
     */
    @Override
    public Builder clear() {
      super.clear();
      // Clearing bitField0_ makes both has-methods on the builder report false.
      bitField0_ = 0;
      localSearchStatistics_ = null;
      if (localSearchStatisticsBuilder_ != null) {
        localSearchStatisticsBuilder_.dispose();
        localSearchStatisticsBuilder_ = null;
      }
      constraintSolverStatistics_ = null;
      if (constraintSolverStatisticsBuilder_ != null) {
        constraintSolverStatisticsBuilder_.dispose();
        constraintSolverStatisticsBuilder_ = null;
      }
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return SearchStats
          .internal_static_operations_research_SearchStatistics_descriptor;
    }

    @Override
    public SearchStatistics getDefaultInstanceForType() {
      return SearchStatistics.getDefaultInstance();
    }

    @Override
    public SearchStatistics build() {
      // The initialization check always passes for this type, so build returns the same result as
      // buildPartial.
      SearchStatistics result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public SearchStatistics buildPartial() {
      SearchStatistics result = new SearchStatistics(this);
      // With no presence bits set, both fields of result stay null, so the built message reports
      // both fields as unset.
      if (bitField0_ != 0) { buildPartial0(result); }
      // Resets the clean flag so the next change to this builder notifies its parent again.
      onBuilt();
      return result;
    }

    private void buildPartial0(SearchStatistics result) {
      // Snapshot of presence bits: 0x1 is local search statistics, 0x2 constraint solver
      // statistics; for example bits 0b10 copy only the constraint solver value, leaving the local
      // search field null in result.
      int from_bitField0_ = bitField0_;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // When a nested field builder exists it holds the current value, since the plain field was
        // nulled when it was created, so the value must come from its build.
        result.localSearchStatistics_ = localSearchStatisticsBuilder_ == null
            ? localSearchStatistics_
            : localSearchStatisticsBuilder_.build();
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.constraintSolverStatistics_ = constraintSolverStatisticsBuilder_ == null
            ? constraintSolverStatistics_
            : constraintSolverStatisticsBuilder_.build();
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
      // A SearchStatistics goes through the typed merge below; any other Message goes through the
      // reflective merge in the superclass.
      if (other instanceof SearchStatistics) {
        return mergeFrom((SearchStatistics)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    public Builder mergeFrom(SearchStatistics other) {
      // The default instance has no fields set, so merging it changes nothing and skips onChanged.
      if (other == SearchStatistics.getDefaultInstance()) return this;
      // Sub-messages are merged recursively rather than replaced, so a field already holding data
      // keeps values the incoming message leaves unset.
      if (other.hasLocalSearchStatistics()) {
        mergeLocalSearchStatistics(other.getLocalSearchStatistics());
      }
      if (other.hasConstraintSolverStatistics()) {
        mergeConstraintSolverStatistics(other.getConstraintSolverStatistics());
      }
      // Unknown fields from other are combined with those already held here.
      this.mergeUnknownFields(other.getUnknownFields());
      onChanged();
      return this;
    }

    @Override
    public final boolean isInitialized() {
      // No required fields exist, so a builder is always ready to build.
      return true;
    }

    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A null registry is rejected before any input is consumed.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // readTag returns 0 at the end of the input or of the current length limit, which ends
          // the loop.
          int tag = input.readTag();
          switch (tag) {
            case 0:
              done = true;
              break;
            // Tag 10 is field 1 with wire type 2; the bytes are merged into the nested builder, so
            // a second occurrence of field 1 in the input is merged with the first rather than
            // replacing it.
            case 10: {
              input.readMessage(
                  getLocalSearchStatisticsFieldBuilder().getBuilder(),
                  extensionRegistry);
              // Set only after readMessage returns, so a nested message that fails partway does
              // not by itself mark the field present.
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 18: {
              input.readMessage(
                  getConstraintSolverStatisticsFieldBuilder().getBuilder(),
                  extensionRegistry);
              // Same rule as for field 1: the bit is set only after the nested read succeeds.
              bitField0_ |= 0x00000002;
              break;
            } // case 18
            default: {
              // Unrecognized tags are kept as unknown fields; parseUnknownField returns false on
              // an end-group tag, which ends this message's loop.
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // Rethrows the underlying IOException when the parse error wraps one, otherwise the parse
        // error itself.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent learns of changes made by fields read before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * Presence bits for the builder: 0x1 local search statistics, 0x2 constraint solver
     * statistics; unlike the message, presence here is not a non-null check because a nested field
     * builder may hold the value instead.
     */
    private int bitField0_;

    /**
     * Holds the value only while localSearchStatisticsBuilder_ is null; once that builder is
     * created this is set to null and the builder becomes the one holder of the value.
     */
    private LocalSearchStatistics localSearchStatistics_;
    private SingleFieldBuilderV3<
        LocalSearchStatistics, LocalSearchStatistics.Builder, LocalSearchStatisticsOrBuilder> localSearchStatisticsBuilder_;
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     * @return Whether the localSearchStatistics field is set.
     */
    public boolean hasLocalSearchStatistics() {
      // Reads the presence bit, not the reference, because the value may live in the nested field
      // builder.
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     * @return The localSearchStatistics.
     */
    public LocalSearchStatistics getLocalSearchStatistics() {
      if (localSearchStatisticsBuilder_ == null) {
        return localSearchStatistics_ == null ? LocalSearchStatistics.getDefaultInstance() : localSearchStatistics_;
      } else {
        // getMessage returns the nested builder's current state as a message.
        return localSearchStatisticsBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     */
    public Builder setLocalSearchStatistics(LocalSearchStatistics value) {
      // Replaces any earlier value instead of merging; on this path a null value is rejected
      // before any state changes.
      if (localSearchStatisticsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        localSearchStatistics_ = value;
      } else {
        localSearchStatisticsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     */
    public Builder setLocalSearchStatistics(
        LocalSearchStatistics.Builder builderForValue) {
      if (localSearchStatisticsBuilder_ == null) {
        // builderForValue is built immediately, so later edits to it do not reach this builder.
        localSearchStatistics_ = builderForValue.build();
      } else {
        localSearchStatisticsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     */
    public Builder mergeLocalSearchStatistics(LocalSearchStatistics value) {
      if (localSearchStatisticsBuilder_ == null) {
        // Merges only into an existing non-default value; if the field is unset or holds the
        // default instance, the incoming value is stored as is.
        if (((bitField0_ & 0x00000001) != 0) &&
          localSearchStatistics_ != null &&
          localSearchStatistics_ != LocalSearchStatistics.getDefaultInstance()) {
          // getLocalSearchStatisticsBuilder switches this field into nested-builder mode seeded
          // with the current value, then value is merged into it.
          getLocalSearchStatisticsBuilder().mergeFrom(value);
        } else {
          localSearchStatistics_ = value;
        }
      } else {
        localSearchStatisticsBuilder_.mergeFrom(value);
      }
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     */
    public Builder clearLocalSearchStatistics() {
      // Clears the bit and both storage forms; disposing the nested builder detaches it, so a
      // builder handed out earlier no longer affects this one.
      bitField0_ = (bitField0_ & ~0x00000001);
      localSearchStatistics_ = null;
      if (localSearchStatisticsBuilder_ != null) {
        localSearchStatisticsBuilder_.dispose();
        localSearchStatisticsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     */
    public LocalSearchStatistics.Builder getLocalSearchStatisticsBuilder() {
      // Marks the field present before returning, so the field is included on build even if
      // nothing is set through the returned builder.
      bitField0_ |= 0x00000001;
      onChanged();
      // Edits made through the returned builder appear in this builder's value and in later
      // builds, because the nested field builder keeps it.
      return getLocalSearchStatisticsFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     */
    public LocalSearchStatisticsOrBuilder getLocalSearchStatisticsOrBuilder() {
      if (localSearchStatisticsBuilder_ != null) {
        return localSearchStatisticsBuilder_.getMessageOrBuilder();
      } else {
        // Without a nested builder the stored message is its own read-only view, or the default
        // instance when unset.
        return localSearchStatistics_ == null ?
            LocalSearchStatistics.getDefaultInstance() : localSearchStatistics_;
      }
    }
    /**
     * <pre>
     * Local Search statistics.
     * </pre>
     *
     * <code>.operations_research.LocalSearchStatistics local_search_statistics = 1;</code>
     */
    private SingleFieldBuilderV3<
        LocalSearchStatistics, LocalSearchStatistics.Builder, LocalSearchStatisticsOrBuilder>
        getLocalSearchStatisticsFieldBuilder() {
      if (localSearchStatisticsBuilder_ == null) {
        // Created lazily, seeded with the current value or the default instance, linked to this
        // builder as parent and told whether this builder is clean so it knows whether to notify.
        localSearchStatisticsBuilder_ = new SingleFieldBuilderV3<
            LocalSearchStatistics, LocalSearchStatistics.Builder, LocalSearchStatisticsOrBuilder>(
                getLocalSearchStatistics(),
                getParentForChildren(),
                isClean());
        // After the handoff the plain field is cleared so the value exists in one place only; the
        // getters check the field builder first.
        localSearchStatistics_ = null;
      }
      return localSearchStatisticsBuilder_;
    }

    /**
     * Same two-form storage as localSearchStatistics_, with presence bit 0x2.
     */
    private ConstraintSolverStatistics constraintSolverStatistics_;
    private SingleFieldBuilderV3<
        ConstraintSolverStatistics, ConstraintSolverStatistics.Builder, ConstraintSolverStatisticsOrBuilder> constraintSolverStatisticsBuilder_;
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     * @return Whether the constraintSolverStatistics field is set.
     */
    public boolean hasConstraintSolverStatistics() {
      // Reads bit 0x2, not the reference, because the value may live in the nested field builder.
      return ((bitField0_ & 0x00000002) != 0);
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     * @return The constraintSolverStatistics.
     */
    public ConstraintSolverStatistics getConstraintSolverStatistics() {
      if (constraintSolverStatisticsBuilder_ == null) {
        return constraintSolverStatistics_ == null ? ConstraintSolverStatistics.getDefaultInstance() : constraintSolverStatistics_;
      } else {
        return constraintSolverStatisticsBuilder_.getMessage();
      }
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     */
    public Builder setConstraintSolverStatistics(ConstraintSolverStatistics value) {
      // Replaces rather than merges; null is rejected on the plain path.
      if (constraintSolverStatisticsBuilder_ == null) {
        if (value == null) {
          throw new NullPointerException();
        }
        constraintSolverStatistics_ = value;
      } else {
        constraintSolverStatisticsBuilder_.setMessage(value);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     */
    public Builder setConstraintSolverStatistics(
        ConstraintSolverStatistics.Builder builderForValue) {
      if (constraintSolverStatisticsBuilder_ == null) {
        // Built at once, so later edits to builderForValue are not seen here.
        constraintSolverStatistics_ = builderForValue.build();
      } else {
        constraintSolverStatisticsBuilder_.setMessage(builderForValue.build());
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     */
    public Builder mergeConstraintSolverStatistics(ConstraintSolverStatistics value) {
      if (constraintSolverStatisticsBuilder_ == null) {
        // Merges into an existing non-default value, otherwise stores value as is.
        if (((bitField0_ & 0x00000002) != 0) &&
          constraintSolverStatistics_ != null &&
          constraintSolverStatistics_ != ConstraintSolverStatistics.getDefaultInstance()) {
          getConstraintSolverStatisticsBuilder().mergeFrom(value);
        } else {
          constraintSolverStatistics_ = value;
        }
      } else {
        constraintSolverStatisticsBuilder_.mergeFrom(value);
      }
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     */
    public Builder clearConstraintSolverStatistics() {
      // Clears bit 0x2 and both storage forms, detaching any nested builder.
      bitField0_ = (bitField0_ & ~0x00000002);
      constraintSolverStatistics_ = null;
      if (constraintSolverStatisticsBuilder_ != null) {
        constraintSolverStatisticsBuilder_.dispose();
        constraintSolverStatisticsBuilder_ = null;
      }
      onChanged();
      return this;
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     */
    public ConstraintSolverStatistics.Builder getConstraintSolverStatisticsBuilder() {
      // Marks the field present even if nothing is set on the returned builder.
      bitField0_ |= 0x00000002;
      onChanged();
      return getConstraintSolverStatisticsFieldBuilder().getBuilder();
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     */
    public ConstraintSolverStatisticsOrBuilder getConstraintSolverStatisticsOrBuilder() {
      if (constraintSolverStatisticsBuilder_ != null) {
        return constraintSolverStatisticsBuilder_.getMessageOrBuilder();
      } else {
        return constraintSolverStatistics_ == null ?
            ConstraintSolverStatistics.getDefaultInstance() : constraintSolverStatistics_;
      }
    }
    /**
     * <pre>
     * Constraint solver statistics.
     * </pre>
     *
     * <code>.operations_research.ConstraintSolverStatistics constraint_solver_statistics = 2;</code>
     */
    private SingleFieldBuilderV3<
        ConstraintSolverStatistics, ConstraintSolverStatistics.Builder, ConstraintSolverStatisticsOrBuilder>
        getConstraintSolverStatisticsFieldBuilder() {
      if (constraintSolverStatisticsBuilder_ == null) {
        // Lazily created and seeded with the current value; the plain field is then cleared so
        // only the field builder holds it.
        constraintSolverStatisticsBuilder_ = new SingleFieldBuilderV3<
            ConstraintSolverStatistics, ConstraintSolverStatistics.Builder, ConstraintSolverStatisticsOrBuilder>(
                getConstraintSolverStatistics(),
                getParentForChildren(),
                isClean());
        constraintSolverStatistics_ = null;
      }
      return constraintSolverStatisticsBuilder_;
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


    // @@protoc_insertion_point(builder_scope:operations_research.SearchStatistics)
  }

  // @@protoc_insertion_point(class_scope:operations_research.SearchStatistics)
  private static final SearchStatistics DEFAULT_INSTANCE;
  static {
    // The shared empty message returned by getDefaultInstance; toBuilder and mergeFrom compare
    // against it by reference.
    DEFAULT_INSTANCE = new SearchStatistics();
  }

  public static SearchStatistics getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  private static final Parser<SearchStatistics>
      PARSER = new AbstractParser<SearchStatistics>() {
    @Override
    public SearchStatistics parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // A fresh builder per call, so separate parses share no state.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On a parse error the exception carries whatever was read so far, built without the
        // initialization check.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Converts an initialization failure into the parse exception type, again attaching the
        // partial result.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Other I/O failures are wrapped so this method throws only
        // InvalidProtocolBufferException, as its signature declares.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without checking initialization; that check is left to the calling parse methods.
      return builder.buildPartial();
    }
  };

  /**
   * The same single parser instance as getParserForType; it keeps no per-call state.
   */
  public static Parser<SearchStatistics> parser() {
    return PARSER;
  }

  @Override
  public Parser<SearchStatistics> getParserForType() {
    return PARSER;
  }

  @Override
  public SearchStatistics getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
