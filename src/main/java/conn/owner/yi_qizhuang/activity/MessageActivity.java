/*
 * Shows one category of messages, picked by the msgType extra, in a pull-to-refresh list that
 * loads earlier pages from the server. onCreate sets the title and sends the first request. Each
 * pull at the list's end calls initListData again, passing the dates cursor left by the last page.
 * msgHandler parses the reply into MssageInfo objects, gives them to the adapter and posts a code
 * to mHandler. mHandler ends the pull and either redraws the list (1) or shows a no-data toast
 * (2). Once a reply carries the over flag, pageNo stays at 1 and every later reply only gets the
 * toast.
 */
package conn.owner.yi_qizhuang.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.adapter.MainMessageAdapter;
import conn.owner.yi_qizhuang.api.YiQiZhuangApi;
import conn.owner.yi_qizhuang.bean.MssageInfo;
import conn.owner.yi_qizhuang.module.MainMssage;
import conn.owner.yi_qizhuang.util.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageActivity extends BaseActivity implements View.OnClickListener{
	private ImageButton btnBack;
	private TextView titles;
	private String personId;
	private MainMessageAdapter mChatAdapter;
	private static final int MESSAGES_PER_PAGE = 10;
	private PullToRefreshListView mMsgListView;
	private String msgType;
	/**
	 * Sent with every request and never changed, so each page asks for MESSAGES_PER_PAGE (10)
	 * entries.
	 */
	private int pageSize = MESSAGES_PER_PAGE;
	/**
	 * Paging cursor. It is empty for the first request. After each parsed page it holds that
	 * page's smallest date key, which is sent with the next request.
	 */
	private String dates = "";
	private int historyMsgIndex;
	private List<MssageInfo> msgArray;
	private int pageNo = 0;//set to 1 once the server reports there is nothing more to load
	private Context mContext;
	/**
	 * jsonArrays and keylist are scratch lists reused by msgHandler and cleared at the start of
	 * each parsed reply; mainList is not touched in this class.
	 */
	private List<JSONArray> jsonArrays = new ArrayList<JSONArray>();
	private List<MainMssage> mainList = new ArrayList<MainMssage>();
	private List<String> keylist = new ArrayList<String>();
	private TextView nodata;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.messagelist);
		mContext = this;
		personId = ((MainownerApplication)getApplication()).getId();
		msgType = getIntent().getStringExtra("msgType");
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		titles = (TextView)findViewById(R.id.title_msg);
		btnBack.setOnClickListener(this);
		
		// Without msgType the list is never set up and no request is sent, so only the no-data
		// text is shown.
		if(msgType==null){
			nodata = (TextView)findViewById(R.id.no_data);
			nodata.setVisibility(View.VISIBLE);
		}else{
			// The title follows msgType: "1" task reminders, "2" comments, "3" likes, and any
			// other value mentions.
			if(msgType.equals("1")){
				titles.setText("任务提醒");
			}else if(msgType.equals("2")){
				titles.setText("评论");
			}else if(msgType.equals("3")){
				titles.setText("赞");
			}else{
				titles.setText("@我");
			}
			initView();
			initListData();
		}


	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	private void initView(){
        mMsgListView = (PullToRefreshListView)findViewById(R.id.msglistview);
        // Only the end of the list can be pulled. The labels therefore go on the end loading
        // layout, which getLoadingLayoutProxy(false, true) selects despite the variable's name.
        mMsgListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout headLayout = mMsgListView.getLoadingLayoutProxy(false, true);
        headLayout.setPullLabel(getString(R.string.refreshlistview_head_notice_loadinghistory));
        headLayout.setRefreshingLabel(getString(R.string.refreshlistview_head_notice_loading));
        mMsgListView.setOnRefreshListener(refreshListener);
        DisplayMetrics metric = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metric);
        // The divider is converted from dp to pixels; for example, density 2.0 gives 4 × 2.0 = 8
        // px.
        mMsgListView.getRefreshableView().setDividerHeight((int)(4*metric.density));
        mChatAdapter = new MainMessageAdapter(this);
        mMsgListView.setAdapter(mChatAdapter);
	}
	
	private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            initListData();
        }
    };
    
    private JsonHttpResponseHandler msgHandler = new JsonHttpResponseHandler(){
		@Override
		@TargetApi(Build.VERSION_CODES.KITKAT)
		public void onSuccess(JSONObject response) {
			super.onSuccess(response);
			L.e(response.toString());
			try {
				JSONObject msgJson = response.getJSONObject("message");
				// This is checked before anything is parsed. Once an earlier page set the over
				// flag, this reply is dropped and the user only sees the no-data toast.
				if(pageNo==1){
					mHandler.sendEmptyMessage(2);
					return;
				}
				// The over entry is removed so that names() below does not treat it as a date key.
				// The rest of this last page is still shown.
				if(msgJson.has("over")){
					msgJson.remove("over");
					pageNo=1;
				}
				JSONArray arrayJ = msgJson.names();
				// names() returns null for an object with no keys, which happens when the message
				// object held only the over flag.
				if(arrayJ==null){
					mHandler.sendEmptyMessage(2);
					return;
				}
				L.e(arrayJ.length()+"-----------");
				if(arrayJ.length()==0){
					mHandler.sendEmptyMessage(2);
					return;
				}
				keylist.clear();
				jsonArrays.clear();
				for(int i = 0;i<arrayJ.length();i++){
					keylist.add(arrayJ.getString(i));
				}
				// Keys are sorted in descending string order, so the last one is the smallest. For
				// example, keys "a", "c", "b" become c, b, a, and dates becomes "a". The pages are
				// then read in that descending order.
				Collections.sort(keylist,Collections.reverseOrder());
				dates = keylist.get(keylist.size()-1);
				L.e("------"+dates);
				for(int k=0;k<keylist.size();k++){
					JSONArray arrayjson = msgJson.getJSONArray(keylist.get(k));
					L.e("++++"+keylist.get(k));
					jsonArrays.add(arrayjson);
				}
				// Every entry must carry all twenty fields, or getString throws and the page is
				// not handed to the adapter.
				msgArray = new ArrayList<MssageInfo>();
				for(int i=0;i<jsonArrays.size();i++){
					JSONArray arrays = jsonArrays.get(i);
					for(int j = 0;j<arrays.length();j++){
						JSONObject jsonob = arrays.getJSONObject(j);
						String createBy = jsonob.getString("createBy");
						String date = jsonob.getString("date");
						String eventName = jsonob.getString("eventName");
						String createTime = jsonob.getString("createTime");
						String meTaskType = jsonob.getString("meTaskType");
						String imgUrl = jsonob.getString("imgUrl");
						String photoNum = jsonob.getString("photoNum");
						String messageType = jsonob.getString("messageType");
						String nickName = jsonob.getString("nickName");
						String projectId = jsonob.getString("projectId");
						String projectName = jsonob.getString("projectName");
						String taskName = jsonob.getString("taskName");
						String taskType = jsonob.getString("taskType");
						String unreadNum = jsonob.getString("unreadNum");
						String updateTime = jsonob.getString("updateTime");
						String userCompany = jsonob.getString("userCompany");
						String wxImgUrl = jsonob.getString("wxImgUrl");
						String roleName = jsonob.getString("roleName");
						String content = jsonob.getString("content");
						String taskId = jsonob.getString("taskId");
						MssageInfo msginfo = new MssageInfo(createBy, date, eventName, createTime, meTaskType,
								imgUrl, photoNum, messageType, nickName, projectId, projectName, taskName, taskType, unreadNum
								, updateTime, userCompany, wxImgUrl, roleName, content, taskId);
					msgArray.add(msginfo);
					}
				}
        		} catch (JSONException e) {
        			e.printStackTrace();
        			// A page that fails to parse is dropped whole, like an empty one.
        			mHandler.sendEmptyMessage(2);
        			return;
        		}
			if (response != null) {
				// Reached only when every entry parsed. The whole page goes to the adapter's
				// addDataFirst, then code 1 redraws the list and ends the pull.
				mChatAdapter.addDataFirst(msgArray);
				mHandler.sendEmptyMessage(1);
			}
		}
	};
    
	/**
	 * Code 1 redraws the list and ends the pull. Code 2 ends the pull and shows a "no data" toast.
	 * Both are posted only by msgHandler.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mChatAdapter.notifyDataSetChanged();
				mMsgListView.onRefreshComplete();
				break;
			case 2:
				mMsgListView.onRefreshComplete();
				Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
		
	};
    
	private void initListData(){
		// Sends the user id, category, page size and current dates cursor. The reply always
		// arrives at msgHandler.
		YiQiZhuangApi.getMessage(personId, msgType, pageSize, dates, msgHandler);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.btn_back:
				// Closes through ActivityManager rather than calling finish() directly.
				ActivityManager.getActivityManager().closeActivity(this);
				break;
			default:
				break;
		}
	}
	
}
