/*
 * Robolectric tests for picking videos from the phone's storage and locking them into a
 * PIN-protected hidden folder. Each test starts from the files planted by putVideosOnThePhone.
 * Most tests then open a hidden folder through createPin and openNewFolder and walk into the
 * phone's folder grid and one folder's video list. They check the screens, the lockedfiles table,
 * the files on disk and the media-store deletions.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver.DeleteStatement;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import dn3.videolocker.R;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import kk.utils.Common;

public class LockTest extends AppTestBase {

    private File beach, party, clip, notes;

    @Before
    public void putVideosOnThePhone() {
        beach = file("Movies/beach.mp4", 2048);
        party = file("Movies/party.3gp", 1536);
        // A non-video file in a video folder, so it is neither counted in Movies nor moved by a
        // lock.
        notes = file("Movies/notes.txt", 10);
        clip = file("Camera/clip.mp4", 100);
        // These sit under a dot folder and under Android/data, and the folder grid must not list
        // either one.
        file(".hidden/secret.mp4", 10);
        file("Android/data/app.mp4", 10);
        // Only clip gets a frame, so Camera gets a real cover while Movies falls back to the
        // placeholder.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(clip.getPath()), -1,
                Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
        // 125000 ms gives the 02:05 shown for beach. Party has no duration, which leaves the blank
        // between the two spaces in its row.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(beach.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "125000");
    }

    @Test
    public void addFromPhoneListsFoldersThatHoldVideosWithCovers() {
        ImageChildListHiddenActivity folder = openNewFolder(createPin("1234"), "Trips");
        folder.findViewById(R.id.imgNoFiles).performClick();
        ImageListActivity phone = next(folder, ImageListActivity.class);
        AbsListView grid = phone.findViewById(R.id.imageGrid);

        assertEquals(Arrays.asList("Camera (1)", "Movies (2)"),
                sorted(rowTexts(grid, R.id.folderNameDisplay)));
        ImageView cameraCover = cover(grid, "Camera");
        // The 320-pixel frame comes back scaled to the thumbnail width.
        assertEquals(Common.thumbWidth,
                ((BitmapDrawable) cameraCover.getDrawable()).getBitmap().getWidth());
        assertNotEquals(R.drawable.placeholder, shadowOf(cameraCover.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.placeholder,
                shadowOf(cover(grid, "Movies").getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lockMovesSelectedVideosIntoTheHiddenFolder() {
        ImageChildListHiddenActivity folder = openNewFolder(createPin("1234"), "Trips");
        folder.findViewById(R.id.fab_addnew).performClick();
        ImageListActivity phone = next(folder, ImageListActivity.class);
        ImageChildListActivity videos = openPhoneFolder(phone, "Movies");
        AbsListView list = videos.findViewById(R.id.imageList);
        // The sizes read 2048 bytes as 2 KB and 1536 as 1.5 KB. Rows are sorted because list order
        // is not checked.
        assertEquals(Arrays.asList("beach.mp4 02:05 2 KB", "party.3gp  1.5 KB"), sorted(rows(list)));

        menu(videos, R.id.cl_selectall);
        videos.findViewById(R.id.lockBut).performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(string(R.string.successfully_locked), toast());
        assertFalse(beach.exists() || party.exists());
        assertTrue(notes.exists());
        List<List<String>> locked = query(
                "select fileid, filepath, filename from lockedfiles where filename != ''");
        assertEquals(2, locked.size());
        for (List<String> row : locked) {
            assertEquals("Trips", row.get(1));
            // Each locked video is stored under .DVL by its fileid and tagged with the hidden
            // folder's name.
            assertTrue(new File(STORAGE, ".DVL/" + row.get(0)).isFile());
        }
        assertTrue(new File(Common.configFolder, "config.dat").isFile());
        List<DeleteStatement> removed = shadowOf(RuntimeEnvironment.getApplication()
                .getContentResolver()).getDeleteStatements();
        // Each moved video is also removed from the media store through the video content URI, one
        // delete per file.
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, removed.get(0).getUri());
        assertEquals(2, removed.size());

        // Going back from the video list also closes the phone grid and lands on the hidden
        // folder, which now lists both videos.
        phone = back(videos);
        assertTrue(phone.isFinishing());
        folder = back(phone);
        assertEquals(Arrays.asList("beach.mp4 02:05 2 KB", "party.3gp  1.5 KB"),
                sorted(rows(folder.findViewById(R.id.imageList))));
        assertFalse(folder.isFinishing());
    }

    @Test
    public void lockLeavesOutAVideoThatCannotBeMoved() {
        ImageChildListHiddenActivity folder = openNewFolder(createPin("1234"), "Trips");
        folder.findViewById(R.id.fab_addnew).performClick();
        ImageChildListActivity videos = openPhoneFolder(next(folder, ImageListActivity.class),
                "Movies");
        // Deleting after listing makes the move fail for party, and the lock still goes through
        // for beach alone.
        assertTrue(party.delete()); // gone from the phone since it was listed
        menu(videos, R.id.cl_selectall);
        videos.findViewById(R.id.lockBut).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(Arrays.asList("beach.mp4")),
                query("select filename from lockedfiles where filename != ''"));
    }

    @Test
    public void selectionIsCountedInTheTitleAndLockNeedsOne() {
        // This test starts without a PIN, since only selection and the title are checked.
        ImageListActivity phone = start(ImageListActivity.class);
        ImageChildListActivity videos = openPhoneFolder(phone, "Movies");
        AbsListView list = videos.findViewById(R.id.imageList);

        tapRow(list, 0);
        assertEquals(string(R.string.no_of_items_selected, 1), videos.getTitle());
        tapRow(list, 0);
        assertEquals("Movies", videos.getTitle());
        menu(videos, R.id.cl_selectall);
        assertEquals(string(R.string.no_of_items_selected, 2), videos.getTitle());
        menu(videos, R.id.cl_selectall); // now "Unselect all"
        assertEquals("Movies", videos.getTitle());
        tapRow(list, 1);
        menu(videos, R.id.cl_cancel);
        assertEquals("Movies", videos.getTitle());

        // Cancel cleared the tapped row, so with nothing selected Lock opens no confirm dialog and
        // moves nothing.
        videos.findViewById(R.id.lockBut).performClick();
        assertNull(dialog());
        assertTrue(beach.exists() && party.exists());
    }

    /**
     * Finds a folder's row in the grid by name and returns its cover. idle() lets queued work run
     * first, so the row's image is set before it is read.
     */
    private static ImageView cover(AbsListView grid, String name) {
        View row = row(grid, position(grid, name));
        idle();
        return row.findViewById(R.id.imageview1);
    }
}
