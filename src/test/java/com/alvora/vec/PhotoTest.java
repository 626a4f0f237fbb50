/*
 * Robolectric tests of the photo flow. They open the inspection list, tap an inspection, answer
 * the camera request with a fake thumbnail and send it. They then check either the refreshed list
 * or the error toast.
 */
package com.alvora.vec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {

    @Before
    public void setUp() {
        // Each test starts signed in, because PhotosActivity builds its request headers from
        // MyGlobals.user.
        TestSupport.signIn();
    }

    static PhotoReportsActivity openList() {
        PhotoReportsActivity list = Robolectric.buildActivity(PhotoReportsActivity.class).setup().get();
        // Returns only after the list view has an adapter, so callers can look up rows.
        TestSupport.waitFor(() -> list.listView.getAdapter() != null);
        return list;
    }

    /** Plays the camera app: it answers the capture request with a thumbnail. */
    static PhotosActivity takePhoto(Intent photosIntent) {
        PhotosActivity photos = Robolectric.buildActivity(PhotosActivity.class, photosIntent).setup().get();
        photos.btnTakePhoto.performClick();
        // The click must have started the image capture intent. Its result is then delivered as
        // the camera app would deliver it, with a 64 by 48 bitmap under data, which must enable
        // send.
        Intent camera = shadowOf(photos).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Intent thumbnail = new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, thumbnail);
        assertTrue(photos.btnSend.isEnabled());
        return photos;
    }

    @Test
    public void theFrontPhotoIsSentAndTheInspectionListedAsReady() {
        PhotoReportsActivity list = openList();
        // Inspection 103 starts not ready, and tapping its row yields the intent that opens
        // PhotosActivity for it.
        int row = TestSupport.row(list.reportsAdapter, "103");
        assertFalse(list.reportsAdapter.getItem(row).ready);
        shadowOf(list.listView).performItemClick(row);

        PhotosActivity photos = takePhoto(shadowOf(list).getNextStartedActivity());
        photos.btnSend.performClick();
        // Success shows as the list screen being started and this screen finishing.
        TestSupport.waitFor(() -> TestSupport.started(photos, PhotoReportsActivity.class));
        assertTrue(photos.isFinishing());

        // A freshly loaded list must now mark 103 as ready.
        PhotoReportsActivity after = openList();
        assertTrue(after.reportsAdapter.getItem(TestSupport.row(after.reportsAdapter, "103")).ready);
    }

    @Test
    public void anErrorReplyShowsItsMessageAndStays() {
        // Built directly with id 999, which the service answers with an error, so the toast
        // carries its message and the screen stays open.
        PhotosActivity photos = takePhoto(new Intent().putExtra("id", "999"));
        photos.btnSend.performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("error: "));
        assertFalse(photos.isFinishing());
    }
}
