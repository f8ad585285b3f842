package com.instabug.library.networkv2

/** The server refused the request (429) for [period] seconds. */
class RateLimitedException(val period: Int) : Exception("Rate limited for $period seconds")
