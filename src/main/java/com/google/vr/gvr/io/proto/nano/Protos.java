/*
 * Nano protobuf messages for phone sensor readings: PhoneEvent holds a type code and up to three
 * SensorSample submessages, each with a timestamp and three float axes. Each class reads itself
 * tag by tag in mergeFrom, writes its set fields in writeTo and reports its encoded length in
 * computeSerializedSize, which the nano runtime caches in cachedSize. writeTo and
 * computeSerializedSize use the same unset checks, so a buffer sized from the latter fits what the
 * former writes. Fields these classes do not know are kept by the superclass and written back
 * after the known ones.
 */
package com.google.vr.gvr.io.proto.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.ExtendableMessageNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;

import java.io.IOException;

/**
 * Messages the phone sends to the headset. PhoneEvent carries one sensor reading, its kind in
 * type and its values in the field of that kind.
 */
public interface Protos {

    public static final class PhoneEvent extends ExtendableMessageNano<PhoneEvent> {
        /**
         * Holds one of the Type codes once read or set, or Integer.MIN_VALUE when unset; writeTo
         * sends it as field 1.
         */
        public int type;
        /**
         * The three samples are separate fields; nothing here stops more than one from being set
         * or checks that the set one matches type.
         */
        public SensorSample gyroscopeEvent;
        public SensorSample accelerometerEvent;
        public SensorSample magnetometerEvent;

        /**
         * These are the only type codes mergeFrom accepts for field 1.
         */
        public interface Type {
            public static final int GYROSCOPE = 1;
            public static final int ACCELEROMETER = 2;
            public static final int MAGNETOMETER = 3;
        }

        public PhoneEvent() {
            // Integer.MIN_VALUE marks type unset and null marks a sample unset; unset fields are
            // omitted on write.
            this.type = Integer.MIN_VALUE;
            this.gyroscopeEvent = null;
            this.accelerometerEvent = null;
            this.magnetometerEvent = null;
            // -1 tells the nano runtime the size is not computed yet, so getSerializedSize calls
            // computeSerializedSize and caches the result.
            this.cachedSize = -1;
        }

        /**
         * Tags: 8 is type (varint), 18, 26 and 34 are the three samples (length-delimited). An
         * unknown type value is dropped and the previous one kept; a repeated sample merges into
         * the one already read.
         */
        public PhoneEvent mergeFrom(CodedInputByteBufferNano input) throws IOException {
            // Each tag is (field number << 3) | wire type, so field 1 as a varint is 8 and fields
            // 2 to 4 as length-delimited are 18, 26 and 34; readTag returns 0 once the input is
            // used up.
            while (true) {
                int tag = input.readTag();
                switch (tag) {
                    case 0:
                        return this;
                    case 8:
                        int value = input.readInt32();
                        switch (value) {
                            case Type.GYROSCOPE:
                            case Type.ACCELEROMETER:
                            case Type.MAGNETOMETER:
                                this.type = value;
                                // continue moves on to the next tag; a break would only leave the
                                // inner switch and fall through into case 18, reading a gyroscope
                                // sample.
                                continue;
                            default:
                                continue;
                        }
                    case 18:
                        if (this.gyroscopeEvent == null) {
                            this.gyroscopeEvent = new SensorSample();
                        }
                        input.readMessage(this.gyroscopeEvent);
                        break;
                    case 26:
                        if (this.accelerometerEvent == null) {
                            this.accelerometerEvent = new SensorSample();
                        }
                        input.readMessage(this.accelerometerEvent);
                        break;
                    case 34:
                        if (this.magnetometerEvent == null) {
                            this.magnetometerEvent = new SensorSample();
                        }
                        input.readMessage(this.magnetometerEvent);
                        break;
                    default:
                        // storeUnknownField keeps the field's bytes for super.writeTo and returns
                        // false only on an end-group tag, which ends this message.
                        if (!super.storeUnknownField(input, tag)) {
                            return this;
                        }
                        break;
                }
            }
        }

        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (this.type != Integer.MIN_VALUE) {
                output.writeInt32(1, this.type);
            }
            if (this.gyroscopeEvent != null) {
                output.writeMessage(2, this.gyroscopeEvent);
            }
            if (this.accelerometerEvent != null) {
                output.writeMessage(3, this.accelerometerEvent);
            }
            if (this.magnetometerEvent != null) {
                output.writeMessage(4, this.magnetometerEvent);
            }
            // Appends the unknown fields kept by mergeFrom after the known fields.
            super.writeTo(output);
        }

        /**
         * Must count exactly the bytes writeTo emits, under the same unset checks.
         */
        protected int computeSerializedSize() {
            // Starts from the size of the kept unknown fields so the total matches writeTo.
            // Example: type 1 alone costs 2 bytes, one tag byte and a one-byte varint, while a
            // negative type would take 11; a gyroscope sample with only x set costs 1 tag + 1
            // length + 5 = 7.
            int size = super.computeSerializedSize();
            if (this.type != Integer.MIN_VALUE) {
                size += CodedOutputByteBufferNano.computeInt32Size(1, this.type);
            }
            if (this.gyroscopeEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(2, this.gyroscopeEvent);
            }
            if (this.accelerometerEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(3, this.accelerometerEvent);
            }
            if (this.magnetometerEvent != null) {
                size += CodedOutputByteBufferNano.computeMessageSize(4, this.magnetometerEvent);
            }
            return size;
        }

        /**
         * Reads the whole array into a fresh PhoneEvent; malformed bytes raise
         * InvalidProtocolBufferNanoException instead of returning a partial message.
         */
        public static PhoneEvent parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new PhoneEvent(), data);
        }

        /**
         * One reading of a three-axis sensor: the event's timestamp in nanoseconds and its x, y, z
         * values in the sensor's units.
         */
        public static final class SensorSample extends ExtendableMessageNano<SensorSample> {
            public long timestamp;
            public float x;
            public float y;
            public float z;

            public SensorSample() {
                // Zero is the default of each field and is omitted on write.
                this.timestamp = 0;
                this.x = 0.0f;
                this.y = 0.0f;
                this.z = 0.0f;
                this.cachedSize = -1;
            }

            /**
             * Tags: 8 is the timestamp (varint), 21, 29 and 37 are x, y, z (fixed 32-bit).
             */
            public SensorSample mergeFrom(CodedInputByteBufferNano input) throws IOException {
                // A later occurrence of a field overwrites the earlier value; unknown tags are
                // kept as in PhoneEvent.mergeFrom.
                while (true) {
                    int tag = input.readTag();
                    switch (tag) {
                        case 0:
                            return this;
                        case 8:
                            // readInt64 reads a varint, so a negative timestamp takes ten bytes on
                            // the wire.
                            this.timestamp = input.readInt64();
                            break;
                        case 21:
                            this.x = input.readFloat();
                            break;
                        case 29:
                            this.y = input.readFloat();
                            break;
                        case 37:
                            this.z = input.readFloat();
                            break;
                        default:
                            if (!super.storeUnknownField(input, tag)) {
                                return this;
                            }
                            break;
                    }
                }
            }

            public void writeTo(CodedOutputByteBufferNano output) throws IOException {
                // A zero timestamp is skipped; reading it back still yields 0, the constructor
                // default.
                if (this.timestamp != 0) {
                    output.writeInt64(1, this.timestamp);
                }
                // Compared by bits so that -0.0f is still written.
                if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
                    output.writeFloat(2, this.x);
                }
                if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
                    output.writeFloat(3, this.y);
                }
                if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0f)) {
                    output.writeFloat(4, this.z);
                }
                super.writeTo(output);
            }

            protected int computeSerializedSize() {
                int size = super.computeSerializedSize();
                if (this.timestamp != 0) {
                    size += CodedOutputByteBufferNano.computeInt64Size(1, this.timestamp);
                }
                // Uses the same bit test as writeTo so -0.0f is counted too; each float costs 5
                // bytes, one tag byte and four data bytes.
                if (Float.floatToIntBits(this.x) != Float.floatToIntBits(0.0f)) {
                    size += CodedOutputByteBufferNano.computeFloatSize(2, this.x);
                }
                if (Float.floatToIntBits(this.y) != Float.floatToIntBits(0.0f)) {
                    size += CodedOutputByteBufferNano.computeFloatSize(3, this.y);
                }
                if (Float.floatToIntBits(this.z) != Float.floatToIntBits(0.0f)) {
                    size += CodedOutputByteBufferNano.computeFloatSize(4, this.z);
                }
                return size;
            }
        }
    }
}
