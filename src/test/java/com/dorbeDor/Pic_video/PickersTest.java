package com.dorbeDor.Pic_video;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import com.dorbeDor.FakeMediaStore;
import com.mitevio.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickersTest {

    @Before
    public void setUp() {
        FakeMediaStore.images.clear();
        SavaPath.IwantYou.clear();
        Robolectric.buildContentProvider(FakeMediaStore.class).create("media");
    }

    private static <T extends Activity> T open(Class<T> c) {
        return Robolectric.buildActivity(c, new Intent(RuntimeEnvironment.getApplication(), c).putExtra("value", "Camera")).setup().get();
    }

    private static View cell(Activity a, int position) {
        GridView grid = a.findViewById(R.id.gridview);
        return grid.getAdapter().getView(position, null, grid);
    }

    @Test
    public void folderListCountsEachAlbumAndReturnsThePathsChosenInOne() {
        FakeMediaStore.add(FakeMediaStore.images, "/dcim/Camera/a.jpg", "Camera");
        FakeMediaStore.add(FakeMediaStore.images, "/dcim/Camera/b.jpg", "Camera");
        FakeMediaStore.add(FakeMediaStore.images, "/misc/c.jpg", null);
        Pic_Folder folders = Robolectric.buildActivity(Pic_Folder.class).setup().get();
        ListView list = folders.findViewById(R.id.photo_list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("未分類", ((TextView) row.findViewById(R.id.photo_name)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.photo_num)).getText().toString());

        list.performItemClick(null, 0, 0);
        Intent album = shadowOf(folders).getNextStartedActivity();
        assertEquals("Camera", album.getStringExtra("value"));
        SavaPath.IwantYou.add("/dcim/Camera/b.jpg");
        shadowOf(folders).receiveResult(album, Activity.RESULT_OK, null);
        assertArrayEquals(new String[]{"/dcim/Camera/b.jpg"}, shadowOf(folders).getResultIntent().getStringArrayExtra("imgPath"));
        assertTrue(SavaPath.IwantYou.isEmpty());
    }

    @Test
    public void albumGridKeepsAtMostFiveChosenImagesAndSendsThem() {
        for (int i = 0; i < 6; i++) FakeMediaStore.add(FakeMediaStore.images, "/dcim/" + i + ".jpg", "Camera");
        FakeMediaStore.add(FakeMediaStore.images, "/other/x.jpg", "Other");
        Pic_Path page = open(Pic_Path.class);
        assertEquals(6 + 3, ((GridView) page.findViewById(R.id.gridview)).getAdapter().getCount());
        for (int i = 0; i < 6; i++) cell(page, i).performClick();
        assertEquals(5, SavaPath.IwantYou.size());
        assertEquals("圖片上傳上限五張", ShadowToast.getTextOfLatestToast());
        cell(page, 0).performClick();
        assertEquals("4", ((TextView) page.findViewById(R.id.msg_num)).getText().toString());
        assertEquals(View.VISIBLE, cell(page, 1).findViewById(R.id.photo_chooseImg2).getVisibility());

        page.findViewById(R.id.sendBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.IB_Positive).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertFalse(SavaPath.IwantYou.contains("/dcim/0.jpg"));
    }

    @Test
    public void videoGridKeepsAtMostTwo() {
        FakeMediaStore.videos.clear();
        for (int i = 0; i < 3; i++) FakeMediaStore.add(FakeMediaStore.videos, "/movies/" + i + ".mp4", "Camera");
        Video_Path videos = open(Video_Path.class);
        assertEquals(View.VISIBLE, cell(videos, 0).findViewById(R.id.photo_chooseImg3).getVisibility());
        for (int i = 0; i < 3; i++) cell(videos, i).performClick();
        assertEquals(2, SavaPath.IwantYou.size());
    }

    @Test
    public void singlePickerReturnsTheTappedPicture() {
        FakeMediaStore.add(FakeMediaStore.images, "/dcim/Camera/a.jpg", "Camera");
        Pic_Path_Choose_One page = open(Pic_Path_Choose_One.class);
        cell(page, 0).performClick();
        assertEquals("/dcim/Camera/a.jpg", shadowOf(page).getResultIntent().getStringExtra("Image"));
    }
}
