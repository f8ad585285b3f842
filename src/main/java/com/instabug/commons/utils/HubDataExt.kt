package com.instabug.commons.utils

import com.instabug.library.model.State

/** Set by the data hub: puts what it kept for a state's session (its logs) into the state. */
@Volatile
var hubStateModifier: ((State) -> Unit)? = null

fun State?.modifyWithHubData() {
    this?.let { state -> hubStateModifier?.invoke(state) }
}
