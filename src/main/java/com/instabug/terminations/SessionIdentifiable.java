/*
 * Marks serializable objects that carry a session id, and shares one resolver that falls back to
 * the running session when an object supplies none.
 */
package com.instabug.terminations;

import com.instabug.library.core.InstabugCore;
import com.instabug.library.model.v3Session.IBGInMemorySession;
import com.instabug.library.model.v3Session.IBGSessionMapper;
import com.instabug.library.settings.SettingsManager;

import java.io.Serializable;

public interface SessionIdentifiable extends Serializable {

    SessionIdResolver RESOLVER = SessionIdResolver.INSTANCE;

    String getSessionId();

    final class SessionIdResolver {

        static final SessionIdResolver INSTANCE = new SessionIdResolver();

        private SessionIdResolver() {}

        public final String resolveSessionId(SessionIdentifiable sessionIdentifiable) {
            if (sessionIdentifiable != null) {
                String sessionId = sessionIdentifiable.getSessionId();
                if (sessionId != null) {
                    return sessionId;
                }
            }
            // The fallback builds a composite id from the running v3 session and the app token. If
            // either one is null the result is null, so callers must handle null.
            IBGInMemorySession runningV3Session = InstabugCore.getRunningV3Session();
            String appToken = SettingsManager.getInstance().getAppToken();
            return (runningV3Session != null && appToken != null) ?
                    IBGSessionMapper.INSTANCE.getCompositeSessionId(runningV3Session, appToken) : null;
        }
    }
}
