/*
 * Turns each attachment of an NDK crash incident into a pair of the attachment and its upload
 * request. The request is built only when the incident holds a temporary server token; otherwise
 * the pair carries null, which HasRequestFilter drops. Requests are multipart POSTs with file
 * metadata and, when possible, the file.
 */
package com.instabug.ndkcrash.sync

import com.instabug.library.model.Attachment
import com.instabug.library.networkv2.request.FileToUpload
import com.instabug.library.networkv2.request.Request
import com.instabug.library.networkv2.request.RequestParameter
import com.instabug.library.networkv2.request.getTokenFromState
import com.instabug.ndkcrash.models.NDKCrashIncident

internal class AttachmentRequestBuilder(
    private val syncer: AttachmentSyncer,
    private val crashModel: NDKCrashIncident
) : Function1<Attachment, Pair<Attachment, Request?>> {

    override fun invoke(attachment: Attachment): Pair<Attachment, Request?> {
        val crashServerToken = crashModel.temporaryServerToken
        // With token abc the endpoint becomes /crashes/abc/attachments; a null token skips
        // building entirely.
        return attachment to crashServerToken?.let {
            Request.Builder()
                .endpoint("/crashes/:crash_token/attachments".replace(Regex(":crash_token"), it))
                .method("POST")
                // multi-part request type
                .type(2)
                .getTokenFromState(crashModel.state)
                .apply {
                    attachment.type?.let { type ->
                        addParameter(RequestParameter("metadata[file_type]", type))
                    }
                    // Duration is sent only for audio attachments; other types leave it out even
                    // when it is set.
                    attachment.duration
                        ?.takeIf { attachment.type == Attachment.Type.AUDIO }
                        ?.let { duration -> addParameter(RequestParameter("metadata[duration]", duration)) }
                    val name = attachment.name
                    val localPath = attachment.localPath
                    // Without both a name and a local path no file part is added, so the request
                    // carries metadata only.
                    if (name != null && localPath != null) {
                        fileToUpload(
                            FileToUpload(
                                "file",
                                name,
                                localPath,
                                attachment.fileType
                            )
                        )
                    }
                }.build()
        }
    }
}
