package com.example.alienglishschool.supa

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SupaRulesTest {
    // Supa reads its base URL once: the stand-in must be up before this class touches Supa.
    @Before fun start() = com.example.alienglishschool.TestBackend.start()

    @Test fun patchFollowsDottedPathsAndFieldValues() {
        val base = mapOf("name" to "Ana", "permissions" to mapOf("grades" to true), "tags" to listOf("a"))
        val out = Patch.apply(
            base,
            mapOf(
                "permissions.attendance" to false,
                "name" to FieldValue.delete(),
                "tags" to FieldValue.arrayUnion("a", "b"),
            ),
            deep = false,
        )
        assertEquals(mapOf("grades" to true, "attendance" to false), out["permissions"])
        assertFalse(out.containsKey("name"))
        assertEquals(listOf("a", "b"), out["tags"])
        assertEquals(listOf("b"), Patch.apply(out, mapOf("tags" to FieldValue.arrayRemove("a")), false)["tags"])
        // The base map is copied, never changed.
        assertEquals(mapOf("grades" to true), base["permissions"])
    }

    @Test fun patchMergesNestedMapsOnlyWhenDeep() {
        val base = mapOf("p" to mapOf("a" to 1L, "b" to 2L))
        assertEquals(mapOf("a" to 1L, "b" to 3L), Patch.apply(base, mapOf("p" to mapOf("b" to 3L)), true)["p"])
        assertEquals(mapOf("b" to 3L), Patch.apply(base, mapOf("p" to mapOf("b" to 3L)), false)["p"])
    }

    @Test fun jsonNumbersAndNestingRoundTrip() {
        val o = JSONObject("""{"n":5,"d":2.5,"big":12345678901,"list":[1,{"x":null}],"m":{"k":"v"}}""")
        val map = Json.toMap(o)
        assertEquals(5L, map["n"])
        assertEquals(2.5, map["d"])
        assertEquals(12345678901L, map["big"])
        assertEquals(listOf(1L, mapOf("x" to null)), map["list"])
        val back = Json.toJson(mapOf("i" to 3, "f" to 1.5f, "l" to listOf("a"))) as JSONObject
        assertEquals(3L, back.get("i"))
        assertEquals(1.5, back.getDouble("f"), 0.0)
        assertEquals("a", (back.get("l") as JSONArray).getString(0))
    }

    @Test fun snapshotReadsDottedPathsAndHidesNulls() {
        val snap = DocumentSnapshot("id1", DocumentReference("users", "id1"),
            mapOf("permissions" to mapOf("grades" to true), "phone" to null, "age" to 7L))
        assertEquals(true, snap.getBoolean("permissions.grades"))
        assertNull(snap.get("permissions.grades.x"))
        assertTrue(snap.contains("phone"))
        assertFalse(snap.data!!.containsKey("phone"))
        assertEquals(7.0, snap.getDouble("age")!!, 0.0)
        assertFalse(DocumentSnapshot("x", DocumentReference("users", "x"), null).exists())
    }

    @Test fun tableNamesAndEscaping() {
        assertEquals("teacher_payouts", Supa.table("teacherPayouts"))
        assertEquals("lesson_items", Supa.table("lessonItems"))
        assertEquals("a%20b%26c", Supa.enc("a b&c"))
    }
}
