package kk.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.widget.ImageView;

import dn3.videolocker.R;

/**
 * Shows a frame of a video file in an ImageView. The frame is decoded off the main thread and
 * scaled to Common.thumbWidth by Common.thumbHeight; the placeholder stays when there is none.
 */
public class BitmapUtils {

	public BitmapUtils(Activity activity) {
	}

	public void loadBitmap(Activity activity, final String path, final ImageView imageView) {
		imageView.setImageResource(R.drawable.placeholder);
		// A recycled row may be bound to another file before the frame arrives; the tag tells.
		imageView.setTag(path);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap thumb = null;
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(path);
					// A negative time asks for a frame that stands for the whole video.
					Bitmap frame = retriever.getFrameAtTime(-1);
					if (frame != null)
						thumb = ThumbnailUtils.extractThumbnail(frame, Common.thumbWidth,
								Common.thumbHeight);
				} catch (Exception e) {
					// Not a readable video: the placeholder stays.
				} finally {
					try {
						retriever.release();
					} catch (Exception e) {
					}
				}
				return thumb;
			}

			@Override
			protected void onPostExecute(Bitmap thumb) {
				if (thumb != null && path.equals(imageView.getTag()))
					imageView.setImageBitmap(thumb);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

}
