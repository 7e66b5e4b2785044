/*
 * A callable object that passes the entry's destination to onNavigate when invoked.
 */
package com.example.alienglishschool

class NavigateToEntry(
    private val onNavigate: (String) -> Unit,
    private val entry: PeyvMenuEntry,
) : () -> Unit {
    override fun invoke() {
        onNavigate(entry.destination)
    }
}
