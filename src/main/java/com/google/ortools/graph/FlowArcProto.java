/*
 * Holds one directed arc as an immutable protocol buffer message with four optional 64-bit integer
 * fields: tail, head, capacity and unit cost. Values are set on the nested Builder, copied into a
 * message by build or buildPartial, and read back through the shared FlowArcProtoOrBuilder
 * getters. The message and the builder each keep their own bitField0_, whose bits 0 to 3 record
 * which fields were explicitly set. Serialization, size, equality and hashing look only at fields
 * whose bit is on. Parsing runs through the static PARSER, which feeds a fresh Builder from the
 * wire and builds the message from it.
 */
package com.google.ortools.graph;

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

/****************************************************************************************************
 * Protocol buffer representing a directed arc.
 ********************************************************************************************************************* */
public final class FlowArcProto extends GeneratedMessageV3 implements FlowArcProtoOrBuilder {
	private static final long serialVersionUID = 0L;
	// Use FlowArcProto.newBuilder() to construct.
	private FlowArcProto(GeneratedMessageV3.Builder<?> builder) {
		super(builder);
	}
	/**
	 * Backs DEFAULT_INSTANCE and newInstance; no presence bit is set, so every has method returns
	 * false while getCapacity still returns 1.
	 */
	private FlowArcProto() {
		capacity_ = 1L;
	}

	@Override
	@SuppressWarnings("unused")
	protected Object newInstance(GeneratedMessageV3.UnusedPrivateParameter unused) {
		return new FlowArcProto();
	}

	public static final Descriptors.Descriptor getDescriptor() {
		return FlowProblem.internal_static_operations_research_FlowArcProto_descriptor;
	}

	@Override
	protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
		return FlowProblem.internal_static_operations_research_FlowArcProto_fieldAccessorTable.ensureFieldAccessorsInitialized(
				FlowArcProto.class, FlowArcProto.Builder.class);
	}

	/**
	 * Presence bits for the message: 0x1 tail, 0x2 head, 0x4 capacity, 0x8 unit cost. Only
	 * buildPartial0 assigns them, so a field holding its default value can still be marked
	 * present.
	 */
	private int bitField0_;
	public static final int TAIL_FIELD_NUMBER = 1;
	private long tail_ = 0L;
	@Override
	public boolean hasTail() {
		return ((bitField0_ & 0x00000001) != 0);
	}
	@Override
	public long getTail() {
		return tail_;
	}

	public static final int HEAD_FIELD_NUMBER = 2;
	private long head_ = 0L;
	@Override
	public boolean hasHead() {
		return ((bitField0_ & 0x00000002) != 0);
	}
	@Override
	public long getHead() {
		return head_;
	}

	public static final int CAPACITY_FIELD_NUMBER = 3;
	/**
	 * Defaults to 1 rather than 0, so an arc whose capacity was never set reads as capacity 1: a
	 * fresh message gives hasCapacity() false and getCapacity() 1.
	 */
	private long capacity_ = 1L;
	@Override
	public boolean hasCapacity() {
		return ((bitField0_ & 0x00000004) != 0);
	}
	@Override
	public long getCapacity() {
		return capacity_;
	}

	public static final int UNIT_COST_FIELD_NUMBER = 4;
	private long unitCost_ = 0L;
	@Override
	public boolean hasUnitCost() {
		return ((bitField0_ & 0x00000008) != 0);
	}
	@Override
	public long getUnitCost() {
		return unitCost_;
	}

	/**
	 * Cache for isInitialized, where -1 means unknown and 1 means initialized; this class never
	 * stores 0, so isInitialized always returns true.
	 */
	private byte memoizedIsInitialized = -1;
	@Override
	public final boolean isInitialized() {
		byte isInitialized = memoizedIsInitialized;
		if (isInitialized == 1)
			return true;
		if (isInitialized == 0)
			return false;

		memoizedIsInitialized = 1;
		return true;
	}

	/**
	 * Writes only the fields whose presence bit is on, in field-number order, then any unknown
	 * fields kept from parsing; a capacity left at its default of 1 is therefore not written at
	 * all.
	 */
	@Override
	public void writeTo(CodedOutputStream output) throws IOException {
		if (((bitField0_ & 0x00000001) != 0)) {
			output.writeInt64(1, tail_);
		}
		if (((bitField0_ & 0x00000002) != 0)) {
			output.writeInt64(2, head_);
		}
		if (((bitField0_ & 0x00000004) != 0)) {
			output.writeInt64(3, capacity_);
		}
		if (((bitField0_ & 0x00000008) != 0)) {
			output.writeInt64(4, unitCost_);
		}
		getUnknownFields().writeTo(output);
	}

	@Override
	public int getSerializedSize() {
		// A memoizedSize of -1 means not yet computed; the cached total can be reused because a
		// built message's fields are only assigned inside buildPartial0 before it is returned.
		int size = memoizedSize;
		if (size != -1)
			return size;

		size = 0;
		if (((bitField0_ & 0x00000001) != 0)) {
			// Counts one tag byte plus the varint of the value: a tail of 5 takes 2 bytes, while
			// any negative value takes a 10-byte varint, 11 bytes in all.
			size += CodedOutputStream.computeInt64Size(1, tail_);
		}
		if (((bitField0_ & 0x00000002) != 0)) {
			size += CodedOutputStream.computeInt64Size(2, head_);
		}
		if (((bitField0_ & 0x00000004) != 0)) {
			size += CodedOutputStream.computeInt64Size(3, capacity_);
		}
		if (((bitField0_ & 0x00000008) != 0)) {
			size += CodedOutputStream.computeInt64Size(4, unitCost_);
		}
		size += getUnknownFields().getSerializedSize();
		memoizedSize = size;
		return size;
	}

	/**
	 * Compares presence before value, so an arc with capacity explicitly set to 1 is not equal to
	 * one whose capacity was never set, even though both return 1 from getCapacity. Unknown fields
	 * must match too, and objects of other types fall back to the superclass comparison.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof FlowArcProto)) {
			return super.equals(obj);
		}
		FlowArcProto other = (FlowArcProto) obj;

		if (hasTail() != other.hasTail())
			return false;
		if (hasTail()) {
			if (getTail() != other.getTail())
				return false;
		}
		if (hasHead() != other.hasHead())
			return false;
		if (hasHead()) {
			if (getHead() != other.getHead())
				return false;
		}
		if (hasCapacity() != other.hasCapacity())
			return false;
		if (hasCapacity()) {
			if (getCapacity() != other.getCapacity())
				return false;
		}
		if (hasUnitCost() != other.hasUnitCost())
			return false;
		if (hasUnitCost()) {
			if (getUnitCost() != other.getUnitCost())
				return false;
		}
		if (!getUnknownFields().equals(other.getUnknownFields()))
			return false;
		return true;
	}

	@Override
	public int hashCode() {
		// A value of 0 marks an uncomputed hash; a hash that truly comes out as 0 is simply
		// recomputed on each call.
		if (memoizedHashCode != 0) {
			return memoizedHashCode;
		}
		int hash = 41;
		// Mixes in the descriptor, then the field number and value of each present field, so the
		// hash agrees with equals: unset fields contribute nothing.
		hash = (19 * hash) + getDescriptor().hashCode();
		if (hasTail()) {
			hash = (37 * hash) + TAIL_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(getTail());
		}
		if (hasHead()) {
			hash = (37 * hash) + HEAD_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(getHead());
		}
		if (hasCapacity()) {
			hash = (37 * hash) + CAPACITY_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(getCapacity());
		}
		if (hasUnitCost()) {
			hash = (37 * hash) + UNIT_COST_FIELD_NUMBER;
			hash = (53 * hash) + Internal.hashLong(getUnitCost());
		}
		hash = (29 * hash) + getUnknownFields().hashCode();
		memoizedHashCode = hash;
		return hash;
	}

	/**
	 * Each parseFrom overload reads one complete message through PARSER; the optional registry is
	 * passed on for extension lookup.
	 */
	public static FlowArcProto parseFrom(ByteBuffer data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static FlowArcProto parseFrom(ByteBuffer data,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	public static FlowArcProto parseFrom(ByteString data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static FlowArcProto parseFrom(ByteString data,
			ExtensionRegistryLite extensionRegistry) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	public static FlowArcProto parseFrom(byte[] data) throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data);
	}
	public static FlowArcProto parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
			throws InvalidProtocolBufferException {
		return PARSER.parseFrom(data, extensionRegistry);
	}
	/**
	 * Stream variants go through parseWithIOException so that I/O failures reach the caller as
	 * IOException rather than wrapped in InvalidProtocolBufferException.
	 */
	public static FlowArcProto parseFrom(InputStream input) throws IOException {
		return GeneratedMessageV3.parseWithIOException(PARSER, input);
	}
	public static FlowArcProto parseFrom(
			InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
	}
	/**
	 * Reads a varint length prefix and then exactly that many bytes, so several arcs can be read
	 * one after another from the same stream.
	 */
	public static FlowArcProto parseDelimitedFrom(InputStream input) throws IOException {
		return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input);
	}
	public static FlowArcProto parseDelimitedFrom(
			InputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageV3.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
	}
	public static FlowArcProto parseFrom(CodedInputStream input) throws IOException {
		return GeneratedMessageV3.parseWithIOException(PARSER, input);
	}
	public static FlowArcProto parseFrom(
			CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
		return GeneratedMessageV3.parseWithIOException(PARSER, input, extensionRegistry);
	}

	@Override
	public FlowArcProto.Builder newBuilderForType() { return newBuilder(); }
	/**
	 * Starts from the default instance, so a new builder has no field marked present and a
	 * capacity of 1.
	 */
	public static FlowArcProto.Builder newBuilder() {
		return DEFAULT_INSTANCE.toBuilder();
	}
	/**
	 * Copies only the fields present in prototype; the rest keep the builder defaults.
	 */
	public static FlowArcProto.Builder newBuilder(FlowArcProto prototype) {
		return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
	}
	@Override
	public FlowArcProto.Builder toBuilder() {
		// The default instance has nothing to copy, so it gets a fresh Builder directly; any other
		// message is merged into a new builder, which leaves this message unchanged.
		return this == DEFAULT_INSTANCE
				? new FlowArcProto.Builder() : new FlowArcProto.Builder().mergeFrom(this);
	}

	@Override
	protected FlowArcProto.Builder newBuilderForType(
			GeneratedMessageV3.BuilderParent parent) {
		// Used when this arc is edited as a nested field of another builder; parent is handed to
		// the base Builder.
		FlowArcProto.Builder builder = new FlowArcProto.Builder(parent);
		return builder;
	}
	/*********
	 * Protocol buffer representing a directed arc.
	 *********************************************	 */
	public static final class Builder extends GeneratedMessageV3.Builder<FlowArcProto.Builder> implements FlowArcProtoOrBuilder {
		public static final Descriptors.Descriptor getDescriptor() {
			return FlowProblem.internal_static_operations_research_FlowArcProto_descriptor;
		}

		@Override
		protected GeneratedMessageV3.FieldAccessorTable internalGetFieldAccessorTable() {
			return FlowProblem.internal_static_operations_research_FlowArcProto_fieldAccessorTable
					.ensureFieldAccessorsInitialized(
							FlowArcProto.class, FlowArcProto.Builder.class);
		}

		// Construct using com.google.ortools.graph.FlowArcProto.newBuilder()
		private Builder() {}

		private Builder(GeneratedMessageV3.BuilderParent parent) {
			super(parent);
		}
		@Override
		public FlowArcProto.Builder clear() {
			// Restores every field to its default, with capacity back to 1, and drops all presence
			// bits.
			super.clear();
			bitField0_ = 0;
			tail_ = 0L;
			head_ = 0L;
			capacity_ = 1L;
			unitCost_ = 0L;
			return this;
		}

		@Override
		public Descriptors.Descriptor getDescriptorForType() {
			return FlowProblem.internal_static_operations_research_FlowArcProto_descriptor;
		}

		@Override
		public FlowArcProto getDefaultInstanceForType() {
			return FlowArcProto.getDefaultInstance();
		}

		@Override
		public FlowArcProto build() {
			FlowArcProto result = buildPartial();
			// isInitialized always returns true here, so build gives the same result as
			// buildPartial.
			if (!result.isInitialized()) {
				throw newUninitializedMessageException(result);
			}
			return result;
		}

		@Override
		public FlowArcProto buildPartial() {
			// Copies fields only when at least one presence bit is on; with none set, the new
			// message keeps its field initializers (tail 0, head 0, capacity 1, unit cost 0).
			FlowArcProto result = new FlowArcProto(this);
			if (bitField0_ != 0) {
				buildPartial0(result);
			}
			onBuilt();
			return result;
		}

		@SuppressWarnings("unused")
		private void buildPartial0(FlowArcProto result) {
			// Copies each present field together with its bit: builder bits 0x5 (tail and
			// capacity) copy tail_ and capacity_ and leave head and unit cost at their initializer
			// values in the result.
			int from_bitField0_ = bitField0_;
			int to_bitField0_ = 0;
			if (((from_bitField0_ & 0x00000001) != 0)) {
				result.tail_ = tail_;
				to_bitField0_ |= 0x00000001;
			}
			if (((from_bitField0_ & 0x00000002) != 0)) {
				result.head_ = head_;
				to_bitField0_ |= 0x00000002;
			}
			if (((from_bitField0_ & 0x00000004) != 0)) {
				result.capacity_ = capacity_;
				to_bitField0_ |= 0x00000004;
			}
			if (((from_bitField0_ & 0x00000008) != 0)) {
				result.unitCost_ = unitCost_;
				to_bitField0_ |= 0x00000008;
			}
			result.bitField0_ |= to_bitField0_;
		}

		@Override
		public FlowArcProto.Builder clone() {
			return super.clone();
		}
		@Override
		public FlowArcProto.Builder setField(
				Descriptors.FieldDescriptor field, Object value) {
			return super.setField(field, value);
		}
		@Override
		public FlowArcProto.Builder clearField(
				Descriptors.FieldDescriptor field) {
			return super.clearField(field);
		}
		@Override
		public FlowArcProto.Builder clearOneof(
				Descriptors.OneofDescriptor oneof) {
			return super.clearOneof(oneof);
		}
		@Override
		public FlowArcProto.Builder setRepeatedField(
				Descriptors.FieldDescriptor field, int index, Object value) {
			return super.setRepeatedField(field, index, value);
		}
		@Override
		public FlowArcProto.Builder addRepeatedField(
				Descriptors.FieldDescriptor field, Object value) {
			return super.addRepeatedField(field, value);
		}
		@Override
		public FlowArcProto.Builder mergeFrom(Message other) {
			// A message of this exact type takes the typed field-by-field merge; any other Message
			// goes through the descriptor-based merge of the superclass.
			if (other instanceof FlowArcProto) {
				return mergeFrom((FlowArcProto)other);
			} else {
				super.mergeFrom(other);
				return this;
			}
		}

		/**
		 * Fields present in other overwrite this builder's values, and fields absent in other
		 * leave the existing values alone. Merging the default instance returns at once, found by
		 * identity, because it has nothing present.
		 */
		public FlowArcProto.Builder mergeFrom(FlowArcProto other) {
			if (other == FlowArcProto.getDefaultInstance())
				return this;
			if (other.hasTail()) {
				setTail(other.getTail());
			}
			if (other.hasHead()) {
				setHead(other.getHead());
			}
			if (other.hasCapacity()) {
				setCapacity(other.getCapacity());
			}
			if (other.hasUnitCost()) {
				setUnitCost(other.getUnitCost());
			}
			this.mergeUnknownFields(other.getUnknownFields());
			onChanged();
			return this;
		}

		@Override
		public final boolean isInitialized() {
			return true;
		}

		/**
		 * Reads tags until the end of input (tag 0) or an end-group tag, setting each recognized
		 * field and its presence bit; a later occurrence of the same field overwrites the earlier
		 * one.
		 */
		@Override
		public FlowArcProto.Builder mergeFrom(
				CodedInputStream input, ExtensionRegistryLite extensionRegistry) throws IOException {
			// The registry is required even though no field here reads extensions, because unknown
			// fields are parsed with it.
			if (extensionRegistry == null) {
				throw new NullPointerException();
			}
			try {
				boolean done = false;
				while (!done) {
					int tag = input.readTag();
					switch (tag) {
					case 0:
						done = true;
						break;
					// A tag is the field number shifted left by 3 plus wire type 0 for varint:
					// field 1 gives 8, and field 3 gives 3 << 3 = 24.
					case 8: {
						tail_ = input.readInt64();
						bitField0_ |= 0x00000001;
						break;
					} // case 8
					case 16: {
						head_ = input.readInt64();
						bitField0_ |= 0x00000002;
						break;
					} // case 16
					case 24: {
						capacity_ = input.readInt64();
						bitField0_ |= 0x00000004;
						break;
					} // case 24
					case 32: {
						unitCost_ = input.readInt64();
						bitField0_ |= 0x00000008;
						break;
					} // case 32
					// Unrecognized tags, including a known field number sent with another wire
					// type (field 1 as tag 10), are kept as unknown fields so writeTo can emit
					// them again.
					default: {
						if (!super.parseUnknownField(input, extensionRegistry, tag)) {
							done = true; // was an endgroup tag
						}
						break;
					} // default:
					} // switch (tag)
				} // while (!done)
			} // try
			catch (InvalidProtocolBufferException e) {
				// When the parse error wraps an IOException, that underlying exception is rethrown
				// in its original form.
				throw e.unwrapIOException();
			} finally {
				// Runs even on failure, so fields read before the error stay in the builder;
				// PARSER relies on this to attach a partial message.
				onChanged();
			} // finally
			return this;
		}
		/**
		 * The builder's own presence bits, in the same layout as the message's: setters turn a bit
		 * on, clear methods turn it off, and buildPartial0 copies them across.
		 */
		private int bitField0_;

		private long tail_ ;
		@Override
		public boolean hasTail() {
			return ((bitField0_ & 0x00000001) != 0);
		}
		@Override
		public long getTail() {
			return tail_;
		}
		/**
		 * Accepts any long, including negatives; setting the field marks it present even when the
		 * value equals the default 0.
		 */
		public FlowArcProto.Builder setTail(long value) {

			tail_ = value;
			bitField0_ |= 0x00000001;
			onChanged();
			return this;
		}
		/**
		 * Removes presence and restores 0, so the field is omitted again when serialized.
		 */
		public FlowArcProto.Builder clearTail() {
			bitField0_ = (bitField0_ & ~0x00000001);
			tail_ = 0L;
			onChanged();
			return this;
		}

		private long head_ ;
		@Override
		public boolean hasHead() {
			return ((bitField0_ & 0x00000002) != 0);
		}
		@Override
		public long getHead() {
			return head_;
		}
		public FlowArcProto.Builder setHead(long value) {

			head_ = value;
			bitField0_ |= 0x00000002;
			onChanged();
			return this;
		}
		public FlowArcProto.Builder clearHead() {
			bitField0_ = (bitField0_ & ~0x00000002);
			head_ = 0L;
			onChanged();
			return this;
		}

		/**
		 * Starts at 1 like the message's capacity, so a builder and the message it builds report
		 * the same capacity when none was set.
		 */
		private long capacity_ = 1L ;
		private long unitCost_ ;
		@Override
		public boolean hasCapacity() {
			return ((bitField0_ & 0x00000004) != 0);
		}
		@Override
		public long getCapacity() {
			return capacity_;
		}
		/**
		 * Setting 1 explicitly still marks the field present, so it is written out and compares
		 * unequal to an unset capacity.
		 */
		public FlowArcProto.Builder setCapacity(long value) {

			capacity_ = value;
			bitField0_ |= 0x00000004;
			onChanged();
			return this;
		}
		/*********
		 * Resets the capacity to its default of 1.
		 ************************************************************		 */
		public FlowArcProto.Builder clearCapacity() {
			bitField0_ = (bitField0_ & ~0x00000004);
			capacity_ = 1L;
			onChanged();
			return this;
		}

		@Override
		public boolean hasUnitCost() {
			return ((bitField0_ & 0x00000008) != 0);
		}
		@Override
		public long getUnitCost() {
			return unitCost_;
		}
		public FlowArcProto.Builder setUnitCost(long value) {

			unitCost_ = value;
			bitField0_ |= 0x00000008;
			onChanged();
			return this;
		}
		public FlowArcProto.Builder clearUnitCost() {
			bitField0_ = (bitField0_ & ~0x00000008);
			unitCost_ = 0L;
			onChanged();
			return this;
		}
		@Override
		public final FlowArcProto.Builder setUnknownFields(
				final UnknownFieldSet unknownFields) {
			return super.setUnknownFields(unknownFields);
		}

		@Override
		public final FlowArcProto.Builder mergeUnknownFields(
				final UnknownFieldSet unknownFields) {
			return super.mergeUnknownFields(unknownFields);
		}

	}

	/**
	 * Shared empty message returned by getDefaultInstance; newBuilder starts from it, and
	 * toBuilder and mergeFrom detect it by identity.
	 */
	private static final FlowArcProto DEFAULT_INSTANCE;
	static {
		DEFAULT_INSTANCE = new FlowArcProto();
	}

	public static FlowArcProto getDefaultInstance() {
		return DEFAULT_INSTANCE;
	}

	/**
	 * Parser shared by every parseFrom method, also reachable through parser() and
	 * getParserForType().
	 */
	@Deprecated public static final Parser<FlowArcProto>
	PARSER = new AbstractParser<FlowArcProto>() {
		@Override
		public FlowArcProto parsePartialFrom(
				CodedInputStream input,
				ExtensionRegistryLite extensionRegistry)
						throws InvalidProtocolBufferException {
			// Builds with buildPartial, so no initialization check runs; on any failure, the
			// fields read so far are attached to the exception as the unfinished message.
			Builder builder = newBuilder();
			try {
				builder.mergeFrom(input, extensionRegistry);
			} catch (InvalidProtocolBufferException e) {
				throw e.setUnfinishedMessage(builder.buildPartial());
			} catch (UninitializedMessageException e) {
				// UninitializedMessageException and plain IOException are both turned into
				// InvalidProtocolBufferException, the only checked type this method declares.
				throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
			} catch (IOException e) {
				throw new InvalidProtocolBufferException(e)
				.setUnfinishedMessage(builder.buildPartial());
			}
			return builder.buildPartial();
		}
	};

	public static Parser<FlowArcProto> parser() {
		return PARSER;
	}

	@Override
	public Parser<FlowArcProto> getParserForType() {
		return PARSER;
	}

	@Override
	public FlowArcProto getDefaultInstanceForType() {
		return DEFAULT_INSTANCE;
	}

}
