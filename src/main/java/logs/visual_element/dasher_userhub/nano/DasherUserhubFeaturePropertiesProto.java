/*
 * Defines nano-protobuf messages for one feature-properties record and its entity configuration,
 * whose int fields take values from the Entity constants. Each message uses Integer.MIN_VALUE in a
 * field to mean unset. The constructor sets it, and writeTo and computeSerializedSize skip any
 * field that still holds it. mergeFrom overwrites a field only when the decoded number is one of
 * the known constants, so any other number leaves the earlier value in place. The static parseFrom
 * helpers start from a fresh instance and call mergeFrom. Tags this class does not handle are kept
 * by ExtendableMessageNano as unknown fields.
 */
package logs.visual_element.dasher_userhub.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

public interface DasherUserhubFeaturePropertiesProto {

    public static final class FeatureProperties extends ExtendableMessageNano<FeatureProperties> {
        /**
         * Shared zero-length array, created on first use under the library lock. The volatile
         * field and the second null check give every caller the same instance.
         */
        private static volatile FeatureProperties[] _emptyArray;
        /**
         * After decoding, this holds 0 or 1, or Integer.MIN_VALUE when nothing valid was read.
         * Since the field is public, a caller can assign any other int, and writeTo will emit it.
         */
        public int entity;

        public FeatureProperties() {
            this.entity = Integer.MIN_VALUE;
            // -1 marks the cached serialized size as not yet computed.
            this.cachedSize = -1;
        }

        public static FeatureProperties[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FeatureProperties[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FeatureProperties mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                // A tag is (field number << 3) | wire type, so 8 is field 1 as a varint. readTag
                // gives 0 at the end of input.
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input.readInt32();
                        // Only 0 and 1 are accepted. Any other number is read and dropped rather
                        // than stored as an unknown field, so entity keeps its earlier value.
                        switch (value) {
                            case 0:
                            case 1:
                                this.entity = value;
                                continue;
                            default:
                                continue;
                        }
                    default:
                        // storeUnknownField returns false on an end-group tag, which ends this
                        // message. Otherwise it saves the field and the loop reads on.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.entity != Integer.MIN_VALUE) {
                // Example: entity 1 is written as tag byte 8 followed by value byte 1, two bytes
                // in all.
                output.writeInt32(1, this.entity);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // This test must match the one in writeTo, or the computed size will differ from the
            // bytes actually written.
            if (this.entity != Integer.MIN_VALUE) {
                return size + CodedOutputByteBufferNano.computeInt32Size(1, this.entity);
            }
            return size;
        }

        public static FeatureProperties parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FeatureProperties(), data);
        }

        public static FeatureProperties parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FeatureProperties().mergeFrom(input);
        }
    }

    public interface Entity {
        public static final int APP = 1;
        public static final int ENTITY_UNDEFINED = 0;
    }

    /**
     * Follows the same unset rule as FeatureProperties. id is field 1 (tag 8) and parentId is
     * field 2 (tag 16), and both are limited to the Entity values 0 and 1.
     */
    public static final class EntityConfig extends ExtendableMessageNano<EntityConfig> {
        private static volatile EntityConfig[] _emptyArray;
        public int id;
        public int parentId;

        public EntityConfig() {
            this.id = Integer.MIN_VALUE;
            this.parentId = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        public static EntityConfig[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new EntityConfig[0];
                    }
                }
            }
            return _emptyArray;
        }

        public EntityConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input.readInt32();
                        // A number other than 0 or 1 is discarded and leaves id unchanged.
                        switch (value) {
                            case 0:
                            case 1:
                                this.id = value;
                                continue;
                            default:
                                continue;
                        }
                    // Field 2 is filtered the same way, and a rejected number leaves parentId as
                    // it was.
                    case 16:
                        int value2 = input.readInt32();
                        switch (value2) {
                            case 0:
                            case 1:
                                this.parentId = value2;
                                continue;
                            default:
                                continue;
                        }
                    default:
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.id != Integer.MIN_VALUE) {
                output.writeInt32(1, this.id);
            }
            if (this.parentId != Integer.MIN_VALUE) {
                output.writeInt32(2, this.parentId);
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each set field adds its tag byte plus its varint length. Example: with id 1 and
            // parentId 0 set, the total is 4 bytes plus any unknown fields.
            if (this.id != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
            }
            if (this.parentId != Integer.MIN_VALUE) {
                return size + CodedOutputByteBufferNano.computeInt32Size(2, this.parentId);
            }
            return size;
        }

        public static EntityConfig parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new EntityConfig(), data);
        }

        public static EntityConfig parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new EntityConfig().mergeFrom(input);
        }
    }
}
