/*
 * Joins the app token and the random id with a hyphen: token "abc" and id 42 give "abc-42".
 */
package com.instabug.library.model.v3Session

internal object IBGSessionMapper {
    /** The session's id across apps: the app token and the session's random id. */
    fun getCompositeSessionId(session: IBGInMemorySession, appToken: String): String =
        "$appToken-${session.randomID}"
}
