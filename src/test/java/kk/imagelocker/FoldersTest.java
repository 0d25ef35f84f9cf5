/*
 * Tests the folder grid, a folder's video list and the first-run dialogs by going through the
 * screens, starting from a new PIN and two zero-filled videos on the phone. Most tests lock the
 * Movies videos into a folder with lockInto, then check three things: what the screens show, the
 * lockedfiles rows read back through query, and the backup in config.dat read back as serialized
 * RowValue lists. Rows with an empty filename mark a folder and are not videos, so the video
 * checks filter them out. Screens move through next, back, up and leave, so each screen's
 * lifecycle runs as on a device.
 */
package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import dn3.videolocker.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kk.utils.Common;
import kk.utils.RowValue;

public class FoldersTest extends AppTestBase {

    /**
     * Positions of the buttons in the edit bar. The long-press menu uses another order: 0 renames,
     * 1 unlocks, 2 deletes.
     */
    private static final int UNLOCK = 0, DELETE = 1, MOVE = 2;

    @Before
    public void putVideosOnThePhone() {
        // 2048 and 1536 bytes show in the rows as 2 KB and 1.5 KB.
        file("Movies/beach.mp4", 2048);
        file("Movies/party.3gp", 1536);
    }

    @Test
    public void gridShowsFoldersWithCountsAndCoversAndNoAds() {
        ImageListHiddenActivity grid = loggedIn();
        // With no folders yet, the empty-state image is shown.
        assertEquals(View.VISIBLE, grid.findViewById(R.id.imgNoFiles).getVisibility());

        grid = up(lockInto(grid, "Trips", "Movies"));
        grid = up(openNewFolder(grid, "Empty"));
        AbsListView folders = grid.findViewById(R.id.imageGrid);
        // Each label is the name plus its video count; it is sorted because the grid's order is
        // not checked.
        assertEquals(Arrays.asList("Empty (0)", "Trips (2)"),
                sorted(rowTexts(folders, R.id.folderNameDisplay)));
        assertEquals(View.GONE, grid.findViewById(R.id.imgNoFiles).getVisibility());
        assertEquals(View.GONE, grid.findViewById(R.id.adView).getVisibility());

        // Gives each stored video a 64 by 48 frame at time -1, the time BitmapUtils asks for, so
        // the cover load succeeds.
        for (List<String> row : query("select fileid from lockedfiles where filename != ''"))
            ShadowMediaMetadataRetriever.addFrame(
                    DataSource.toDataSource(new File(STORAGE, ".DVL/" + row.get(0)).getPath()),
                    -1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        // Building the rows starts the cover loads; the idle delivers their results.
        View trips = row(folders, position(folders, "Trips"));
        View empty = row(folders, position(folders, "Empty"));
        idle();
        Bitmap cover = ((BitmapDrawable) ((ImageView) trips.findViewById(R.id.imageview1))
                .getDrawable()).getBitmap();
        // The 64 by 48 frame is scaled to the thumbnail size before it is shown.
        assertEquals(Common.thumbHeight, cover.getHeight());
        // A folder with no video keeps the placeholder.
        assertEquals(R.drawable.placeholder, shadowOf(
                ((ImageView) empty.findViewById(R.id.imageview1)).getDrawable())
                .getCreatedFromResId());
    }

    @Test
    public void createFolderOpensItUnlessTheNameIsEmptyOrTaken() {
        ImageListHiddenActivity grid = loggedIn();
        // The empty-state image opens the same name dialog as the button; confirming a blank name
        // starts nothing and adds no row.
        grid.findViewById(R.id.imgNoFiles).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        assertNull(started(grid));
        assertEquals(Collections.emptyList(), query("select * from lockedfiles"));

        ImageChildListHiddenActivity folder = openNewFolder(grid, "Trips");
        // The new folder's screen takes the folder's name as its title.
        assertEquals("Trips", folder.getTitle());
        assertEquals(View.VISIBLE, folder.findViewById(R.id.imgNoFiles).getVisibility());
        grid = up(folder);
        // The new folder shows in the grid with a count of 0.
        assertEquals(Arrays.asList("Trips (0)"),
                rowTexts(grid.findViewById(R.id.imageGrid), R.id.folderNameDisplay));

        grid.findViewById(R.id.fab).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText("Trips");
        // A taken name only brings up a toast.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.folder_already_exists), toast());
        assertNull(started(grid));
    }

    @Test
    public void longPressRenamesFolderUnlessTheNameIsTaken() {
        ImageListHiddenActivity grid = up(lockInto(loggedIn(), "Trips", "Movies"));
        grid = up(openNewFolder(grid, "Empty"));

        // Option 0 renames.
        longPress(grid, "Trips", 0);
        ((EditText) shadowOf(dialog()).getView()).setText("Empty");
        // Renaming to a taken name is refused with the same toast as on creation.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.folder_already_exists), toast());

        longPress(grid, "Trips", 0);
        ((EditText) shadowOf(dialog()).getView()).setText("Holiday");
        press(DialogInterface.BUTTON_POSITIVE);
        // The videos keep their count under the new name.
        assertEquals(Arrays.asList("Empty (0)", "Holiday (2)"),
                sorted(rowTexts(grid.findViewById(R.id.imageGrid), R.id.folderNameDisplay)));
        // filepath holds the folder name, so no row may be left under the old one.
        assertEquals(Collections.emptyList(),
                query("select * from lockedfiles where filepath = 'Trips'"));
    }

    @Test
    public void longPressUnlocksFolderIntoUnlockedVideos() {
        ImageListHiddenActivity grid = up(lockInto(loggedIn(), "Trips", "Movies"));
        // Option 1 unlocks the whole folder.
        longPress(grid, "Trips", 1);
        assertTrue(dialogMessage().contains("Trips"));
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(string(R.string.successfully_unlocked), toast());
        // Each video goes to UnlockedVideos/<folder>/<name> at its full size.
        assertEquals(2048, new File(STORAGE, "UnlockedVideos/Trips/beach.mp4").length());
        assertEquals(1536, new File(STORAGE, "UnlockedVideos/Trips/party.3gp").length());
        // The video rows go, but the marker row stays, so the grid still lists Trips with 0.
        assertEquals(Collections.emptyList(),
                query("select * from lockedfiles where filename != ''"));
        // The backup is written again without the unlocked videos.
        assertEquals(Collections.emptyList(), backedUpNames());
        assertEquals(Arrays.asList("Trips (0)"),
                rowTexts(grid.findViewById(R.id.imageGrid), R.id.folderNameDisplay));
    }

    @Test
    public void longPressDeletesFolderWithItsVideos() {
        ImageListHiddenActivity grid = up(lockInto(loggedIn(), "Trips", "Movies"));
        // The ids are read before the delete removes their rows.
        List<List<String>> ids = query("select fileid from lockedfiles where filename != ''");
        longPress(grid, "Trips", 2);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(string(R.string.successfully_deleted), toast());
        // Each stored file under .DVL is removed.
        for (List<String> id : ids)
            assertFalse(new File(STORAGE, ".DVL/" + id.get(0)).exists());
        // Deleting a folder also removes its marker row, so the grid becomes empty.
        assertEquals(Collections.emptyList(), query("select * from lockedfiles"));
        assertEquals(Collections.emptyList(), backedUpNames());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.imgNoFiles).getVisibility());
        assertEquals(0, ((AbsListView) grid.findViewById(R.id.imageGrid)).getCount());
    }

    @Test
    public void tapOnVideoOpensItInAViewer() {
        ImageChildListHiddenActivity folder = lockInto(loggedIn(), "Trips", "Movies");
        AbsListView list = folder.findViewById(R.id.imageList);
        // Each row is name, duration and size; the duration is blank for these files, which leaves
        // two spaces.
        assertEquals(Arrays.asList("beach.mp4  2 KB", "party.3gp  1.5 KB"), sorted(rows(list)));

        tapRow(list, 0);
        Intent view = started(folder).intent;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        // The list's order is not fixed, so the id is looked up by the title that row 0 shows.
        String id = query("select fileid from lockedfiles where filename = '"
                + ((TextView) row(list, 0).findViewById(R.id.titleTxt)).getText() + "'")
                .get(0).get(0);
        // The viewer opens the stored file in place, by its path under .DVL.
        assertEquals(new File(STORAGE, ".DVL/" + id).getPath(), view.getData().getPath());
        // Opening the viewer does not close the folder.
        assertFalse(folder.isFinishing());
    }

    @Test
    public void editModeSelectsAndCancels() {
        ImageChildListHiddenActivity folder = lockInto(loggedIn(), "Trips", "Movies");
        AbsListView list = folder.findViewById(R.id.imageList);
        menu(folder, R.id.clh_edit);
        assertEquals(View.VISIBLE, folder.findViewById(R.id.editEnableView).getVisibility());
        // In edit mode the title counts the selected videos.
        assertEquals(string(R.string.no_of_items_selected, 0), folder.getTitle());
        tapRow(list, 0);
        assertEquals(string(R.string.no_of_items_selected, 1), folder.getTitle());
        // Select all takes the count from 1 to 2.
        menu(folder, R.id.clh_selectall);
        assertEquals(string(R.string.no_of_items_selected, 2), folder.getTitle());
        menu(folder, R.id.clh_cancel);
        assertEquals(View.GONE, folder.findViewById(R.id.editEnableView).getVisibility());
        // Cancel hides the edit bar and puts back the folder name.
        assertEquals("Trips", folder.getTitle());
    }

    @Test
    public void unlockSelectedMovesItOutAndBacksUp() {
        ImageChildListHiddenActivity folder = lockInto(loggedIn(), "Trips", "Movies");
        select(folder, "party.3gp");
        editButton(folder, UNLOCK);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(string(R.string.successfully_unlocked), toast());
        assertEquals(1536, new File(STORAGE, "UnlockedVideos/Trips/party.3gp").length());
        // Only the video still locked stays in the backup.
        assertEquals(Arrays.asList("beach.mp4"), backedUpNames());
        ImageListHiddenActivity grid = back(folder);
        assertFalse(grid.isFinishing());
        // The grid's count drops to 1 when the folder screen returns to it.
        assertEquals(Arrays.asList("Trips (1)"),
                rowTexts(grid.findViewById(R.id.imageGrid), R.id.folderNameDisplay));
    }

    @Test
    public void deleteSelectedRemovesItAndBacksUp() {
        ImageChildListHiddenActivity folder = lockInto(loggedIn(), "Trips", "Movies");
        // The id is read before its row is deleted.
        String id = query("select fileid from lockedfiles where filename = 'beach.mp4'")
                .get(0).get(0);
        select(folder, "beach.mp4");
        editButton(folder, DELETE);
        press(DialogInterface.BUTTON_POSITIVE);

        assertEquals(string(R.string.successfully_deleted), toast());
        assertFalse(new File(STORAGE, ".DVL/" + id).exists());
        assertEquals(Arrays.asList("party.3gp"), backedUpNames());
        assertEquals(Arrays.asList("Trips (1)"), rowTexts(
                back(folder).findViewById(R.id.imageGrid), R.id.folderNameDisplay));
    }

    @Test
    public void moveSelectedToAnotherFolder() {
        // The folder moved into is made after the lock, so its marker row comes after the videos.
        ImageListHiddenActivity grid = up(openNewFolder(up(lockInto(loggedIn(), "Trips", "Movies")),
                "Other"));
        AbsListView folders = grid.findViewById(R.id.imageGrid);
        tapRow(folders, position(folders, "Trips"));
        ImageChildListHiddenActivity folder = next(grid, ImageChildListHiddenActivity.class);
        select(folder, "beach.mp4");
        editButton(folder, MOVE);
        chooseItem(0); // the one other folder

        // The moved video leaves this folder's list at once.
        assertEquals(Arrays.asList("party.3gp  1.5 KB"), rows(folder.findViewById(R.id.imageList)));
        // The move only changes the row's filepath to the new folder.
        assertEquals(Arrays.asList(Arrays.asList("Other")),
                query("select filepath from lockedfiles where filename = 'beach.mp4'"));
        // The backup is written again with the new folder.
        assertEquals(Arrays.asList("Other"), backedUpFolders("beach.mp4"));

        // The next edit session starts from none: unlocking one video leaves the moved one locked.
        select(folder, "party.3gp");
        // A count of 1 shows that the selection started empty again.
        assertEquals(string(R.string.no_of_items_selected, 1), folder.getTitle());
        editButton(folder, UNLOCK);
        press(DialogInterface.BUTTON_POSITIVE);
        // Other keeps the moved video, and Trips keeps its marker row with 0.
        assertEquals(Arrays.asList("Other (1)", "Trips (0)"), sorted(rowTexts(
                back(folder).findViewById(R.id.imageGrid), R.id.folderNameDisplay)));
    }

    @Test
    public void unlockKeepsAVideoLockedThatCannotBeMovedOut() {
        // A directory with the video's name blocks moving that video out.
        new File(STORAGE, "UnlockedVideos/Trips/party.3gp").mkdirs(); // a folder of that name
        ImageChildListHiddenActivity folder = lockInto(loggedIn(), "Trips", "Movies");
        menu(folder, R.id.clh_edit);
        menu(folder, R.id.clh_selectall);
        editButton(folder, UNLOCK);
        press(DialogInterface.BUTTON_POSITIVE);
        // The other video still moves out.
        assertEquals(2048, new File(STORAGE, "UnlockedVideos/Trips/beach.mp4").length());
        // The blocked video stays locked and stays in the backup.
        assertEquals(Arrays.asList("party.3gp"), backedUpNames());

        ImageListHiddenActivity grid = back(folder);
        longPress(grid, "Trips", 1);
        // Unlocking the whole folder also leaves the blocked video in place.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Arrays.asList("party.3gp"), backedUpNames());
        // The count stays at 1 for the video still there.
        assertEquals(Arrays.asList("Trips (1)"),
                rowTexts(grid.findViewById(R.id.imageGrid), R.id.folderNameDisplay));
    }

    @Test
    public void editButtonsDoNothingWithoutSelection() {
        ImageChildListHiddenActivity folder = lockInto(loggedIn(), "Trips", "Movies");
        menu(folder, R.id.clh_edit);
        int dialogs = ShadowDialog.getShownDialogs().size();
        editButton(folder, UNLOCK);
        editButton(folder, DELETE);
        editButton(folder, MOVE);
        // No dialog is added by any of the three buttons.
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        // Both video rows are still there.
        assertEquals(2, query("select * from lockedfiles where filename != ''").size());
    }

    @Test
    public void firstRunOffersToRestoreTheBackup() {
        up(lockInto(loggedIn(), "Trips", "Movies"));
        // The app's data goes, as on a new install; the backup on the storage stays.
        RuntimeEnvironment.getApplication().deleteDatabase("filelock");
        // Clearing these preferences removes the PIN, so the next start asks for a new one.
        RuntimeEnvironment.getApplication().getSharedPreferences("kk", 0).edit().clear().commit();

        ImageListHiddenActivity grid = createPin("1234");
        // The questions dialog comes first, as on any first run.
        assertEquals(string(R.string.password_rec_dialog), dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE);
        // Declining it brings up the restore offer, because config.dat is still there.
        assertEquals(string(R.string.restoreMsg), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // The grid is filled again from the backup's rows.
        assertEquals(Arrays.asList("Trips (2)"),
                rowTexts(grid.findViewById(R.id.imageGrid), R.id.folderNameDisplay));
    }

    @Test
    public void unreadableBackupIsNotOfferedAndIsWrittenAgain() throws Exception {
        new File(Common.configFolder).mkdirs();
        // The file exists but holds no serialized list.
        Files.write(new File(Common.configFolder, "config.dat").toPath(), "not a backup".getBytes());
        ImageListHiddenActivity grid = loggedIn();
        // loggedIn already declined the questions dialog; after that, no restore offer follows.
        assertNull(dialog());
        up(lockInto(grid, "Trips", "Movies"));
        // Locking writes a readable backup over the bad file.
        assertEquals(Arrays.asList("beach.mp4", "party.3gp"), backedUpNames());
    }

    @Test
    public void fifthStartAsksForRatingUntilRated() {
        // loggedIn makes the first start.
        loggedIn();
        // Starts 2 to 4 show no alert.
        for (int start = 2; start <= 4; start++)
            loginShowsNoAlert();
        // Start 5 asks for a rating.
        ImageListHiddenActivity grid = login("1234");
        assertEquals(string(R.string.rating_string), dialogMessage());
        press(DialogInterface.BUTTON_NEGATIVE); // not now: the count starts again
        leave(grid);
        // After "not now", starts 1 to 4 of the new count show no alert, and start 5 asks again.
        for (int start = 1; start <= 4; start++)
            loginShowsNoAlert();
        grid = login("1234");
        assertEquals(string(R.string.rating_string), dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        // Store 0, Google Play, followed by the package name.
        assertEquals("market://details?id=dn3.videolocker",
                started(grid).intent.getData().toString());
        leave(grid);
        // Once the user has rated, five more starts bring no alert.
        for (int start = 1; start <= 5; start++)
            loginShowsNoAlert();
    }

    @Test
    public void menuOpensMoreApps() {
        ImageListHiddenActivity grid = loggedIn();
        menu(grid, R.id.action_more_apps);
        Intent store = started(grid).intent;
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Play gets the package's text before its first dot: dn3.videolocker gives dn3.
        assertEquals("market://search?q=pub:dn3", store.getData().toString());
        leave(grid);
        // Going to the store does not close the grid.
        assertFalse(grid.isFinishing());
    }

    @Test
    public void leavingClosesTheScreensBackToThePin() {
        ImageChildListHiddenActivity folder = openNewFolder(loggedIn(), "Trips");
        // The add button opens the list of phone folders.
        folder.findViewById(R.id.fab_addnew).performClick();
        ImageListActivity phone = next(folder, ImageListActivity.class);
        leave(phone);
        // Leaving the app makes the phone screen finish itself.
        assertTrue(phone.isFinishing());
        // Each screen below finishes in turn as it is returned to, so the app goes back to the
        // PIN.
        folder = back(phone);
        assertTrue(folder.isFinishing());
        assertTrue(back(folder).isFinishing());
    }

    /** Logs in with a new PIN and answers "not now" to the first run's questions dialog. */
    private static ImageListHiddenActivity loggedIn() {
        ImageListHiddenActivity grid = createPin("1234");
        // The negative button declines the questions dialog.
        press(DialogInterface.BUTTON_NEGATIVE);
        return grid;
    }

    /**
     * Four digits of the PIN already set log in without OK.
     */
    private static ImageListHiddenActivity login(String pin) {
        LoginActivity login = start(LoginActivity.class);
        type(login, pin);
        return next(login, ImageListHiddenActivity.class);
    }

    private static void loginShowsNoAlert() {
        // Dialogs shown before this start are skipped by index.
        int before = ShadowDialog.getShownDialogs().size();
        ImageListHiddenActivity grid = login("1234");
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (Dialog dialog : shown.subList(before, shown.size()))
            assertTrue(dialog instanceof ProgressDialog);
        leave(grid);
    }

    /** Locks the phone folder's videos into a new folder through the screens; returns it. */
    private static ImageChildListHiddenActivity lockInto(ImageListHiddenActivity grid,
            String name, String phoneFolder) {
        // The folder is created empty first.
        ImageChildListHiddenActivity folder = openNewFolder(grid, name);
        folder.findViewById(R.id.fab_addnew).performClick();
        ImageListActivity phone = next(folder, ImageListActivity.class);
        ImageChildListActivity videos = openPhoneFolder(phone, phoneFolder);
        // Selects every video in the phone folder, then locks them and confirms.
        menu(videos, R.id.cl_selectall);
        videos.findViewById(R.id.lockBut).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        // back checks that each screen is finishing, so locking closes the video list and then the
        // phone folder list.
        return back(back(videos));
    }

    /** Back to the grid by the up arrow. */
    private static ImageListHiddenActivity up(ImageChildListHiddenActivity folder) {
        // The up arrow is android.R.id.home, which the folder answers by finishing.
        shadowOf(folder).clickMenuItem(android.R.id.home);
        return back(folder);
    }

    private static void longPress(ImageListHiddenActivity grid, String folder, int option) {
        AbsListView folders = grid.findViewById(R.id.imageGrid);
        int position = position(folders, folder);
        // The listener is called directly with the row as the grid lays it out, and the menu
        // option is then chosen.
        folders.getOnItemLongClickListener().onItemLongClick(folders, row(folders, position),
                position, 0);
        chooseItem(option);
    }

    private static void select(ImageChildListHiddenActivity folder, String name) {
        menu(folder, R.id.clh_edit);
        AbsListView list = folder.findViewById(R.id.imageList);
        // The row is found by its title, as the list's order is not fixed.
        tapRow(list, rowTexts(list, R.id.titleTxt).indexOf(name));
    }

    private static void editButton(ImageChildListHiddenActivity folder, int button) {
        ((ViewGroup) folder.findViewById(R.id.editEnableView)).getChildAt(button).performClick();
        idle();
    }

    private static List<RowValue> backup() {
        // Reads config.dat as one serialized list of RowValue.
        try (ObjectInputStream in = new ObjectInputStream(
                new FileInputStream(new File(Common.configFolder, "config.dat")))) {
            @SuppressWarnings("unchecked")
            List<RowValue> rows = (List<RowValue>) in.readObject();
            return rows;
        } catch (Exception e) {
            // A missing or unreadable backup fails the test.
            throw new AssertionError(e);
        }
    }

    /** The names of the videos in the backup, sorted. */
    private static List<String> backedUpNames() {
        List<String> names = new ArrayList<>();
        for (RowValue row : backup())
            if (!row.filename.isEmpty())
                names.add(row.filename);
        return sorted(names);
    }

    private static List<String> backedUpFolders(String name) {
        List<String> folders = new ArrayList<>();
        // Gives the folder of each backed-up row with that name.
        for (RowValue row : backup())
            if (row.filename.equals(name))
                folders.add(row.filepath);
        return folders;
    }
}
