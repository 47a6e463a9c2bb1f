/*
 * Builds a task-finished notice from a JSON object. The constructor reads taskName, finshDate and
 * finishedBy into a fixed Chinese sentence, takes the title from a string resource, and formats
 * the millisecond timestamp as a date. The notice has a green dot icon, type "finish" and an empty
 * URL.
 */
package conn.owner.yi_qizhuang.module;

import android.content.Context;

import conn.owner.yi_qizhuang.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageComplete implements IMessageItem {
	private Context mContext;
	private String title;
	private String detail;
	private String time;
	private String url = "";

	public MessageComplete(Context context, JSONObject jsonObject, long times)
			throws JSONException {

		this.mContext = context;

		// Any of the three keys missing throws JSONException out of the constructor, so no partial
		// item is built.
		title = mContext.getResources().getString(R.string.task_notice_complete);
		detail = "您好，您的“"
				+ jsonObject.getString("taskName")
				+ "”任务已经在“"
				+ jsonObject.getString("finshDate")
				+ "“由“"
				+ jsonObject.getString("finishedBy")
				+ "”完成。";

		// The date is formatted in the device's default time zone, so the same millisecond value
		// can print as different days on different devices.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
		time = simpleDateFormat.format(new Date(times));
	}

	@Override
	public String getType() {
		return IMessageItem.TYPE_COMPLETE;
	}

	@Override
	public int getIconResource() {
		return R.drawable.green_dot;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public String getDetail() {
		return detail;
	}

	@Override
	public String getTime() {
		return time;
	}

	@Override
	public String getUrl() {
		return url;
	}

}
