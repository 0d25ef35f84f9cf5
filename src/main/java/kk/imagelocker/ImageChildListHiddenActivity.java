/*
 * Shows the entries of one folder from the lockedfiles table as a scrolling list with thumbnails,
 * and lets the user open, move, unlock or delete them. onStart refills allImages from the
 * database, updateGridView pushes the list to the adapter, and switchEditMode resets any
 * selection. The adapter, the item click listener and the edit actions share allImages,
 * selectedImages and the selecting flag. In edit mode, taps gather beans into selectedImages,
 * which the move dialog, UnLockingTask and DeleteTask then process before backing up the database.
 * A pause while isHomePress is true closes the screen with result 1234, and a 1234 result from a
 * child screen closes it the same way.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import dn3.videolocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.datasources.ImageListBean;
import kk.utils.BackupDB;
import kk.utils.BitmapUtils;
import kk.utils.Common;
import kk.utils.DBCommunicator;
import kk.utils.FileUtils;
import kk.utils.GetImageFiles;
import kk.utils.OpenFilesInDefaultView;

/**
 * The folder shown comes from the "foldername" extra, and the other names in the "allfolders"
 * extra become the move targets.
 */
public class ImageChildListHiddenActivity extends BaseActivity {

    private final String TAG = ImageChildListHiddenActivity.class.getSimpleName();
    private Handler handler;
    /**
     * Rows of the current folder, cleared and refilled by loadHiddenFilesFromDB. List positions
     * index straight into it.
     */
    private ArrayList<ImageListBean> allImages = new ArrayList<>();
    /**
     * Beans chosen in edit mode; they are the same objects held in allImages, whose selected flag
     * is kept in step.
     */
    private ArrayList<ImageListBean> selectedImages = new ArrayList<>();
    private ListView imageList;
    /**
     * Move targets for the dialog in moveButtonClick; onCreate removes the current folder from it.
     */
    private ArrayList<String> allFolders = new ArrayList<>();
    private ImageListAdapter adapter;
    private BitmapUtils bitmapUtils;

    private MenuItem selectAllMenu;
    private ImageView imgNoFiles;
    private FloatingActionButton fab_addnew;
    /**
     * Starting at -1 means the first onScroll, at position 0, counts as a downward scroll and
     * hides the button.
     */
    private int mPreviousVisibleItem = -1;
    private String titleTxt;
    /**
     * True in edit mode: taps toggle selection instead of opening the file, and the adapter draws
     * selection overlays.
     */
    private boolean selecting;
    private LinearLayout editEnableView;
    /**
     * When true at onPause, the screen finishes with result 1234. Paths that open another screen
     * or start a task set it to false first, and onPause sets it back to true every time.
     */
    private boolean isHomePress;
    private MenuItem editBut, cancelBut;
    private FileUtils fileUtils;
    private DBCommunicator dbCommunicator;
    private ProgressDialog progressDialog;
    private OpenFilesInDefaultView openFile;
    private AdView adView;
    private boolean isInAppSuccess;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imagechildlist_hidden_activity);
        handler = new Handler();

        imageList = (ListView) findViewById(R.id.imageList);
        imageList.setOnItemClickListener(new GridView_itemClick());
        imgNoFiles = (ImageView) findViewById(R.id.imgNoFiles);
        fab_addnew = (FloatingActionButton) findViewById(R.id.fab_addnew);
        editEnableView = (LinearLayout) findViewById(R.id.editEnableView);
        // Any stored value other than "Success" counts as not purchased, and an ad is requested.
        isInAppSuccess = Common.readInAppData(this).equals("Success")?true : false;
        adView = (AdView) findViewById(R.id.adView);
        if (!isInAppSuccess) {
            // The ad view is only made visible once an ad has actually loaded.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                }
            });
            adView.loadAd(new AdRequest.Builder().build());
        }

        imgNoFiles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addFromPhoneClicked(null);
            }
        });

        //fab show in animation
        fab_addnew.hide(false);
        // The button appears after a 1000 ms delay. The slide animations are attached after that
        // first show, so they apply to later show and hide calls.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                fab_addnew.show(true);
                fab_addnew.setShowAnimation(AnimationUtils.loadAnimation(ImageChildListHiddenActivity.this, R.anim.show_from_bottom));
                fab_addnew.setHideAnimation(AnimationUtils.loadAnimation(ImageChildListHiddenActivity.this, R.anim.hide_to_bottom));
            }
        }, 1000);
        //fab_addnew on click
        fab_addnew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFromPhoneClicked(null);
            }
        });

        //on scroll listener
        imageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A larger first visible position means scrolling down, so the button hides; a
                // smaller one shows it again. An equal position leaves it as it is.
                if (firstVisibleItem > mPreviousVisibleItem ) {
                    fab_addnew.hide(true);
                } else if (firstVisibleItem < mPreviousVisibleItem) {
                    fab_addnew.show(true);
                }
                mPreviousVisibleItem = firstVisibleItem;
            }
        });

        bitmapUtils = new BitmapUtils(this);
        openFile = new OpenFilesInDefaultView();
        dbCommunicator = new DBCommunicator(this);
        fileUtils = new FileUtils();
        // The list from the starting screen replaces the empty field value. The current folder is
        // removed from it next, so the move dialog does not offer it as a target.
        allFolders = getIntent().getStringArrayListExtra("allfolders");
        titleTxt = getIntent().getStringExtra("foldername");
        setTitle(titleTxt);
        setActionBarIconGone();
        allFolders.remove(titleTxt);
        // After 500 ms, the height of the first row is stored and later used to size the selection
        // overlay. If no row exists yet, the value stays 0 and the overlays keep their layout
        // height.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imageList.getChildAt(0) != null)
                    selectionOverlaySize = imageList.getChildAt(0).getHeight();
            }
        }, 500);
    }

    /**
     * Runs on each return to the screen, for example after the add screen, so newly locked files
     * appear. switchEditMode(false) then drops any earlier selection.
     */
    @Override
    protected void onStart() {
        super.onStart();
        isHomePress = true;
        loadHiddenFilesFromDB();
        updateGridView();
        switchEditMode(false);
    }

    /**
     * The progress dialog is dismissed first, so it does not stay on screen after the screen
     * finishes.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Any pause not flagged by an internal action, such as pressing Home, closes this screen
        // with 1234.
        if (isHomePress) {
            Intent in = new Intent();
            setResult(1234, in);
            finish();
        }
        // Resetting the flag means that after coming back from a child screen, the next outside
        // pause closes the screen again.
        isHomePress = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 1234 result from a child is passed on, so every screen in the chain closes together.
        if (resultCode == 1234) {
            Intent in = new Intent();
            setResult(1234, in);
            finish();
        }
    }

    /**
     * The three items are kept in fields. switchEditMode does nothing while editBut is null, so it
     * is called here to apply the initial state once the menu exists.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_childlist_hidden_activity_menu, menu);
        cancelBut = menu.findItem(R.id.clh_cancel);
        editBut = menu.findItem(R.id.clh_edit);
        selectAllMenu = menu.findItem(R.id.clh_selectall);
        switchEditMode(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button finishes without setting a result.
            case android.R.id.home:
                finish();
                break;
            case R.id.clh_selectall:
                selectAllClicked(item);
                break;
            case R.id.clh_edit:
                editButtonClick();
                break;
            case R.id.clh_cancel:
                cancelButtonClick();
                break;
            default:
                break;
        }
        return true;
    }

    private void updateGridView() {
        // The adapter is created on the first non-empty load and only notified after that, also
        // when the list empties. An empty list shows the placeholder image, which also opens the
        // add screen.
        if (allImages != null && allImages.size() > 0) {
            if (adapter == null) {
                adapter = new ImageListAdapter(this);
                imageList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
            imgNoFiles.setVisibility(View.GONE);
        } else {
            if (adapter != null)
                adapter.notifyDataSetChanged();
            imgNoFiles.setVisibility(View.VISIBLE);
        }
    }

    public void unLockButtonClick(View view) {
        unlockProcess();
    }

    public void deleteClick(View view) {
        deleteProcess();
    }

    private void editButtonClick() {
        switchEditMode(true);
    }

    /**
     * Clearing the flag keeps the launch of ImageListActivity from finishing this screen. The
     * folder name goes along as "folder", and onStart reloads the list when the user comes back.
     */
    public void addFromPhoneClicked(View view) {
        isHomePress = false;
        Intent in = new Intent(this, ImageListActivity.class);
        in.putExtra("folder", titleTxt);
        startActivityForResult(in, 0);
    }

    private void cancelButtonClick() {
        switchEditMode(false);
    }

    /**
     * Nothing happens when nothing is selected. With no other folder available, no dialog is shown
     * either.
     */
    public void moveButtonClick(View view) {
        if (selectedImages.size() == 0)
            return;
        if (allFolders.size() >= 1) {
            final CharSequence[] items = allFolders.toArray(new CharSequence[allFolders.size()]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.choose_folder));
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // Each selected file gets the chosen folder name in lockedfiles, then the DB
                    // is backed up and this list is reloaded, which drops the moved files; the
                    // selection is cleared, as the moved files are no longer in the list.
                    for (ImageListBean listBean : selectedImages)
                        dbCommunicator.updateFolderValues(items[item].toString(), listBean.getFileid(),
                                "lockedfiles");
                    selectedImages.clear();
                    BackupDB.getInstance(ImageChildListHiddenActivity.this).backupData();
                    loadHiddenFilesFromDB();
                    updateGridView();
                    switchEditMode(false);
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Nothing happens until the menu has been inflated. true shows the select-all and cancel items
     * and the edit bar, and hides the add button. false reverses this and clears the selected flag
     * on every bean in allImages.
     */
    private void switchEditMode(boolean state) {
        if (editBut != null) {
            if (state) {
                selecting = true;
                editBut.setVisible(false);
                selectAllMenu.setVisible(true);
                fab_addnew.setVisibility(View.GONE);
                editEnableView.setVisibility(View.VISIBLE);
                cancelBut.setVisible(true);
            } else {
                selecting = false;
                // The edit item is only offered when the list has at least one entry.
                if (allImages.size() > 0) {
                    editBut.setVisible(true);
                } else {
                    editBut.setVisible(false);
                }
                fab_addnew.setVisibility(View.VISIBLE);
                editEnableView.setVisibility(View.GONE);
                cancelBut.setVisible(false);
                selectAllMenu.setVisible(false);
                // The label must be reset to this exact text, because selectAllClicked chooses its
                // action by comparing the title string.
                selectAllMenu.setTitle("Select all");
                selectAllMenu.setIcon(R.drawable.select_all);
                setTitle(titleTxt);
                for (ImageListBean listBean : allImages) {
                    listBean.setSelected(false);
                    selectedImages.remove(listBean);
                }
            }
            // The list and title are refreshed so rows drop their overlays and the title shows the
            // folder name again.
            updateGridView();
            updateTitleTextView();
        }
    }

    public void backButClick(View view) {
        finish();
    }

    /**
     * The action depends on the menu title. "Select all" selects every bean; any other title
     * deselects them all. The list is cleared before adding, so with 3 rows and 1 already chosen,
     * selectedImages ends with 3 entries rather than 4.
     */
    private void selectAllClicked(MenuItem menuItem) {
        if (menuItem.getTitle().toString().equals("Select all")) {
            selectedImages.clear();
            for (ImageListBean listBean : allImages) {
                listBean.setSelected(true);
                selectedImages.add(listBean);
            }
            menuItem.setTitle("Unselect all");
            menuItem.setIcon(R.drawable.unselect_all);
        } else {
            for (ImageListBean listBean : allImages) {
                listBean.setSelected(false);
                selectedImages.remove(listBean);
            }
            menuItem.setTitle("Select all");
            menuItem.setIcon(R.drawable.select_all);
        }
        updateGridView();
        updateTitleTextView();
    }

    /**
     * Reads the rows whose filepath column equals the folder name. Columns are taken by position:
     * 0 file id, 1 folder name, 2 file name, 3 thumbnail path, 4 duration, 5 size. On an exception
     * the error is logged, and allImages keeps whatever was read before the failure.
     */
    private void loadHiddenFilesFromDB() {
        allImages.clear();
        SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
        try {
            Cursor c = db.rawQuery("select * from lockedfiles where filepath=?", new String[]{titleTxt});
            // The count is checked because the do-while reads the first row before testing, which
            // an empty cursor cannot supply.
            if (c.getCount() > 0) {
                c.moveToFirst();
                do {
                    ImageListBean bean = new ImageListBean();
                    bean.setFileid(c.getString(0));
                    bean.setFolderName(c.getString(1));
                    bean.setFilename(c.getString(2));
                    bean.setThumbnailpath(c.getString(3));
                    bean.setDuration(c.getString(4));
                    bean.setFilesize(c.getString(5));
                    // Rows with an empty file name are skipped and never shown.
                    if (!TextUtils.isEmpty(c.getString(2)))
                        allImages.add(bean);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("DB Error", e.toString());
        }
    }

    /**
     * Returns when nothing is selected. The confirm message is formatted with the selection count,
     * and the task starts only from the positive button.
     */
    private void unlockProcess() {
        if (selectedImages.size() <= 0)
            return;
        final String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_unlock), selectedImages.size());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.unlock));
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.unlock), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new UnLockingTask().execute();
                // Cleared so a pause while the task runs does not finish the screen before
                // onPostExecute does.
                isHomePress = false;
            }
        });
        builder.create().show();
    }

    /**
     * Same flow as unlockProcess: no selection means no dialog, and the task runs only after
     * confirmation.
     */
    private void deleteProcess() {
        if (selectedImages.size() == 0)
            return;
        final String msg = String.format(getString(R.string.you_are_selected_file_do_you_want_to_delete), selectedImages.size());
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(msg);
        builder.setNegativeButton(getString(R.string.cancel), null);
        builder.setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new DeleteTask().execute();
                isHomePress = false;
            }
        });
        builder.create().show();
    }

    /**
     * Works through selectedImages off the main thread. i numbers the progress messages, so three
     * selected files report 1, 2 and 3 against a total of 3.
     */
    private class UnLockingTask extends AsyncTask<Void, String, Void> {
        int i = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ImageChildListHiddenActivity.this, null, getString(R.string.loading));
        }

        @Override
        protected Void doInBackground(Void... params) {
            for (ImageListBean listBean : selectedImages) {
                publishProgress(String.format(getString(R.string.unlocking_items), i++, selectedImages.size()));
                String rootFolder = GetImageFiles.whereFileLocated(listBean.getFileid());
                // Target directory: rootFolder/UnlockedVideos/<folder name>. The file keeps its
                // stored file name there.
                File f1 = new File(rootFolder + "/UnlockedVideos/" + listBean.getFolderName());
                // The file is moved only when the target directory exists or was just created,
                // and its row is dropped once it has moved. Items whose directory cannot be made or
                // whose move fails stay locked and listed.
                if (f1.mkdirs() || f1.isDirectory()) {
                    if (fileUtils.moveFile(rootFolder + "/.DVL/" + listBean.getFileid(), rootFolder + "/UnlockedVideos/" + listBean.getFolderName() + "/" + listBean.getFilename()))
                        dbCommunicator.deleteTableRow("lockedfiles", listBean.getFileid());
                    //For Gallery scanning
                    MediaScannerConnection.scanFile(ImageChildListHiddenActivity.this, new String[]{rootFolder + "/UnlockedVideos/" + listBean.getFolderName() + "/" + listBean.getFilename()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                }
            }
            // The database is backed up once, after all items have been processed.
            BackupDB.getInstance(ImageChildListHiddenActivity.this).backupData();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null)
                progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(ImageChildListHiddenActivity.this, getString(R.string.successfully_unlocked), Toast.LENGTH_LONG).show();
            Intent in = new Intent();
            setResult(1111, in);
            finish();
        }
    }

    /**
     * For each selected file, the database row is removed first and then the stored file under
     * .DVL is deleted. Like unlocking, it backs up once and finishes with 1111.
     */
    private class DeleteTask extends AsyncTask<Void, String, Void> {
        int i = 1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(ImageChildListHiddenActivity.this, null, getString(R.string.deleting));
        }

        @Override
        protected Void doInBackground(Void... voids) {
            for (ImageListBean listBean : selectedImages) {
                publishProgress(String.format(getString(R.string.deleting_items), i++, selectedImages.size()));
                dbCommunicator.deleteTableRow("lockedfiles", listBean.getFileid());
                String rootFolder = GetImageFiles.whereFileLocated(listBean.getFileid());
                fileUtils.deleteFile(rootFolder + "/.DVL/" + listBean.getFileid());
            }
            BackupDB.getInstance(ImageChildListHiddenActivity.this).backupData();
            return null;
        }

        @Override
        protected void onProgressUpdate(String... values) {
            if (progressDialog != null)
                progressDialog.setMessage(values[0]);
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (progressDialog != null)
                progressDialog.dismiss();
            Toast.makeText(ImageChildListHiddenActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_LONG).show();
            Intent in = new Intent();
            setResult(1111, in);
            finish();
        }
    }

    /**
     * 0 means no row height has been measured yet; it is set by the delayed call in onCreate.
     */
    private int selectionOverlaySize = 0;

    /**
     * Position indexes allImages directly. In edit mode, the tapped row's views are updated in
     * place without notifying the adapter. Otherwise the stored file is opened.
     */
    private class GridView_itemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            ImageListBean listBean = allImages.get(position);
            final ImageView indicatorImg = (ImageView) v.findViewById(R.id.indicatorImg);
            final TextView selection_overlay = (TextView) v.findViewById(R.id.selection_overlay);
            if (selecting) {
                if (listBean.isSelected()) {
                    listBean.setSelected(false);
                    indicatorImg.setImageResource(R.drawable.thumbnail_play_small);
                    selection_overlay.setVisibility(View.GONE);
                    selectedImages.remove(listBean);
                    updateTitleTextView();
                } else {
                    listBean.setSelected(true);
                    // The overlay gets the measured row height only when one was recorded.
                    if (selectionOverlaySize != 0)
                        selection_overlay.getLayoutParams().height = selectionOverlaySize;
                    selection_overlay.setVisibility(View.VISIBLE);
                    indicatorImg.setImageResource(R.drawable.selection_tic);
                    // The tick icon zooms in as it appears.
                    Animation zoom_animation = AnimationUtils.loadAnimation(ImageChildListHiddenActivity.this, R.anim.zoom_in);
                    indicatorImg.setAnimation(zoom_animation);
                    selectedImages.add(listBean);
                    updateTitleTextView();
                }
            } else {
                // Cleared so leaving for the viewer app does not finish this screen.
                isHomePress = false;
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                String rootFolder = GetImageFiles.whereFileLocated(listBean.getFileid());
                File file = new File(rootFolder + "/.DVL/" + listBean.getFileid());
                intent.setDataAndType(Uri.fromFile(file), "video/*");
                startActivity(intent);
            }
        }
    }

    /**
     * Reads allImages directly, so any change to that list needs notifyDataSetChanged. The
     * typeface is loaded from assets once per adapter.
     */
    public class ImageListAdapter extends BaseAdapter {
        private Activity context;
        private LayoutInflater inflater;
        private Typeface tf;

        public ImageListAdapter(Activity a) {
            context = a;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            tf = Typeface.createFromAsset(getAssets(), "Roboto-Regular_0.ttf");
        }

        public int getCount() {
            return allImages.size();
        }

        public Object getItem(int position) {
            return allImages.get(position);
        }

        /**
         * Returns 0 for every row; the click handler works by position instead.
         */
        public long getItemId(int position) {
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled rows reuse the views cached in their ViewHolder tag instead of looking them
            // up again.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.imagechildlist_items, null);

                holder.imgView = (ImageView) convertView.findViewById(R.id.imageview1);
                holder.indicatorImg = (ImageView) convertView.findViewById(R.id.indicatorImg);
                holder.title = (TextView) convertView.findViewById(R.id.titleTxt);
                holder.duration = (TextView) convertView.findViewById(R.id.timeTxt);
                holder.fileSize = (TextView) convertView.findViewById(R.id.filesizeTxt);
                holder.selection_overlay = (TextView) convertView.findViewById(R.id.selection_overlay);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageListBean listBean = allImages.get(position);
            holder.title.setText(listBean.getFilename());
            holder.title.setTypeface(tf, Typeface.NORMAL);
            holder.title.setSelected(true);
            holder.duration.setText(listBean.getDuration());
            holder.fileSize.setText(listBean.getFilesize());

            // Thumbnail choice: if the stored thumbnail exists, Picasso loads it; otherwise an mp4
            // or 3gp file name makes bitmapUtils load from the stored file itself; otherwise the
            // placeholder is shown. The thumbnail path is appended right after "/.DVL" with no
            // separator.
            String rootFolder = GetImageFiles.whereFileLocated(listBean.getFileid());
            if (new File(rootFolder + "/.DVL" + listBean.getThumbnailpath()).exists())
                Picasso.with(context).load(new File(rootFolder + "/.DVL" + listBean.getThumbnailpath())).
                        placeholder(R.drawable.placeholder).into(holder.imgView);
            else if (isSupportedVideo(listBean.getFilename()))
                bitmapUtils.loadBitmap(ImageChildListHiddenActivity.this, rootFolder + "/.DVL/" + listBean.getFileid(), holder.imgView);
            else
                holder.imgView.setImageResource(R.drawable.placeholder);
            // Indicator and overlay are set on every bind, because a recycled row still carries
            // the state of the row it showed before.
            if (selecting) {
                if (selectionOverlaySize != 0)
                    holder.selection_overlay.getLayoutParams().height = selectionOverlaySize;
                if (listBean.isSelected()) {
                    holder.indicatorImg.setImageResource(R.drawable.selection_tic);
                    holder.selection_overlay.setVisibility(View.VISIBLE);
                } else {
                    holder.indicatorImg.setImageResource(R.drawable.thumbnail_play_small);
                    holder.selection_overlay.setVisibility(View.GONE);
                }
            } else {
                holder.indicatorImg.setImageResource(R.drawable.thumbnail_play_small);
                holder.selection_overlay.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            ImageView imgView;
            ImageView indicatorImg;
            TextView title, duration, fileSize, selection_overlay;
        }

        /**
         * Checks only the name's ending, in all lower or all upper case. "clip.mp4" and "clip.MP4"
         * match, while "clip.Mp4" does not.
         */
        private boolean isSupportedVideo(String videofile) {
            return videofile.endsWith("mp4") || videofile.endsWith("MP4") || videofile.endsWith("3gp") || videofile.endsWith("3GP");
        }
    }

    /**
     * Shows the folder name only outside edit mode with nothing selected. In edit mode with
     * nothing chosen, it shows the count 0.
     */
    private void updateTitleTextView() {
        if (selectedImages.size() <= 0 && !selecting)
            setTitle(titleTxt);
        else
            setTitle(String.format(getString(R.string.no_of_items_selected), selectedImages.size()));
    }
}
