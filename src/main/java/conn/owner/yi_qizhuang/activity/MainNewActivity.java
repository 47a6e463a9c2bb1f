/*
 * Hosts the main tabbed screen, which combines a native home fragment with a Cordova web view
 * (appView) that shows discover, progress and person pages loaded from local HTML under baseURL. A
 * tab click calls a selecte* method to restyle the bottom bar and show or hide the web view, then
 * a loadURL* method that loads the page only when it differs from the current URL. When the web
 * view reports onPageFinished, onMessage matches the URL to choose the tab, the top-level or
 * sub-level chrome, the title, and whether the map and share buttons show. Back handling,
 * broadcasts and loadWebUrl coordinate through the needBack2Fragment and needCleanHistory flags. A
 * location client stores the latest coordinates, polling at a 20-second interval.
 */
package conn.owner.yi_qizhuang.activity;

import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.jauker.widget.BadgeView;
import com.loopj.android.http.JsonHttpResponseHandler;

import conn.owner.yi_qizhuang.Manifest;
import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.fragment.HomePageFragment;
import conn.owner.yi_qizhuang.inf.ILoadUrl;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.util.SPUtils;
import conn.owner.yi_qizhuang.view.ShareDialog;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MainNewActivity extends BaseCordovaActivity implements View.OnClickListener, ILoadUrl {

    private ImageButton imb_share;
    private TextView titleTv;
    private ImageButton imbtuBack;
    private LinearLayout discoveryBut;
    private LinearLayout projectBut;
    private LinearLayout perBut;
    private ImageView discoveryBut_img;
    private ImageButton imbMap;
    private ImageButton imbMsg;
    private ImageView projectBut_img;
    private ImageView perBut_img;
    private View line_space;
    private TextView discoveryBut_tv;
    private TextView projectBut_tv;
    private LinearLayout timeBut;
    private ImageView timeBut_img;
    private TextView timeBut_tv;
    private TextView perBut_tv;
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private BadgeView badgeView;
    private FrameLayout fl;//显示原生界面的容器
    private String mPersonId;
    /**
     * Set by loadWebUrl and consumed by the next onPageFinished, which clears web history once so
     * the page loaded from the fragment becomes the first history entry.
     */
    private boolean needCleanHistory;
    /**
     * Prefix for every loaded URL, so the string comparisons in the loadURL* methods only match
     * when the web view's URL uses the same prefix.
     */
    private String baseURL;
    /**
     * True while a page opened through loadWebUrl is showing; when web history is empty, back then
     * returns to the home fragment instead of reaching the exit prompt.
     */
    private boolean needBack2Fragment;
    private HomePageFragment mainpageContainer;
    /**
     * URL of the last finished page, as passed to onMessage; it is later handed to the share
     * dialog.
     */
    private String strData;
    private LocationClient mLocClient;
    private Context mContext;
    private long temptime = 0; // 用于计算两次点击back键的时间差，如果小于2秒则弹出退出确认框。


    private LinearLayout menubar;
    private ShareDialog weChatShareDialog;

    /**
     * Both patterns are anchored at the end and used with find(), so "…#/company/list" matches but
     * "…#/company/list/1" does not.
     */
    private Pattern mCompanyPattern = Pattern.compile("company/list$");
    private Pattern mProjectPattern = Pattern.compile("project/list$");
    /**
     * The first person page to finish is the one preloaded by onCreate, and it is ignored so the
     * home tab stays selected at startup; later person pages switch to the person tab.
     */
    private boolean isFirstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_activity1);

        // initData must run first because it sets mContext, which initView uses for the badge, and
        // baseURL, which loadURLPerson uses; findView must precede initView and initBaiduMap,
        // which use the views it fills.
        initData();
        findView();
        initView();
        initBaiduMap();

        // Home is selected, which hides the web view, while the person page preloads behind it.
        selecteMenuMain();
        loadURLPerson();

    }

    private void initData() {
        mContext = this;
        setFinishOnTouchOutside(true);
        mPersonId = getIntent().getStringExtra("personId");
        // 判断从哪个页面加载
        boolean isInDisk = (Boolean) SPUtils.get(this, "versionPage", false);
        // When the stored versionPage flag is true, pages load from the app's files directory;
        // otherwise they load from the bundled assets.
        baseURL = isInDisk ? "file:///" + getFilesDir() : "file:///android_asset";
        weChatShareDialog = new ShareDialog(this);
        weChatShareDialog.setCanceledOnTouchOutside(true);

    }

    //---------控制WebView的显示和隐藏------------
    private void showWebpage(boolean isShow) {
        // INVISIBLE rather than GONE is used, so the web view keeps its loaded page and history
        // while the home fragment is showing.
        appView.getView().setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }


    private void initBaiduMap() {
        // 百度地图
        mBaiduMap = mMapView.getMap();
        // 定位服务
        mLocClient = new LocationClient(this);
        // The listener only records coordinates; nothing draws on the map.
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient.registerLocationListener(myListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // 1000 * 20 = 20,000 ms between location requests.
        option.setScanSpan(1000 * 20);

        option.setAddrType("all");// 返回的定位结果包含地址信息
        option.setPriority(2); // 设置定位优先级
        option.setProdName("1qizhuang"); // 设置产品线名称
        mLocClient.setLocOption(option);
        mLocClient.start();
    }

    private void findView() {

        menubar = (LinearLayout) findViewById(R.id.linear_menu);
        fl = (FrameLayout) findViewById(R.id.frameLayout);
        timeBut = (LinearLayout) findViewById(R.id.tab_rb_a);
        imbtuBack = (ImageButton) findViewById(R.id.imbtu_back);
        titleTv = (TextView) findViewById(R.id.title_tv);

        discoveryBut = (LinearLayout) findViewById(R.id.tab_rb_b);
        projectBut = (LinearLayout) findViewById(R.id.tab_rb_c);
        perBut = (LinearLayout) findViewById(R.id.tab_rb_d);

        timeBut_img = (ImageView) findViewById(R.id.tab_rb_a_img);
        discoveryBut_img = (ImageView) findViewById(R.id.tab_rb_b_img);
        projectBut_img = (ImageView) findViewById(R.id.tab_rb_c_img);
        perBut_img = (ImageView) findViewById(R.id.tab_rb_d_img);
        imbMap = (ImageButton) findViewById(R.id.imb_map);
        imbMsg = (ImageButton) findViewById(R.id.imb_msg);
        imb_share = (ImageButton) findViewById(R.id.imb_share);
        line_space = findViewById(R.id.line_space);


        discoveryBut_tv = (TextView) findViewById(R.id.tab_rb_b_tv);
        projectBut_tv = (TextView) findViewById(R.id.tab_rb_c_tv);
        timeBut_tv = (TextView) findViewById(R.id.tab_rb_a_tv);
        perBut_tv = (TextView) findViewById(R.id.tab_rb_d_tv);

        mMapView = (MapView) findViewById(R.id.mapView);

    }

    private void initView() {
        badgeView = new BadgeView(mContext);
        badgeView.setTargetView(imbMsg);
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);

        imb_share.setOnClickListener(this);
        discoveryBut.setOnClickListener(this);
        perBut.setOnClickListener(this);
        projectBut.setOnClickListener(this);
        timeBut.setOnClickListener(this);
        imbMap.setOnClickListener(this);
        imbMsg.setOnClickListener(this);
        imbtuBack.setOnClickListener(this);
        // The web view is placed inside fl so that toggling its visibility switches between web
        // pages and the native home screen.
        fl.addView(appView.getView());
        initHomePageFragment();
        // The back button starts hidden because the screen opens at top level.
        imbtuBack.setVisibility(View.INVISIBLE);
    }


    /**
     * 加载Fragment
     */
    private void initHomePageFragment() {
        FragmentManager fm = getFragmentManager();
        // Looking the fragment up first means a fragment restored after the activity is recreated
        // is reused rather than a second one being added.
        mainpageContainer = (HomePageFragment) fm.findFragmentById(R.id.mainpage_fragment_container);
        if (mainpageContainer == null) {
            mainpageContainer = new HomePageFragment();
            Bundle bundle = new Bundle();
            bundle.putString("personId", mPersonId);
            mainpageContainer.setArguments(bundle);
            fm.beginTransaction().add(R.id.mainpage_fragment_container, mainpageContainer).commit();
        }

    }

    @Override
    public void onDestroy() {
        // 关闭定位图层
        mLocClient.stop();
        // 关闭地图
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
        // The unread count is refetched on every resume, for example after returning from the
        // message screen.
        getMsgNum();
    }

    /**
     * 获取未读消息数量
     */
    private void getMsgNum() {
        // A request is made only when the "exits" flag is true, and an unset flag defaults to
        // true; personId is re-read from storage, replacing the value taken from the launch
        // intent.
        if (SPUtils.get(this, "exits", Boolean.TRUE).equals(Boolean.TRUE)) {
            mPersonId = (String) SPUtils.get(this, "personId", "");
            YiQiZhuangApi.getMsgTital(msgHandler, mPersonId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imbtu_back:
                // Web history is walked first, and the fragment is returned to only when there is
                // no history left and the page came from loadWebUrl.
                if (appView.canGoBack()) {
                    appView.backHistory();
                } else {
                    // 如果不可以返回才回到首页的Fragment
                    if (needBack2Fragment) {
                        back2Fragment();
                    }
                }
                break;
            case R.id.imb_map:
                // The map target depends on the title, which onMessage sets to company_title for
                // company/list pages; any other title, such as the project list, opens
                // MapActivity.
                if (titleTv.getText().equals(getResources().getString(R.string.company_title))) {
                    Intent intent = new Intent(this, CompanyMapActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, MapActivity.class));
                }
                break;
            case R.id.imb_msg:
                Intent i = new Intent(this, MainMessageActivity.class);
                startActivity(i);
                break;
            case R.id.imb_share:
                // Shares the URL of the last finished page.
                shareDialog(strData);
                break;
            case R.id.tab_rb_a:
                // Home loads no URL because it is the native fragment, revealed when
                // selecteMenuMain hides the web view.
                selecteMenuMain();
                break;
            case R.id.tab_rb_b:
                selecteMenuDiscover();
                loadURLDiscover();
                break;
            case R.id.tab_rb_c:
                selecteProjectMenu();
                loadURLProgress();
                break;
            case R.id.tab_rb_d:
                selectePersonMenu();
                loadURLPerson();
                break;
            default:
                break;
        }
    }

    /**
     * 返回到首页Fragment
     */
    private void back2Fragment() {
        // The flag is cleared first so that the next back press at top level reaches the
        // double-press exit path; setUITopLevel restores the menu and clears web history.
        needBack2Fragment = false;
        setUITopLevel();
        selecteMenuMain();
    }

    /**
     * 分享
     */
    private void shareDialog(String strUrl) {
        weChatShareDialog.show();
        weChatShareDialog.getShareInfo(strUrl);
    }

    /**
     * Each setUI* method swaps one tab between its pressed drawable with blue text and its plain
     * drawable with grey text; each selecte* method calls all four with exactly one set to true.
     */
    private void setUIMain(boolean isPress) {
        timeBut_img.setBackgroundResource(isPress ? R.drawable.main_menu : R.drawable.main_menu_white);
        timeBut_tv.setTextColor(getResources().getColor(isPress ? R.color.blue : R.color.grey_color));
    }

    private void setUIDiscover(boolean isPress) {
        discoveryBut_img.setBackgroundResource(isPress ? R.drawable.ling_menu : R.drawable.ling_menu_white);
        discoveryBut_tv.setTextColor(getResources().getColor(isPress ? R.color.blue : R.color.grey_color));
    }

    private void setUIProgress(boolean isPress) {
        projectBut_img.setBackgroundResource(isPress ? R.drawable.progress_selecte : R.drawable.progress_unselecte);
        projectBut_tv.setTextColor(getResources().getColor(isPress ? R.color.blue : R.color.grey_color));
    }

    private void setUIPerson(boolean isPress) {
        perBut_img.setBackgroundResource(isPress ? R.drawable.persones : R.drawable.person_white);
        perBut_tv.setTextColor(getResources().getColor(isPress ? R.color.blue : R.color.grey_color));
    }

    private void selecteMenuMain() {
        titleTv.setText("首页");
        imbMap.setVisibility(View.INVISIBLE);
        imbMsg.setVisibility(View.VISIBLE);
        imb_share.setVisibility(View.INVISIBLE);

        setUIMain(true);
        setUIDiscover(false);
        setUIProgress(false);
        setUIPerson(false);
        showWebpage(false);

        //显示未读消息数量
        badgeView.setVisibility(badgeView.getBadgeCount() == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * The map button is left as it was here; onMessage hides it after calling this for discover
     * pages.
     */
    private void selecteMenuDiscover() {
        imbMsg.setVisibility(View.INVISIBLE);
        imb_share.setVisibility(View.INVISIBLE);
        titleTv.setText("发现");

        setUIMain(false);
        setUIDiscover(true);
        setUIProgress(false);
        setUIPerson(false);
        showWebpage(true);

        badgeView.setVisibility(View.INVISIBLE);
    }

    private void selecteProjectMenu() {
        imbMap.setVisibility(View.INVISIBLE);
        imbMsg.setVisibility(View.INVISIBLE);
        titleTv.setText("进度");
        imb_share.setVisibility(View.INVISIBLE);

        setUIMain(false);
        setUIDiscover(false);
        setUIProgress(true);
        setUIPerson(false);

        showWebpage(true);
        badgeView.setVisibility(View.INVISIBLE);
    }

    private void selectePersonMenu() {
        imbMap.setVisibility(View.INVISIBLE);
        imbMsg.setVisibility(View.INVISIBLE);
        imb_share.setVisibility(View.INVISIBLE);
        titleTv.setText("我");

        setUIMain(false);
        setUIDiscover(false);
        setUIProgress(false);
        setUIPerson(true);

        showWebpage(true);
        badgeView.setVisibility(View.INVISIBLE);
    }

    private void loadURLDiscover() {
        String loadURL = baseURL + "/app/index.html#/discover/1";
        // Skipping a load when the URL is already shown means tapping the same tab twice loads the
        // page only once and adds no extra history entry.
        if (!loadURL.equals(appView.getUrl())) {
            loadUrl(loadURL);
        }
    }

    private void loadURLProgress() {
        String loadURL = baseURL + "/app/index.html#/project/list/mine";
        if (!loadURL.equals(appView.getUrl())) {
            loadUrl(loadURL);
        }
    }

    private void loadURLPerson() {
        // mPersonId may have been replaced from storage by getMsgNum during onResume before this
        // runs again.
        String loadURL = baseURL + "/app/index.html#/person/index?pl_user=owner&personId=" + mPersonId;
        if (!loadURL.equals(appView.getUrl())) {
            loadUrl(loadURL);
        }

    }

    private JsonHttpResponseHandler msgHandler = new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(JSONObject response) {
            super.onSuccess(response);
            L.d(response.toString());
            try {
                // The count arrives as a string and is stored on the badge in every case; the
                // badge stays visible only when the message button is visible and the count is
                // nonzero.
                int msgNum = Integer.parseInt(response.getString("messageNum"));
                badgeView.setBadgeCount(msgNum);
                if (imbMsg.getVisibility() == View.VISIBLE && msgNum != 0) {
                    return;
                }
                // For example, a count of 2 arriving while the discover tab is open is hidden
                // here, and selecteMenuMain later shows it again because the stored count is
                // nonzero.
                badgeView.setVisibility(View.INVISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    // 按下back键执行退出
    @Override
    public boolean dispatchKeyEvent(android.view.KeyEvent event) {
        boolean bRet = false;
        // Back key order is: web history first, then the home fragment, then the double-press exit
        // prompt.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            bRet = true;
            if (appView.canGoBack()) {
                appView.backHistory();
            } else {
                if (needBack2Fragment) {
                    back2Fragment();
                } else {
                    // temptime starts at 0, so the first press always lands here and is consumed
                    // without exiting; with presses at t and t+1500 ms the second shows the
                    // dialog, but with presses at t and t+2500 ms the second counts as a new first
                    // press.
                    if ((System.currentTimeMillis() - temptime) > 2000)// 如果两次按键时间间隔大于2秒，则不退出
                    {
                        temptime = System.currentTimeMillis();// 更新上一次点击back键的时间
                        return bRet;
                    }
                    // Confirming the dialog runs exitClickListener.
                    DialogHelp.getConfirmDialog(this, null, "确定要退出吗", exitClickListener, null).show();
                    bRet = true;// 已处理该事件
                }
            }

        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            bRet = true;
        } else {
            bRet = super.dispatchKeyEvent(event);
        }
        return bRet;
    }

    View.OnClickListener exitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Confirmation hands this activity to ActivityManager's exitApp.
            ActivityManager.getActivityManager().exitApp(MainNewActivity.this);
        }
    };

    @Override
    public Object onMessage(String id, Object data) {
        // For onPageFinished, data is the finished URL, and the first contains() check that
        // matches decides the tab; a URL that matches none of them gets sub-level chrome.
        if ("onPageFinished".equals(id)) {
            strData = data.toString();
            if (strData.contains("/app/index.html#/index")) {
                setUITopLevel();
                selecteMenuMain();
            } else if (strData.contains("person/index")) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                } else {
                    setUITopLevel();
                    selectePersonMenu();
                }
            } else if (strData.contains("/project/list/mine")) {
                setUITopLevel();
                selecteProjectMenu();
            } else if (strData.contains("discover")) {
                setUITopLevel();
                selecteMenuDiscover();
                // selecteMenuDiscover does not change the map button, so it is hidden here.
                imbMap.setVisibility(View.INVISIBLE);
            } else {
                setUISubLevel();
            }

            // This check runs after the tab and level checks, so a company/list page keeps
            // sub-level chrome but shows the map button again and gets the title that onClick
            // compares against.
            if (mCompanyPattern.matcher(strData).find()) {
                imbMap.setVisibility(View.VISIBLE);
                titleTv.setText(getResources().getString(R.string.company_title));
            }

            if (mProjectPattern.matcher(strData).find()) {
                imbMap.setVisibility(View.VISIBLE);
                titleTv.setText(getResources().getString(R.string.project_list));
            }

            if (needCleanHistory) {
                needCleanHistory = false;
                // Clearing history once the page has loaded leaves canGoBack false, so the next
                // back press goes to the fragment through needBack2Fragment.
                appView.clearHistory();
            }

            // Runs last, after the level methods above have hidden the share button.
            if (weChatShareDialog.canShare(strData)) {
                imb_share.setVisibility(View.VISIBLE);
            }

        }
        return super.onMessage(id, data);
    }

    /**
     * 设置下级界面的UI
     */
    private void setUISubLevel() {
        // Hides the bottom menu and its divider, shows the back button and hides all header
        // actions; onMessage may show the map or share button again afterwards.
        menubar.setVisibility(View.GONE);
        line_space.setVisibility(View.GONE);
        imbtuBack.setVisibility(View.VISIBLE);
        imb_share.setVisibility(View.INVISIBLE);
        badgeView.setVisibility(View.INVISIBLE);
        imbMsg.setVisibility(View.INVISIBLE);
        imbMap.setVisibility(View.INVISIBLE);
    }

    /**
     * 设置最顶层的UI
     */
    private void setUITopLevel() {
        // Web history is cleared so that back from a tab page does not step into earlier pages;
        // the header actions are left untouched, and callers follow this with a selecte* method to
        // set them.
        menubar.setVisibility(View.VISIBLE);
        line_space.setVisibility(View.VISIBLE);
        imbtuBack.setVisibility(View.INVISIBLE);
        appView.clearHistory();
    }

    @Override
    public void loadWebUrl(String url) {
        // url is appended to baseURL, so "/app/index.html#/x" loads baseURL +
        // "/app/index.html#/x"; both flags are set so the next page finish clears history and back
        // then returns to the home screen.
        loadUrl(baseURL + url);
        showWebpage(true);
        needBack2Fragment = true;
        needCleanHistory = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("back");
        filter.addAction("mainpage");
        // The receiver is registered in onStart and unregistered in onStop, so broadcasts act only
        // while the activity is visible, and only from senders holding JPUSH_MESSAGE.
        MainNewActivity.this.registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MainNewActivity.this.unregisterReceiver(receiver);
    }


    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // "back" steps back in web history; "mainpage" restores the top-level chrome on the
            // home tab.
            if ("back".equals(action)) {
                appView.backHistory();
            } else if ("mainpage".equals(action)) {
                setUITopLevel();
                selecteMenuMain();
            }

        }

    };

    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location == null || mMapView == null)
                return;
            // Coordinates are stored as strings, so a latitude of 31.2 is saved as "31.2".
            SPUtils.put(MainNewActivity.this, "curLatitude", "" + location.getLatitude());
            SPUtils.put(MainNewActivity.this, "curLongitude", "" + location.getLongitude());
        }
    }

}
