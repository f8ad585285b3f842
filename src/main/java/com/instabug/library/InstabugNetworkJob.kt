package com.instabug.library

/** A job that syncs a feature's data with the server. */
interface InstabugNetworkJob
