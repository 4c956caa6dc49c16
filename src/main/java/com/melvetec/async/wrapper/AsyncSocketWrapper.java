/*
 * Extends AsyncSocket and DataEmitterWrapper, and gives access to an AsyncSocket through
 * getSocket.
 */
package com.melvetec.async.wrapper;

import com.koushikdutta.async.AsyncSocket;

public interface AsyncSocketWrapper extends AsyncSocket, DataEmitterWrapper {
    public AsyncSocket getSocket();
}
