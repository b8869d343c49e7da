/*
 * Registers picked files for tests. add writes the bytes under target/picked, installs this
 * provider for its authority, and gives the shadow content resolver a supplier that opens the file
 * anew for each stream request. The provider itself answers only name and size queries and a fixed
 * MIME type; insert, update and delete change nothing.
 */
package com.pelvivia.indiapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The files a user picks, as the system's document provider and content resolver hand them to
 * the app: through a pipe, so a read or a skip moves at most 4096 bytes.
 */
public class MediaProvider extends ContentProvider {
    private static final String AUTHORITY = "com.example.documents";

    /**
     * Makes a picked file with these bytes and returns its content URI.
     */
    public static Uri add(Context context, String name, byte[] bytes) throws IOException {
        // file() maps this URI back to target/picked/name through its last path segment. The same
        // name therefore always reaches the same file, and a second add with that name overwrites
        // its bytes.
        final Uri uri = Uri.parse("content://" + AUTHORITY + "/" + name);
        Files.write(file(uri).toPath(), bytes);
        // Runs on every add. Queries for the URI go to this provider, while streams come from the
        // supplier registered below.
        Robolectric.setupContentProvider(MediaProvider.class, AUTHORITY);
        shadowOf(context.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    return new FilterInputStream(new FileInputStream(file(uri))) {
                        @Override
                        public int read(byte[] buffer, int offset, int length) throws IOException {
                            // Each read is capped at 4096 bytes, so a caller must loop. For a
                            // 10000-byte file, one read asking for 10000 returns at most 4096.
                            return super.read(buffer, offset, Math.min(length, 4096));
                        }

                        @Override
                        public long skip(long count) throws IOException {
                            return super.skip(Math.min(count, 4096));
                        }
                    };
                } catch (FileNotFoundException e) {
                    // Supplier.get cannot declare IOException, so a file removed after add
                    // surfaces as an unchecked exception.
                    throw new IllegalStateException(e);
                }
            }
        });
        return uri;
    }

    private static File file(Uri uri) {
        // The path is relative to the working directory, and mkdirs does nothing when the folder
        // already exists.
        File folder = new File("target", "picked");
        folder.mkdirs();
        return new File(folder, uri.getLastPathSegment());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Offers the two OpenableColumns that readers use for name and size. A missing file yields
        // an empty cursor rather than null.
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
        if (file(uri).exists()) {
            cursor.addRow(new Object[] {uri.getLastPathSegment(), file(uri).length()});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // Every URI is reported as JPEG, whatever bytes were written.
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
