/*
 * Holds one NDK crash incident keyed by the session it happened in, with mutable sync fields the
 * sync callbacks update and persist. Attachment calls are delegated to an internal holder, and its
 * saving directory is derived from the incident type name and the session id.
 */
package com.instabug.ndkcrash.models;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.instabug.commons.AttachmentsHolder;
import com.instabug.commons.BasicAttachmentsHolder;
import com.instabug.commons.caching.DiskHelper;
import com.instabug.commons.models.Incident;
import com.instabug.commons.models.IncidentMetadata;
import com.instabug.library.model.Attachment;
import com.instabug.library.model.State;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.util.List;

/**
 * NDKCrash data object, containing all data related to an NDK crash incident.
 */
public final class NDKCrashIncident implements AttachmentsHolder, Incident {

    /**
     * Created empty in the constructor; every attachment method forwards here.
     */
    public final BasicAttachmentsHolder attachmentsHolder;
    public final IncidentMetadata metadata;

    /**
     * the session id the crash happened within
     */
    public final String sessionId;

    @Nullable
    public String crashStackTrace;
    @Nullable
    public State state;
    @Nullable
    public String stateFile;
    /**
     * The sync callbacks set this to 1 once the crash request returns a server id and to 2 once
     * the logs are uploaded.
     */
    public int syncState;
    /**
     * Filled from the "id" field of the crash request response.
     */
    @Nullable
    public String temporaryServerToken;

    /**
     * Builds a new instance from the given data
     *
     * @param sessionId the session id of the crash
     * @param metadata  crash metadata
     */
    public NDKCrashIncident(@NonNull String sessionId, IncidentMetadata metadata) {
        // Used as the key when the cache row is updated and to name the saving directory.
        this.sessionId = sessionId;
        this.metadata = metadata;
        attachmentsHolder = new BasicAttachmentsHolder();
    }

    @Override
    public void setAttachments(@NonNull List<Attachment> attachments) {
        attachmentsHolder.setAttachments(attachments);
    }

    @Override
    public void addAttachment(@NonNull @NotNull Uri uri, @NonNull @NotNull Attachment.Type type, boolean encrypted) {
        attachmentsHolder.addAttachment(uri, type, encrypted);
    }

    @NonNull
    public List<Attachment> getAttachments() {
        return attachmentsHolder.getAttachments();
    }

    @NonNull
    @Override
    public File getSavingDirOnDisk(@NotNull Context context) {
        // Two incidents with the same session id resolve to the same directory.
        return DiskHelper.getIncidentSavingDirectory(context, Type.NDKCrash.name(), sessionId);
    }

    @NonNull
    @Override
    public IncidentMetadata getMetadata() {
        return metadata;
    }

    @NonNull
    @Override
    public Incident.Type getType() {
        return Incident.Type.NDKCrash;
    }
}
