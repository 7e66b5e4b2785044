/*
 * A function that ignores its argument and always returns null.
 */
package com.example.alienglishschool

object CertificatesScreenStudentNoKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?) = null
}
