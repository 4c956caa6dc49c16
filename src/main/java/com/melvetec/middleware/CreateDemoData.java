/*
 * Declares two lists of BandHeartData, heartList and deleteHeartList, with a constructor, an init
 * method and one getter for each list. The constructor and every method throw java.lang.Error
 * without touching either list. So new CreateDemoData() fails, no getter is ever reached through
 * an instance, and both fields are never assigned.
 */
package com.melvetec.middleware;

import java.util.List;

import com.renlelio.android.service.json.BandHeartData;

public class CreateDemoData {
    List<BandHeartData> heartList, deleteHeartList;

    public CreateDemoData() {
        throw new Error("Unresolved compilation problems: \n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n");
    }

    public void init(){
        throw new Error("Unresolved compilation problems: \n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n");
    }

    public List<BandHeartData> getHeartList() {
        throw new Error("Unresolved compilation problems: \n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n");
    }

    public List<BandHeartData> getDeleteHeartList() {
        throw new Error("Unresolved compilation problems: \n\tBandHeartData cannot be resolved to a type\n\tBandHeartData cannot be resolved to a type\n");
    }
}
