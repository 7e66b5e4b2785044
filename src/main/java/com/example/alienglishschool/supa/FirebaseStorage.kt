/*
 * Singleton that turns storage object URLs into relative StorageReference paths.
 */
package com.example.alienglishschool.supa

import java.net.URLDecoder

class FirebaseStorage private constructor() {
    val reference: StorageReference get() = StorageReference("")

    fun getReferenceFromUrl(url: String): StorageReference {
        // Handles sign, public and authenticated object URLs.
        val m = Regex("/storage/v1/object/(?:sign|public|authenticated)/([^?]+)").find(url)
        // Group 1 is the object path after the access mode, up to any query string, and it is
        // URL-decoded: public/b/a%20b.png?t=1 gives b/a b.png. Input that does not match is kept
        // as the path.
        val path = if (m != null) URLDecoder.decode(m.groupValues[1], "UTF-8") else url
        return StorageReference(path.trimStart('/'))
    }

    companion object {
        private val instance = FirebaseStorage()
        @JvmStatic fun getInstance(): FirebaseStorage = instance
    }
}
