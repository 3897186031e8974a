/*
 * A read-only ContentProvider for files under the app's external files directory. getUriForFile
 * turns a file path into a content URI whose path is relative to that directory, and openFile
 * joins that path back onto the directory and opens the file read-only. getType derives a MIME
 * type from the file extension, while query, insert, update and delete touch nothing. ShareTest
 * reads shared GPX files back through URIs of this form.
 */
package provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;

// Serves the files below the app's external files folder as content:// URIs.
public class FileUriProvider extends ContentProvider
{
    public static Uri getUriForFile(Context context, String authority, File file)
    {
        // The trailing slash makes the prefix test match whole folder names, so a sibling folder
        // such as files2 is rejected.
        String root = context.getExternalFilesDir(null).getAbsolutePath() + "/";
        String path = file.getAbsolutePath();
        if (!path.startsWith(root))
        {
            throw new IllegalArgumentException("Not below " + root + ": " + path);
        }
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(authority)
                .path(path.substring(root.length()))
                .build();
    }

    @Override
    public boolean onCreate()
    {
        // There is nothing to set up; returning true reports the provider as loaded.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
    {
        // uri.getPath() is decoded and starts with '/', and File(parent, child) still places it
        // under the root, so a URI from getUriForFile maps back to the same file.
        File file = new File(getContext().getExternalFilesDir(null), uri.getPath());
        // mode is ignored, so the file always opens read-only, even when write access is
        // requested.
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public String getType(Uri uri)
    {
        String name = uri.getLastPathSegment();
        // Takes the text after the last dot: "Lake loop.gpx" gives "gpx". A name with no dot uses
        // the whole name, and an extension MimeTypeMap does not know gives null.
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
    }

    /**
     * There is no table: queries return null, and writes change nothing and report zero rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
    {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values)
    {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
    {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs)
    {
        return 0;
    }
}
