/*
 * Shows a dialog docked at the bottom of the screen with details of one project, and opens that
 * project's full screen when tapped. The constructor stores the caller's summary data and location
 * and builds two image option sets. onCreate styles the window, binds the views and requests
 * fuller details for the project id. When the text response parses, the handler replaces mData
 * with a ProjectInfo built from it, and initView fills in the text, the main image, a round worker
 * avatar and up to three photos. Tapping the info container starts ProFileActivity with the
 * project id and closes the dialog.
 */
package conn.owner.yi_qizhuang.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.ProFileActivity;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.NearbyProjectInfo;
import conn.owner.yi_qizhuang.module.IProjectInfo;
import conn.owner.yi_qizhuang.module.ProjectInfo;
import conn.owner.yi_qizhuang.util.L;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ProjectDetailDialog extends AlertDialog {

    private Context mContext;
    private LinearLayout mContainer;
    /**
     * Starts as the caller's summary, which supplies the id for the request, and is then replaced
     * by the parsed server result; every view is filled from the replacement.
     */
    private IProjectInfo mData;
    private double myLocationLongitude;
    private double myLocationLatitude;
    private TextView tvProjectName;
    private TextView tvProjectDesc;
    private TextView tvProjectDistance;
    private TextView tvComment;
    private TextView tvStage;
    private TextView tvTaskDesc;
    private ImageView imgProject;
    private ImageView imgWorker;
    private DisplayImageOptions options;
    private DisplayImageOptions avatarOptions;
    private LinearLayout lyImageContainer;
    private ImageView imgPhoto1;
    private ImageView imgPhoto2;
    private ImageView imgPhoto3;
    /**
     * The three photo slots in layout order, filled by findView; initImageLayout pairs image i
     * with slot i.
     */
    private ArrayList<ImageView> imgsViews = new ArrayList<ImageView>();
    private Gson gson = new Gson();

    public ProjectDetailDialog(Context context, IProjectInfo data, double latitude, double longitude) {
        super(context);
        mContext = context;
        mData = data;
        myLocationLatitude = latitude;
        myLocationLongitude = longitude;
        // Uses one placeholder drawable while loading, for an empty URI and on failure, with
        // memory and disc caching; avatarOptions below does the same with the avatar drawable.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.occupying_imageview)
                .showImageForEmptyUri(R.drawable.occupying_imageview)
                .showImageOnFail(R.drawable.occupying_imageview).cacheInMemory(true)
                .cacheOnDisc(true).build();

        avatarOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.avatar)
                .showImageForEmptyUri(R.drawable.avatar)
                .showImageOnFail(R.drawable.avatar).cacheInMemory(true)
                .cacheOnDisc(true).build();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full width, wrapped height, transparent background, no decor padding and bottom gravity
        // make the dialog sit as a strip along the bottom edge.
        Window dialogWindow = getWindow();
        dialogWindow.setWindowAnimations(R.style.dialog_animation);
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        dialogWindow.setGravity(Gravity.BOTTOM);

        // setContentView has to come before findView because findViewById searches the content
        // view, and findView has to run before the request because the response handler writes
        // into those fields.
        setContentView(R.layout.project_detail_dialog);
        findView();
        reqProjDetail(mData.getProjId());
    }

    private void reqProjDetail(String projId) {
        YiQiZhuangApi.getMapProjectInfo(mContext, projId, myLocationLatitude, myLocationLongitude, projInfoHandler);
    }

    private void findView() {
        lyImageContainer = (LinearLayout) findViewById(R.id.proj_info_imgcontainer);
        imgProject = (ImageView) findViewById(R.id.proj_info_img);
        imgWorker = (ImageView) findViewById(R.id.proj_info_worker_img);
        tvProjectName = (TextView) findViewById(R.id.proj_info_name);
        tvStage = (TextView) findViewById(R.id.proj_info_stage);
        tvProjectDesc = (TextView) findViewById(R.id.proj_info_desc);
        tvComment = (TextView) findViewById(R.id.proj_info_comment);
        tvTaskDesc = (TextView) findViewById(R.id.proj_info_task_disc);
        tvProjectDistance = (TextView) findViewById(R.id.proj_info_distance);
        mContainer = (LinearLayout) findViewById(R.id.project_info_container);
        imgPhoto1 = (ImageView) findViewById(R.id.proj_info_photo1);
        imgPhoto2 = (ImageView) findViewById(R.id.proj_info_photo2);
        imgPhoto3 = (ImageView) findViewById(R.id.proj_info_photo3);
        imgsViews.add(imgPhoto1);
        imgsViews.add(imgPhoto2);
        imgsViews.add(imgPhoto3);
    }

    /**
     * Called only from the response handler after a successful parse, so the views keep their
     * layout defaults until details arrive.
     */
    private void initView() {
        //项目信息显示
        ImageLoader.getInstance().displayImage(mData.getProjImag(), imgProject, options);
        ImageLoader.getInstance().displayImage(mData.getProjWorkerImg(), imgWorker, avatarOptions, imageLoadingListener);
        tvStage.setText(mData.getProjStage());
        tvProjectName.setText(mData.getProjName());
        tvProjectDesc.setText(mData.getProjDesc());
        tvComment.setText(mData.getProjComment());
        tvProjectDistance.setText(mData.getProjDistance());
        tvTaskDesc.setText(mData.getProjTaskDesc());
        // The click listener is attached only here, so a tap before the details load does nothing.
        mContainer.setOnClickListener(clickListener);
        initImageLayout();

    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.project_info_container:
                    showProjectActivity();
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * 根据图片数量初始化图片的位置，
     */
    private void initImageLayout() {
        List<String> images = mData.getImgs();
        // A null or empty list hides the whole photo row instead of leaving empty slots.
        if (null == images || 0 == images.size()) {
            lyImageContainer.setVisibility(View.GONE);
            return;
        }
        // Bounded by both lists: with 5 URLs only the first 3 are shown; with 2 URLs, slots 0 and
        // 1 are filled and the third keeps its layout state.
        for (int i = 0; i < images.size() && i < imgsViews.size(); i++) {
            ImageView img = imgsViews.get(i);
            ViewGroup.LayoutParams lp = img.getLayoutParams();
            // Sets the height to the view's current width to make a square, using the width from
            // the last layout pass.
            lp.height = img.getWidth();
            ImageLoader.getInstance().displayImage(images.get(i), img, options);
        }

    }



    /**
     * Draws the worker avatar as a circle; on failure the default avatar resource is decoded so
     * the fallback is round too.
     */
    private SimpleImageLoadingListener imageLoadingListener = new SimpleImageLoadingListener() {
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            CircleImageDrawable d = new CircleImageDrawable(loadedImage);
            imgWorker.setImageDrawable(d);
        }

        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            CircleImageDrawable d = new CircleImageDrawable(BitmapFactory.decodeResource(mContext.getResources(),
                    R.drawable.avatar));
            imgWorker.setImageDrawable(d);
        }
    };


    /**
     * 跳转到项目页面
     */
    private void showProjectActivity() {
        Intent intent = new Intent(mContext,ProFileActivity.class);
        // ProFileActivity reads the id under the extra key "projectId".
        intent.putExtra("projectId", mData.getProjId());
        mContext.startActivity(intent);
        // Dismissed after starting the activity so the dialog does not stay over the new screen.
        dismiss();
    }

    private AsyncHttpResponseHandler projInfoHandler = new TextHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, Header[] headers, String responseBody) {
            super.onSuccess(statusCode, headers, responseBody);
            L.d("responseBody:" + responseBody);
            // Gson returns null for an empty body, which leaves the views unfilled. A malformed
            // body leaves them unfilled too.
            NearbyProjectInfo infomations;
            try {
                infomations = gson.fromJson(responseBody, NearbyProjectInfo.class);
            } catch (JsonSyntaxException e) {
                return;
            }
            if (infomations != null) {
                mData = new ProjectInfo(infomations);
                initView();
            }
        }

        @Override
        public void onFailure(String responseBody, Throwable error) {
            super.onFailure(responseBody, error);

        }
    };
}
