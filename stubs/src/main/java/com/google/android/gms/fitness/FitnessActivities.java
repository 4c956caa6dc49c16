// Stand-in for Google Fit's FitnessActivities: activity names a session is tagged with.
package com.google.android.gms.fitness;

public final class FitnessActivities {
    public static final String WALKING = "walking";
    public static final String JUMP_ROPE = "jump_rope";

    private FitnessActivities() {
    }
}
