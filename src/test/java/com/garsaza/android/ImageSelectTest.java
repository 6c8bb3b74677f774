package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.garsaza.android.utils.TempDataManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.phone.Phone;

/** Job 23: ImageSelectActivity opens the camera or the gallery and returns the picked image. */
public class ImageSelectTest extends PhoneTestBase {

    @Test
    public void cameraPhotoIsReturnedWithItsPath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity select = Phone.launch(selectIntent(1113));
        IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

        // the camera saves the photo where it was asked to
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        photo(new File(output.getPath()), 40, 30);
        shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertPicked(select, output.getPath(), 40);
    }

    @Test
    public void galleryPickIsReturnedWithItsPath() throws Exception {
        File picked = photo(new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/beach.jpg"), 60, 20);
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
                cursor.addRow(new Object[] {picked.getPath()});
                return cursor;
            }

            public String getType(Uri uri) {
                return "image/jpeg";
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });

        Activity select = Phone.launch(selectIntent(1114));
        IntentForResult gallery = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        assertPicked(select, picked.getPath(), 60);
    }

    private static Intent selectIntent(int source) {
        return new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class).putExtra("NAME", source);
    }

    private static void assertPicked(Activity select, String path, int width) {
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(path, shadowOf(select).getResultIntent().getStringExtra("EXTRA_FILEPATH"));
        assertEquals(width, ((Bitmap) TempDataManager.getSingleTon(select).getObject()).getWidth());
    }

    private static File photo(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
