/*
 * Scans media files on a background task, groups them into one entry per folder, and shows those
 * folders in a grid whose square cells are sized from the screen width. onCreate starts
 * loading_task, whose doInBackground calls prepareData to fill allImages; onPostExecute then
 * dismisses the progress dialog and calls updateGridView to attach ImageListAdapter. Tapping a
 * cell opens ImageChildListActivity with that folder's files. The shared isHomePress flag decides
 * whether a pause finishes this screen with result 1234, and only a grid tap clears it.
 */
package kk.imagelocker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import dn3.videolocker.R;

import java.io.File;
import java.util.ArrayList;

import kk.datasources.AllImageListBean;
import kk.datasources.ImageListBean;
import kk.utils.BitmapUtils;
import kk.utils.Common;
import kk.utils.GetImageFiles;

public class ImageListActivity extends BaseActivity {

	private final String TAG = "ImageListActivity";

	private DisplayMetrics displayMetrics;
	private int deviceModel, imageWidth, spaceValue;
	private String folderName;
	private GetImageFiles getImageFiles;
	private ArrayList<String> allFiles;
	private ArrayList<String> allFolders;
	/**
	 * Holds one entry per folder in allFolders order, so a grid position is also an index into
	 * this list for both the adapter and the click listener.
	 */
	private ArrayList<AllImageListBean> allImages = new ArrayList<AllImageListBean>();
	private GridView imageGrid;
	private ImageListAdapter adapter;
	private ProgressDialog progressDialog;
	/**
	 * Set true in onStart and after every onPause; only a grid tap sets it false.
	 */
	private boolean isHomePress;
	private AdView adView;
	private boolean isInAppSuccess;

	private BitmapUtils bitmapUtils;
	private Handler handler = new Handler();

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist_activity);

		imageGrid = (GridView) findViewById(R.id.imageGrid);
		imageGrid.setOnItemClickListener(new GridItemClickListener());

		isInAppSuccess = Common.readInAppData(this).equals("Success");

		adView = (AdView) findViewById(R.id.adView);
		if (!isInAppSuccess) {
			// When ads are requested, the ad view is made visible only once an ad has actually
			// loaded.
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adView.setVisibility(View.VISIBLE);
				}
			});
			adView.loadAd(new AdRequest.Builder().build());
		}

		folderName = getIntent().getStringExtra("folder");
		bitmapUtils = new BitmapUtils(this);
		setTitle(getString(R.string.phone_sdcard_videos));
		setActionBarIconGone();

		getImageFiles = new GetImageFiles();
		// Starting the task before imageWidth is set works because onPostExecute, which creates
		// the adapter that reads imageWidth, runs on the main thread after onCreate returns.
		new loading_task().execute();

		deviceModel = Common.getDeviceModel(ImageListActivity.this);
		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		// deviceModel picks the column count: 1 gives two, 2 gives three, 3 gives four; any other
		// value leaves imageWidth at 0. For example, a 1080-pixel-wide screen with model 2 gives
		// 360.
		if (deviceModel == 1)
			imageWidth = (displayMetrics.widthPixels) / 2;
		else if (deviceModel == 2)
			imageWidth = (displayMetrics.widthPixels) / 3;
		else if (deviceModel == 3)
			imageWidth = (displayMetrics.widthPixels) / 4;

		// Continuing the example, 360 / 12 = 30 of spacing, leaving a 330-pixel column, with 15
		// pixels of vertical spacing and 15 pixels of padding on each side.
		spaceValue = imageWidth / 12;
		imageWidth = imageWidth - spaceValue;
		imageGrid.setColumnWidth(imageWidth);
		imageGrid.setVerticalSpacing(spaceValue / 2);
		imageGrid.setPadding(spaceValue / 2, spaceValue / 2, spaceValue / 2,
				spaceValue / 2);

	}

	@Override
	protected void onStart() {
		super.onStart();
		isHomePress = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog is cleared here so that onPostExecute, which checks for null, does not
		// dismiss it a second time after a pause.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Unless a grid tap cleared the flag, any pause ends this screen and reports 1234 to its
		// caller.
		if (isHomePress) {
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
		// Re-armed so that, after returning from the child screen, the next pause finishes this
		// screen again.
		isHomePress = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result 1111 from the child closes only this screen, while 1234 is passed on to this
		// activity's caller before finishing.
		if (resultCode == 1111)
			finish();

		if (resultCode == 1234) {
			Intent in = new Intent();
			setResult(1234, in);
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.image_list_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}

	/**
	 * Runs on the background thread, building the folder entries first so that each file can then
	 * be attached to its folder's child list.
	 */
	private void prepareData() {
		allFiles = getImageFiles.getFileList();
		allFolders = getImageFiles.getAllFolders();

		// Constructing Parent Arraylist
		allImages.clear();
		for (String folder : allFolders) {
			AllImageListBean allImagesBean = new AllImageListBean();
			// Only the last path segment is kept as the display name, for example
			// "/sdcard/Pictures/Trips" gives "Trips"; allFolders keeps the full path for the
			// lookup below.
			folder = folder.substring(folder.lastIndexOf("/") + 1);
			allImagesBean.setFoldername(folder);
			allImagesBean.setChildList(new ArrayList<ImageListBean>());
			allImages.add(allImagesBean);
		}

		// Constructing Child Arraylist

		for (String filePath : allFiles) {

			File f = new File(filePath);
			ImageListBean imgListBean = new ImageListBean();
			imgListBean.setFolderName(filePath);
			// The thumbnail key drops the extension and every slash, for example "/sdcard/A/b.mp4"
			// becomes "/.thumbnails/sdcardAb".
			String s = filePath.substring(0, filePath.lastIndexOf("."));
			s = s.replace("/", "");
			imgListBean.setThumbnailpath("/.thumbnails/" + s);
			imgListBean.setFilename(f.getName());
			imgListBean.setFilesize(Common.getReadableFileSize(f.length()));
			imgListBean.setDuration(Common.getVideoDuration(f.toString()));

			// Relies on each file's parent path appearing in allFolders in exactly the same string
			// form, since the index is used directly.
			int index = allFolders.indexOf(f.getParent());

			ArrayList<ImageListBean> tempBean = allImages.get(index)
					.getChildList();
			tempBean.add(imgListBean);
		}
	}

	class GridItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Cleared so that the pause caused by opening the child screen does not finish this
			// one.
			isHomePress = false;
			AllImageListBean listBean = allImages.get(position);
			Intent in = new Intent(ImageListActivity.this,
					ImageChildListActivity.class);
			// The folder's files, its display name and the folder received in this activity's own
			// intent are all passed to the child screen.
			in.putExtra("childlist", listBean.getChildList());
			in.putExtra("foldername", listBean.getFoldername());
			in.putExtra("outputFolder", folderName);
			startActivityForResult(in, 0);
		}
	}

	private class loading_task extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(ImageListActivity.this, null,
					getString(R.string.loading));
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// allImages is written only here, off the main thread, and the adapter reads it only
			// after onPostExecute.
			prepareData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (progressDialog != null)
				progressDialog.dismiss();

			updateGridView();
		}
	}

	/**
	 * The adapter is created on the first load; later calls only refresh the existing one.
	 */
	private void updateGridView() {
		if (adapter == null) {
			adapter = new ImageListAdapter(ImageListActivity.this);
			imageGrid.setAdapter(adapter);
		} else
			adapter.notifyDataSetChanged();
	}

	class ImageListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Activity context;
		private Typeface tf;

		public ImageListAdapter(Activity context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The font is loaded once per adapter rather than once for every cell.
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
			// Every item reports id 0, so the grid gets no distinct item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.imagelist_items, null);

				holder.overall_relative_parent = (RelativeLayout) convertView
						.findViewById(R.id.overall_relative_parent);
				holder.image_relative_parent = (RelativeLayout) convertView
						.findViewById(R.id.image_relative_parent);
				holder.imgView1 = (ImageView) convertView
						.findViewById(R.id.imageview1);
				holder.txtFolder = (TextView) convertView
						.findViewById(R.id.folderNameDisplay);
				holder.overall_relative_parent_overlay = (RelativeLayout) convertView
						.findViewById(R.id.overall_relative_parent_overlay);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			AllImageListBean listBean = allImages.get(position);
			holder.txtFolder.setText(listBean.getFoldername() + " ("
					+ listBean.getChildList().size() + ")");
			holder.txtFolder.setTypeface(tf, Typeface.NORMAL);
			holder.txtFolder.setSelected(true);
			// Every layer of the cell is forced to the square imageWidth computed in onCreate.
			holder.overall_relative_parent.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent.getLayoutParams().height = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().width = imageWidth;
			holder.overall_relative_parent_overlay.getLayoutParams().height = imageWidth;
			holder.image_relative_parent.getLayoutParams().width = imageWidth;
			holder.image_relative_parent.getLayoutParams().height = imageWidth;
			holder.imgView1.getLayoutParams().width = imageWidth;
			holder.imgView1.getLayoutParams().height = imageWidth;

			// The folder's first file supplies the preview: a cached thumbnail under that file's
			// root folder plus "/.DVL" is loaded with Picasso if it exists; otherwise bitmapUtils
			// builds one from the file itself. Empty folders show the placeholder.
			if (listBean.getChildList().size() >= 1) {

				String rootFolder = GetImageFiles
						.getFileLocation(listBean.getChildList().get(0)
								.getFolderName());

				File file = new File(rootFolder + "/.DVL"
						+ listBean.getChildList().get(0).getThumbnailpath());
				if (file.exists()) {
					Picasso.with(context)
							.load(new File(rootFolder
									+ "/.DVL"
									+ listBean.getChildList().get(0)
											.getThumbnailpath()))
							.placeholder(R.drawable.placeholder)
							.into(holder.imgView1);
				} else {
					bitmapUtils.loadBitmap(
							ImageListActivity.this,
							listBean.getChildList().get(0).getFolderName(),
							holder.imgView1);
				}

			} else {
				holder.imgView1.setImageResource(R.drawable.placeholder);
			}

			// Reset on every bind because a recycled cell may still show its overlay.
			holder.overall_relative_parent_overlay
					.setVisibility(View.GONE);
			// On press, the overlay flashes for 100 ms. Returning false leaves the event
			// unconsumed, so the grid's item click still fires.
			convertView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						holder.overall_relative_parent_overlay
								.setVisibility(View.VISIBLE);
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								holder.overall_relative_parent_overlay
										.setVisibility(View.GONE);
							}
						}, 100);
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
					case MotionEvent.ACTION_OUTSIDE:
						break;
					}
					return false;
				}
			});
			return convertView;
		}

		/**
		 * Caches the child views looked up once per inflated cell, so recycled cells skip
		 * findViewById.
		 */
		private class ViewHolder {
			RelativeLayout overall_relative_parent,
					overall_relative_parent_overlay;
			RelativeLayout image_relative_parent;
			TextView txtFolder;
			ImageView imgView1;
		}
	}
}
