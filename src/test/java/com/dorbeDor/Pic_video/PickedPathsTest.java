package com.dorbeDor.Pic_video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.dorbeDor.FakeMediaStore;
import com.mitevio.host.HostCamera;
import com.mitevio.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** The pickers as the profile screen starts them (no extras), on the host's camera and gallery. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostCamera.class)
public class PickedPathsTest {

    @Test
    public void theCameraScreensShotIsHandedBackAsItsPath() throws Exception {
        HostCamera.install(RuntimeEnvironment.getApplication());
        Take_Pitcure camera = Robolectric.buildActivity(Take_Pitcure.class).setup().get();
        HostCamera.surfaces(camera);
        camera.findViewById(R.id.IB_Take).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // focused, then shot
        camera.findViewById(R.id.LL_Send).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(camera).getResultCode());
        File shot = new File(shadowOf(camera).getResultIntent().getStringExtra("Image"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Yes123/DCIM"), shot.getParentFile());
        assertTrue(shot.length() > 0);
        assertTrue(camera.isFinishing());
    }

    @Test
    public void videoFoldersOfOneNameInTwoPlacesAreListedOnce() {
        FakeMediaStore.videos.clear();
        for (String path : new String[]{"/a/Camera/1.mp4", "/b/Other/2.mp4", "/c/Camera/3.mp4"}) // as sorted by path
            FakeMediaStore.add(FakeMediaStore.videos, path, path.split("/")[2]);
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
        ListView list = Robolectric.buildActivity(Video_Folder.class).setup().get().findViewById(R.id.photo_list);
        assertEquals(2, list.getCount() - list.getFooterViewsCount());
    }

    @Test
    public void aFolderTappedOpensItsPicturesForOne() throws Exception {
        FakeMediaStore.images.clear();
        HostCamera.install(RuntimeEnvironment.getApplication());
        Pic_Folder_Choose_One folders = Robolectric.buildActivity(Pic_Folder_Choose_One.class).setup().get();
        ((ListView) folders.findViewById(R.id.photo_list)).performItemClick(null, 0, 0);
        Intent pictures = shadowOf(folders).getNextStartedActivity();
        assertEquals("Camera", pictures.getStringExtra("value"));
        assertFalse(pictures.getBooleanExtra("fromWeb", true));
    }
}
