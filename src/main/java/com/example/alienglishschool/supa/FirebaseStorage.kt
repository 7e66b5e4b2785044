package com.example.alienglishschool.supa

import java.net.URLDecoder

class FirebaseStorage private constructor() {
    fun getReference(): StorageReference = StorageReference("")

    fun getReferenceFromUrl(url: String): StorageReference {
        // Handles sign, public and authenticated object URLs.
        val m = Regex("/storage/v1/object/(?:sign|public|authenticated)/([^?]+)").find(url)
        val path = if (m != null) URLDecoder.decode(m.groupValues[1], "UTF-8") else url
        return StorageReference(path.trimStart(*charArrayOf()))
    }

    companion object {
        private val instance = FirebaseStorage()
        @JvmStatic fun getInstance(): FirebaseStorage = instance
    }
}
