package com.renlelio.android.health.classify;

import android.graphics.Bitmap;
import android.graphics.RectF;

import java.util.List;
import java.util.Locale;

/**
 * Generic interface for interacting with different recognition engines.
 */
public interface Classifier {
  /**
   * A result returned by a Classifier describing what was recognized.
   */
  public class Recognition {
    /**
     * A unique identifier for what has been recognized.
     */
    private final String id;

    /**
     * Display name for the recognition.
     */
    private final String title;

    /**
     * Whether this is a recognized result; false for the empty entry created by the no-arg constructor.
     */
    private boolean visible = true;

    /**
     * A score for how good the recognition is.
     */
    private final Float confidence;

    /** Optional location within the source image for the location of the recognized object. */
    private RectF location;

    /**
     * Shown as a percentage by the result list adapter, separately from confidence.
     */
    public double weight;

    /**
     * Placeholder entry: not visible, confidence 0, no location and weight 0. The result list
     * appends one after the real results as the row for typing a name.
     */
    public Recognition() {
      id = "";
      title = "";
      confidence = 0.0f;
      visible = false;
    }

    public Recognition(
        final String id, final String title, final Float confidence, final RectF location, final boolean visible, final double weight) {
      this.id = id;
      this.title = title;
      this.confidence = confidence;
      this.location = location;
      this.visible = visible;
      this.weight = weight;
    }

	public boolean isVisible() {
		return visible;
	}
	
	public String getId() {
      return id;
    }

    public String getTitle() {
      return title;
    }

    public Float getConfidence() {
      return confidence;
    }

    @Override
    public String toString() {
      String resultString = "";
      if (id != null) {
        resultString += "[" + id + "] ";
      }

      if (title != null) {
        resultString += title + " ";
      }

      if (confidence != null) {
        // A confidence of 0.873 prints as "(87.3%)". The decimal separator follows the default
        // locale.
        resultString += String.format(Locale.getDefault(), "(%.1f%%) ", confidence * 100.0f);
      }

      if (location != null) {
        resultString += location + " ";
      }

      return resultString.trim();
    }
  }
  
  List<Recognition> recognizeImage(final Bitmap bitmap);
  void close();
}
