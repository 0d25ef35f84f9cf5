/*
 * Shows the hidden folders as a grid of square tiles, each labelled with its name and the number
 * of locked files in it, built from the rows of the "lockedfiles" table grouped by folder name.
 * onStart runs Loading_task, which on a background thread rewrites old path-style rows to bare
 * folder names and rebuilds allFiles, allFolders and allImages, then refreshes on the UI thread
 * the adapter that reads allImages directly. Tapping a tile, or creating a folder, opens
 * ImageChildListHiddenActivity; a long press offers rename, unlock (move files out to
 * UnlockedVideos) or delete, and each of these ends with another load. The isHomePress flag is set
 * in onStart and cleared before each in-app navigation; it decides whether onPause finishes the
 * activity and whether the interstitial may show.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.clans.fab.FloatingActionButton;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import dn3.videolocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.androidutils.StoreUtils;
import kk.datasources.AllImageListBean;
import kk.datasources.ImageListBean;
import kk.utils.BackupDB;
import kk.utils.BitmapUtils;
import kk.utils.Common;
import kk.utils.DBCommunicator;
import kk.utils.FileUtils;
import kk.utils.GetImageFiles;

public class ImageListHiddenActivity extends BaseActivity {

	private final String TAG = ImageListHiddenActivity.class.getSimpleName();

	// define layout variable
	private ImageListAdapter adapter;
	private ImageView imgNoFiles;
	private GridView imageGrid;
	private ProgressDialog progressDialog;
	private SharedPreferences prefs;

	// define all files and folders path
	private ArrayList<String> allFiles;
	/**
	 * Each distinct folder name appears once, in the order its first row was read; its index is
	 * also the index of that folder's entry in allImages, which loadHiddenFilesFromDB relies on
	 * when appending files.
	 */
	private ArrayList<String> allFolders;
	/**
	 * One entry per folder; its child list holds only rows with a non-empty filename, so a folder
	 * created but never filled shows a count of 0.
	 */
	private ArrayList<AllImageListBean> allImages;

	// device width and height
	private DisplayMetrics displayMetrics;

	/**
	 * imageWidth is the tile side in pixels set in onCreate; mPreviousVisibleItem keeps the last
	 * first visible position so onScroll can tell the scroll direction.
	 */
	private int deviceModel, imageWidth, spaceValue, mPreviousVisibleItem;

	// define handler and activity classes
	private Handler handler = new Handler();
	/**
	 * Kept so callLoadingTask can tell whether a load is still pending or running before it starts
	 * another.
	 */
	private Loading_task loading_task;
	private InterstitialAd interstitialAd;
	private AdView adView;
	/**
	 * isHomePress is true from onStart until the user navigates inside the app; if it is still
	 * true in onPause, the user left some other way and the activity finishes.
	 */
	private boolean isHomePress, isInAppSuccess, isFullAdLoaded;

	// define utils class
	private BitmapUtils bitmapUtils;
	private DBCommunicator dbCommunicator;
	private FileUtils fileUtils;

	/**
	 * Builds the grid, the add-folder button, ads and tile sizing, then runs the first-launch
	 * dialogs; the data itself is loaded later by onStart.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist_hidden_activity);

		imageGrid = (GridView) findViewById(R.id.imageGrid);
		imageGrid.setOnItemClickListener(new GridItemClickListener());
		imageGrid.setOnItemLongClickListener(new GridItemLongClickListener());

		imgNoFiles = (ImageView) findViewById(R.id.imgNoFiles);

		setTitle(getString(R.string.app_name));

		bitmapUtils = new BitmapUtils(this);
		dbCommunicator = new DBCommunicator(this);
		fileUtils = new FileUtils();

		prefs = getSharedPreferences("kk", MODE_PRIVATE);

		final FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		// The button starts hidden without animation and is shown 300 ms later; the show and hide
		// animations are set only then, so they apply to the scroll-driven toggles that follow.
		fab.hide(false);

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				fab.show(true);
				fab.setShowAnimation(AnimationUtils.loadAnimation(ImageListHiddenActivity.this,
						R.anim.show_from_bottom));
				fab.setHideAnimation(AnimationUtils.loadAnimation(ImageListHiddenActivity.this,
						R.anim.hide_to_bottom));
			}
		}, 300);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addNewFolderClick();
			}
		});

		imageGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
				// A larger first visible position means the list moved down, so the button hides;
				// an equal position, as in a small scroll within one row, leaves it as it is.
				if (firstVisibleItem > mPreviousVisibleItem) {
					fab.hide(true);
				} else if (firstVisibleItem < mPreviousVisibleItem) {
					fab.show(true);
				}
				mPreviousVisibleItem = firstVisibleItem;
			}
		});

		isFullAdLoaded = false;
		// Only the exact string "Success" counts as purchased; any other value keeps the ads.
		isInAppSuccess = Common.readInAppData(this).equals("Success");

		adView = (AdView) findViewById(R.id.adView);

		if (!isInAppSuccess) {
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);

			// The interstitial is set up only on launches after the first one, and only when the
			// stored date string differs from today's.
			if (!prefs.getBoolean("isFirstTime", true)) {
				String tempDate = prefs.getString("dateStringAd", "");
				if (!tempDate.equalsIgnoreCase(Common.getCurrentDate())) {
					interstitialAd = new InterstitialAd(this);
					interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
					interstitialAd.loadAd(new AdRequest.Builder().build());
					interstitialAd.setAdListener(new AdListener() {
						@Override
						public void onAdLoaded() {
							// The interstitial is shown only if no in-app navigation has cleared
							// isHomePress before the ad finished loading. Storing today's date
							// here means the date check above skips creating another interstitial
							// for the rest of the day.
							if (interstitialAd.isLoaded() && isHomePress) {
								isHomePress = false;
								interstitialAd.show();
								prefs.edit().putString("dateStringAd", Common.getCurrentDate())
										.commit();
							}
						}
					});
				}
			}
		}

		imgNoFiles.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				addNewFolderClick();
			}
		});

		allFiles = new ArrayList<String>();
		allFolders = new ArrayList<String>();
		allImages = new ArrayList<AllImageListBean>();

		deviceModel = Common.getDeviceModel(this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// Column count follows the device model: 1 gives 2 columns, 2 gives 3 and 3 gives 4; any
		// other value leaves imageWidth at 0.
		if (deviceModel == 1) {
			imageWidth = displayMetrics.widthPixels / 2;
		} else if (deviceModel == 2) {
			imageWidth = displayMetrics.widthPixels / 3;
		} else if (deviceModel == 3) {
			imageWidth = displayMetrics.widthPixels / 4;
		}

		// One twelfth of each column becomes spacing; on a 1080 px screen with model 2, 1080 / 3 =
		// 360, spaceValue = 30, tiles are 330 px wide, and spacing and padding are 15 px.
		spaceValue = imageWidth / 12;
		imageWidth = imageWidth - spaceValue;

		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue / 2);
		imageGrid.setPadding(spaceValue / 2, spaceValue / 2, spaceValue / 2, spaceValue / 2);

		manualRating();

		// On the first launch the user is offered a restore when the backup reports one is needed;
		// accepting restores and reloads. The flag is committed right away, so neither dialog
		// appears again whatever the user answers.
		if (prefs.getBoolean("isFirstTime", true)) {
			if (BackupDB.getInstance(ImageListHiddenActivity.this).checkNeedRestore()) {
				Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.restore));
				builder.setMessage(getString(R.string.restoreMsg));
				builder.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								BackupDB.getInstance(ImageListHiddenActivity.this).restoreData();
								callLoadingTask();
							}
						});
				builder.setNegativeButton(getString(R.string.no), null);
				builder.create().show();
			}
			passwordRecoveryDialog();
			prefs.edit().putBoolean("isFirstTime", false).commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reset on every start; any in-app navigation must clear it before leaving, or onPause
		// will finish this activity.
		isHomePress = true;
		// Reloading on each start makes changes made in a child screen show up on return.
		callLoadingTask();

		// Re-read here so a purchase made while this screen was away hides the banner.
		isInAppSuccess = Common.readInAppData(this).equals("Success");

		if (isInAppSuccess) {
			adView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dismissed so it does not outlive the window; the field is set to null so
		// the tasks' null checks skip it afterwards.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = null;

		// Leaving by any route other than in-app navigation finishes the activity, so it is not
		// left in the back stack to be resumed.
		if (isHomePress) {
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child started for result that returns code 1234 closes this screen as well.
		if (resultCode == 1234)
			finish();
	}

	// Add new folder
	private void addNewFolderClick() {
		// Asks for a name and records the folder as a placeholder row before opening it, so the
		// folder exists even before any file is added.
		Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.create_new_folder));
		final EditText editText = new EditText(this);
		editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		builder.setView(editText);
		builder.setPositiveButton(getString(R.string.create), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				// The name is used without leading and trailing spaces.
				String name = editText.getText().toString().trim();
				if (!TextUtils.isEmpty(name)) {
					// Checked against the names from the last load, with an exact, case-sensitive
					// match.
					if (allFolders.contains(name)) {
						Toast.makeText(ImageListHiddenActivity.this,
								getString(R.string.folder_already_exists), Toast.LENGTH_LONG)
								.show();
					} else {

						ContentValues conval = new ContentValues();
						// The current time in milliseconds, as a string, serves as the row id.
						String id = "" + System.currentTimeMillis();
						conval.put("fileid", id);
						conval.put("filepath", name);
						// Empty filename and thumbnail mark the row as a placeholder:
						// loadHiddenFilesFromDB registers the folder but adds the row neither to
						// allFiles nor to the child list.
						conval.put("filename", "");
						conval.put("thumbnailpath", "");
						dbCommunicator.insertvalues(conval, "lockedfiles");

						// Cleared so that onPause on the way to the child screen does not finish
						// this activity.
						isHomePress = false;
						Intent in = new Intent(ImageListHiddenActivity.this,
								ImageChildListHiddenActivity.class);
						in.putExtra("foldername", name);
						in.putStringArrayListExtra("allfolders", allFolders);
						startActivityForResult(in, 0);
					}
				}
			}
		});
		builder.setNegativeButton(getString(R.string.cancel), null);
		builder.create().show();
	}

	/**
	 * Rows whose column 1 holds a path containing "/" are rewritten to the name of the file's
	 * parent directory, keyed by the id in column 0; for example "/storage/x/Holidays/a.mp4"
	 * becomes "Holidays". Rows that already hold a bare name are left unchanged. Any exception is
	 * logged, and loading goes on.
	 */
	private void updateFilepathToFolderNameInOldVersion() {
		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("select * from lockedfiles", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {
					if (c.getString(1).contains("/")) {
						String filepath = new File(c.getString(1)).getParent();
						filepath = filepath.substring(filepath.lastIndexOf("/") + 1);
						dbCommunicator.updateFolderValues(filepath, c.getString(0), "lockedfiles");
					}
				} while (c.moveToNext());
			}
			c.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	// load all files from database
	private void loadHiddenFilesFromDB() {
		// Runs first so that grouping below sees only bare folder names.
		updateFilepathToFolderNameInOldVersion();

		// Cleared so that a reload replaces the previous results rather than appending to them.
		allFiles.clear();
		allFolders.clear();
		allImages.clear();

		SQLiteDatabase db = dbCommunicator.dbhelper.getReadableDatabase();
		try {
			Cursor c = db.rawQuery("select * from lockedfiles", null);
			if (c.getCount() > 0) {
				c.moveToFirst();
				do {

					ImageListBean bean = new ImageListBean();
					bean.setFileid(c.getString(0));
					bean.setFolderName(c.getString(1));
					bean.setFilename(c.getString(2));
					bean.setThumbnailpath(c.getString(3));

					if (!TextUtils.isEmpty(c.getString(2))) {
						allFiles.add(c.getString(2));
					}

					// The first row of a folder creates its entry; later rows are appended through
					// the same index in allFolders. Rows (A, f1), (B, ""), (A, f2) give allFolders
					// [A, B], A with children [f1, f2] and B with none.
					if (allFolders.contains(c.getString(1)) == false) {
						allFolders.add(c.getString(1));

						AllImageListBean ailbean = new AllImageListBean();
						ailbean.setFoldername(c.getString(1));

						ArrayList<ImageListBean> tempBean = new ArrayList<ImageListBean>();
						if (!TextUtils.isEmpty(c.getString(2))) {
							tempBean.add(bean);
						}

						ailbean.setChildList(tempBean);
						allImages.add(ailbean);
					} else {
						int index = allFolders.indexOf(c.getString(1));
						ArrayList<ImageListBean> tempBean = allImages.get(index).getChildList();
						if (!TextUtils.isEmpty(c.getString(2))) {
							tempBean.add(bean);
						}
					}

				} while (c.moveToNext());
			}
			c.close();
			db.close();

		} catch (Exception e) {
			e.printStackTrace();
			Log.i("DB Error", e.toString());
		}
	}

	// call loading async task
	private void callLoadingTask() {
		// An AsyncTask instance can run only once, so a new one is made each time; a call made
		// while the current task is pending or running is ignored.
		if (loading_task == null) {
			loading_task = new Loading_task();
			loading_task.execute();
		} else if (loading_task.getStatus() == AsyncTask.Status.FINISHED) {
			loading_task = new Loading_task();
			loading_task.execute();
		}
	}

	// update grid view
	private void updateGridView() {
		// The adapter is created on the first non-empty load only.
		if (allImages != null && allImages.size() > 0) {
			if (adapter == null) {
				adapter = new ImageListAdapter(this);
				imageGrid.setAdapter(adapter);
			} else {
				// The adapter reads allImages directly, so a refresh only needs a notify. An empty
				// result shows the empty-state image, keeps the adapter and notifies it too.
				adapter.notifyDataSetChanged();
			}
			imgNoFiles.setVisibility(View.GONE);
		} else {
			if (adapter != null)
				adapter.notifyDataSetChanged();
			imgNoFiles.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Shows the shared progress dialog, reads the table off the UI thread, then dismisses the
	 * dialog and refreshes the grid on the UI thread.
	 */
	class Loading_task extends AsyncTask<Void, Void, Void> {

		public Loading_task() {

		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ImageListHiddenActivity.this, null,
					getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {

			loadHiddenFilesFromDB();

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPause may already have dismissed the dialog and cleared the field.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			updateGridView();
		}
	}

	//
	// image list adapter
	//
	class ImageListAdapter extends BaseAdapter {
		private Activity context;
		private Typeface tf;
		private LayoutInflater inflater = null;

		public ImageListAdapter(Activity context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The font is read from the app's assets once per adapter and applied to every label.
			tf = Typeface.createFromAsset(getAssets(), "Roboto-Regular_0.ttf");
		}

		@Override
		public int getCount() {
			return allImages.size();
		}

		@Override
		public Object getItem(int position) {
			return allImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			// All item ids are 0; the click listeners work from the position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagelist_items, null);

				holder.overall_relative_parent = (RelativeLayout) convertView
						.findViewById(R.id.overall_relative_parent);
				holder.image_relative_parent = (RelativeLayout) convertView
						.findViewById(R.id.image_relative_parent);
				holder.imgView1 = (ImageView) convertView.findViewById(R.id.imageview1);
				holder.txtFolder = (TextView) convertView.findViewById(R.id.folderNameDisplay);
				holder.overall_relative_parent_overlay = (RelativeLayout) convertView
						.findViewById(R.id.overall_relative_parent_overlay);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final AllImageListBean bean = allImages.get(position);
			// Label example: a folder "Trips" with 3 files reads "Trips (3)"; setSelected lets a
			// long label scroll if the layout allows it.
			holder.txtFolder.setText(bean.getFoldername() + " (" + bean.getChildList().size() + ")");
			holder.txtFolder.setTypeface(tf, Typeface.NORMAL);
			holder.txtFolder.setSelected(true);

			// Sizes are set on every bind because a recycled view may come from an earlier layout.
			holder.overall_relative_parent.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent.getLayoutParams().height = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().height = imageWidth;
			holder.image_relative_parent.getLayoutParams().width = imageWidth;
			holder.image_relative_parent.getLayoutParams().height = imageWidth;
			holder.imgView1.getLayoutParams().width = imageWidth;
			holder.imgView1.getLayoutParams().height = imageWidth;

			// The tile shows the folder's first file: its stored thumbnail, at rootFolder +
			// "/.DVL" followed directly by thumbnailpath, if that file exists, otherwise a bitmap
			// loaded by bitmapUtils from the locked file .DVL/fileid; an empty folder shows the
			// placeholder.
			if (bean.getChildList().size() >= 1) {
				String rootFolder = GetImageFiles.whereFileLocated(bean.getChildList().get(0)
						.getFileid());
				if (new File(rootFolder + "/.DVL" + bean.getChildList().get(0).getThumbnailpath())
						.exists()) {
					Picasso.with(context)
							.load(new File(rootFolder + "/.DVL"
									+ bean.getChildList().get(0).getThumbnailpath()))
							.placeholder(R.drawable.placeholder).into(holder.imgView1);
				} else {
					bitmapUtils.loadBitmap(ImageListHiddenActivity.this, rootFolder + "/.DVL/"
							+ bean.getChildList().get(0).getFileid(), holder.imgView1);
				}
			} else {
				holder.imgView1.setImageResource(R.drawable.placeholder);
			}

			// Reset because a recycled view may still show the overlay from an earlier press.
			holder.overall_relative_parent_overlay.setVisibility(View.GONE);
			final ViewHolder holder1 = holder;

			// briefly show the pressed overlay on touch
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switch (arg1.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder1.overall_relative_parent_overlay.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							public void run() {
								holder1.overall_relative_parent_overlay.setVisibility(View.GONE);
							}
						}, 200);
						break;
					}
					// Returning false lets the grid still get the click and long click.
					return false;
				}
			});

			return convertView;
		}

		private class ViewHolder {
			RelativeLayout overall_relative_parent, image_relative_parent,
					overall_relative_parent_overlay;
			ImageView imgView1;
			TextView txtFolder;
		}
	}

	//
	// grid item click listener
	//
	class GridItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// The position indexes allImages directly because the adapter shows the same list in
			// the same order.
			isHomePress = false;
			final AllImageListBean bean = allImages.get(arg2);
			Intent in = new Intent(ImageListHiddenActivity.this, ImageChildListHiddenActivity.class);
			in.putExtra("foldername", bean.getFoldername());
			in.putStringArrayListExtra("allfolders", allFolders);
			startActivityForResult(in, 0);
		}
	}

	//
	// grid item long click listener
	//
	class GridItemLongClickListener implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			final AllImageListBean bean = allImages.get(arg2);

			// The item order must match doLongClick: 0 rename, 1 unlock, 2 delete, passed on as
			// fixed English keys that doLongClick compares exactly.
			final CharSequence[] items = { getString(R.string.rename),
					getString(R.string.unlock_folder), getString(R.string.delete) };

			AlertDialog.Builder builder = new AlertDialog.Builder(ImageListHiddenActivity.this);
			builder.setTitle(getString(R.string.choose_option));
			builder.setItems(items, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					if (item == 0) {
						doLongClick("Rename", bean);
					} else if (item == 1) {
						doLongClick("UnLock Folder", bean);
					} else if (item == 2) {
						doLongClick("Delete", bean);
					}
				}

			});
			AlertDialog alert = builder.create();
			alert.show();
			// Returning true consumes the long press so the item click does not fire as well.
			return true;
		}
	}

	// long click menu items
	private void doLongClick(String name, final AllImageListBean bean) {

		if (name.equals("Delete")) {

			AlertDialog.Builder alert = new AlertDialog.Builder(ImageListHiddenActivity.this);
			alert.setTitle(getString(R.string.warnig));
			alert.setMessage(String.format(getString(R.string.confirm_delete), bean.getFoldername()));
			alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new DeleteTask(bean.getChildList(), bean.getFoldername()).execute();
				}
			});
			alert.setNegativeButton(getString(R.string.no), null);
			alert.show();

		} else if (name.equals("Rename")) {

			final EditText input = new EditText(ImageListHiddenActivity.this);
			new AlertDialog.Builder(ImageListHiddenActivity.this)
					.setTitle(getString(R.string.enter_new_name))
					.setView(input)
					.setPositiveButton(getString(R.string.Ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									String rename_txt = input.getText().toString().trim();
									// Empty names are ignored and names already in allFolders
									// rejected, including the folder's own current name; otherwise
									// every row with the old folder name is updated and the grid
									// reloads.
									if (rename_txt.length() != 0) {
										if (allFolders.contains(rename_txt)) {
											Toast.makeText(ImageListHiddenActivity.this,
													getString(R.string.folder_already_exists),
													Toast.LENGTH_LONG).show();
										} else {
											dbCommunicator.updateRenameFolder(rename_txt,
													bean.getFoldername(), "lockedfiles");
											callLoadingTask();
										}
									}
								}
							}).setNegativeButton(getString(R.string.cancel), null).show();

		} else if (name.equals("UnLock Folder")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(ImageListHiddenActivity.this);
			alert.setTitle(getString(R.string.warnig));
			alert.setMessage(String.format(getString(R.string.are_you_sure_you_want_to_unLock),
					bean.getFoldername()));
			alert.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					new UnLockingTask(bean.getChildList()).execute();
				}
			});
			alert.setNegativeButton(getString(R.string.no), null);
			alert.show();
		}
	}

	/**
	 * Moves each file of one folder from .DVL back to UnlockedVideos under the folder's name,
	 * reporting progress as it goes, then backs up the table and reloads.
	 */
	class UnLockingTask extends AsyncTask<Void, String, Void> {

		private ArrayList<ImageListBean> listBeans;
		/**
		 * 1-based counter for the progress text, so 3 files give 1/3, 2/3 and 3/3.
		 */
		private int i = 1;

		public UnLockingTask(ArrayList<ImageListBean> listBeans) {
			this.listBeans = listBeans;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ImageListHiddenActivity.this, null,
					getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (ImageListBean bean : listBeans) {
				publishProgress(String.format(getString(R.string.unlocking_items), i++, listBeans
						.size()));
				// The root is looked up per file from its id, and both source and destination are
				// built on it, so each file stays under the same root.
				String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());

				File f1 = new File(rootFolder + "/UnlockedVideos/" + bean.getFolderName());

				// The destination folder must exist, whether just created or already there. If it
				// cannot be made, the file is skipped and its row kept. Otherwise the row is
				// deleted once the file has moved out of .DVL; a file that fails to move stays
				// locked and listed.
				if (f1.mkdirs() || f1.isDirectory()) {
					// The locked copy is named by its id; the move restores its stored filename.
					if (fileUtils.moveFile(rootFolder + "/.DVL/" + bean.getFileid(), rootFolder
							+ "/UnlockedVideos/" + bean.getFolderName() + "/" + bean.getFilename()))
						dbCommunicator.deleteTableRow("lockedfiles", bean.getFileid());
					// Scanning the path lets media apps see the file; the completion callback does
					// nothing.
					MediaScannerConnection.scanFile(ImageListHiddenActivity.this,
							new String[] { rootFolder + "/UnlockedVideos/" + bean.getFolderName()
									+ "/" + bean.getFilename() }, null,
							new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
								}
							});
				}
			}

			// One backup per run, after the loop.
			BackupDB.getInstance(ImageListHiddenActivity.this).backupData();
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

			Toast.makeText(ImageListHiddenActivity.this, getString(R.string.successfully_unlocked),
					Toast.LENGTH_LONG).show();
			callLoadingTask();
		}
	}

	/**
	 * Removes every row of the folder in one call, placeholder included, then deletes each locked
	 * file by id; for an empty folder only the rows are removed.
	 */
	class DeleteTask extends AsyncTask<Void, String, Void> {

		private ArrayList<ImageListBean> listBeans;
		private String folderName;
		private int i = 1;

		public DeleteTask(ArrayList<ImageListBean> listBeans, String folderName) {
			this.listBeans = listBeans;
			this.folderName = folderName;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ImageListHiddenActivity.this, null,
					getString(R.string.deleting));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			dbCommunicator.deleteTableFolder("lockedfiles", folderName);
			for (ImageListBean bean : listBeans) {
				publishProgress(String.format(getString(R.string.deleting_items), i++,
						listBeans.size()));
				String rootFolder = GetImageFiles.whereFileLocated(bean.getFileid());
				fileUtils.deleteFile(rootFolder + "/.DVL/" + bean.getFileid());
			}

			// One backup per run, after the loop.
			BackupDB.getInstance(ImageListHiddenActivity.this).backupData();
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

			Toast.makeText(ImageListHiddenActivity.this, getString(R.string.successfully_deleted),
					Toast.LENGTH_LONG).show();
			callLoadingTask();
		}
	}

	// Menu items
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gallery_main_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each item clears isHomePress before leaving; the pin change screen is started for
		// result, so its 1234 result finishes this activity as well. Other items go to the
		// superclass, and true is returned either way.
		switch (item.getItemId()) {
		case R.id.action_change_pin:
			isHomePress = false;
			Intent in = new Intent(this, PasswordChangeActivity.class);
			startActivityForResult(in, 0);
			break;
		case R.id.action_change_questions:
			isHomePress = false;
			Intent intent = new Intent(this, PasswordRecoveryActivity.class);
			startActivity(intent);
			break;
		case R.id.action_more_apps:
			isHomePress = false;
			StoreUtils.openMoreApps(this);
			break;
		default:
			super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Counts onCreate calls in "value", starting at 1, and asks for a rating once it reaches 5:
	 * four calls raise it from 1 to 5, and the fifth shows the dialog. "Not now" resets it to 1,
	 * so the dialog returns on the fifth launch after that; "Yes" sets "status" and stops it for
	 * good. Closing the dialog without choosing leaves 5, so it shows again on the next launch.
	 */
	private void manualRating() {
		boolean status = prefs.getBoolean("status", false);
		if (status == false) {
			int a = prefs.getInt("value", 1);
			if (a == 5) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(ImageListHiddenActivity.this);
				dialog.setMessage(getString(R.string.rating_string));
				dialog.setPositiveButton(getString(R.string.yes),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								StoreUtils.rateToStore(ImageListHiddenActivity.this);
								prefs.edit().putBoolean("status", true).commit();
							}
						});
				dialog.setNegativeButton(getString(R.string.not_now),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								prefs.edit().putInt("value", 1).commit();
							}
						});
				dialog.show();
			} else {
				a++;
				prefs.edit().putInt("value", a).commit();
			}
		}
	}

	/**
	 * Suggests setting up recovery questions; accepting clears isHomePress before the recovery
	 * screen opens, so this activity survives the switch.
	 */
	private void passwordRecoveryDialog() {
		Builder dialog = new AlertDialog.Builder(ImageListHiddenActivity.this);
		dialog.setTitle(getString(R.string.recommend));
		dialog.setMessage(getString(R.string.password_rec_dialog));
		dialog.setPositiveButton(getString(R.string.lets_do_it),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isHomePress = false;
						Intent intent = new Intent(ImageListHiddenActivity.this,
								PasswordRecoveryActivity.class);
						startActivity(intent);
					}
				});
		dialog.setNegativeButton(getString(R.string.not_now), null);
		dialog.show();
	}

}
