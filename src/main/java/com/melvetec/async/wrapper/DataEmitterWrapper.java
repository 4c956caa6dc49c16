/*
 * Extends DataEmitter and gives access to a DataEmitter through getDataEmitter.
 */
package com.melvetec.async.wrapper;

import com.koushikdutta.async.DataEmitter;

public interface DataEmitterWrapper extends DataEmitter {
    public DataEmitter getDataEmitter();
}
