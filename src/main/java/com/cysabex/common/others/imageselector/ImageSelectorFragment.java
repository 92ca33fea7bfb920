/*
 * Lists every picture path from the shared media store, newest first, in a three-column grid and
 * tracks which ones are picked. onViewCreated reads the arguments and loads the paths;
 * ImageGridAdapter draws them, with an optional camera tile at position 0; onItemClick updates
 * mSelected and reports each change to the host. Taking a photo first inserts an empty media store
 * entry, keeps its uri in ImageUtils.imageUriFromCamera, and onResume later checks whether the
 * camera wrote into it.
 */
package com.cysabex.common.others.imageselector;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysabex.common.utils.CommonUtils;
import com.cysabex.common.utils.DisplayUtils;
import com.cysabex.common.utils.ImageUtils;
import com.cysabex.standard.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择宫格：设备相册中的图片（最新的在前），可选第一格为拍照。Arguments: max_select_count,
 * select_count_mode (1 single / 2 multi), show_camera, show_big_image, default_list (paths
 * already chosen). Choices are reported to the host activity through Callback. The preview
 * button opens the chosen pictures in ImageSelectorBrowseActivity (album mode), whose result the
 * host activity receives.
 */
public class ImageSelectorFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * 选择结果回调（由宿主Activity实现）
	 */
	public interface Callback {
		void onSingleImageSelected(String path);

		void onImageSelected(String path);

		void onImageUnselected(String path);

		void onCameraShot(Uri imageFile);
	}

	private static final int REQUEST_CAMERA = 100;
	private static final int REQUEST_PREVIEW = 101;

	private Callback mCallback;
	private int mMaxCount;
	private int mMode;
	private boolean mShowCamera;
	private boolean mShowBigImage;
	private final ArrayList<String> mSelected = new ArrayList<String>();
	private final List<String> mImages = new ArrayList<String>();
	private ImageGridAdapter mAdapter;
	private TextView mPreviewTv;
	/** The camera was started and its shot is not yet handled (see onResume). */
	private boolean mCameraPending;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast makes implementing Callback a requirement: an activity that does not implement
		// it throws a ClassCastException at attach time.
		mCallback = (Callback) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_imageselector_fragment, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Bundle args = getArguments();
		// Arguments must be set before the view is created; without them getArguments returns null
		// and this line throws.
		mMaxCount = args.getInt("max_select_count", 9);
		mMode = args.getInt("select_count_mode", ImageSelectorActivity.Mode.MODE_MULTI);
		mShowCamera = args.getBoolean("show_camera", true);
		mShowBigImage = args.getBoolean("show_big_image", false);
		ArrayList<String> defaultList = args.getStringArrayList(ImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST);
		// Preselected paths matter only in multi mode; single mode always starts with nothing
		// chosen.
		if (mMode == ImageSelectorActivity.Mode.MODE_MULTI && defaultList != null) {
			mSelected.addAll(defaultList);
		}

		mPreviewTv = (TextView) view.findViewById(R.id.common_imageselector_preview);
		mPreviewTv.setOnClickListener(this);
		// The bottom bar with the preview button is shown only for multi selection.
		if (mMode != ImageSelectorActivity.Mode.MODE_MULTI) {
			view.findViewById(R.id.common_imageselector_bottom).setVisibility(View.GONE);
		}
		updatePreviewButton();

		GridView gridView = (GridView) view.findViewById(R.id.common_imageselector_grid);
		mAdapter = new ImageGridAdapter(getActivity());
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(this);
		loadImages();
	}

	/**
	 * The host activity handles every activity result itself, so the camera shot is picked up
	 * here when the screen comes back: a written picture is reported, an empty one removed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mCameraPending) {
			// Cleared first so a later resume without a new shot cannot report or delete the same
			// entry again.
			mCameraPending = false;
			Uri uri = ImageUtils.imageUriFromCamera;
			// A cancelled capture leaves the inserted entry empty; reading one byte tells a real
			// photo from that empty entry, which is then deleted.
			if (hasContent(uri)) {
				mCallback.onCameraShot(uri);
			} else {
				ImageUtils.deleteImageUri(getActivity(), uri);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// With the camera tile, position 0 always opens the camera and pictures start at position
		// 1.
		if (mShowCamera && position == 0) {
			openCamera();
			return;
		}
		String path = (String) mAdapter.getItem(position);
		// Single mode reports the picture at once and keeps no selection state.
		if (mMode == ImageSelectorActivity.Mode.MODE_SINGLE) {
			mCallback.onSingleImageSelected(path);
			return;
		}
		if (mSelected.contains(path)) {
			mSelected.remove(path);
			mCallback.onImageUnselected(path);
		} else if (mSelected.size() >= mMaxCount) {
			CommonUtils.showToast(getActivity(), getString(R.string.common_imageselector_max_count, mMaxCount));
			return;
		} else {
			mSelected.add(path);
			mCallback.onImageSelected(path);
		}
		// Redraws the grid so the check marks match mSelected, then refreshes the counter.
		mAdapter.notifyDataSetChanged();
		updatePreviewButton();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_imageselector_preview && !mSelected.isEmpty()) {
			Intent intent = new Intent(getActivity(), ImageSelectorBrowseActivity.class);
			// The intent gets its own copy of the selection list, separate from mSelected.
			intent.putExtra(ImageSelectorBrowseActivity.EXTRA_IMAGE_LIST, new ArrayList<String>(mSelected));
			intent.putExtra(ImageSelectorBrowseActivity.EXTRA_IMAGE_ALBUM, true);
			intent.putExtra(ImageSelectorBrowseActivity.EXTRA_IMAGE_POSITION, 0);
			intent.putExtra("show_big_image", mShowBigImage);
			// Started from the activity rather than the fragment, so the result goes to the host's
			// onActivityResult.
			getActivity().startActivityForResult(intent, REQUEST_PREVIEW);
		}
	}

	/**
	 * 拍照：照片写入媒体库中新建的一项（ImageUtils.imageUriFromCamera）
	 */
	private void openCamera() {
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, "IMG_" + System.currentTimeMillis());
		values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The insert creates the target entry before the capture app runs; the uri lives in
		// ImageUtils so it is still at hand when onResume handles the shot.
		ImageUtils.imageUriFromCamera = getActivity().getContentResolver()
				.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUtils.imageUriFromCamera);
		// Set before launching, because onResume rather than onActivityResult finishes the
		// capture.
		mCameraPending = true;
		startActivityForResult(intent, REQUEST_CAMERA);
	}

	private boolean hasContent(Uri uri) {
		if (uri == null) {
			return false;
		}
		try {
			InputStream in = getActivity().getContentResolver().openInputStream(uri);
			try {
				// One byte is enough to show the camera wrote something; a null stream or any
				// exception counts as no content.
				return in != null && in.read() != -1;
			} finally {
				if (in != null) {
					in.close();
				}
			}
		} catch (Exception e) {
			return false;
		}
	}

	private void loadImages() {
		mImages.clear();
		Cursor cursor = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					if (path != null) {
						mImages.add(path);
					}
				}
			} finally {
				cursor.close();
			}
		}
		mAdapter.notifyDataSetChanged();
	}

	private void updatePreviewButton() {
		mPreviewTv.setEnabled(!mSelected.isEmpty());
		// With a selection the count is appended in parentheses, e.g. the label followed by "(3)";
		// with none the bare label shows and the button is disabled.
		mPreviewTv.setText(mSelected.isEmpty() ? getString(R.string.common_imageselector_preview)
				: getString(R.string.common_imageselector_preview) + "(" + mSelected.size() + ")");
	}

	private class ImageGridAdapter extends BaseAdapter {
		private final LayoutInflater mInflater;
		private final int mItemSize;

		ImageGridAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Tile side is a third of the screen width after subtracting a 4 dp margin, integer
			// division dropping any remainder.
			mItemSize = (context.getResources().getDisplayMetrics().widthPixels - DisplayUtils.dp2px(context, 4)) / 3;
		}

		@Override
		public int getCount() {
			// The camera tile adds one position ahead of the pictures.
			return mImages.size() + (mShowCamera ? 1 : 0);
		}

		/**
		 * The picture path; null for the camera tile.
		 */
		@Override
		public Object getItem(int position) {
			if (mShowCamera) {
				// Shifts back by one so position 1 maps to the first picture.
				return position == 0 ? null : mImages.get(position - 1);
			}
			return mImages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.common_imageselector_item, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.common_imageselector_item_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.common_imageselector_item_check);
			// Forces a square tile of the computed size whatever the item layout says.
			image.setLayoutParams(new RelativeLayout.LayoutParams(mItemSize, mItemSize));
			String path = (String) getItem(position);
			// The tag records which path this recycled view now shows; ThumbnailTask compares
			// against it so a late bitmap for an earlier path is dropped.
			image.setTag(path);
			if (path == null) {
				image.setScaleType(ImageView.ScaleType.CENTER);
				image.setImageResource(android.R.drawable.ic_menu_camera);
				check.setVisibility(View.GONE);
			} else {
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Clears the old picture of a recycled view until the new thumbnail arrives.
				image.setImageBitmap(null);
				// Every bind starts a new task, so fast scrolling can queue several loads for one
				// view; only the one matching the current tag is shown.
				new ThumbnailTask(image, path, mItemSize).execute();
				if (mMode == ImageSelectorActivity.Mode.MODE_MULTI) {
					check.setVisibility(View.VISIBLE);
					check.setImageResource(mSelected.contains(path) ? android.R.drawable.checkbox_on_background
							: android.R.drawable.checkbox_off_background);
				} else {
					check.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

	/**
	 * 后台读取缩略图；控件已用于其它图片时不显示
	 */
	private static class ThumbnailTask extends AsyncTask<Void, Void, Bitmap> {
		private final ImageView mImageView;
		private final String mPath;
		private final int mSize;

		ThumbnailTask(ImageView imageView, String path, int size) {
			mImageView = imageView;
			mPath = path;
			mSize = size;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// Runs on a background thread with the tile size as both width and height bounds.
			return ImageUtils.getBitmap(mPath, mSize, mSize);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			// Skips the bitmap if the view was rebound to another path while this task ran.
			if (mPath.equals(mImageView.getTag())) {
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
