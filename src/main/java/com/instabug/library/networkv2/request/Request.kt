/*
 * Holds a request built by Builder. The constructor copies the builder's values, so calling the
 * builder again after build leaves earlier requests unchanged.
 */
package com.instabug.library.networkv2.request

/**
 * An API request. Type 1 sends its parameters as a JSON body, type 2 as a multipart form with
 * [fileToUpload].
 */
class Request private constructor(builder: Builder) {
    /**
     * An explicit url wins over the endpoint; with neither, the request targets BASE_URL itself.
     */
    val requestUrl: String = builder.url ?: (Constants.BASE_URL + (builder.endpoint ?: ""))
    val requestMethod: String = builder.method
    val requestType: Int = builder.type
    /**
     * toList makes a copy, so headers added to the builder later don't reach this request.
     */
    val headers: List<RequestParameter<*>> = builder.headers.toList()
    val requestBodyParameters: List<RequestParameter<*>> = builder.parameters.toList()
    val fileToUpload: FileToUpload? = builder.file
    val hasUuid: Boolean = builder.hasUuid

    /**
     * NetworkManager invokes exactly one of these per request, on the sending thread.
     */
    interface Callbacks<T, K> {
        fun onSucceeded(response: T)

        fun onFailed(error: K)
    }

    /**
     * Defaults are GET, type 1 and hasUuid true, with no url, endpoint or file.
     */
    class Builder {
        internal var url: String? = null
        internal var endpoint: String? = null
        internal var method: String = "GET"
        internal var type: Int = 1
        internal var hasUuid: Boolean = true
        internal var file: FileToUpload? = null
        internal val headers = mutableListOf<RequestParameter<*>>()
        internal val parameters = mutableListOf<RequestParameter<*>>()

        fun url(url: String) = apply { this.url = url }

        fun endpoint(endpoint: String) = apply { this.endpoint = endpoint }

        fun method(method: String) = apply { this.method = method }

        fun type(type: Int) = apply { this.type = type }

        fun hasUuid(hasUuid: Boolean) = apply { this.hasUuid = hasUuid }

        fun addHeader(header: RequestParameter<*>) = apply { headers.add(header) }

        fun addParameter(parameter: RequestParameter<*>) = apply { parameters.add(parameter) }

        fun fileToUpload(file: FileToUpload) = apply { this.file = file }

        /**
         * Each call builds a fresh request from the builder's current values.
         */
        fun build() = Request(this)
    }
}
