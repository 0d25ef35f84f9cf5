/*
 * Lists image entries handed over by the launching intent, lets the user build a selection by
 * tapping rows or using the menu, and after confirmation moves each selected file into a hidden
 * ".DVL" folder beside it while recording it in the "lockedfiles" table. The adapter draws rows
 * from allImages and mirrors each bean's selected flag. The click listener and menu handlers
 * change that flag and the selectedImages list together, then refresh the title. LockingTask works
 * from a snapshot of the selection on a background thread, reports progress to a dialog, backs up
 * the database and finishes with a result code. Any pause that is not caused by a confirmed lock
 * also finishes the activity, with a different result code.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ImageChildListActivity extends BaseActivity {

	private final String TAG = "ImageChildListActivity";
	/**
	 * Replaced in onCreate by the intent extra; the adapter and the click listener both index it
	 * by list position.
	 */
	private ArrayList<ImageListBean> allImages = new ArrayList<ImageListBean>();
	private ListView imageList;
	private ImageListAdapter adapter;
	/**
	 * Holds the same bean instances as allImages and must stay in step with each bean's selected
	 * flag, since the adapter reads the flag while counts and locking read this list.
	 */
	private ArrayList<ImageListBean> selectedImages = new ArrayList<ImageListBean>();
	private Button lockBut;
	private OpenFilesInDefaultView openFile;
	private String outputFolderName, titleTxt;
	private Handler handler=new Handler();
	private BitmapUtils bitmapUtils;
	/**
	 * Set in onStart and after every onPause, and cleared only when a lock is confirmed, so any
	 * other pause finishes the activity.
	 */
	private boolean isHomePress;
	private DBCommunicator dbCommunicator;
	private ProgressDialog progressDialog;
	private FileUtils fileUtils;
	private AdView adView;
	private boolean isInAppSuccess;
	/**
	 * Its title doubles as the toggle state that selectAllClicked compares against.
	 */
	private MenuItem selectAllMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagechildlist_activity);

		imageList = (ListView) findViewById(R.id.imageList);
		imageList.setOnItemClickListener(new GridView_itemClick());
		lockBut = (Button) findViewById(R.id.lockBut);
		// Ads are requested only when the stored purchase value does not read "Success".
		isInAppSuccess = Common.readInAppData(ImageChildListActivity.this).equals("Success");


		//ads
		adView = (AdView) findViewById(R.id.adView);

		if (!isInAppSuccess) {
			// The ad view is made visible only once an ad has actually loaded.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});

			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		//ads end

		bitmapUtils = new BitmapUtils(ImageChildListActivity.this);
		openFile = new OpenFilesInDefaultView();
		dbCommunicator = new DBCommunicator(ImageChildListActivity.this);
		fileUtils = new FileUtils();
		// The "childlist" extra must be a serialized ArrayList of ImageListBean; the cast is
		// unchecked.
		allImages = (ArrayList<ImageListBean>) getIntent().getSerializableExtra(
				"childlist");
		titleTxt = getIntent().getStringExtra("foldername");
		// Written into the filepath column of every row the lock task inserts.
		outputFolderName = getIntent().getStringExtra("outputFolder");
		setTitle(titleTxt);

		setActionBarIconGone();


		updateGridView();


		 // After 500 ms the height of the first laid-out row is captured so selection overlays can
		 // match the row height; with an empty list there is no child and the size stays 0.
		 handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(imageList.getChildAt(0)!=null)
					selectionOverlaySize=imageList.getChildAt(0).getHeight();
			}
		}, 500);


	}
				/**
				 * 0 means "not measured yet"; overlays then keep the height from their layout.
				 */
				private int selectionOverlaySize=0;


	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is dropped and nulled on pause so the lock task's later callbacks skip it
		// instead of touching a dismissed window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		// Any pause not caused by a confirmed lock, such as leaving the app, ends the screen with
		// result 1234.
		if (isHomePress) {

			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
		isHomePress = true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.image_childlist_activity_menu, menu);
		selectAllMenu = menu.findItem(R.id.cl_selectall);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		case R.id.cl_selectall:
			selectAllClicked(item);
			break;
		case R.id.cl_cancel:
			close_but_click();
			break;
		default:
			break;
		}

		// Every item, including unhandled ids, is reported as consumed.
		return true;
	}

	private void updateGridView() {
		// The adapter is built once; later calls only ask it to redraw from allImages.
		if (adapter == null) {
			adapter = new ImageListAdapter(ImageChildListActivity.this);
			imageList.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Clears every selection and resets the toggle item and title directly, without going through
	 * updateTitleTextView.
	 */
	private void close_but_click() {
		for (ImageListBean vb : allImages) {
			vb.setSelected(false);
			selectedImages.remove(vb);
		}
		adapter.notifyDataSetChanged();
		selectAllMenu.setTitle("Select all");
		selectAllMenu.setIcon(R.drawable.select_all);
		setTitle(titleTxt);
	}

	private void selectAllClicked(MenuItem menuItem) {
		// Relies on the literal "Select all", which close_but_click also writes, so the two
		// strings must stay identical.
		if (menuItem.getTitle().toString().equals("Select all")) {
			// Clearing first avoids duplicates: with 2 of 5 rows already selected, the list ends
			// with 5 entries rather than 7.
			selectedImages.clear();
			for (ImageListBean vb : allImages) {
				vb.setSelected(true);
				selectedImages.add(vb);
			}
			menuItem.setTitle("Unselect all");
			menuItem.setIcon(R.drawable.unselect_all);
		} else {
			for (ImageListBean vb : allImages) {
				vb.setSelected(false);
				selectedImages.remove(vb);
			}
			menuItem.setTitle("Select all");
			menuItem.setIcon(R.drawable.select_all);
		}
		updateGridView();
		updateTitleTextView();
	}

	public void lockClicked(View view) {
		// With nothing selected the tap does nothing and no dialog appears.
		if (selectedImages.size() > 0) {
			String msg = String.format(
					getString(R.string.you_are_selected_file_do_you_want_to_lock),
					selectedImages.size());
			AlertDialog.Builder builder = new AlertDialog.Builder(
					ImageChildListActivity.this);
			builder.setTitle(getString(R.string.lock));
			builder.setMessage(msg);
			builder.setNegativeButton(getString(R.string.cancel), null);
			builder.setPositiveButton(getString(R.string.lock),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							new LockingTask().execute();
							// Clearing the flag keeps the next onPause from finishing the screen
							// with result 1234 while the lock runs.
							isHomePress = false;
						}
					});
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}

	private void updateTitleTextView() {
		if (selectedImages.size() > 0) {
			// With 3 items selected, the count 3 is formatted into the title string.
			setTitle(String.format(getString(R.string.no_of_items_selected),
					selectedImages.size()));
		} else {
			setTitle(titleTxt);
		}
	}

	class GridView_itemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Position indexes allImages directly, matching the adapter's own indexing.
			ImageListBean vb = allImages.get(position);
			ImageView indicatorImg = (ImageView) v
					.findViewById(R.id.indicatorImg);
			// Only the tapped row's views are changed here rather than redrawing the whole list
			// through the adapter.
			TextView selection_overlay=(TextView)v.findViewById(R.id.selection_overlay);

			if (vb.isSelected()) {
				vb.setSelected(false);
				indicatorImg.setImageResource(R.drawable.thumbnail_play_small);
				selection_overlay.setVisibility(View.GONE);
				selectedImages.remove(vb);
				updateTitleTextView();
			} else {
				vb.setSelected(true);

				// Size is only known once the first row has been laid out
				if(selectionOverlaySize!=0)
					selection_overlay.getLayoutParams().height=selectionOverlaySize;

				selection_overlay.setVisibility(View.VISIBLE);

				indicatorImg.setImageResource(R.drawable.selection_tic);
				Animation zoom_animation = AnimationUtils.loadAnimation(
						ImageChildListActivity.this, R.anim.zoom_in);
				// The zoom animation plays on the tick only when a row becomes selected.
				indicatorImg.setAnimation(zoom_animation);
				selectedImages.add(vb);
				updateTitleTextView();
			}
		}
	}

	private class ImageListAdapter extends BaseAdapter {
		private Activity context;
		private LayoutInflater inflater;
		private Typeface tf;

		public ImageListAdapter(Activity con) {
			this.context = con;
			inflater = (LayoutInflater) con
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			// The typeface is loaded from assets once per adapter and reused for every row.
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
			// Every row reports id 0, so callers have to rely on position.
			return 0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated and its child views cached in a ViewHolder only when no
			// recycled view is offered.
			if (v == null) {
				holder = new ViewHolder();
				v = inflater.inflate(R.layout.imagechildlist_items, null);
				holder.imgView = (ImageView) v.findViewById(R.id.imageview1);
				holder.indicatorImg = (ImageView) v
						.findViewById(R.id.indicatorImg);
				holder.title = (TextView) v.findViewById(R.id.titleTxt);
				holder.duration = (TextView) v.findViewById(R.id.timeTxt);
				holder.fileSize = (TextView) v.findViewById(R.id.filesizeTxt);
				holder.selection_overlay=(TextView)v.findViewById(R.id.selection_overlay);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			ImageListBean vb = allImages.get(pos);
			holder.title.setText(vb.getFilename());
			holder.title.setTypeface(tf, Typeface.NORMAL);
			holder.title.setSelected(true); // added for marquee
			holder.duration.setText(vb.getDuration());
			holder.fileSize.setText(vb.getFilesize());
			String rootFolder = GetImageFiles
					.getFileLocation(vb.getFolderName());
			// The thumbnail path is relative to the ".DVL" folder under the file's root location;
			// if that cached thumbnail exists Picasso loads it, otherwise BitmapUtils builds one
			// from the path in getFolderName.
			if (new File(rootFolder + "/.DVL" + vb.getThumbnailpath())
					.exists()) {
				Picasso.with(context)
						.load(new File(rootFolder + "/.DVL"
								+ vb.getThumbnailpath()))
						.placeholder(R.drawable.placeholder)
						.into(holder.imgView);
			} else {
				bitmapUtils.loadBitmap(ImageChildListActivity.this,
						vb.getFolderName(), holder.imgView);
			}

			// Transparent selection overlay

			if(selectionOverlaySize!=0)
				holder.selection_overlay.getLayoutParams().height=selectionOverlaySize;

			// State is reapplied on every bind because a recycled view still shows the previous
			// row's tick and overlay.
			if (vb.isSelected()) {
				holder.indicatorImg.setImageResource(R.drawable.selection_tic);
				holder.selection_overlay.setVisibility(View.VISIBLE);
			} else {
				holder.indicatorImg
						.setImageResource(R.drawable.thumbnail_play_small);
				holder.selection_overlay.setVisibility(View.GONE);
			}

			return v;
		}

		private class ViewHolder {
			ImageView imgView, indicatorImg;
			TextView title, duration, fileSize,selection_overlay;
		}

		private boolean isSupportedVideo(String videofile) {
			// The suffix check is case-sensitive per pattern, so "mp4" and "MP4" match but "Mp4"
			// does not.
			if (videofile.endsWith("mp4") || videofile.endsWith("MP4")
					|| videofile.endsWith("3gp") || videofile.endsWith("3GP")) {
				return true;
			} else {
				return false;
			}
		}
	}

	class LockingTask extends AsyncTask<Void, String, Void> {
		int currentValue;
		// A copy, so taps on the list while the task runs do not change what it locks.
		ArrayList<ImageListBean> toLock = new ArrayList<ImageListBean>(selectedImages);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = ProgressDialog.show(ImageChildListActivity.this,
					null, getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... params) {
			for (int i = 0; i < toLock.size(); i++) {

				// For the second of five items, i + 1 = 2 and the size 5 are formatted into the
				// message.
				publishProgress(String.format(getString(R.string.locking_items), i + 1,
						toLock.size()));
				ImageListBean vb = toLock.get(i);
				String rootFolder = GetImageFiles.getFileLocation(vb
						.getFolderName());
				File f = new File(rootFolder + "/.DVL");
				// mkdirs is true only when it creates the folder, so isDirectory covers one that
				// already exists; if neither holds, the item is skipped with no row written.
				if (f.mkdirs() || f.isDirectory()) {
					// Insert moved file data to lockedfiles db
					ContentValues conval = new ContentValues();
					// The id concatenates the current millis with the loop index, e.g. millis 1000
					// and index 12 give "100012". It also becomes the moved file's name inside
					// ".DVL".
					String id = "" + System.currentTimeMillis() + i;
					conval.put("fileid", id);
					conval.put("filepath", outputFolderName);
					conval.put("filename", vb.getFilename());
					conval.put("thumbnailpath", vb.getThumbnailpath());
					conval.put("duration", vb.getDuration());
					conval.put("filesize", vb.getFilesize());
					// The row is written before the move and taken out again when the move does
					// not succeed, in which case the file stays where it is.
					dbCommunicator.insertvalues(conval, "lockedfiles");

					if (!fileUtils.moveFile(vb.getFolderName(), rootFolder + "/.DVL/"
							+ id)) {
						// Removing the row when the move fails keeps the table from listing a file
						// that never moved; the loop then goes on to the next item.
						dbCommunicator.deleteTableRow("lockedfiles", id);
						continue;
					}
					// On API levels above JELLY_BEAN_MR2, each moved file's media store row is
					// deleted by matching DATA against its old path. Paths containing an
					// apostrophe are left alone because they would break the quoted selection, and
					// any exception is ignored.
					if (Build.VERSION_CODES.JELLY_BEAN_MR2 < Build.VERSION.SDK_INT) {
						Common.logI(TAG, "@@@@@@@@@@@@@ above kitkat");
						try {
							if (!vb.getFolderName().contains("'")) {
								getContentResolver()
										.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
												MediaStore.Video.Media.DATA
														+ "='" + vb.getFolderName()
														+ "'", null);
							}
						} catch (Exception e) {
						}

					}
				}
			}

			// On older API levels a single media-mounted broadcast for external storage is sent
			// once after the loop, instead of deleting rows one by one.
			if (Build.VERSION_CODES.JELLY_BEAN_MR2 >= Build.VERSION.SDK_INT) {
				Common.logI(TAG, "@@@@@@@@@@@@@ below kitkat");
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
						.parse("file://" + Environment.getExternalStorageDirectory())));
			}

			// The backup runs once, after all items, whatever the outcome of each move.
			BackupDB backup = BackupDB.getInstance(ImageChildListActivity.this);
			backup.backupData();

			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			// The dialog may already have been nulled by onPause.
			if (progressDialog != null) {
				progressDialog.setMessage(values[0]);
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// The success toast and result code 1111 follow however many individual moves failed.
			Toast.makeText(ImageChildListActivity.this,
					getString(R.string.successfully_locked), Toast.LENGTH_LONG).show();
			Intent in = new Intent();
			setResult(1111, in);
			finish();
		}
	}
}
