package com.instabug.library.util.extenstions

/**
 * Function used when saved as integer values but has to operate as a boolean to keep the database nullable as well.
 */
// -1 stands for null, so the stored value can tell unset apart from false.
fun Boolean?.toInt() = when (this) {
    true -> 1
    false -> 0
    null -> -1
}
