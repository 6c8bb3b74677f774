/*
 * Launches ImageSelectActivity with a source in the "NAME" extra, checks which picker intent it
 * starts, answers that intent through the Gallery stub and reads the returned path and bitmap.
 * Without external storage it must give up before opening the camera.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;

import com.garsaza.android.utils.TempDataManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import stubs.phone.Gallery;
import stubs.phone.Phone;

/** Job 23: ImageSelectActivity opens the camera (1113) or the gallery (1114) and returns the picked image. */
public class ImageSelectTest extends PhoneTestBase {

    @Test
    public void cameraOrGalleryPhotoIsReturnedWithItsPath() {
        assertPicked(1113, MediaStore.ACTION_IMAGE_CAPTURE);
        assertPicked(1114, Intent.ACTION_PICK);
    }

    @Test
    public void withoutStorageTheCameraIsNotOpened() {
        // With storage unmounted, the camera source shows a toast, starts nothing and finishes
        // with RESULT_CANCELED.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity select = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("NAME", 1113));
        assertToast(R.string.msg_check_storage);
        assertNull(shadowOf(select).peekNextStartedActivityForResult());
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }

    private static void assertPicked(int source, String action) {
        Activity select = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), ImageSelectActivity.class)
                .putExtra("NAME", source));
        // Peeking leaves the started intent queued for Gallery.answer to reply to.
        assertEquals(action, shadowOf(select).peekNextStartedActivityForResult().intent.getAction());
        // Replies with a yellow picture and returns the file that was handed back.
        File photo = Gallery.answer(select, Color.YELLOW);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(photo.getPath(), shadowOf(select).getResultIntent().getStringExtra("EXTRA_FILEPATH"));
        // The decoded bitmap is left as TempDataManager's shared object, and its width is expected
        // to be 64.
        assertEquals(64, ((Bitmap) TempDataManager.getSingleTon(select).getObject()).getWidth());
    }
}
