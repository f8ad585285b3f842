package com.instabug.library.networkv2.request

/** A request's header or body parameter. */
data class RequestParameter<T>(val key: String, val value: T)
