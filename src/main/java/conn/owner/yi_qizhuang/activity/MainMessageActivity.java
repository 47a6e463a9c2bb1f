package conn.owner.yi_qizhuang.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.JsonHttpResponseHandler;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.bean.CenterMsg;
import conn.owner.yi_qizhuang.util.CommonUtils;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.DialogHelp;
import conn.owner.yi_qizhuang.util.HttpUtil;

import org.json.JSONObject;

/**
 * Summary screen with one row each for task, comment, like and @ messages. Each row shows the
 * newest message and its unread count, and tapping a row opens MessageActivity.
 */
public class MainMessageActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageButton backImg;
	
	// 任务信息
	private LinearLayout taskLinear;
	
	// 评论信息
	private LinearLayout chatLinear;
	
	// 点赞信息
	private LinearLayout goodLinear;
	
	// @信息
	private LinearLayout aLinear;
	
	
	private TextView taskMsgNum;
	private TextView chatMsgNum;
	private TextView goodMsgNum;
	private TextView aMsgNum;
	
	private TextView taskDetail;
	private TextView chatDetail;
	private TextView goodDetail;
	private TextView aDetail;
	
	private TextView taskDate;
	private TextView chatDate;
	private TextView goodDate;
	private TextView aDate;
	
	private Gson gson;
	private CenterMsg centerMsg = null;
	
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.messageitem);
		gson = new Gson();
		backImg = $(R.id.btn_back);
		
		taskLinear = $(R.id.task_linear);
		chatLinear = $(R.id.chat_linear);
		
		goodLinear = $(R.id.good_linear);
		aLinear = $(R.id.a_linear);
		
		taskMsgNum = $(R.id.msgNum_task);
		chatMsgNum = $(R.id.msgNum_chat);
		
		goodMsgNum = $(R.id.msgNum_good);
		aMsgNum = $(R.id.msgNum_a);
		
		taskDetail = $(R.id.task_detail);
		chatDetail = $(R.id.chat_detail);
		goodDetail = $(R.id.good_detail);
		aDetail = $(R.id.a_detail);
		
		taskDate = $(R.id.task_timer_tv);
		chatDate = $(R.id.chat_timer_tv);
		goodDate = $(R.id.good_timer_tv);
		aDate = $(R.id.a_timer_tv);
		
		// 点击事件
		taskLinear.setOnClickListener(this);
		chatLinear.setOnClickListener(this);
		
		goodLinear.setOnClickListener(this);
		aLinear.setOnClickListener(this);
		backImg.setOnClickListener(this);
		
		// The dialog is built once here and reused. onResume shows it and the reply, or its failure,
		// dismisses it.
		dialog = DialogHelp.createLoadingDialog(MainMessageActivity.this, "加载中...");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// This runs on every resume, so coming back from MessageActivity reloads the counts and
		// latest messages.
		dialog.show();
		initData();
	}
	
	// 查找控件
	@SuppressWarnings("unchecked")
	public <T> T $(int viewID) {
		// The cast is unchecked, so a wrong id-to-type match fails with ClassCastException where
		// the result is assigned, not here.
		return (T) findViewById(viewID);
	}
	
	private void initData() {
		// The id is appended directly after "personId=", so Constant.MSG_TITAL has to supply the
		// URL up to that parameter.
		HttpUtil.get(Constant.MSG_TITAL + "personId=" + ((MainownerApplication)getApplication()).getId(), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(org.json.JSONObject response) {
				super.onSuccess(response);
				dialog.dismiss();
				// Any of task, comment, praise and at may be missing from the response, so each
				// one is null-checked before its row is filled.
				centerMsg = gson.fromJson(String.valueOf(response), CenterMsg.class);
				
				//任务信息
				if(centerMsg.task != null){
					//角标的实现
					if(Integer.valueOf(centerMsg.task.unreadNum) > 0){
						// unreadNum arrives as a string and is parsed only to choose between
						// showing and hiding. The raw string is what gets displayed, so "3" shows
						// 3.
						taskMsgNum.setText(centerMsg.task.unreadNum);
						taskMsgNum.setVisibility(View.VISIBLE);
					}else{
						taskMsgNum.setVisibility(View.GONE);
					}
					//任务信息消息状况1是完成，2是开始，3是更新，4是分配
					if(centerMsg.task.meTaskType.equals("1")){
						// A type other than 1 to 4 leaves taskDetail with its previous text.
						taskDetail.setText(centerMsg.task.nickName + "完成了" + centerMsg.task.projectName + "的" + centerMsg.task.taskName + "任务。");
					}else if(centerMsg.task.meTaskType.equals("2")){
						taskDetail.setText(centerMsg.task.projectName + centerMsg.task.taskName + "要开始了。");
					}else if(centerMsg.task.meTaskType.equals("3")){
						taskDetail.setText(centerMsg.task.nickName + "更新了" + centerMsg.task.projectName + centerMsg.task.taskName + "任务。");
					}else if (centerMsg.task.meTaskType.equals("4")) {
						taskDetail.setText(centerMsg.task.projectName + centerMsg.task.taskName + "分配给你了。");
					}
					
					//时间
					taskDate.setText(CommonUtils.timeCompa(centerMsg.task.createTime));
				}else{
					taskMsgNum.setVisibility(View.GONE);
				}
				
				//评论信息 
				if(centerMsg.comment != null){
					//角标的实现
					if(Integer.valueOf(centerMsg.comment.unreadNum) > 0){
						chatMsgNum.setText(centerMsg.comment.unreadNum);
						chatMsgNum.setVisibility(View.VISIBLE);
					}else{
						chatMsgNum.setVisibility(View.GONE);
					}
					
					String detail = centerMsg.comment.nickName + "对" + centerMsg.comment.projectName +  "的" + centerMsg.comment.taskName + "评论的：" + centerMsg.comment.content;
					
					chatDetail.setText(detail);
					chatDate.setText(CommonUtils.timeCompa(centerMsg.comment.createTime));
				}else{
					chatMsgNum.setVisibility(View.GONE);
				}
				
				//点赞信息 
				if(centerMsg.praise != null){
					//角标的实现
					if(Integer.valueOf(centerMsg.praise.unreadNum) > 0){
						goodMsgNum.setText(centerMsg.praise.unreadNum);
						goodMsgNum.setVisibility(View.VISIBLE);
					}else{
						goodMsgNum.setVisibility(View.GONE);
					}
					
					String detail = centerMsg.praise.nickName + "对" + centerMsg.praise.projectName +  "的" + centerMsg.praise.taskName + "点了赞";
					
					goodDetail.setText(detail);
					goodDate.setText(CommonUtils.timeCompa(centerMsg.praise.createTime));
				}else{
					goodMsgNum.setVisibility(View.GONE);
				}
				
				//@信息 
				if(centerMsg.at != null){
					//角标的实现
					if(Integer.valueOf(centerMsg.at.unreadNum) > 0){
						aMsgNum.setText(centerMsg.at.unreadNum);
						aMsgNum.setVisibility(View.VISIBLE);
					}else{
						aMsgNum.setVisibility(View.GONE);
					}
					
					String detail = centerMsg.at.nickName + "在" + centerMsg.at.projectName +  "的" + centerMsg.at.taskName + "@你了。";
					
					aDetail.setText(detail);
					aDate.setText(CommonUtils.timeCompa(centerMsg.at.createTime));
				}else{
					aMsgNum.setVisibility(View.GONE);
				}
			};

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				super.onFailure(e, errorResponse);
				dialog.dismiss();
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		// Every row opens MessageActivity. The "msgType" extra is added only when that section was
		// present in the response.
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.task_linear:
			// centerMsg is assigned only in onSuccess and is null until then, so a row tapped
			// before a summary has loaded opens the list without a type.
			if(centerMsg == null || centerMsg.task == null){
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class));
			}else{
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class).putExtra("msgType", centerMsg.task.messageType));
			}
			break;
		case R.id.chat_linear:
			if(centerMsg == null || centerMsg.comment == null){
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class));
			}else{
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class).putExtra("msgType", centerMsg.comment.messageType));
			}
			break;
		case R.id.good_linear:
			if(centerMsg == null || centerMsg.praise == null){
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class));
			}else{
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class).putExtra("msgType", centerMsg.praise.messageType));
			}
			break;
		case R.id.a_linear:
			if(centerMsg == null || centerMsg.at == null){
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class));
			}else{
				startActivity(new Intent(MainMessageActivity.this,MessageActivity.class).putExtra("msgType", centerMsg.at.messageType));
			}
			break;

		default:
			break;
		}
	}

}
