/*
 * Shows the home screen: a pull-up list of hot sites under a header holding a banner, a horizontal
 * row of nearby companies, a block of completed cases and four shortcut entries. onCreateView
 * reads the stored position and builds three request modules, then inflates the views. It then
 * fires the banner request and the three module requests and shows a loading dialog. Each module
 * reports through its own IRequestData callback, which builds or feeds an adapter; only the
 * hot-site callback closes the dialog and the pull-up spinner. The host Activity must implement
 * ILoadUrl, which receives the web paths for link clicks.
 */
package conn.owner.yi_qizhuang.fragment;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.activity.BookingActivity;
import conn.owner.yi_qizhuang.adapter.CompletionCaseAdapter;
import conn.owner.yi_qizhuang.adapter.HotSiteAdapter;
import conn.owner.yi_qizhuang.adapter.NearbyCompanyAdapter;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.MainFocus;
import conn.owner.yi_qizhuang.inf.ILoadUrl;
import conn.owner.yi_qizhuang.module.CompletionCaseModule;
import conn.owner.yi_qizhuang.module.HotSizeModule;
import conn.owner.yi_qizhuang.module.IRequestData;
import conn.owner.yi_qizhuang.module.NearbyCompanySet;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.GsonUtil;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;
import conn.owner.yi_qizhuang.view.ScrollBanner;

import org.json.JSONObject;

public class HomePageFragment extends Fragment {

    private Dialog waitDialog;
    private static final String TAG = "HomePageFragment";
    private View headerView;
    private ScrollBanner mScrollBanner;
    private LinearLayout layoutShow;
    private LinearLayout hscrollCompany;//水平滚动的公司Container
    private TextView tvCompany;
    private TextView tvBuilding;
    private TextView tvShow;
    private TextView tvBooking;
    private PullToRefreshListView refreshListView;
    private ListView lvProjectList;
    private HotSiteAdapter mHotSiteAdapter;

    private ILoadUrl mILoadUrl;//加载URL地址的接口,父类实现

    /**
     * Read once in initData and reused by every later page request, so a pull-up always sends the
     * position stored at startup.
     */
    private double longitude, latitude;

    private NearbyCompanySet mNearbyCompanySet;
    private CompletionCaseModule mCompletionCaseModule;
    private HotSizeModule mHotSizeModule;



    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_page_fragment, container, false);
        // initData comes first: initView sets mHotSiteAdapter on the list, and the sendRequest
        // calls below use the modules, all created there.
        initData();//给一些变量赋值
        initView(view);
        getMFocus();//获取焦点图
        mNearbyCompanySet.sendRequest(latitude, longitude);
        mCompletionCaseModule.sendRequest(latitude, longitude);
        mHotSizeModule.sendRequest(latitude, longitude);
        // Only the hot-site callback, on success or error, closes this dialog; the banner and the
        // other two modules leave it up.
        waitDialog.show();

        return view;
    }

    private void initData() {
        // Casts the host Activity, so a host that doesn't implement ILoadUrl throws
        // ClassCastException here.
        mILoadUrl = (ILoadUrl) getActivity();
        // Coordinates are stored as strings. With nothing stored, the defaults "31" and "181" are
        // parsed; a stored value that isn't a number makes Double.valueOf throw
        // NumberFormatException.
        latitude = Double.valueOf((String) SPUtils.get(getActivity(), "curLatitude","31"));
        longitude = Double.valueOf((String) SPUtils.get(getActivity(), "curLongitude","181"));
        // Each module takes its callback here. The IRequestData fields are field initialisers,
        // which run at construction, so they are already set.
        mNearbyCompanySet = new NearbyCompanySet(getActivity(), nearbyCompanyData);
        mCompletionCaseModule = new CompletionCaseModule(getActivity(), completeCaseData);
        mHotSizeModule = new HotSizeModule(getActivity(), hotSiteData);
        mHotSiteAdapter = new HotSiteAdapter(getActivity(), mILoadUrl);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onDestroyView() {
        // A callback may already have dismissed the dialog, so it is checked first.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        // Cancellation uses the Activity as Context; the callbacks below touch views such as
        // refreshListView that go away with this view.
        YiQiZhuangApi.cancelRequest(getActivity());
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with stopUpdate in onPause.
        mScrollBanner.startUpdate();
    }

    @Override
    public void onPause() {
        super.onPause();
        mScrollBanner.stopUpdate();
    }

    private void initView(View view) {
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.topic_detail_refresh_listview);
        // Only pull-from-end is enabled, so only onPullUpToRefresh can fire and new pages load at
        // the bottom.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setOnRefreshListener(refreshListener2);
        refreshListView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载更多...");//决定显示的标签

        lvProjectList = refreshListView.getRefreshableView();
        lvProjectList.setDividerHeight(0);
        lvProjectList.setDivider(null);//有这两个保证分割线不继续存在

        // Inflated with the list as parent but not attached, so it gets the ListView's layout
        // params before addHeaderView puts it above the rows.
        headerView = LayoutInflater.from(getActivity()).inflate(R.layout.headerview_homepage, lvProjectList, false);
        lvProjectList.addHeaderView(headerView);

        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.footerview_homepage, lvProjectList, false);
        // The footer reaches clickListener's homefooter_container case only if it carries that id.
        footerView.setOnClickListener(clickListener);
        lvProjectList.addFooterView(footerView);

        // Header and footer are added before setAdapter, which older Android versions require.
        lvProjectList.setAdapter(mHotSiteAdapter);
        tvCompany = (TextView) headerView.findViewById(R.id.homehead_company);
        tvCompany.setOnClickListener(clickListener);
        tvBuilding = (TextView) headerView.findViewById(R.id.homehead_building);
        tvBuilding.setOnClickListener(clickListener);
        tvShow = (TextView) headerView.findViewById(R.id.homehead_show);
        tvShow.setOnClickListener(clickListener);
        tvBooking = (TextView) headerView.findViewById(R.id.homehead_booking);
        tvBooking.setOnClickListener(clickListener);
        hscrollCompany = (LinearLayout) headerView.findViewById(R.id.homehead_nearbycompany_container);
        layoutShow = (LinearLayout) headerView.findViewById(R.id.homehead_show_container);
        mScrollBanner = (ScrollBanner) headerView.findViewById(R.id.homehead_scrollbanner);
        waitDialog = DialogHelp.createLoadingDialog(getActivity(), "数据加载中...");
    }


    private void getMFocus() {
        YiQiZhuangApi.getMainFocus(mainDataHandler);
    }

    private JsonHttpResponseHandler mainDataHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
            // The whole response is parsed into MainFocus. The banner is set up only if
            // songJiaoList has at least one item, so an empty or missing list leaves it untouched.
            MainFocus homePageInfo = GsonUtil.getInstance().fromJson(response.toString(), MainFocus.class);
            if (homePageInfo != null && homePageInfo.songJiaoList != null && homePageInfo.songJiaoList.size() > 0) {
                // Items are passed with initData before initView is called with the Activity.
                mScrollBanner.initData(homePageInfo.songJiaoList);
                mScrollBanner.initView(getActivity());
            }
        }

        @Override
        public void onFailure(Throwable e, JSONObject errorResponse) {
            super.onFailure(e, errorResponse);
            // Shows the error body when the server sent one, else the Throwable's text;
            // String.valueOf keeps a null e from throwing.
            Toast.makeText(getActivity(),errorResponse != null ? errorResponse.toString() : String.valueOf(e),Toast.LENGTH_SHORT).show();
        }
    };

    private IRequestData nearbyCompanyData = new IRequestData() {
        @Override
        public void dataOK() {
            // A fresh adapter is built on each success and handed the horizontal company container
            // through init.
            NearbyCompanyAdapter mAdapter = new NearbyCompanyAdapter(getActivity(), mNearbyCompanySet.getDatas(), mILoadUrl);
            mAdapter.init(hscrollCompany);
        }

        @Override
        public void dataError() {

        }
    };

    private IRequestData completeCaseData = new IRequestData() {
        @Override
        public void dataOK() {
            // Same pattern for completed cases, filling layoutShow.
            CompletionCaseAdapter mAdapter = new CompletionCaseAdapter(getActivity(), mCompletionCaseModule.getData(), mILoadUrl);
            mAdapter.init(layoutShow);
        }

        @Override
        public void dataError() {

        }
    };

    private IRequestData hotSiteData = new IRequestData() {
        @Override
        public void dataOK() {
            // This callback serves the first load and each pull-up, so it stops the spinner and
            // closes the dialog. On later pages the dialog is already gone, and isShowing skips
            // the dismiss.
            mHotSiteAdapter.addData(mHotSizeModule.getData().getProjectList());
            refreshListView.onRefreshComplete();
            if (waitDialog.isShowing())
                waitDialog.dismiss();
        }

        @Override
        public void dataError() {
            // The error path clears the same two indicators, so neither stays up after a failed
            // page.
            refreshListView.onRefreshComplete();
            if (waitDialog.isShowing())
                waitDialog.dismiss();
        }
    };

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Four cases hand a web path to the host through ILoadUrl; only booking opens a native
            // screen, BookingActivity with a title extra.
            switch (v.getId()) {
                case R.id.homefooter_container://点击下面的每日热点
                    mILoadUrl.loadWebUrl("/app/index.html#/project/list");
                    break;
                case R.id.homehead_company:
                    mILoadUrl.loadWebUrl("/app/index.html#/discover/1");
                    break;
                case R.id.homehead_building:
                    mILoadUrl.loadWebUrl("/app/index.html#/discover/2");
                    break;
                case R.id.homehead_show:
                    mILoadUrl.loadWebUrl("/app/index.html#/discover/3");
                    break;
                case R.id.homehead_booking:
                    Intent intent = new Intent(getActivity(),BookingActivity.class);
                    intent.putExtra("title","预约");
                    startActivity(intent);
                    break;
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            //不能下拉
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Sends the same stored coordinates each time; no page number is passed from here.
            mHotSizeModule.sendRequest(latitude, longitude);
        }
    };
}
