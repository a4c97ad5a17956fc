package com.dorbeDor;

import android.content.*;
import android.database.*;
import android.net.Uri;

import java.util.*;

/** The device's pictures and videos as MediaStore rows: _id, _data, bucket_display_name, datetaken. */
public class FakeMediaStore extends ContentProvider {
    public static final List<Object[]> images = new ArrayList<>(), videos = new ArrayList<>();
    private static final List<String> COLUMNS = List.of("_id", "_data", "bucket_display_name", "datetaken");

    public static void add(List<Object[]> to, String path, String bucket) {
        to.add(new Object[]{to.size() + 1, path, bucket, 1000L + to.size()});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(projection);
        for (Object[] row : uri.getPath().contains("video") ? videos : images) {
            if (args != null && !args[0].equals(row[2]) || selection != null && selection.endsWith("is null") && row[2] != null) continue;
            if (uri.getLastPathSegment().matches("\\d+") && !uri.getLastPathSegment().equals(String.valueOf(row[0]))) continue; // one item
            MatrixCursor.RowBuilder out = c.newRow();
            for (String col : projection) out.add(COLUMNS.contains(col) ? row[COLUMNS.indexOf(col)] : null);
        }
        return c;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
}
