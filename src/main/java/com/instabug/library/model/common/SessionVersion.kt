/*
 * A source-only annotation whose companion holds the session version names V2 and V3.
 */
package com.instabug.library.model.common

@Retention(AnnotationRetention.SOURCE)
public annotation class SessionVersion {
    public companion object {
        public const val V2: String = "V2"
        public const val V3: String = "V3"
    }
}
