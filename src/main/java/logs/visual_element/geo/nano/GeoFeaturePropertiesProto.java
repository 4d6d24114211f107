/*
 * Defines nano-protobuf messages for geo feature properties, config messages that pair an id with
 * a parentId, and the int constant sets that bound their values. FeatureProperties holds three
 * single fields, each limited to one constant set, and the repeated field otherContent. Each
 * config class holds id and parentId, both limited to one constant set. Every single field uses
 * Integer.MIN_VALUE as unset: the constructor sets it, and writeTo and computeSerializedSize both
 * test for it, so those tests must change together. mergeFrom reads tags until the end of input or
 * an end-group tag and drops numbers outside the allowed set. It passes any unhandled tag to the
 * superclass to keep as an unknown field.
 */
package logs.visual_element.geo.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InternalNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

public interface GeoFeaturePropertiesProto {

    public static final class FeatureProperties extends ExtendableMessageNano<FeatureProperties> {
        /**
         * Shared zero-length array, created lazily under the library lock. The volatile read and
         * the second null check make every caller receive the same instance.
         */
        private static volatile FeatureProperties[] _emptyArray;
        /**
         * Field 2. Decoding stores only 0 to 5, the Content values.
         */
        public int content;
        /**
         * Field 3. Decoding stores only 0 to 2, the Functionality values.
         */
        public int functionality;
        /**
         * Field 4, repeated. Decoded elements are appended after the ones already present, so
         * merging the same bytes twice doubles the list.
         */
        public int[] otherContent;
        /**
         * Field 1. Decoding stores only 0 to 3, the Presentation values.
         */
        public int presentation;

        public FeatureProperties() {
            this.presentation = Integer.MIN_VALUE;
            this.content = Integer.MIN_VALUE;
            // Starts as the library's shared empty int array. The writers still test for null
            // because the field is public and may be assigned null.
            this.otherContent = WireFormatNano.EMPTY_INT_ARRAY;
            this.functionality = Integer.MIN_VALUE;
            // -1 means the serialized size has not been computed yet.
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
                int tag = input.readTag();
                int value;
                // 8, 16 and 24 are fields 1 to 3 as varints. For field 4, 32 is one varint per
                // element and 34 is a single length-delimited packed block, and both forms are
                // read.
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        value = input.readInt32();
                        // Numbers outside 0 to 3 are consumed and dropped, so presentation keeps
                        // its previous value.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.presentation = value;
                                continue;
                            default:
                                continue;
                        }
                    case 16:
                        value = input.readInt32();
                        // Only 0 to 5 reach content; other numbers are read and discarded.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                this.content = value;
                                continue;
                            default:
                                continue;
                        }
                    case 24:
                        value = input.readInt32();
                        // Only 0 to 2 reach functionality; other numbers are read and discarded.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.functionality = value;
                                continue;
                            default:
                                continue;
                        }
                    case 32:
                        // getRepeatedFieldArrayLength counts the run of consecutive tag-32 entries
                        // that starts here and leaves the input at the first value. The loop then
                        // reads one value per count, reading the tag again before every value
                        // after the first.
                        int arrayLength = WireFormatNano.getRepeatedFieldArrayLength(input, 32);
                        int[] parsed = new int[arrayLength];
                        int count = 0;
                        for (int index = 0; index < arrayLength; index++) {
                            if (index != 0) {
                                input.readTag();
                            }
                            int value2 = input.readInt32();
                            // Rejected numbers take no slot, so count can end below arrayLength
                            // and leave unused zeros at the end of parsed.
                            switch (value2) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    parsed[count] = value2;
                                    count++;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // If every number was rejected, otherContent is left as it was.
                        if (count != 0) {
                            arrayLength = this.otherContent == null ? 0 : this.otherContent.length;
                            // parsed is used directly only when there is nothing to keep and every
                            // slot was filled; otherwise an array of existing length plus count is
                            // built. Example: existing [2] and incoming 1, 9, 4 give parsed [1, 4,
                            // 0] with count 2, and the merged result is [2, 1, 4].
                            if (arrayLength != 0 || count != parsed.length) {
                                int[] merged = new int[(arrayLength + count)];
                                if (arrayLength != 0) {
                                    System.arraycopy(this.otherContent, 0, merged, 0, arrayLength);
                                }
                                System.arraycopy(parsed, 0, merged, arrayLength, count);
                                this.otherContent = merged;
                                break;
                            }
                            this.otherContent = parsed;
                            continue;
                        } else {
                            continue;
                        }
                    case 34:
                        // Packed form: count the known values first, then rewind and read them.
                        int limit = input.pushLimit(input.readRawVarint32());
                        // Marks the first byte of the packed values so the second pass can read
                        // them again.
                        int pos = input.getPosition();
                        int arrayLength2 = 0;
                        // This first pass only counts accepted numbers so the array can be sized
                        // exactly. Rejected numbers still consume their bytes.
                        while (input.getBytesUntilLimit() > 0) {
                            value = input.readInt32();
                            switch (value) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 4:
                                case 5:
                                    arrayLength2++;
                                    break;
                                default:
                                    break;
                            }
                        }
                        // With no accepted numbers, the first pass has already read the whole
                        // block, so only the limit is restored.
                        if (arrayLength2 != 0) {
                            input.rewindToPosition(pos);
                            // Existing elements are copied to the front, and arrayLength3 then
                            // acts as the write index for the new ones. Example: existing [1] and
                            // a block holding 3, 7, 5 give a count of 2 and a result of [1, 3, 5].
                            int arrayLength3 = this.otherContent == null ? 0 : this.otherContent.length;
                            int[] packed = new int[(arrayLength2 + arrayLength3)];
                            if (arrayLength3 != 0) {
                                System.arraycopy(this.otherContent, 0, packed, 0, arrayLength3);
                            }
                            while (input.getBytesUntilLimit() > 0) {
                                value = input.readInt32();
                                switch (value) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 4:
                                    case 5:
                                        packed[arrayLength3] = value;
                                        arrayLength3++;
                                        break;
                                    default:
                                        break;
                                }
                            }
                            this.otherContent = packed;
                        }
                        // Restores the limit saved by pushLimit. Without this, the reader would
                        // stay bounded by this block and the tags after it would read as end of
                        // input.
                        input.popLimit(limit);
                        break;
                    default:
                        // false means an end-group tag was read, which closes this message. Any
                        // other tag is stored and skipped.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.presentation != Integer.MIN_VALUE) {
                output.writeInt32(1, this.presentation);
            }
            if (this.content != Integer.MIN_VALUE) {
                output.writeInt32(2, this.content);
            }
            if (this.functionality != Integer.MIN_VALUE) {
                output.writeInt32(3, this.functionality);
            }
            // Elements are written unpacked, one tag-32 varint each, whether they arrived packed
            // or not.
            if (this.otherContent != null && this.otherContent.length > 0) {
                for (int element : this.otherContent) {
                    output.writeInt32(4, element);
                }
            }
            super.writeTo(output);
        }

        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            // Each test mirrors writeTo so that the size equals the bytes written.
            if (this.presentation != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.presentation);
            }
            if (this.content != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(2, this.content);
            }
            if (this.functionality != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(3, this.functionality);
            }
            // A null or empty otherContent adds nothing, matching writeTo, which writes no field-4
            // entries in that case.
            if (this.otherContent == null || this.otherContent.length <= 0) {
                return size;
            }
            int dataSize = 0;
            for (int element : this.otherContent) {
                dataSize += CodedOutputByteBufferNano.computeInt32SizeNoTag(element);
            }
            // Each element adds its varint length plus one byte for its tag, since tag 32 fits in
            // a single byte. Example: otherContent [1, 5] adds 2 value bytes and 2 tag bytes, 4 in
            // all.
            return (size + dataSize) + (this.otherContent.length * 1);
        }

        public static FeatureProperties parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FeatureProperties(), data);
        }

        /**
         * Reads until the end of input or an end-group tag, so the caller bounds the input to this
         * message.
         */
        public static FeatureProperties parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FeatureProperties().mergeFrom(input);
        }
    }

    /**
     * Its values 0 to 5 are the only numbers accepted into content, otherContent and both
     * ContentConfig fields.
     */
    public interface Content {
        public static final int CONTENT_UNDEFINED = 0;
        public static final int IMAGE = 5;
        public static final int ODELAY_PAGE = 2;
        public static final int ODELAY_PAGE_STRONG = 3;
        public static final int ODELAY_PAGE_WEAK = 4;
        public static final int PLACE = 1;
    }

    /**
     * id is field 1 (tag 8) and parentId is field 2 (tag 16). Both accept 0 to 5, the Content
     * values, and keep Integer.MIN_VALUE as unset.
     */
    public static final class ContentConfig extends ExtendableMessageNano<ContentConfig> {
        private static volatile ContentConfig[] _emptyArray;
        public int id;
        public int parentId;

        public ContentConfig() {
            this.id = Integer.MIN_VALUE;
            this.parentId = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        public static ContentConfig[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new ContentConfig[0];
                    }
                }
            }
            return _emptyArray;
        }

        public ContentConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input.readInt32();
                        // Numbers outside 0 to 5 are read and dropped, not kept as unknown fields,
                        // so id stays as it was.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                                this.id = value;
                                continue;
                            default:
                                continue;
                        }
                    case 16:
                        int value2 = input.readInt32();
                        // parentId follows the same rule; a rejected number leaves it unchanged.
                        switch (value2) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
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
            // Must agree with writeTo. Example: id 5 and parentId 1 take 2 bytes each, 4 in total.
            if (this.id != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
            }
            if (this.parentId != Integer.MIN_VALUE) {
                return size + CodedOutputByteBufferNano.computeInt32Size(2, this.parentId);
            }
            return size;
        }

        public static ContentConfig parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ContentConfig(), data);
        }

        public static ContentConfig parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new ContentConfig().mergeFrom(input);
        }
    }

    /**
     * Its values 0 to 2 bound functionality and both FunctionalityConfig fields.
     */
    public interface Functionality {
        public static final int CATCH_ALL = 1;
        public static final int FUNCTIONALITY_UNDEFINED = 0;
        public static final int NOTIFICATION_SENT = 2;
    }

    /**
     * Same layout as ContentConfig, with id and parentId limited to 0 to 2, the Functionality
     * values.
     */
    public static final class FunctionalityConfig extends ExtendableMessageNano<FunctionalityConfig> {
        private static volatile FunctionalityConfig[] _emptyArray;
        public int id;
        public int parentId;

        public FunctionalityConfig() {
            this.id = Integer.MIN_VALUE;
            this.parentId = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        public static FunctionalityConfig[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new FunctionalityConfig[0];
                    }
                }
            }
            return _emptyArray;
        }

        public FunctionalityConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input.readInt32();
                        // A number above 2 or below 0 is discarded and leaves id unchanged.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                                this.id = value;
                                continue;
                            default:
                                continue;
                        }
                    case 16:
                        int value2 = input.readInt32();
                        // parentId is filtered the same way.
                        switch (value2) {
                            case 0:
                            case 1:
                            case 2:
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
            // Both conditions must match writeTo for the size to be correct.
            if (this.id != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
            }
            if (this.parentId != Integer.MIN_VALUE) {
                return size + CodedOutputByteBufferNano.computeInt32Size(2, this.parentId);
            }
            return size;
        }

        public static FunctionalityConfig parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new FunctionalityConfig(), data);
        }

        public static FunctionalityConfig parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new FunctionalityConfig().mergeFrom(input);
        }
    }

    /**
     * Its values 0 to 3 bound presentation and both PresentationConfig fields.
     */
    public interface Presentation {
        public static final int IN_GMM_PLACE_SHEET = 3;
        public static final int ODELAY = 1;
        public static final int ON_MAP = 2;
        public static final int PRESENTATION_UNDEFINED = 0;
    }

    /**
     * Same layout as ContentConfig, with id and parentId limited to 0 to 3, the Presentation
     * values.
     */
    public static final class PresentationConfig extends ExtendableMessageNano<PresentationConfig> {
        private static volatile PresentationConfig[] _emptyArray;
        public int id;
        public int parentId;

        public PresentationConfig() {
            this.id = Integer.MIN_VALUE;
            this.parentId = Integer.MIN_VALUE;
            this.cachedSize = -1;
        }

        public static PresentationConfig[] emptyArray() {
            if (_emptyArray == null) {
                synchronized (InternalNano.LAZY_INIT_LOCK) {
                    if (_emptyArray == null) {
                        _emptyArray = new PresentationConfig[0];
                    }
                }
            }
            return _emptyArray;
        }

        public PresentationConfig mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input.readInt32();
                        // Numbers outside 0 to 3 are read and dropped, so id keeps its earlier
                        // value.
                        switch (value) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                                this.id = value;
                                continue;
                            default:
                                continue;
                        }
                    case 16:
                        int value2 = input.readInt32();
                        // parentId is filtered the same way.
                        switch (value2) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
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
            // Mirrors writeTo's tests so the computed size matches the bytes written.
            if (this.id != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.id);
            }
            if (this.parentId != Integer.MIN_VALUE) {
                return size + CodedOutputByteBufferNano.computeInt32Size(2, this.parentId);
            }
            return size;
        }

        public static PresentationConfig parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PresentationConfig(), data);
        }

        /**
         * Decodes into a fresh instance, so the fields start unset and are filled only by accepted
         * values.
         */
        public static PresentationConfig parseFrom(CodedInputByteBufferNano input) throws IOException {
            return new PresentationConfig().mergeFrom(input);
        }
    }
}
