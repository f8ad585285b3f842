package com.instabug.library.networkv2

/** A response's status code and body. */
class RequestResponse(val responseCode: Int, val responseBody: Any?)
