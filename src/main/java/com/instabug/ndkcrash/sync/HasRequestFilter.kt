/*
 * Keeps only pairs whose request is non-null, discarding attachments that got no request.
 */
package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.Request

internal val HasRequestFilter = { (_, request): Pair<Attachment, Request?> -> request != null }
