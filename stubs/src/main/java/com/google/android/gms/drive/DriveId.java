// Stand-in for Play services' DriveId: the app only names the type (as an AsyncTask parameter).
package com.google.android.gms.drive;

public final class DriveId {
}
