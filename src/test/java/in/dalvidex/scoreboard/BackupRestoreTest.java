/*
 * Robolectric tests of the backup screen, driven through its UI: the storage permission prompts,
 * which folders and score databases are listed, numbered copies of the score database, and
 * sharing, renaming, deleting and restoring those copies. mountStorage runs before each test and
 * points the shadowed external storage at the parent of the activity's BACKUP_FOLDER, with that
 * folder removed. open grants the write permission before the activity starts, while the other
 * tests answer the request by hand through answer. The helpers find rows by their name text; plays
 * are added and counted through ScoreProvider's play table, and dbFile is the database that every
 * backup must equal byte for byte.
 */
package in.dalvidex.scoreboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.dalvidex.scoreboard.db.ScoreProvider;
import in.dalvidex.scoreboard.util.PrefUtil;
import in.dalvidex.scoreboard.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity's backup folder, read from its static field; the tests create files in it and
     * inspect it directly.
     */
    private File folder;

    /**
     * Runs before each test, so files left by an earlier test can't show up in the listing or
     * change the backup numbering.
     */
    @Before
    public void mountStorage() throws Exception {
        // The folder loads run where they start; their items still come through the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // BACKUP_FOLDER is fixed at class load, under the storage of the test that loaded it; this
        // test's storage is put there, so the FileProvider agrees.
        Field field = BackupRestoreActivity.class.getDeclaredField("BACKUP_FOLDER");
        // setAccessible lets the static value be read whatever the field's access modifier is.
        field.setAccessible(true);
        folder = new File((String) field.get(null));
        // deleteTree removes the folder itself as well, so a test can check that only the screen
        // creates it.
        deleteTree(folder);
        // Only the parent is created; the backup folder is left for the activity to make.
        folder.getParentFile().mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(folder.getParentFile().toPath());
        // Makes Environment.getExternalStorageState report the storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void drawerOpensBackupsThatCopyTheScoreDbAndAreSharedAndDeleted() throws Exception {
        PrefUtil.makeFirstLaunchOver(app);
        BackupRestoreActivity activity = Ui.fromDrawer(R.id.nav_backup_restore, BackupRestoreActivity.class);
        // Opening the screen asks for the write permission before anything is listed.
        assertEquals(WRITE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(WRITE);
        // Once the permission is granted and the request answered, the folder exists and the only
        // row is its parent, the row that leads up.
        answer(activity, PackageManager.PERMISSION_GRANTED);
        assertTrue(folder.isDirectory());
        assertEquals(Arrays.asList(folder.getParent()), names(activity));

        View fab = activity.findViewById(R.id.fab);
        Ui.tap(fab);
        // Before any play is inserted, a backup fails with a toast and writes no file.
        assertEquals(app.getString(R.string.backup_file_creation_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, folder.list().length);
        addPlay();
        Ui.tap(fab);
        Ui.tap(fab);
        // Backups are numbered from 1 in tap order, and each one is a byte-for-byte copy of the
        // score database.
        File first = new File(folder, "SccoreBkp_1");
        byte[] db = Files.readAllBytes(dbFile());
        assertArrayEquals(db, Files.readAllBytes(first.toPath()));
        assertArrayEquals(db, Files.readAllBytes(new File(folder, "SccoreBkp_2").toPath()));
        assertEquals(Arrays.asList(folder.getParent(), "SccoreBkp_1", "SccoreBkp_2"), names(activity));
        // The row's second line is the text Util builds from the file's own length and
        // modification time.
        assertEquals(Util.getBackupFileSizeAndTime(first.length(), first.lastModified()),
                ((TextView) row(activity, "SccoreBkp_1").findViewById(R.id.tv_backup_file_time)).getText().toString());

        // Tapping a row shows its options; share starts an intent that wraps an ACTION_SEND whose
        // stream is the backup's content URI under backups/.
        option(activity, "SccoreBkp_1", R.id.iv_share_view);
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://in.dalvidex.scoreboard/backups/SccoreBkp_1"),
                send.getParcelableExtra(Intent.EXTRA_STREAM));

        option(activity, "SccoreBkp_2", R.id.iv_delete);
        // The delete view is held before the dialog so it can be tapped again once the row is
        // gone.
        View delete = row(activity, "SccoreBkp_2").findViewById(R.id.iv_delete);
        // A second tap on delete before the list is laid out again finds no row and does nothing.
        assertTrue(inDialog("Delete").performClick());
        Ui.tap(delete);
        // Only SccoreBkp_2 is deleted, and its row drops out of the list.
        assertFalse(new File(folder, "SccoreBkp_2").exists());
        assertEquals(Arrays.asList(folder.getParent(), "SccoreBkp_1"), names(activity));
    }

    @Test
    public void deniedStorageIsExplainedWithAskAgainCancelOrSettings() {
        // Built without the permission granted, so the request made during setup stays open until
        // answer is called.
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // With a rationale to show, a denial opens the explaining dialog, whose Grant asks again.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        answer(activity, PackageManager.PERMISSION_DENIED);
        assertTrue(inDialog(app.getString(R.string.hint_write_storage_permission)).isShown());
        Ui.tap(inDialog("Grant"));
        // A new request object shows that Grant really asked again.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        // An interrupted request answers with no results, and is explained as a denial.
        answer(activity);
        assertTrue(inDialog(app.getString(R.string.hint_write_storage_permission)).isShown());
        Ui.tap(inDialog("Grant"));
        answer(activity, PackageManager.PERMISSION_DENIED);
        // Cancel finishes the screen, and because nothing was granted the folder is never created.
        Ui.tap(inDialog("Cancel"));
        assertTrue(activity.isFinishing());
        assertFalse(folder.exists());

        // Once the system asks no more, the answer is the app's settings page.
        activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, false);
        answer(activity, PackageManager.PERMISSION_DENIED);
        Ui.tap(inDialog("Go to settings"));
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opened is this app's own, named by a package: URI.
        assertEquals("package:in.dalvidex.scoreboard", settings.getDataString());
    }

    @Test
    public void onlyFoldersAndScoreDatabasesAreListedAndFoldersOpen() throws Exception {
        addPlay();
        folder.mkdir();
        // Of the seven entries set up here, only the undotted copy of the score database and the
        // undotted folder are listed; the dot names, the text file and both hand-built databases
        // are left out.
        Files.copy(dbFile(), new File(folder, "week1").toPath());
        Files.copy(dbFile(), new File(folder, ".week2").toPath());
        new File(folder, "old").mkdir();
        new File(folder, ".thumbs").mkdir();
        Files.write(new File(folder, "notes.txt").toPath(), "not a database".getBytes());
        database(new File(folder, "no_games"), "create table plays (_id integer)");
        database(new File(folder, "old_games"), "create table games (_id integer, a int, b int, c int, d text, e int, f text, g text, h int)");
        BackupRestoreActivity activity = open();
        List<String> home = Arrays.asList(folder.getParent(), "old", "week1");
        assertEquals(home, names(activity));

        // The list's change notices add up to its rows through every reload.
        RecyclerView.Adapter<?> adapter = ((RecyclerView) activity.findViewById(R.id.rv_backup_files)).getAdapter();
        // A one-element array so the anonymous observer can change the count.
        int[] seen = {adapter.getItemCount()};
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                seen[0] = adapter.getItemCount();
            }

            @Override
            public void onItemRangeInserted(int start, int count) {
                seen[0] += count;
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                seen[0] -= count;
            }
        });
        // Inside an empty folder the only row is its parent, here the backup folder.
        Ui.tap(row(activity, "old"));
        assertEquals(Arrays.asList(folder.getPath()), names(activity));
        // This holds only if every reload's change notices account for exactly the rows it swaps
        // in.
        assertEquals(adapter.getItemCount(), seen[0]);
        // Away from the backup folder the FAB goes home instead of backing up.
        Ui.tap(activity.findViewById(R.id.fab));
        // Nothing is written into old, and the list is back at the backup folder.
        assertEquals(0, new File(folder, "old").list().length);
        assertEquals(home, names(activity));
        assertEquals(adapter.getItemCount(), seen[0]);
    }

    @Test
    public void nextBackupNumberFollowsTheHighestNumberedDatabaseOfTheLastLoad() throws Exception {
        addPlay();
        folder.mkdir();
        // SccoreBkp_7 is a database and counts; SccoreBkp_old has no number and SccoreBkp_20 isn't
        // a database, so neither counts, and the next backups are 8 and 9.
        Files.copy(dbFile(), new File(folder, "SccoreBkp_7").toPath());
        Files.copy(dbFile(), new File(folder, "SccoreBkp_old").toPath());
        Files.write(new File(folder, "SccoreBkp_20").toPath(), "not a database".getBytes());
        BackupRestoreActivity activity = open();
        View fab = activity.findViewById(R.id.fab);
        Ui.tap(fab);
        Ui.tap(fab);
        // The numbers keep rising between taps without a reload in between.
        assertTrue(new File(folder, "SccoreBkp_8").isFile());
        assertTrue(new File(folder, "SccoreBkp_9").isFile());

        // A reload, here up and back through the folder rows, counts again from the folder.
        new File(folder, "SccoreBkp_9").delete();
        new File(folder, "SccoreBkp_8").delete();
        // Going up and back in reloads the folder, where 7 is the highest again after 8 and 9 were
        // deleted, so the next backup is 8 once more.
        Ui.tap(row(activity, folder.getParent()));
        assertTrue(names(activity).contains(folder.getName()));
        Ui.tap(row(activity, folder.getName()));
        Ui.tap(fab);
        assertTrue(new File(folder, "SccoreBkp_8").isFile());
        assertFalse(new File(folder, "SccoreBkp_9").exists());
    }

    @Test
    public void renameRenamesTheFileAndTheRowOrSaysItFailed() throws Exception {
        addPlay();
        BackupRestoreActivity activity = open();
        Ui.tap(activity.findViewById(R.id.fab));
        // A rename moves the file and replaces the name shown in its row.
        rename(activity, "SccoreBkp_1", "week1");
        assertFalse(new File(folder, "SccoreBkp_1").exists());
        assertTrue(new File(folder, "week1").isFile());
        assertEquals(Arrays.asList(folder.getParent(), "week1"), names(activity));

        rename(activity, "week1", "week2");
        assertTrue(new File(folder, "week2").isFile());

        new File(folder, "old").mkdir();
        // Renaming onto the name of an existing folder fails with a toast and changes neither the
        // file nor the list; old isn't shown because nothing reloaded the list after it was made.
        rename(activity, "week2", "old");
        assertEquals(app.getString(R.string.rename_fail), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(folder, "week2").isFile());
        assertEquals(Arrays.asList(folder.getParent(), "week2"), names(activity));
    }

    @Test
    public void restoreBringsBackThePlaysOfTheBackupOrSaysItFailed() throws Exception {
        addPlay();
        BackupRestoreActivity activity = open();
        View fab = activity.findViewById(R.id.fab);
        Ui.tap(fab);
        addPlay();
        // The backup holds one play, while the database now holds two.
        assertEquals(2, plays());
        option(activity, "SccoreBkp_1", R.id.iv_restore_view);
        confirm("Restore");
        // Restoring replaces the plays with the backup's single play.
        assertEquals(1, plays());

        // A backup gone from the storage restores nothing and leaves the plays as they are.
        Ui.tap(fab);
        new File(folder, "SccoreBkp_2").delete();
        addPlay();
        option(activity, "SccoreBkp_2", R.id.iv_restore_view);
        confirm("Restore");
        assertEquals(app.getString(R.string.restore_fail), ShadowToast.getTextOfLatestToast());
        // The play count is 1 restored plus the 1 added since, unchanged by the failed restore.
        assertEquals(2, plays());
    }

    /**
     * Grants the permission before setup, so the screen lists the folder without a request waiting
     * to be answered.
     */
    private BackupRestoreActivity open() {
        shadowOf(app).grantPermissions(WRITE);
        BackupRestoreActivity activity = Robolectric.buildActivity(BackupRestoreActivity.class).setup().get();
        Ui.settle();
        return activity;
    }

    /** Answers the request the way the system does, ending it; with no result, as an interrupted one. */
    private static void answer(Activity activity, int... result) {
        // The data mirrors what the system returns for a request: the names asked for and one
        // result per name; null data stands for an interrupted request.
        Intent data = result.length == 0 ? null : new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{WRITE})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, result);
        // Reaches the activity's permission callback through dispatchActivityResult, using the
        // permission-request prefix and the code of the last request, as the system does once its
        // dialog closes.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchActivityResult",
                ClassParameter.from(String.class, "@android:requestPermissions:"),
                ClassParameter.from(int.class, shadowOf(activity).getLastRequestedPermission().requestCode),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, data),
                ClassParameter.from(String.class, "test"));
        Ui.settle();
    }

    /**
     * Reads the name text of every row that is attached as a child of the list, in child order.
     */
    private static List<String> names(Activity activity) {
        Ui.settle();
        RecyclerView list = activity.findViewById(R.id.rv_backup_files);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_backup_file_name)).getText().toString());
        }
        return names;
    }

    private static View row(Activity activity, String name) {
        RecyclerView list = activity.findViewById(R.id.rv_backup_files);
        // For a name that isn't listed, indexOf gives -1 and getChildAt(-1) returns null.
        return list.getChildAt(names(activity).indexOf(name));
    }

    private static void option(Activity activity, String name, int optionId) {
        Ui.tap(row(activity, name));
        // The option is looked for in the row found after the tap that opened it, and must be
        // visible before it is tapped.
        View option = row(activity, name).findViewById(optionId);
        assertTrue(option.isShown());
        Ui.tap(option);
    }

    private static void rename(Activity activity, String from, String to) {
        option(activity, from, R.id.iv_rename_view);
        // The rename dialog starts filled with the current name.
        EditText name = (EditText) Ui.dialogView(R.id.et_backup_rename);
        assertEquals(from, name.getText().toString());
        name.setText(to);
        confirm("Rename");
    }

    private static View inDialog(String text) {
        return Ui.byText(Ui.dialog().getWindow().getDecorView(), text);
    }

    private static void confirm(String text) {
        Ui.tap(inDialog(text));
    }

    /**
     * Inserts one play with only columns c and d set, enough to give the backups a play to copy
     * and plays() a row to count.
     */
    private void addPlay() {
        ContentValues values = new ContentValues();
        values.put("c", 1);
        values.put("d", 1);
        app.getContentResolver().insert(ScoreProvider.PlayTable.CONTENT_URI, values);
    }

    private int plays() {
        try (Cursor cursor = app.getContentResolver().query(ScoreProvider.PlayTable.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    private Path dbFile() {
        // The database file behind ScoreProvider, which every backup is compared with.
        return app.getDatabasePath(ScoreProvider.DB_FILE_NAME).toPath();
    }

    /**
     * Builds an SQLite file that holds only the given table, to test which databases the listing
     * accepts.
     */
    private static void database(File file, String sql) {
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL(sql);
        db.close();
    }

    /**
     * Depth first, so each folder is emptied before it is deleted; listFiles returns null for a
     * plain file or a missing path.
     */
    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        for (File child : children == null ? new File[0] : children) {
            deleteTree(child);
        }
        file.delete();
    }
}
