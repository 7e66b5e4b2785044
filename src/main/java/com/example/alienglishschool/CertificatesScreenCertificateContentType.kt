/*
 * Maps a list index to the content type of the certificate at that position.
 */
package com.example.alienglishschool

class CertificatesScreenCertificateContentType(
    private val contentType: (Certificate) -> Any?,
    private val items: List<Certificate>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
