package com.ralverex.firebase.auth;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;

@Keep
public class FriendlyContentProvider extends ContentProvider {
    private UriMatcher s_uriMatcher;
    private SQLiteDatabase _db;

    /**
     * Both GetAuthorityUri and the matcher build URIs from this one value, so the URIs this class
     * returns are always ones it matches.
     */
    private static String GetProviderName(final Context context) {
        return context.getPackageName() + ".FriendlyContentProvider";
    }

    public static Uri GetAuthorityUri(final Context context) {
        return Uri.parse("content://" + GetProviderName(context) + "/" + TableName);
    }

    private static final int s_uriCode = 701;
    private static HashMap<String, String> values;

    public static final String TableName = "users";
    public static final String ColumnName = "name";

    /**
     * Creates the UserDB database at version 1 with a Users table of integer id and required name.
     * onCreate runs only when the database file does not exist yet.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(final Context context) {
            super(context, "UserDB", null, 1);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            final String rawSQL = " CREATE TABLE Users (id INTEGER PRIMARY KEY NOT NULL, " +
                    " name TEXT NOT NULL);";

            db.execSQL(rawSQL);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
            // Any version change drops the table and its rows before recreating it, so raising the
            // version number discards every stored name.
            db.execSQL("DROP TABLE IF EXISTS Users");
            onCreate(db);
        }
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Rows can't be removed through the provider; every call throws, whatever the URI.
        throw new SQLiteException("Failed to delete a record into " + uri);
    }

    @Override
    public @Nullable
    String getType(@NonNull Uri uri) {
        // Both the bare table URI and users/<anything> map to one code and report the same
        // directory MIME type; any other URI is rejected.
        switch (s_uriMatcher.match(uri)) {
            case s_uriCode:
                return "vnd.ralverex.dir/" + TableName;
        }
        throw new IllegalArgumentException("Unsupported URI: " + uri);
    }

    @Override
    public @Nullable
    Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        // Forcing id 1 makes replace overwrite the existing row rather than add one. For example,
        // inserting name A and then name B leaves a single row holding B. The values argument must
        // not be null here.
        values.put("id", 1);

        // replace returns the new row id, or -1 on failure; with the id fixed at 1, a successful
        // write yields 1.
        final long rowID = _db.replace("Users", "", values);

        if (rowID > 0) {
            // The returned URI ends in the row id, for example .../users/1, and observers of that
            // URI are told about the change.
            final Uri _uri = ContentUris.withAppendedId(GetAuthorityUri(getContext()), rowID);
            getContext().getContentResolver().notifyChange(_uri, null);

            return _uri;
        }

        throw new SQLiteException("Failed to add a record into " + uri);
    }

    @Override
    public boolean onCreate() {
        s_uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        String providerName = GetProviderName(getContext());

        // The table URI and any one-segment child of it share one code, so the rest of the
        // provider treats them the same way.
        s_uriMatcher.addURI(providerName, TableName, s_uriCode);
        s_uriMatcher.addURI(providerName, TableName + "/*", s_uriCode);

        final DatabaseHelper dbHelper = new DatabaseHelper(getContext());
        // Opening the database here runs DatabaseHelper.onCreate or onUpgrade on first use or
        // after a version change.
        _db = dbHelper.getWritableDatabase();

        // Returning false tells the system the provider failed to start.
        return (_db != null);
    }

    @Override
    public @Nullable
    Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        final SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();

        qBuilder.setTables("Users");

        switch (s_uriMatcher.match(uri)) {
            case s_uriCode:
                qBuilder.setProjectionMap(values);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A missing or empty sort order falls back to ascending id.
        if ((sortOrder == null) || (sortOrder.equals(""))) {
            sortOrder = "id";
        }

        Cursor c = qBuilder.query(
                _db,
                projection,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder
        );

        // register to watch a content URI for changes
        final ContentResolver contentResolver = getContext().getContentResolver();

        // Tying the cursor to the query URI lets observers of that URI know when to requery.
        if (contentResolver != null) {
            c.setNotificationUri(contentResolver, uri);
        }

        return c;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        // Rows can't be changed through the provider; every update throws.
        throw new SQLiteException("Failed to update a record into " + uri);
    }
}
