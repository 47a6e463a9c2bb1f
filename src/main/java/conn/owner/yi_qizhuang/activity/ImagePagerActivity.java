/*
 * Builds a swipeable pager of remote images from the intent's URL list, opens it on the requested
 * index and keeps a text indicator in step with the visible page. An anonymous PagerAdapter
 * creates one ImageView per page and hands loading to the shared ImageLoader. The page-change
 * listener and the first call after setup both go through showIndicator, which reads the same urls
 * list that the adapter counts.
 */
package conn.owner.yi_qizhuang.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.util.BitmapUtil;

import java.util.ArrayList;

/**
 * Pages through the "image_urls" extra, starting at "image_index", with an "i/n" indicator.
 */
public class ImagePagerActivity extends BaseActivity {
    private ArrayList<String> urls;
    private TextView indicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        urls = getIntent().getStringArrayListExtra("image_urls");
        // A missing extra becomes an empty list, so getCount returns 0 and showIndicator can still
        // read urls.size(); the indicator is then formatted with 1 and 0.
        if (urls == null) {
            urls = new ArrayList<String>();
        }
        int index = getIntent().getIntExtra("image_index", 0);
        indicator = (TextView) findViewById(R.id.indicator);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page object is the ImageView returned by instantiateItem, so an identity
                // check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(ImagePagerActivity.this);
                // Loading runs asynchronously with the placeholder options; the view is added to
                // the container at once.
                ImageLoader.getInstance().displayImage(urls.get(position), image, BitmapUtil.getIconOption());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
        // ViewPager clamps an index outside the adapter's range, so the indicator below reads the
        // pager's actual item rather than index.
        pager.setCurrentItem(index);
        // Called directly because staying on page 0 fires no page change.
        showIndicator(pager.getCurrentItem());
    }

    private void showIndicator(int position) {
        // For example, position 2 with five URLs passes 3 and 5 to the format string.
        indicator.setText(getString(R.string.viewpager_indicator, position + 1, urls.size()));
    }
}
