/*
 * A captor that saves the SDK state to the current session's directory every 5 seconds, so the
 * state still exists on disk if the process dies. Each round moves the last snapshot aside, writes
 * a new one and then deletes the moved copy. The companion's file names let code in a later launch
 * find the snapshot in an old session directory.
 */
package com.instabug.commons.snapshot

import com.instabug.commons.di.CommonsLocator
import com.instabug.library.Instabug
import com.instabug.library.model.State
import com.instabug.library.util.threading.NamedThreadFactory
import java.io.File
import java.util.concurrent.Executors

/**
 * Captor 1: keeps the SDK's [State] in the current session's directory, renewed every few seconds,
 * so that a crash that kills the process can be reported with it in the next session.
 */
class StateSnapshotCaptor(private val configurations: CaptorConfigurations) :
    AbstractSnapshotCaptor(configurations.executorFactory) {
    override val id: Int = 1
    override val capturingPeriod: Long = 5
    override val captorName: String = "CrashesStateSnapshot"

    override fun capture() {
        // If either is missing, this round is skipped and the schedule keeps running.
        val directory = configurations.savingDirectory ?: return
        val context = configurations.context ?: return
        directory.mkdirs()
        // The old copy is deleted only after the new file is written, so a failed write leaves the
        // last complete state on disk under the old name.
        getSnapshotFile(directory).takeIf(File::exists)?.rename(getOldSnapshotFile(directory).name)
        getSnapshotFile(directory).writeSerializable(State.getState(context))
        getOldSnapshotFile(directory).delete()
    }

    class Factory : () -> Captor {
        /**
         * Every invoke builds a new captor; the registry keeps only the first one for each id.
         */
        override fun invoke(): Captor = StateSnapshotCaptor(
            CaptorConfigurations(
                { Instabug.getApplicationContext() },
                { CommonsLocator.getCrashesCacheDir().currentSessionDirectory },
                { name -> Executors.newSingleThreadScheduledExecutor(NamedThreadFactory(name)) }
            )
        )
    }

    companion object {
        /**
         * Static, so readers in a later session can locate both files in an old session directory
         * without a captor.
         */
        @JvmStatic
        fun getSnapshotFile(sessionDirectory: File) = File(sessionDirectory, "state.snapshot")

        @JvmStatic
        fun getOldSnapshotFile(sessionDirectory: File) = File(sessionDirectory, "state.snapshot-old")
    }
}
