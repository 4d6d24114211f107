/*
 * Plain JUnit checks of the nano protocol buffer messages. Each message is encoded and its bytes
 * compared with a literal array, then parsed back. The checks cover unpacked and packed repeated
 * enums, enum values that are not defined, an unset message, and unknown fields kept through parse
 * and write.
 */
package logs.visual_element;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.protobuf.nano.MessageNano;

import logs.visual_element.dasher_userhub.nano.DasherUserhubFeaturePropertiesProto;
import logs.visual_element.geo.nano.GeoFeaturePropertiesProto;

import org.junit.Test;

public class VisualElementNanoTest {

    @Test
    public void messagesEncodeAndDecode() throws Exception {
        GeoFeaturePropertiesProto.FeatureProperties geo = new GeoFeaturePropertiesProto.FeatureProperties();
        geo.presentation = GeoFeaturePropertiesProto.Presentation.ON_MAP;
        geo.content = GeoFeaturePropertiesProto.Content.PLACE;
        geo.functionality = GeoFeaturePropertiesProto.Functionality.CATCH_ALL;
        // A repeated enum field, written once per element.
        geo.otherContent = new int[] {GeoFeaturePropertiesProto.Content.IMAGE, GeoFeaturePropertiesProto.Content.ODELAY_PAGE};
        // Fields 1 to 3 as varints (tags 8, 16, 24), field 4 unpacked (tag 32 per element).
        byte[] bytes = MessageNano.toByteArray(geo);
        assertArrayEquals(new byte[] {8, 2, 16, 1, 24, 1, 32, 5, 32, 2}, bytes);
        GeoFeaturePropertiesProto.FeatureProperties back = GeoFeaturePropertiesProto.FeatureProperties.parseFrom(bytes);
        // The asserted numbers are the enum constants' wire values, matching the bytes above.
        assertEquals(2, back.presentation);
        assertEquals(1, back.content);
        assertEquals(1, back.functionality);
        assertArrayEquals(new int[] {5, 2}, back.otherContent);

        // Presentation 7 and content 9 are no enum values and are dropped; field 4 packed (tag 34).
        back = GeoFeaturePropertiesProto.FeatureProperties.parseFrom(new byte[] {8, 7, 34, 3, 1, 9, 3});
        // When the only presentation read is not an enum value, the field is left at
        // Integer.MIN_VALUE.
        assertEquals(Integer.MIN_VALUE, back.presentation);
        assertArrayEquals(new int[] {1, 3}, back.otherContent);

        GeoFeaturePropertiesProto.ContentConfig config = new GeoFeaturePropertiesProto.ContentConfig();
        config.id = GeoFeaturePropertiesProto.Content.IMAGE;
        config.parentId = GeoFeaturePropertiesProto.Content.CONTENT_UNDEFINED;
        GeoFeaturePropertiesProto.ContentConfig configBack =
                GeoFeaturePropertiesProto.ContentConfig.parseFrom(MessageNano.toByteArray(config));
        assertEquals(5, configBack.id);
        // A parent of CONTENT_UNDEFINED survives the round trip as 0.
        assertEquals(0, configBack.parentId);

        DasherUserhubFeaturePropertiesProto.FeatureProperties unset = new DasherUserhubFeaturePropertiesProto.FeatureProperties();
        // A message with no field set encodes to zero bytes.
        assertEquals(0, MessageNano.toByteArray(unset).length);
        // Field 3 is unknown to the message: kept and written back after entity.
        byte[] withUnknown = {8, 1, 24, 5};
        DasherUserhubFeaturePropertiesProto.FeatureProperties dasher =
                DasherUserhubFeaturePropertiesProto.FeatureProperties.parseFrom(withUnknown);
        assertEquals(DasherUserhubFeaturePropertiesProto.Entity.APP, dasher.entity);
        // Re-encoding writes the unknown field after entity, so the output equals the input bytes.
        assertArrayEquals(withUnknown, MessageNano.toByteArray(dasher));

        DasherUserhubFeaturePropertiesProto.EntityConfig entity = new DasherUserhubFeaturePropertiesProto.EntityConfig();
        entity.id = DasherUserhubFeaturePropertiesProto.Entity.APP;
        entity.parentId = DasherUserhubFeaturePropertiesProto.Entity.ENTITY_UNDEFINED;
        bytes = MessageNano.toByteArray(entity);
        // parentId 0 is written out (tag 16, value 0), even though the unset message above wrote
        // nothing, so a field set to 0 is not skipped.
        assertArrayEquals(new byte[] {8, 1, 16, 0}, bytes);
        DasherUserhubFeaturePropertiesProto.EntityConfig entityBack = DasherUserhubFeaturePropertiesProto.EntityConfig.parseFrom(bytes);
        assertEquals(1, entityBack.id);
        assertEquals(0, entityBack.parentId);
    }
}
