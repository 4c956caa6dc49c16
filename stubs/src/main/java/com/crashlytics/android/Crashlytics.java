// Stand-in for Crashlytics: a kit for Fabric.with that reports nothing (crash reports go through ACRA here).
package com.crashlytics.android;

public class Crashlytics {
}
