/*
 * Loads typefaces from the app's assets under a "fonts" folder and caches them by file name, so a
 * font file is read only once per process. Every lookup and insert holds a lock on the cache map.
 */
package com.thefinestartist.finestwebview.utils

import android.content.Context
import android.graphics.Typeface

import androidx.collection.SimpleArrayMap

object TypefaceUtil {
    private val cache: SimpleArrayMap<String, Typeface> = SimpleArrayMap<String, Typeface>()

    operator fun get(c: Context, name: String): Typeface? {
        var tf: Typeface? = null
        synchronized(cache) {
            tf = if (!cache.containsKey(name)) {
                try {
                    val t = Typeface.createFromAsset(c.assets, String.format("fonts/%s", name))
                    cache.put(name, t)
                    t
                } catch (e: RuntimeException) {
                    null
                }
            } else {
                cache[name]
            }
        }
        return tf
    }
}
