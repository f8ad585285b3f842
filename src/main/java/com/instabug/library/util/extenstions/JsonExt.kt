package com.instabug.library.util.extenstions

import org.json.JSONArray
import org.json.JSONObject

/**
 * Converts [List] to a [JSONArray].
 *
 * @return A [JSONArray] representation of this [List].
 *
 */
val List<String>.toJsonArray get() = JSONArray(this)

/**
 * Adds all items from the provided [other] [JSONArray] to the current [JSONArray].
 *
 * @param other The [JSONArray] to be added to the current [JSONArray].
 */
fun JSONArray.plusAssign(other: JSONArray?) {
    // A null other leaves this array unchanged.
    other?.let {
        (0 until other.length()).forEach {
            this.put(other[it])
        }
    }
}

/**
 * Concatenates the current [JSONArray] with another [JSONArray] [other] and returns a new [JSONArray] instance.
 *
 * @param other The [JSONArray] to be concatenated with the current [JSONArray].
 * @return A new [JSONArray] that contains elements from both the current and the [other] [JSONArray],
 * or null if both are null.
 */
operator fun JSONArray?.plus(other: JSONArray?): JSONArray? = when {
    // Null comes back only when both are null; otherwise the result is always a new array, e.g.
    // [1] + null gives a copy [1].
    this == null && other == null -> null
    else -> JSONArray().apply {
        // this@plus is the receiver; inside apply, a bare this is the new array.
        plusAssign(this@plus)
        plusAssign(other)
    }
}

/**
 * Converts a [Map] to a [JSONObject].
 *
 * @return A [JSONObject] representation of this [Map].
 */
fun Map<String, Any?>.toJsonObject() = JSONObject().apply {
    // JSONObject.put with a null value removes the key, so null map entries are dropped.
    forEach { (k, v) -> put(k, v) }
}

/**
 * Converts the current [JSONObject] to a [Map].
 *
 * @return A [Map] containing the same key-value pairs as the current [JSONObject].
 */
fun JSONObject.toMap(): Map<String, Any> =
    keys().asSequence().associateWith { get(it) }


/**
 * Extension function to convert a [JSONArray] to a mutable [Set] of [String].
 *
 * This function iterates through the [JSONArray] and adds each [String] element to the set.
 *
 * @receiver JSONArray The [JSONArray] instance to be converted.
 * @return A mutable [Set] containing the string values from the [JSONArray].
 */
fun JSONArray.toMutableStringSet(): Set<String> = (0 until this.length())
    .mapTo(mutableSetOf()) { this.getString(it) }
