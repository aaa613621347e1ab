package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * The start command's pictures on the phone (-Dstart.pictures=DIR): MediaStore's images and videos, the image and
 * video (.mp4) files in DIR, each a row of its query with the columns it asks for (the file's path as its data, DIR's
 * name as its bucket) and openable by its content URI, or by the URI the phone's document picker (authority
 * DOCUMENTS) or photo picker gives for it. A video's frame and length are read as PhoneVideos gives them.
 * Nothing else of MediaStore: any other query or file is answered as if no provider were there.
 */
public class PhonePictures extends ContentProvider {
    /** The authority of the media documents that the phone's document picker returns. */
    static final String DOCUMENTS = "com.android.providers.media.documents";

    private static List<File> pictures() {
        File[] files = new File(System.getProperty("start.pictures")).getAbsoluteFile().listFiles(
                file -> file.isFile() && !mimeType(file).isEmpty());
        List<File> pictures = new ArrayList<>(Arrays.asList(files != null ? files : new File[0]));
        pictures.sort(null);
        return pictures;
    }

    static String mimeType(File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".gif")) return "image/gif";
        if (name.endsWith(".webp")) return "image/webp";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "";
    }

    private static boolean isVideo(File file) {
        return mimeType(file).startsWith("video/");
    }

    /** The URIs a picture opens by: MediaStore's, the document picker's and the photo picker's. */
    private static Uri[] uris(int id, File file) {
        return new Uri[] {ContentUris.withAppendedId(isVideo(file) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                DocumentsContract.buildDocumentUri(DOCUMENTS, (isVideo(file) ? "video:" : "image:") + id),
                Uri.parse("content://media/picker/0/com.android.providers.media.photopicker/media/" + id)};
    }

    /** A file of the folder as a picker returns it: the photo picker's URI, or the document picker's. */
    static Uri picked(String name, boolean photoPicker) {
        List<File> pictures = pictures();
        for (int i = 0; i < pictures.size(); i++) {
            if (pictures.get(i).getName().equals(name)) {
                return uris(i + 1, pictures.get(i))[photoPicker ? 2 : 1];
            }
        }
        throw new IllegalArgumentException("no picture " + name + " in " + System.getProperty("start.pictures"));
    }

    /** The picture a URI names, or null. */
    private static File picture(Uri uri) {
        List<File> pictures = pictures();
        for (int i = 0; i < pictures.size(); i++) {
            if (Arrays.asList(uris(i + 1, pictures.get(i))).contains(uri)) {
                return pictures.get(i);
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean videos = uri.equals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (!videos && !uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return null;
        }
        MatrixCursor rows = new MatrixCursor(projection);
        List<File> pictures = pictures();
        for (int i = 0; i < pictures.size(); i++) {
            File file = pictures.get(i);
            if (isVideo(file) != videos) {
                continue;
            }
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) {
                switch (projection[c]) {
                    case MediaStore.Images.ImageColumns._ID: row[c] = i + 1; break;
                    case MediaStore.Images.ImageColumns.DATA: row[c] = file.getPath(); break;
                    case MediaStore.Images.ImageColumns.DISPLAY_NAME: row[c] = file.getName(); break;
                    case MediaStore.Images.ImageColumns.SIZE: row[c] = file.length(); break;
                    case MediaStore.Images.ImageColumns.DATE_ADDED: row[c] = file.lastModified() / 1000; break;
                    case MediaStore.Images.ImageColumns.DATE_MODIFIED: row[c] = file.lastModified() / 1000; break;
                    case MediaStore.Images.ImageColumns.BUCKET_ID:
                        row[c] = file.getParent().toLowerCase(Locale.ROOT).hashCode(); break;
                    case MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME:
                        row[c] = file.getParentFile().getName(); break;
                    case MediaStore.Images.ImageColumns.MIME_TYPE: row[c] = mimeType(file); break;
                    case MediaStore.Video.VideoColumns.DURATION: row[c] = videos ? PhoneVideos.LENGTH_MS : null; break;
                    default: row[c] = null;
                }
            }
            rows.addRow(row);
        }
        return rows;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File picture = picture(uri);
        if (picture == null) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            return new Opened(new FileInputStream(picture));
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    /**
     * An opened picture that its stream closes: Robolectric's close of a descriptor moves a field of the JDK's
     * FileDescriptor, which Java 17 refuses to a run without --add-opens.
     */
    private static final class Opened extends ParcelFileDescriptor {
        private final FileInputStream in;

        Opened(FileInputStream in) throws IOException {
            super(in.getFD());
            this.in = in;
        }

        @Override
        public void close() throws IOException {
            in.close();
        }
    }

    @Override
    public String getType(Uri uri) {
        File picture = picture(uri);
        return picture != null ? mimeType(picture) : null;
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
