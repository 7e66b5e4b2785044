package com.example.alienglishschool

import org.robolectric.RuntimeEnvironment
import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResourcesTest {
    @Test fun committedIdsResolveToLinkedResources() {
        val context = RuntimeEnvironment.getApplication() as Context
        assertEquals(0x7f0f001b, R.string.acc_delete)
        assertEquals("Ali English School", context.getString(R.string.app_name))
        assertEquals("app_name", context.resources.getResourceEntryName(R.string.app_name))
        assertEquals("vazirmatn_bold", context.resources.getResourceEntryName(R.font.vazirmatn_bold))
        assertTrue(context.resources.getDrawable(R.drawable.logo_peyv, null) != null)
    }
}
