/*
 * Converts between org.json trees and plain Kotlin maps, lists and scalars in both directions,
 * recursing through nested objects and arrays. Numbers are normalized so callers see Long for
 * integral values and Double for fractional ones.
 */
package com.example.alienglishschool.supa

import java.math.BigDecimal
import java.math.BigInteger
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject

object Json {
    fun toMap(o: JSONObject): Map<String, Any?> =
        o.keys().asSequence().associateWith { k -> fromJson(o.opt(k)) }

    fun fromJson(v: Any?): Any? = when (v) {
        // JSONObject.NULL and a missing key both become Kotlin null.
        null, JSONObject.NULL -> null
        is JSONObject -> toMap(v)
        is JSONArray -> (0 until v.length()).map { fromJson(v.opt(it)) }
        is Int -> v.toLong()
        is Long, is Double -> v
        is Float -> v.toDouble()
        // Integral -> Long, fractional -> Double.
        is BigDecimal -> if (v.scale() <= 0) v.toLong() else v.toDouble()
        is BigInteger -> v.toLong()
        else -> v
    }

    /**
     * Nulls become JSONObject.NULL, map keys are stringified, Dates become epoch milliseconds and
     * enums become their name.
     */
    fun toJson(v: Any?): Any = when (v) {
        null -> JSONObject.NULL
        is Map<*, *> -> JSONObject().apply { v.forEach { (k, value) -> put(k.toString(), toJson(value)) } }
        is Iterable<*> -> JSONArray().apply { v.forEach { put(toJson(it)) } }
        is Array<*> -> JSONArray().apply { v.forEach { put(toJson(it)) } }
        is Date -> v.time
        is Int -> v.toLong()
        is Float -> v.toDouble()
        is Enum<*> -> v.name
        else -> v
    }
}
