// Stand-in for the food recognizer server's LabelImage: a meal photo (JPEG bytes) and the food name the
// user gave it, which the app sends serialized to the server (port 30123) to grow the training set.
// Shared by the app and the server stand-in; serialVersionUID is fixed so both sides agree.
package com.chironsoft.vo;

import java.io.Serializable;

public class LabelImage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String label;
    private final byte[] image;

    public LabelImage(String label, byte[] image) {
        this.label = label;
        this.image = image;
    }

    public String getLabel() {
        return label;
    }

    public byte[] getImage() {
        return image;
    }
}
