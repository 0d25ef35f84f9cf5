package kk.imagelocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import dn3.videolocker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kk.datasources.AllImageListBean;
import kk.utils.BackupDB;
import kk.utils.Common;
import kk.utils.DBCommunicator;
import kk.utils.DeleteDir;

/**
 * Drives the app's screens as a user does: keys, dialogs, menus, list rows, and the screens that
 * each one starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    static final File STORAGE = new File(System.getenv("EXTERNAL_STORAGE"));
    static final int QUIT = 10, ZERO = 11, OK = 12;

    @Before
    public void resetSharedState() {
        controllers.clear();
        openers.clear();
        openedBy.clear();
        // Background work runs at once, its results on the next idle of the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The backup helper is shared; this one reads this test's database.
        new BackupDB(RuntimeEnvironment.getApplication());
    }

    @After
    public void clearStorage() {
        new DeleteDir().deleteAll(STORAGE);
        new DeleteDir().deleteAll(new File(Common.configFolder));
    }

    private static final Map<Activity, ActivityController<? extends Activity>> controllers =
            new HashMap<>();
    private static final Map<Activity, Activity> openers = new HashMap<>();
    private static final Map<Activity, IntentForResult> openedBy = new HashMap<>();

    static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        controllers.put(controller.get(), controller);
        return controller.get();
    }

    /** What `from` started last, taken off its list. */
    static IntentForResult started(Activity from) {
        shadowOf(from).getNextStartedActivity();
        return shadowOf(from).getNextStartedActivityForResult();
    }

    /** The screen that `from` started last, started in turn, while `from` goes to the back. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        IntentForResult started = started(from);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        controllers.get(from).pause().stop();
        T opened = start(screen, started.intent);
        openers.put(opened, from);
        openedBy.put(opened, started);
        return opened;
    }

    /** Back from a screen that has finished to the one that opened it, with its result. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T back(Activity screen) {
        assertTrue(screen.isFinishing());
        // Android hands on the result that the screen had set when it finished.
        int resultCode = shadowOf(screen).getResultCode();
        Intent resultData = shadowOf(screen).getResultIntent();
        if (!screen.isDestroyed())
            controllers.get(screen).pause().stop().destroy();
        T opener = (T) openers.get(screen);
        IntentForResult request = openedBy.get(screen);
        ActivityController<? extends Activity> controller = controllers.get(opener);
        controller.restart();
        if (request.requestCode >= 0)
            shadowOf(opener).receiveResult(request.intent, resultCode, resultData);
        controller.resume();
        idle();
        return opener;
    }

    /** Leaves a screen other than by the app's own navigation, as the home key does. */
    static void leave(Activity screen) {
        controllers.get(screen).pause().stop();
        if (screen.isFinishing())
            controllers.get(screen).destroy();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void key(Activity screen, int tag) {
        screen.findViewById(R.id.keyContainer).findViewWithTag(tag).performClick();
    }

    static void type(Activity screen, String digits) {
        for (char digit : digits.toCharArray())
            key(screen, digit == '0' ? ZERO : digit - '0');
    }

    /** Creates the PIN on a first start and returns the folder grid that then opens. */
    static ImageListHiddenActivity createPin(String pin) {
        LoginActivity login = start(LoginActivity.class);
        type(login, pin);
        key(login, OK);
        type(login, pin);
        key(login, OK);
        return next(login, ImageListHiddenActivity.class);
    }

    /** Creates a folder from the grid's button and returns the folder that opens. */
    static ImageChildListHiddenActivity openNewFolder(ImageListHiddenActivity grid, String name) {
        grid.findViewById(R.id.fab).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText(name);
        press(DialogInterface.BUTTON_POSITIVE);
        return next(grid, ImageChildListHiddenActivity.class);
    }

    static ImageChildListActivity openPhoneFolder(ImageListActivity phone, String name) {
        AbsListView grid = phone.findViewById(R.id.imageGrid);
        tapRow(grid, position(grid, name));
        return next(phone, ImageChildListActivity.class);
    }

    static int position(AbsListView grid, String name) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((AllImageListBean) grid.getAdapter().getItem(i)).getFoldername().equals(name))
                return i;
        throw new AssertionError("no folder " + name);
    }

    /** Each row's name, duration and size. */
    static List<String> rows(AbsListView list) {
        List<String> names = rowTexts(list, R.id.titleTxt);
        List<String> durations = rowTexts(list, R.id.timeTxt);
        List<String> sizes = rowTexts(list, R.id.filesizeTxt);
        for (int i = 0; i < names.size(); i++)
            names.set(i, names.get(i) + " " + durations.get(i) + " " + sizes.get(i));
        return names;
    }

    static List<String> sorted(List<String> texts) {
        texts.sort(null);
        return texts;
    }

    /** A file of the given size under the storage root. */
    static File file(String path, int size) {
        File file = new File(STORAGE, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static String string(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The alert that shows last, progress dialogs aside. */
    static AlertDialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && !(dialog instanceof ProgressDialog))
                return (AlertDialog) dialog;
        }
        return null;
    }

    static String dialogMessage() {
        return shadowOf(dialog()).getMessage().toString();
    }

    static void press(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void chooseItem(int index) {
        shadowOf(dialog()).clickOnItem(index);
        idle();
    }

    static void menu(Activity screen, int id) {
        screen.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, id, 0);
        idle();
    }

    /** The row view at a position, laid out as the list shows it. */
    static View row(AbsListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    static void tapRow(AbsListView list, int position) {
        list.performItemClick(row(list, position), position, 0);
        idle();
    }

    static List<String> rowTexts(AbsListView list, int textId) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            texts.add(((TextView) row(list, i).findViewById(textId)).getText().toString());
        return texts;
    }

    /** Rows of a query on the app's database, each as its columns' texts. */
    static List<List<String>> query(String sql) {
        SQLiteDatabase db = new DBCommunicator(RuntimeEnvironment.getApplication()).dbhelper
                .getReadableDatabase();
        List<List<String>> rows = new ArrayList<>();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                List<String> row = new ArrayList<>();
                for (int i = 0; i < c.getColumnCount(); i++)
                    row.add(c.getString(i));
                rows.add(row);
            }
        }
        db.close();
        return rows;
    }
}
