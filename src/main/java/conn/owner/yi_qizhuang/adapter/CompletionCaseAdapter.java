/*
 * Shows each CompletionCase of the list as a row, either through the adapter methods or through
 * init, which inflates every row straight into a LinearLayout. Each getView call inflates a fresh
 * row. findView then points shared adapter fields at that row's subviews, and initView fills them
 * from the case at that position, so findView must always run first. Clicks on the row container
 * or the company name go to one shared listener, which turns the view's tag into a web route
 * passed to ILoadUrl.
 */
package conn.owner.yi_qizhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.bean.CompletionCase;
import conn.owner.yi_qizhuang.bean.CompletionCaseList;
import conn.owner.yi_qizhuang.inf.ILoadUrl;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;

import java.util.ArrayList;
import java.util.List;

public class CompletionCaseAdapter extends BaseAdapter {
    /**
     * Receives the web routes built in clickListener.
     */
    private ILoadUrl mILoadUrl;
    private Context mContext;
    /**
     * Source of every row; getCount treats a null inner list as empty.
     */
    private CompletionCaseList datas;
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private TextView tvDesc;
    private TextView tvDistance;
    private TextView tvName;
    private ImageView img1;
    private ImageView img2;
    private ImageView img3;
    private ViewGroup imgContainer;
    /**
     * Indexed in step with a case's photo ids in initView.
     */
    private ArrayList<ImageView> imgsViews = new ArrayList<ImageView>();

    public CompletionCaseAdapter(Context context, CompletionCaseList data, ILoadUrl loadUrl) {
        mILoadUrl = loadUrl;
        mContext = context;
        datas = data;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.occupying_imageview)          // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.occupying_imageview)  // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.occupying_imageview)       // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory(true)                        // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)                         // 设置下载的图片是否缓存在SD卡中
                .build();
    }

    /**
     * Builds every row at once and appends them in position order; the group must be a
     * LinearLayout or the cast throws, and calling this twice adds the rows again.
     */
    public void init(ViewGroup vg){
        LinearLayout container=(LinearLayout)vg;
        for (int i=0;i<getCount();i++){
            container.addView(getView(i,null,null));
        }
    }
    @Override
    public int getCount() {
        return datas.getCompletionCaseList() == null ? 0 : datas.getCompletionCaseList().size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, whatever convertView holds, and without a parent.
        convertView = inflater.inflate(R.layout.completion_case_item, null, false);
        findView(convertView);
        // findView must come first because initView writes through the fields it sets.
        initView(datas.getCompletionCaseList().get(position));
        return convertView;
    }

    private void initView(CompletionCase completionCase) {
        tvDesc.setText(completionCase.getProjectDesc());
        tvDistance.setText(completionCase.getDistance());
        tvName.setText(completionCase.getCompanyName());
        // The company id rides on the name view's tag for the click handler.
        tvName.setTag(completionCase.getCompanyId());
        tvName.setOnClickListener(clickListener);

        List<String> images = completionCase.getPhotoIds();
        L.d("images size " + images.size());
        // The bound is the smaller of the id count and imgsViews, so 5 ids fill all three views,
        // while 1 id fills only img1 and leaves the others as inflated.
        for (int i = 0; i < images.size() && i < imgsViews.size(); i++) {
            ImageView img = imgsViews.get(i);
            // For photo id p the URL is Constant.IMG_URL + "photoId=p&width=300&height=300".
            ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId=" + images.get(i) + "&width=300&height=300", img, options);
        }
        container.setOnClickListener(clickListener);
        // Project id, read back by the listener to build the completed-project route.
        container.setTag(completionCase.getProjectId());
    }

    private void findView(View view) {
        container=(ViewGroup)view.findViewById(R.id.case_show_container);
        img1 = (ImageView) view.findViewById(R.id.case_show_photo1);
        img2 = (ImageView) view.findViewById(R.id.case_show_photo2);
        img3 = (ImageView) view.findViewById(R.id.case_show_photo3);
        imgContainer=(ViewGroup)view.findViewById(R.id.case_show_imgs_container);
        // only the photo views of the view being bound
        imgsViews.clear();
        imgsViews.add(img1);
        imgsViews.add(img2);
        imgsViews.add(img3);
        tvDesc = (TextView) view.findViewById(R.id.case_show_desc);
        tvDistance = (TextView) view.findViewById(R.id.case_show_distance);
        tvName = (TextView) view.findViewById(R.id.case_show_name);
    }
    /**
     * Set by findView, so after init it refers to the last row built.
     */
    private ViewGroup container;
    /**
     * Shared by every row; it learns which row was clicked only from the clicked view's own tag,
     * not from the adapter fields, which hold the last row bound.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.case_show_container:
                    // Tag 7 gives "/app/index.html#/project/complete/7".
                    mILoadUrl.loadWebUrl("/app/index.html#/project/complete/" + v.getTag());
                    break;
                case R.id.case_show_imgs_container:
                    mILoadUrl.loadWebUrl("/app/index.html#/project/complete/" + v.getTag());
                    break;
                case R.id.case_show_name:
                    // Same pattern with the company id, e.g. tag 42 gives
                    // "/app/index.html#/company/profile/42".
                    mILoadUrl.loadWebUrl("/app/index.html#/company/profile/" + v.getTag());
                    break;
                default:
                    break;

            }
        }
    };
}
