package com.dorbeDor;

import android.content.*;
import android.database.*;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

import java.util.*;

/**
 * The device's pictures and videos as MediaStore rows: _id, _data, bucket_display_name, datetaken. A new item (insert)
 * gets its file in the folder it names (relative_path, else Pictures or Movies) of the external storage, which its URI opens.
 */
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
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        boolean video = uri.getPath().contains("video");
        String folder = values.containsKey("relative_path") ? values.getAsString("relative_path")
                : video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        File f = new File(new File(Environment.getExternalStorageDirectory(), folder), values.getAsString("_display_name"));
        f.getParentFile().mkdirs();
        List<Object[]> to = video ? videos : images;
        add(to, f.getPath(), f.getParentFile().getName());
        return ContentUris.withAppendedId(uri, (Integer) to.get(to.size() - 1)[0]);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        for (Object[] row : uri.getPath().contains("video") ? videos : images)
            if (uri.getLastPathSegment().equals(String.valueOf(row[0])))
                return ParcelFileDescriptor.open(new File((String) row[1]), ParcelFileDescriptor.parseMode(mode));
        throw new FileNotFoundException(uri.toString());
    }

    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return uri.getLastPathSegment().matches("\\d+") ? 1 : 0; }
}
