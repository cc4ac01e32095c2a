/*
 * Checks how FaceAttributeParser.parseFaceDetail turns a face-detail JSON reply into attributes.
 * Plain numbers pass straight through, and typed entries are kept only when their probability
 * clears a threshold. Missing entries and groups get defaults, and a reply without a usable face
 * gives null.
 */
package com.tencent.xmagic.face_attribute

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FaceAttributeParserTest {
    @Test
    fun keepsConfidentTypesAndDefaultsAMissingGroup() {
        val detail = JSONObject(
            """{"FaceDetailInfos":[{"FaceRect":{"Width":120,"Height":140},"FaceDetailAttributesInfo":{
              "Age":31,"Smile":70,
              "Gender":{"Type":1,"Probability":0.95},
              "Emotion":{"Type":3,"Probability":0.8},
              "Mask":{"Type":0},
              "Eye":{"Glass":{"Type":2,"Probability":0.9}}}}]}"""
        )
        // Gender at 0.95 and glass at 0.9 are kept while emotion at 0.8 is dropped, so the
        // parser's cut-off lies at or above 0.8 and below 0.9.
        val info = FaceAttributeParser.parseFaceDetail(detail)
        assertEquals(31, info.age)
        assertEquals(70, info.smile)
        assertEquals(1, info.gender)
        assertEquals(-1, info.emotion) // 0.8 is not above the threshold
        assertEquals(-1, info.mask) // no probability
        assertEquals(2, info.eye.glass)
        assertEquals(-1, info.eye.eyeOpen) // missing entry of a present group
        assertEquals(0, info.hair.color) // missing group
        // An empty face list gives null, and so does a face with only a rect width and no
        // attribute block.
        assertNull(FaceAttributeParser.parseFaceDetail(JSONObject("""{"FaceDetailInfos":[]}""")))
        assertNull(FaceAttributeParser.parseFaceDetail(JSONObject("""{"FaceDetailInfos":[{"FaceRect":{"Width":120}}]}""")))
    }
}
