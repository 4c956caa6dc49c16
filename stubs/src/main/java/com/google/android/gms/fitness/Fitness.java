// Stand-in for Google Fit (Play services' Fitness): no Fit store is here, so the Sessions API keeps each
// session insert it accepts in INSERTED_SESSIONS, a list a run or a test can read; a client that is not
// connected with SESSIONS_API gets a failure status.
package com.google.android.gms.fitness;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.fitness.request.SessionInsertRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Fitness {
    public static final Api HISTORY_API = new Api("Fitness.HISTORY_API");
    public static final Api SESSIONS_API = new Api("Fitness.SESSIONS_API");
    public static final Api RECORDING_API = new Api("Fitness.RECORDING_API");
    public static final Api SENSORS_API = new Api("Fitness.SENSORS_API");

    public static final List<SessionInsertRequest> INSERTED_SESSIONS = Collections.synchronizedList(new ArrayList<SessionInsertRequest>());

    public static final Sessions SessionsApi = new Sessions();

    private Fitness() {
    }

    public static final class Sessions {
        public PendingResult<Status> insertSession(GoogleApiClient client, SessionInsertRequest request) {
            if (client == null || !client.hasConnectedApi(SESSIONS_API)) {
                return new PendingResult<>(new Status(4, "client not connected to the Sessions API"));
            }
            INSERTED_SESSIONS.add(request);
            return new PendingResult<>(Status.SUCCESS);
        }
    }
}
