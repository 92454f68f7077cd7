/*
 * Checks under Robolectric that TypefaceUtil's get operator loads a font from the assets, returns
 * that same Typeface again on a second call, and gives null for a font that is not there.
 */
package com.thefinestartist.finestwebview.utils

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TypefaceUtilTest {
    @Test
    fun loadsFontFromAssetsOnceAndNullWhenMissing() {
        val context = RuntimeEnvironment.getApplication()
        val font = TypefaceUtil[context, "NotoMono-Regular.ttf"]
        assertNotNull(font)
        // assertSame rather than assertEquals, so loading the font a second time would fail the
        // test.
        assertSame(font, TypefaceUtil[context, "NotoMono-Regular.ttf"])
        assertNull(TypefaceUtil[context, "Missing.ttf"])
    }
}
