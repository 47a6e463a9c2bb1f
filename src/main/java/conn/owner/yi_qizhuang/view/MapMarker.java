/*
 * Renders a small icon-and-title layout into a Bitmap, such as for use as a map marker. init must
 * run once before either getter, since both use the views it inflates. Each call reuses the same
 * container, overwriting its text and icon, and returns a separate bitmap. The selected and
 * unselected forms differ only in the title's background.
 */
package conn.owner.yi_qizhuang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import conn.owner.yi_qizhuang.R;

public class MapMarker {
	private Context mContext;
	private ImageView mIcon;
	private TextView mTitle;
	private View container;

	public MapMarker(Context context) {
		this.mContext = context;
	}

	public void init() {
		container = LayoutInflater.from(mContext).inflate(
				R.layout.map_marker_layout, null, false);

		// Enables the drawing cache that getBitmap builds from.
		container.setDrawingCacheEnabled(true);
		mTitle = (TextView) container.findViewById(R.id.map_marker_title);
		mIcon = (ImageView) container.findViewById(R.id.map_marker_icon);
	}

	public Bitmap getUnSelectedBitmap(int iconRes, String title) {
		mTitle.setText(title);
		mTitle.setBackgroundResource(R.drawable.corner_green_bg);
		mIcon.setImageResource(iconRes);
		return getBitmap();
	}

	public Bitmap getSelectedBitmap(int iconRes, String title) {
		mTitle.setText(title);
		mTitle.setBackgroundResource(R.drawable.corner_orange_bg);
		mIcon.setImageResource(iconRes);
		return getBitmap();
	}

	private Bitmap getBitmap() {
		// UNSPECIFIED specs let the detached layout take its natural size, because it has no
		// parent to constrain it.
		container.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		// Layout must follow measure so the view has bounds before it is drawn into the cache.
		container.layout(0, 0, container.getMeasuredWidth(),
				container.getMeasuredHeight());
		container.buildDrawingCache();
		Bitmap cacheBitmap = container.getDrawingCache();
		// The returned bitmap is made from the cache before destroyDrawingCache releases it.
		Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
		container.destroyDrawingCache();
		return bitmap;
	}

}
