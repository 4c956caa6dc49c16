// Stand-in for the platform's hidden com.android.internal.util.Predicate, gone from Android 10 on (and from the
// SDK 35 host), which ACRA 4.9.0 still calls (IOUtils, LogCatCollector): apply tells whether a line is kept.
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
