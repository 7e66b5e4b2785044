/*
 * A function that returns null for any term and ignores its argument.
 */
package com.example.alienglishschool

private object NullItemKey : Function1<Term, Nothing?> {
    override fun invoke(term: Term): Nothing? = null
}
