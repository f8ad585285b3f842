/*
 * Gathers in one interface the collaborators that session replay code reaches through accessors:
 * the file operation, tracker, manager, ordered executor, dispatcher, configurations, repro
 * capturing proxy, snapshotter, worker, network job and monitor.
 */
package com.instabug.library.sessionreplay;

import com.instabug.library.InstabugNetworkJob;
import com.instabug.library.internal.filestore.FileOperation;
import com.instabug.library.sessionreplay.configurations.SessionReplayConfigurations;
import com.instabug.library.sessionreplay.monitoring.SessionReplayMonitor;
import com.instabug.library.util.threading.OrderedExecutorService;
import com.instabug.library.visualusersteps.ReproCapturingProxy;

public interface SessionReplayComponents {
    FileOperation getFileOperation();

    SessionReplayTracker getTracker();

    SessionReplayManager getSessionReplayManager();

    /**
     * The executor type is OrderedExecutorService, so callers get task ordering from it.
     */
    OrderedExecutorService getExecutorService();

    SessionDispatcher getSessionDispatcher();

    SessionReplayConfigurations getConfigurations();

    ReproCapturingProxy getReproCapturingProxy();

    Snapshotter getSnapshotter();

    SessionReplayWorker getWorker();

    InstabugNetworkJob getNetworkJob();

    SessionReplayMonitor getMonitoring();
}
