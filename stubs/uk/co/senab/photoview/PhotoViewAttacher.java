// Stand-in for PhotoView's PhotoViewAttacher (uk.co.senab.photoview), written for this app's calls: no zooming; it
// keeps the ImageView and hands a tap on it to the OnPhotoTapListener and a long press to the OnLongClickListener.
package uk.co.senab.photoview;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class PhotoViewAttacher {

	public interface OnPhotoTapListener {
		/** x, y: where the photo was tapped, as fractions of its width and height. */
		void onPhotoTap(View view, float x, float y);
	}

	private final ImageView imageView;
	private float minimumScale = 1.0f;
	private OnPhotoTapListener onPhotoTapListener;
	private float lastTouchX;
	private float lastTouchY;

	public PhotoViewAttacher(ImageView imageView) {
		this.imageView = imageView;
		imageView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (v.getWidth() > 0 && v.getHeight() > 0) {
					// These are fractions of the whole view, whereas PhotoView measures against
					// the displayed image rect and ignores taps outside it.
					lastTouchX = event.getX() / v.getWidth();
					lastTouchY = event.getY() / v.getHeight();
				}
				return false;
			}
		});
	}

	public void setMinimumScale(float minimumScale) {
		this.minimumScale = minimumScale;
	}

	/** Nothing to recompute: the stand-in does not zoom. */
	public void update() {
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		this.onPhotoTapListener = listener;
		if (listener == null) {
			imageView.setOnClickListener(null);
			return;
		}
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPhotoTapListener != null) {
					onPhotoTapListener.onPhotoTap(v, lastTouchX, lastTouchY);
				}
			}
		});
	}

	public void setOnLongClickListener(View.OnLongClickListener listener) {
		imageView.setOnLongClickListener(listener);
	}
}
