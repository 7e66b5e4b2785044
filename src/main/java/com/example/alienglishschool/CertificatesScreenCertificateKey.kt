/*
 * Maps a list index to the key of the certificate at that position.
 */
package com.example.alienglishschool

class CertificatesScreenCertificateKey(
    private val key: (Certificate) -> Any,
    private val items: List<Certificate>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
