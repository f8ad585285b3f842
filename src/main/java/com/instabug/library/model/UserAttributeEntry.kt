package com.instabug.library.model

/** A user attribute: a key and its value. */
class UserAttributeEntry(val key: String, val value: String)
