/*
 * Adapts a raw upload response for one attachment into the attachment-level callbacks. It logs the
 * outcome and reports the attachment itself on success or passes the error on failure.
 */
package com.instabug.ndkcrash.sync;

import com.instabug.commons.logging.ExtensionsKt;
import com.instabug.library.model.Attachment;
import com.instabug.library.networkv2.RequestResponse;
import com.instabug.library.networkv2.request.Request;

public final class AttachmentUploadCallbacks implements Request.Callbacks<RequestResponse, Throwable> {

    public final Request.Callbacks<Attachment, Throwable> callbacks;
    public final Attachment attachment;

    public AttachmentUploadCallbacks(NDKCrashAttachmentsCallbacks callbacks, Attachment attachment) {
        this.callbacks = callbacks;
        this.attachment = attachment;
    }

    public void notifySucceeded() {
        ExtensionsKt.logVerbose("Uploading NDK crash attachment succeeded");
        callbacks.onSucceeded(attachment);
    }

    @Override
    public void onSucceeded(RequestResponse requestResponse) {
        notifySucceeded();
    }

    @Override
    public void onFailed(Throwable throwable) {
        // A null throwable is logged with a null message and still forwarded unchanged.
        ExtensionsKt.logVerbose("Uploading NDK crash attachment failed with error " +
                (throwable != null ? throwable.getMessage() : null));
        callbacks.onFailed(throwable);
    }
}
