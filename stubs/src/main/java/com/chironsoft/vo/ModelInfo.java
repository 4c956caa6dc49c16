// Stand-in for the food recognizer server's ModelInfo: the serialized answer to the request "ModelInfo"
// on its socket (port 30123). The app's readers only let com.chironsoft.vo.* and java.lang.* classes
// through, so it holds a String only. The app and the server stand-in share this class, and
// serialVersionUID is fixed so both sides agree.
package com.chironsoft.vo;

import java.io.Serializable;

public class ModelInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String modelVersion;

    public ModelInfo(String modelVersion) {
        this.modelVersion = modelVersion;
    }

    /** e.g. "12.0"; the app keeps the part before the first dot. */
    public String getModelVersion() {
        return modelVersion;
    }
}
