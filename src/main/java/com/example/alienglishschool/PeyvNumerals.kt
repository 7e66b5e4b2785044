package com.example.alienglishschool

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

private const val ARABIC_INDIC = "\u0660\u0661\u0662\u0663\u0664\u0665\u0666\u0667\u0668\u0669"
private const val PERSIAN = "\u06f0\u06f1\u06f2\u06f3\u06f4\u06f5\u06f6\u06f7\u06f8\u06f9"

/** Number of thousands separators placed before original offset [p] in an [n]-digit amount. */
private fun sepsBefore(n: Int, p: Int): Int = if (p <= 0) 0 else (n - 1) / 3 - (n - p) / 3

/**
 * Presentation-layer numeral conversion: ASCII digits become Persian digits for "fa",
 * Arabic-Indic digits for other non-English UI languages, and stay as they are for "en".
 */

fun peyvNumerals(text: String): String {
    if (text.isEmpty()) return text
    val lang = PeyvSession.uiLanguage()
    if (lang == "en") return text
    // Any language other than "en" and "fa" gets Arabic-Indic digits.
    val map = if (lang == "fa") PERSIAN else ARABIC_INDIC
    val sb = StringBuilder(text.length)
    for (ch in text) {
        sb.append(
            when (ch) {
                in '0'..'9' -> map[ch - '0']
                else -> ch
            },
        )
    }
    return sb.toString()
}

fun peyvNumerals(value: Int): String = peyvNumerals(value.toString())

// ── Latin digits ─────────────────────────────────────────────────────────────

/** Persian-Indic (۰-۹, U+06F0..U+06F9) → ASCII. Arabic-Indic handled the same way. */
fun peyvLatinDigits(text: String): String {
    if (text.isEmpty()) return text
    val sb = StringBuilder(text.length)
    for (ch in text) {
        val mapped: Char = when (ch.code) {
            in 0x0660..0x0669 -> ('0'.code + (ch.code - 0x0660)).toChar()
            in 0x06F0..0x06F9 -> ('0'.code + (ch.code - 0x06F0)).toChar()
            else -> ch
        }
        sb.append(mapped)
    }
    return sb.toString()
}

// ── Input filtering ──────────────────────────────────────────────────────────

/**
 * Filter raw input into a clean Latin-digit string.
 *  decimal=true allows at most one dot.
 */
fun peyvNumberInput(raw: String, decimal: Boolean = false): String {
    // Arabic-Indic and Persian digits become ASCII first, so the output holds Latin digits.
    val latin = peyvLatinDigits(raw)
    val sb = StringBuilder()
    var dotSeen = false
    for (ch in latin) {
        when {
            ch.isDigit() -> sb.append(ch)
            // Only the first dot is kept; later dots are dropped.
            decimal && ch == '.' && !dotSeen -> { sb.append(ch); dotSeen = true }
        }
    }
    return sb.toString()
}

/** Money input — digits only, leading zeros stripped, at most 12 digits. */
fun peyvMoneyInput(raw: String): String =
    peyvLatinDigits(raw).filter { it.isDigit() }.trimStart('0').take(12)

// ── Money formatting ─────────────────────────────────────────────────────────

/** Shows a digit string with a dot between each group of three digits, counted from the right. */
val peyvMoneyTransformation: VisualTransformation = VisualTransformation { text ->
    val raw = text.text
    val out = StringBuilder()
    for (i in raw.indices) {
        // A dot goes before a digit when the digits from it to the end are a multiple of three:
        // "1234567" gives "1.234.567".
        if (i > 0 && (raw.length - i) % 3 == 0) out.append('.')
        out.append(raw[i])
    }
    val n = raw.length
    val mapping = object : OffsetMapping {
        // Example: n=7, offset 4 gives 4 + sepsBefore(7, 4) = 4 + (2 - 1) = 5, just after "1.234".
        override fun originalToTransformed(offset: Int): Int =
            (offset + sepsBefore(n, offset.coerceIn(0, n))).coerceIn(0, out.length)

        // Returns the largest original offset whose transformed position is at or before offset. A
        // cursor just after a dot maps to the digit before it. In "1.234", offset 2 maps to 1.
        override fun transformedToOriginal(offset: Int): Int {
            var i = 0
            while (i < n) {
                if (originalToTransformed(i + 1) > offset) break
                i++
            }
            return i.coerceIn(0, n)
        }
    }
    TransformedText(AnnotatedString(out.toString()), mapping)
}

/** List separator for the display language. */
fun peyvComma(): String = if (PeyvSession.uiLanguage() == "en") "," else "،"

/** Joins list items with the locale's list separator. */
fun peyvList(items: List<String>): String = items.joinToString("${peyvComma()} ")
