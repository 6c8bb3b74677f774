package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Stand-in for the phone's media store, gallery and camera apps: photos on the phone's storage,
 * their content uris (the DATA column gives the file), the file scan Android runs for a camera's
 * file uri, and the gallery's or camera's answer to an app that asked for a photo.
 */
public final class Gallery extends ContentProvider {

    private static final List<String> photos = new ArrayList<>();

    /** Registers the media store on this phone, empty. */
    static void install() {
        photos.clear();
        Gallery store = new Gallery();
        ProviderInfo info = new ProviderInfo();
        info.authority = MediaStore.AUTHORITY;
        store.attachInfo(RuntimeEnvironment.getApplication(), info);
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, store);
    }

    /** A new photo on the phone's storage, in a colour of its own. */
    private static File photo(String name, int color) {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        write(file, color);
        return file;
    }

    /**
     * Answers the gallery or camera screen that the activity started last: the gallery picks the
     * photo by its content uri, the camera writes it where the app asked. Returns the photo's file.
     */
    public static File answer(Activity activity, int color) {
        IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        if (asked.intent == shadowOf(activity).peekNextStartedActivity()) {
            shadowOf(activity).getNextStartedActivity();
        }
        Intent data = new Intent();
        File file;
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(asked.intent.getAction())) {
            Uri output = asked.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            file = new File(output.getPath());
            write(file, color);
        } else {
            file = photo("picked" + photos.size() + ".jpg", color);
            photos.add(file.getPath());
            data.setData(Uri.parse("content://media/external/images/media/" + photos.size()));
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        Phone.idle();
        return file;
    }

    private static void write(File file, int color) {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color == 0 ? Color.BLUE : color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The file scan: the scanned file is known under its own uri. */
    @Override
    public Bundle call(String method, String path, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
        int row = Integer.parseInt(uri.getLastPathSegment()) - 1;
        if (row >= 0 && row < photos.size()) {
            cursor.addRow(new Object[] {photos.get(row)});
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
