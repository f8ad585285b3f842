package com.instabug.library.networkv2.request

import com.instabug.library.networkv2.utils.IBGDomainProvider

object Constants {
    /** The API's base URL, on the domain that raw/instabug_config names. */
    @JvmField
    val BASE_URL: String = "https://" + IBGDomainProvider.getInstabugDomain()
}
