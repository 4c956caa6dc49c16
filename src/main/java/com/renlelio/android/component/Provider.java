/*
 * A content provider that lets packages on a fixed allow list read measurement rows from TB_DATA
 * and manage a login session per package and email. delete serves as a command channel: its last
 * path segment picks login, login_check or logout, and it returns a status code. A successful
 * login records session state 1, which query requires. query checks the sort order, looks up the
 * session first for the email with a trailing # and then for the bare email, writes the matching
 * form into selectionArgs[0], and runs either a daily average or a plain strict query.
 */
package com.renlelio.android.component;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.renlelio.android.database.DBHelper;

import java.util.Arrays;
import java.util.List;

public class Provider extends ContentProvider {

    /**
     * Status codes returned by delete; login_check returns the stored session value instead.
     */
    private static final int SUCCESS = 0;
    private static final int FAILED = 1;
    private static final int INCORRECT_EMAIL = 2;
    private static final int INCORRECT_PASSWORD = 3;

    /**
     * Compared with getCallingPackage in query and delete; any other caller gets a null cursor or
     * FAILED.
     */
    private List<String> allowList = Arrays.asList("net.ultracaption.dieter", "com.chironsoft.android", "com.renlelio.android.demo");

    @Override
    public boolean onCreate() {
        SQLiteDatabase db = DBHelper.getWritableDatabase(getContext());
        return (db != null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        String type = uri.getLastPathSegment();
        String packageName = getCallingPackage();
        final String email = uri.getQueryParameter("email");
        Cursor cursor = null;
        // a sort order names columns, and is never other SQL
        if (sortOrder != null && !sortOrder.matches("(?i)\\w+( (ASC|DESC))?(, *\\w+( (ASC|DESC))?)*")) {
            return null;
        }

        // a session state of 1 means the external package is logged in
        if (this.allowList.contains(packageName) && DBHelper.useExternalSession(getContext()).selectExternalSession(packageName, email + "#") == 1) {

            // The caller must pass selectionArgs with at least one slot and a selection whose
            // first argument is the email, because that slot is replaced by the email form whose
            // session matched.
            selectionArgs[0] = email + "#";

            // type comes from the last path segment; any segment other than getAverageData runs
            // the plain query with the caller's projection.
            if (type.equals("getAverageData")) {
                cursor = getAverageData(uri.getQueryParameter("type"), selection, selectionArgs, sortOrder);
            } else {
                SQLiteDatabase db = DBHelper.getWritableDatabase(getContext());
                cursor = tbData().query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }

            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } else if (this.allowList.contains(packageName) && DBHelper.useExternalSession(getContext()).selectExternalSession(packageName, email) == 1) {
            selectionArgs[0] = email;
            if (type.equals("getAverageData")) {
                cursor = getAverageData(uri.getQueryParameter("type"), selection, selectionArgs, sortOrder);
            } else {
                SQLiteDatabase db = DBHelper.getWritableDatabase(getContext());
                cursor = tbData().query(db, projection, selection, selectionArgs, null, null, sortOrder);
            }

            if (cursor != null) {
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }
        }

        return cursor;
    }

    /**
     * TB_DATA for a partner's query. Strict, so a selection is checked to be one expression and
     * can't reach past the WHERE clause.
     */
    private static SQLiteQueryBuilder tbData() {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables("TB_DATA");
        builder.setStrict(true);
        return builder;
    }

    /**
     * Returns one row per day: MDATE is the day part of MEASURE_DATE and rows are grouped by it.
     * Two readings of 60 and 62 on the same day give VAL 61 for that MDATE, with BMI averaged the
     * same way.
     */
    private Cursor getAverageData(String column, String selection, String[] selectionArgs, String sortOrder) {
        // the type is a column name, never other SQL
        if (!column.matches("\\w+")) {
            return null;
        }
        // 조회
        String[] columns = {"AVG(" + column + ") AS VAL",
                "STRFTIME('%Y-%m-%d', MEASURE_DATE) AS MDATE",
                "AVG(BMI) AS BMI"};

        SQLiteDatabase db = DBHelper.getWritableDatabase(getContext());
        return tbData().query(db, columns, selection, selectionArgs, "MDATE", null, sortOrder);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String type = uri.getLastPathSegment();
        String packageName = getCallingPackage();
        boolean hasHash = false;
        boolean existEmail = false;

        if (this.allowList.contains(packageName)) {
            // hasHash tells whether an account exists under the address with # appended, and
            // existEmail whether one exists under the bare address.
            hasHash = DBHelper.useUser(getContext()).checkEmail(selectionArgs[0] + "#");
            existEmail = DBHelper.useUser(getContext()).checkEmail(selectionArgs[0]);

            // With no #-form account, the address gets the suffix here, and for login the password
            // also goes through getHmacSha256 before the check. When a #-form account exists, both
            // values are checked as given.
            if (!hasHash) {
                selectionArgs[0] = selectionArgs[0] + "#";
            }

            if (type.equals("login")) {
                if (!hasHash) {
                    selectionArgs[1] = CommonUtils.getHmacSha256(selectionArgs[1]);
                }

                // An address registered both with and without the suffix is refused as
                // INCORRECT_EMAIL before any password check.
                if (hasHash && existEmail) {
                    return INCORRECT_EMAIL;
                }

                // A login counts as a match when the returned user has a non-null email; the
                // session is then stored as 1 under the same address form that was checked.
                if (DBHelper.useUser(getContext()).loginCheck(selectionArgs[0], selectionArgs[1]).getEmail() != null) {
                    DBHelper.useExternalSession(getContext()).updateExternalSession(packageName, selectionArgs[0], 1);
                    return SUCCESS;
                } else {
                    return INCORRECT_PASSWORD;
                }
            }

            if (type.equals("login_check")) {
                return DBHelper.useExternalSession(getContext()).selectExternalSession(packageName, selectionArgs[0]);
            } else if (type.equals("logout")) {
                // Logout writes state 0 without reading the current state, and an unknown command
                // falls through to FAILED.
                DBHelper.useExternalSession(getContext()).updateExternalSession(packageName, selectionArgs[0], 0);
                return SUCCESS;
            }
        }

        return FAILED;
    }

    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    public String getType(Uri uri) {
        return null;
    }
}
