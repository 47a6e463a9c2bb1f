/*
 * Binds message records to rows of a message feed, reusing each inflated row through a ViewHolder
 * kept in the view's tag. For each row, getView picks an avatar, shows a date header only when the
 * date differs from the record above, and builds the action, title, sender, role and detail lines
 * from the string codes meTaskType, messageType and userCompany. Later steps can hide layout
 * blocks that earlier steps made visible, so the order of these steps decides the final
 * visibility. A click opens MessageDetailActivity with either task extras or project extras. Data
 * is replaced by setDatas or appended by addDataFirst, and only addDataFirst calls
 * notifyDataSetChanged.
 */
package conn.owner.yi_qizhuang.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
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
import conn.owner.yi_qizhuang.activity.MessageDetailActivity;
import conn.owner.yi_qizhuang.bean.MssageInfo;
import conn.owner.yi_qizhuang.util.Constant;
import conn.owner.yi_qizhuang.util.L;
import conn.owner.yi_qizhuang.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MainMessageAdapter extends BaseAdapter {
	/**
	 * Backs every position, and setHeadTitleVisible also reads the record just before the current
	 * one, so the list's order is the display order.
	 */
	private List<MssageInfo> dataList = new ArrayList<MssageInfo>();
	private int count = 0;
    /**
     * Scratch values written while binding a row; they hold the current and previous dates only
     * for the row being bound.
     */
    private String tempTime = "";
    private String preTime = "";
	private Context mContext;
	private DisplayImageOptions options;
	private LayoutInflater mInflater;
	public MainMessageAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The stub, an empty URI and a failed load all show the same logo drawable, and images are
		// cached in memory and on disc.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.logoimgs)
				.showImageForEmptyUri(R.drawable.logoimgs)
				.showImageOnFail(R.drawable.logoimgs).cacheInMemory(true)
				.cacheOnDisc(true).build();
	}

	public void clearData() {
		dataList.clear();
	}

	/**
	 * Appends the records after the current ones, then refreshes the list view.
	 */
	public void addDataFirst(List<MssageInfo> list) {
		dataList.addAll(list);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Replaces the contents but does not notify, so the list is not redrawn until
	 * notifyDataSetChanged is called.
	 */
	public void setDatas(List<MssageInfo> datas){
		if(dataList !=null){
			dataList.clear();
			dataList.addAll(datas);
		}
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id.
		return position;
	}

	/**
	 * Holds the child views found once when a row is inflated, so reused rows skip findViewById.
	 */
	private class ViewHolder {
        public TextView tv_tasklist_title;
        public CircleImageView circle_img;
        public TextView nick_title;
        public TextView nick_name;
        public TextView worker_over;
        public TextView img_nums;
        public ImageView imgs;
        public TextView detail_msg;
        public TextView timer;
        public TextView workerp;
        public LinearLayout oneLinear;
        public LinearLayout twoLinear;
    }
	
	/**
	 * Position 0 always shows its date. Any later row shows it only when it differs from the
	 * previous record's date. For example, dates A, A, B give headers on rows 0 and 2 only.
	 */
	private void setHeadTitleVisible(int num,ViewHolder holder,final MssageInfo info) {
		if (num == 0) {
            holder.timer.setVisibility(View.VISIBLE);
            holder.timer.setText(info.getDate());
        } else {
            tempTime = info.getDate();
            preTime = dataList.get(num-1).getDate();
            if (tempTime.equals(preTime)) {
                holder.timer.setVisibility(View.GONE);
            } else {
                holder.timer.setVisibility(View.VISIBLE);
                holder.timer.setText(info.getDate());
            }
        }
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			mHolder = new ViewHolder();
			// A new row is inflated only when no recycled view is offered. Otherwise the holder is
			// taken from the tag.
			convertView = mInflater.inflate(R.layout.msg_main, null);
			mHolder.oneLinear = (LinearLayout) convertView.findViewById(R.id.gone_linear1);
			mHolder.twoLinear = (LinearLayout) convertView.findViewById(R.id.gone_linear2);
			mHolder.timer = (TextView) convertView.findViewById(R.id.message_time_tag);
			mHolder.tv_tasklist_title = (TextView) convertView.findViewById(R.id.tv_tasklist_title);
			mHolder.nick_title = (TextView) convertView.findViewById(R.id.nick_title);
			mHolder.nick_name = (TextView) convertView.findViewById(R.id.nick_name);
			mHolder.worker_over = (TextView) convertView.findViewById(R.id.worker_over);
			mHolder.img_nums = (TextView) convertView.findViewById(R.id.img_nums);
			mHolder.imgs = (ImageView) convertView.findViewById(R.id.imgs);
			mHolder.detail_msg = (TextView) convertView.findViewById(R.id.detail_msg);
			mHolder.workerp = (TextView) convertView.findViewById(R.id.workerp);
			mHolder.circle_img = (CircleImageView) convertView.findViewById(R.id.circle_img);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		// At position 0 this value is kept until the log line after the bindings, because
		// setHeadTitleVisible leaves it unchanged for that row.
		final MssageInfo info = dataList.get(position);
		if(position == 0){
			tempTime = info.getDate();
		}
		setHeadTitleVisible(position, mHolder, info);
		if(TextUtils.isEmpty(info.getImgUrl())||info.getMeTaskType().equals("2")){
			if(TextUtils.isEmpty(info.getImgUrl())&&!info.getMeTaskType().equals("2")&&!info.getWxImgUrl().equals("")){
				ImageLoader.getInstance().displayImage(info.getWxImgUrl(), mHolder.circle_img, options);
			}else{
				ImageLoader.getInstance().displayImage("drawable://" + R.drawable.logoimgs, mHolder.circle_img, options);
			}
		}else{
			ImageLoader.getInstance().displayImage(Constant.IMG_URL + "photoId="
					+ info.getImgUrl() + "&width=" + 100 + "&height=" + 100,
					mHolder.circle_img, options);
		}
		L.e(info.getMessageType()+"------------");
		// Type "4" is tested first, so a type "4" row never reaches the message-type branches
		// below.
		// The photo count starts cleared; only the branches that show one set it again.
		mHolder.img_nums.setText("");
		// Recycled rows keep the last row's image state, so it is reset before the branches decide
		// again.
		mHolder.imgs.setBackgroundResource(0);
		mHolder.imgs.setVisibility(View.GONE);
		if(info.getMeTaskType().equals("4")){
			mHolder.worker_over.setText("分配了" + info.getTaskName() + "给你。");
		}else if(info.getMessageType().equals("1") && !info.getMeTaskType().equals("2") && !info.getMeTaskType().equals("4")){
			mHolder.worker_over.setText(info.getEventName());
			// photoNum must be a decimal integer string, or Integer.valueOf throws
			// NumberFormatException.
			if (Integer.valueOf(info.getPhotoNum()) > 0) {
				mHolder.img_nums.setText(info.getPhotoNum());
				mHolder.imgs.setVisibility(View.VISIBLE);
				mHolder.imgs.setBackgroundResource(R.drawable.image);
			}else {
				mHolder.img_nums.setText("");
				mHolder.imgs.setBackgroundResource(0);
				mHolder.imgs.setVisibility(View.GONE);
			}
		}else if(info.getMessageType().equals("4")){
			if(info.getMeTaskType().equals("1")){
				mHolder.worker_over.setText("完成了" + info.getTaskName() + "。");
			}else if(info.getMeTaskType().equals("3")){
				mHolder.worker_over.setText("更新了" + info.getTaskName() + "。");
			}else if(info.getMeTaskType().equals("5")){
				mHolder.worker_over.setText("打开了" + info.getTaskName() + "。");
			}
			if (Integer.valueOf(info.getPhotoNum()) > 0) {
				mHolder.img_nums.setText(info.getPhotoNum());
				mHolder.imgs.setVisibility(View.VISIBLE);
				mHolder.imgs.setBackgroundResource(R.drawable.image);
			} else {
				mHolder.img_nums.setText("");
				mHolder.imgs.setBackgroundResource(0);
				mHolder.imgs.setVisibility(View.GONE);
			}
			
		}else{
			mHolder.worker_over.setText("");
		}
		// The first block is hidden only when no action text was set and the photo count is
		// exactly "0".
		if(TextUtils.isEmpty(mHolder.worker_over.getText()) && info.getPhotoNum().equals("0")){
			mHolder.oneLinear.setVisibility(View.GONE);
		}else{
			mHolder.oneLinear.setVisibility(View.VISIBLE);
		}
		if(info.getMeTaskType().equals("1")){
			// The title is the project name, the task name and a phrase chosen by meTaskType.
			// messageType "4" appends the "(@你)" mention marker to every variant.
			mHolder.tv_tasklist_title.setText(info.getProjectName()+"  "+info.getTaskName()+"  完成啦！  "+(info.getMessageType().equals("4") ?"(@你)":""));
		}else if(info.getMeTaskType().equals("2")){
			mHolder.tv_tasklist_title.setText(info.getProjectName()+"  "+info.getTaskName()+"  要开始啦！  "+(info.getMessageType().equals("4") ?"(@你)":""));
		}else if(info.getMeTaskType().equals("3")){
			mHolder.tv_tasklist_title.setText(info.getProjectName()+"  "+info.getTaskName()+"  有更新啦！  "+(info.getMessageType().equals("4") ?"(@你)":""));
		}else if(info.getMeTaskType().equals("4")){
			mHolder.tv_tasklist_title.setText(info.getProjectName()+"  "+info.getTaskName()+"  分配给你啦！  "+(info.getMessageType().equals("4") ?"(@你)":""));
		}else if(info.getMeTaskType().equals("5")){
			mHolder.tv_tasklist_title.setText(info.getProjectName()+"  "+info.getTaskName()+"  被重新打开了！  "+(info.getMessageType().equals("4") ?"(@你)":""));
		}else{
			mHolder.tv_tasklist_title.setText(info.getProjectName()+"  "+info.getTaskName()+"  "+(info.getMessageType().equals("4") ?"(@你)":""));
		}
		// A "2" row with userCompany "2" or "1" gets a fixed sender label and hides the first
		// block and the content line. Any other userCompany falls through to the nickname branch.
		if(info.getMeTaskType().equals("2") && info.getUserCompany().equals("2")){
			mHolder.nick_title.setText("红星");
			mHolder.oneLinear.setVisibility(View.GONE);
			mHolder.workerp.setVisibility(View.GONE);
		}else if(info.getMeTaskType().equals("2") && info.getUserCompany().equals("1")){
			mHolder.nick_title.setText("一起装");
			mHolder.oneLinear.setVisibility(View.GONE);
			mHolder.workerp.setVisibility(View.GONE);
		} else {
			mHolder.nick_title.setText(info.getNickName());
			mHolder.workerp.setVisibility(View.VISIBLE);
		}
		// The role label is hidden for "2" rows of company "2" and whenever the role name is
		// empty. Its text is still set in both cases.
		if(info.getMeTaskType().equals("2") && info.getUserCompany().equals("2")){
			mHolder.nick_name.setVisibility(View.GONE);
		}else{
			mHolder.nick_name.setVisibility(View.VISIBLE);
			if(info.getRoleName().equals("")){
				mHolder.nick_name.setVisibility(View.GONE);
			}
		}
		mHolder.nick_name.setText("  "+info.getRoleName()+"  ");
		if(!info.getMeTaskType().equals("2")){
			// This runs after the visibility set earlier and overrides it, so messageType "2" and
			// "3" rows never show the first block.
			if(info.getMessageType().equals("3") || info.getMessageType().equals("2")){
				mHolder.oneLinear.setVisibility(View.GONE);
			}
			mHolder.workerp.setText(info.getContent());
		}else{
			mHolder.workerp.setText("");
		}
		if(info.getMeTaskType().equals("2")){
			// Only "2" rows show the detail line, built from the project name and the record's
			// date.
			mHolder.detail_msg.setVisibility(View.VISIBLE);
			mHolder.detail_msg.setText(info.getProjectName()+"将于"+info.getDate()+"开始，请安排好您的时间。");
		}else{
			mHolder.detail_msg.setText("");
			mHolder.detail_msg.setVisibility(View.GONE);
		}
		// The second block is hidden only when both the content field and the content line's text
		// are empty.
		if(info.getContent().equals("") && TextUtils.isEmpty(mHolder.workerp.getText())){
			mHolder.twoLinear.setVisibility(View.GONE);
		}else{
			mHolder.twoLinear.setVisibility(View.VISIBLE);
		}
		L.e(tempTime+"========"+info.getDate());
		// A new listener is set on each bind and captures this row's record, so a recycled view
		// opens the record it now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				L.e(info.getTaskId()+"=========="+info.getTaskType());
				Intent intents;
				// A task name with taskType "1" or "2" sends taskId and taskType. Anything else
				// sends projectId with taskType "0".
				if (!info.getTaskName().equals("")
						&& info.getTaskType().equals("1")) {
					intents = new Intent(mContext, MessageDetailActivity.class);
					intents.putExtra("taskId", info.getTaskId());
					intents.putExtra("taskType", info.getTaskType());
					mContext.startActivity(intents);
				} else if (!info.getTaskName().equals("")
						&& info.getTaskType().equals("2")) {
					Intent intent = new Intent(mContext, MessageDetailActivity.class);
					intent.putExtra("taskId", info.getTaskId());
					intent.putExtra("taskType", info.getTaskType());
					mContext.startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, MessageDetailActivity.class);
					intent.putExtra("projectId", info.getProjectId());
					intent.putExtra("taskType", "0");
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
