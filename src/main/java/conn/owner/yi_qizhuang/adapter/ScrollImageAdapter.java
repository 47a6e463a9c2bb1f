/*
 * Pager adapter for an image banner of ADInfo records. Each page is a new ImageView that loads the
 * record's beImg at 750x300 from Constant.IMG_URL. A tap opens GalleryActivity with the record's
 * url and afImg when either is non-empty.
 */
package conn.owner.yi_qizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.GalleryActivity;
import conn.owner.yi_qizhuang.bean.ADInfo;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.util.List;

public class ScrollImageAdapter extends PagerAdapter {
    Context context;
    List<ADInfo> lists;
    private ImageView imgView ;
    private int currentPosition=0;
    private DisplayImageOptions options; 
    public ScrollImageAdapter(Context context,List<ADInfo> mList) {
    	this.lists = mList;
    	this.context = context;
		// Images are cached in memory only, and the placeholder shows while loading and after a
		// failure.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.showImageOnFail(R.drawable.occupying_imageview)
				.showImageOnLoading(R.drawable.occupying_imageview)
				.build();
    }
	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page's key object is its ImageView.
		return view == object;
	}
	
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
    	imgView = new ImageView(context);
    	imgView.setScaleType(ImageView.ScaleType.FIT_XY);
    	// The modulo wraps pager positions onto the list. With 3 records, position 4 maps to index
    	// 1. An empty list would divide by zero and throw ArithmeticException.
    	currentPosition = position%lists.size();
		ImageLoader.getInstance().displayImage(
				Constant.IMG_URL + "photoId="
						+ lists.get(currentPosition).beImg + "&width=" + 750
						+ "&height=" + 300, imgView, options);
		// The raw pager position is stored so the click listener can read it back.
		imgView.setTag(position);
		imgView.setOnClickListener(clickListener);
        container.addView(imgView);
        return imgView;
    }
    
    private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			String url = lists.get(position).url;
			String imgId = lists.get(position).afImg;
			// When both url and afImg are empty, the tap does nothing.
			if(!TextUtils.isEmpty(url) || !TextUtils.isEmpty(imgId)){
				L.d("scrollbanner click :" + lists.get(position).afImg
						+ "..." + lists.get(position).url);
				Intent intents = new Intent(v.getContext(), GalleryActivity.class);
				intents.putExtra("url", url);
				intents.putExtra("imgId", imgId);
				v.getContext().startActivity(intents);
			}
		}
	};

    @Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the ImageView that instantiateItem returned for this page.
		container.removeView(((View) object));
	}

	@Override
	public int getItemPosition(Object object) {
		// PagerAdapter's default reports POSITION_UNCHANGED, so existing pages are kept when the
		// data set changes.
		return super.getItemPosition(object);
	}
}
