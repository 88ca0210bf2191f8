/*
 * getPathFromUri checks the Uri in a fixed order: the file scheme first, then document Uris by
 * their provider authority, then any content Uri. Every provider lookup goes through
 * getDataColumn, which reads the _data column of the first row. getPath is the same call under
 * another name.
 */
package com.pelvedor.timetecandroid.object;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Turns a picked or saved file's Uri into a path on the file system: file Uris give their path,
 * media and download documents are looked up in the media store, other content Uris by their data
 * column. Null when the Uri names no local file.
 */
public class FilePathResolver {

    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) return null;
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            String[] split = docId.split(":");
            String authority = uri.getAuthority();
            if ("com.android.externalstorage.documents".equals(authority)) {
                // Ids of this provider take the form "volume:relative/path", and only the primary
                // volume is resolved. For example, "primary:DCIM/a.jpg" gives the external storage
                // directory plus "/DCIM/a.jpg". Any other volume gives null.
                if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
                return null;
            } else if ("com.android.providers.downloads.documents".equals(authority)) {
                // A "raw:" id carries the path itself after its four-character prefix. Any other
                // id must be a number that is appended to the public downloads Uri. A non-numeric
                // id gives null.
                if (docId.startsWith("raw:")) return docId.substring(4);
                try {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                    return getDataColumn(context, contentUri, null, null);
                } catch (NumberFormatException e) {
                    return null;
                }
            } else if ("com.android.providers.media.documents".equals(authority)) {
                Uri contentUri = null;
                // Media ids look like "image:42". The part before the colon picks the media store
                // table, and the number after it becomes the _id selection argument.
                if ("image".equals(split[0])) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(split[0])) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(split[0])) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                // Unknown media types, and ids with no part after the colon, give null instead of
                // running a query.
                if (contentUri == null || split.length < 2) return null;
                return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
            }
        }
        // Document Uris from other authorities also reach this point and fall back to the plain
        // data column lookup.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        return null;
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested. A provider without a matching row or without
            // that column gives null.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                if (index >= 0) return cursor.getString(index);
            }
        } catch (Exception e) {
            return null;
        } finally {
            // The cursor is closed on every path, including the return from inside the try.
            if (cursor != null) cursor.close();
        }
        return null;
    }
}
