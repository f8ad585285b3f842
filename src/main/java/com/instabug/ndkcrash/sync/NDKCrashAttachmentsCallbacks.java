package com.instabug.ndkcrash.sync;

import com.instabug.crash.utils.DeleteCrashUtilsKt;
import com.instabug.library.internal.storage.AttachmentsUtility;
import com.instabug.library.model.Attachment;
import com.instabug.library.networkv2.request.Request;
import com.instabug.library.util.InstabugSDKLogger;
import com.instabug.ndkcrash.models.NDKCrashIncident;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks per-attachment upload results for one crash. It collects successes, removes each uploaded
 * file, and asks the syncer to delete the crash once every attachment is reported.
 */
public final class NDKCrashAttachmentsCallbacks implements Request.Callbacks<Attachment, Throwable> {
    public final NdkCrashSyncer syncHandler;
    public final List<Attachment> uploadedAttachments;
    public final NDKCrashIncident crash;

    public NDKCrashAttachmentsCallbacks(
            NdkCrashSyncer syncHandler,
            ArrayList<Attachment> uploadedAttachments,
            NDKCrashIncident crash) {

        this.syncHandler = syncHandler;
        this.uploadedAttachments = uploadedAttachments;
        this.crash = crash;
    }

    @Override
    public void onSucceeded(Attachment attachment) {
        uploadedAttachments.add(attachment);
        DeleteCrashUtilsKt.deleteAttachment(attachment, crash.sessionId);

        // With 3 attachments, the third success makes the list size 3 >= 3 and the crash is
        // deleted.
        if (uploadedAttachments.size() >= crash.getAttachments().size()) {
            syncHandler.deleteCrash(crash);
        }
    }

    @Override
    public void onFailed(Throwable throwable) {
        // A failure re-encrypts all of the crash's attachments and leaves the uploaded list as it
        // is.
        AttachmentsUtility.encryptAttachments(crash.getAttachments());
        InstabugSDKLogger.e("IBG-NDK", "Sending NDK crash attachments got error: " + throwable.toString());
    }
}
