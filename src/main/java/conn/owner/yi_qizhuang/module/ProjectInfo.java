/*
 * Adapts a NearbyProjectInfo bean to IProjectInfo for display. Image URLs are built from
 * Constant.IMG_URL with a photo id and a fixed size, and the label strings are assembled from the
 * bean's fields. Unlike CompanyInfo, the coordinate getters have no fallback.
 */
package conn.owner.yi_qizhuang.module;

import android.text.TextUtils;

import conn.owner.yi_qizhuang.R;
import conn.owner.yi_qizhuang.bean.NearbyProjectInfo;
import conn.owner.yi_qizhuang.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class ProjectInfo implements IProjectInfo {
	NearbyProjectInfo mData;

	public ProjectInfo(NearbyProjectInfo data) {
		this.mData = data;
	}

	@Override
	public List<String> getImgs() {
		// Gives an empty list for a null or empty photo list, and each entry is a 270x204 image
		// URL.
		List<String> list=new ArrayList<String>();
		List<String> mlist = mData.getPhotoList();
		if(mlist!=null&&mlist.size()!=0){
			for (String string : mlist) {
				list.add(Constant.IMG_URL+"photoId="+string+"&width=270&height=204");
			}
		}
		return list;
	}

	@Override
	public String getProjTaskDesc() {
		// Role name and person name are joined with no space, so the result reads: date, role and
		// name, event name, then "任务".
		return mData.getEventDate() + " " + mData.getRoleName() + "" + mData.getPersonName()+" "+ mData.getEventName()+"任务";
	}

	@Override
	public String getProjWorkerImg() {
		// An empty image value gives the drawable URI of the default avatar, a value starting with
		// "http" is used as is, and any other value is treated as a photo id for a 100x100 image.
		return TextUtils.isEmpty(mData.getImgUrl())?"drawable://" + R.drawable.avatar:
			(mData.getImgUrl().startsWith("http")?mData.getImgUrl():Constant.IMG_URL+"photoId="+mData.getImgUrl()+"&width=100&height=100");
	}

	@Override
	public double getLat() {
		// A non-numeric latitude throws NumberFormatException to the caller.
		return Double.parseDouble(mData.getLatitude());
	}

	@Override
	public double getLng() {
		// Same rule for the longitude as getLat.
		return Double.parseDouble(mData.getLongitude());
	}

	@Override
	public String getProjImag() {
		return Constant.IMG_URL+"photoId="+mData.getProjectImg()+"&width=270&height=204";
	}

	@Override
	public String getProjName() {
		return mData.getProjectName();
	}

	@Override
	public String getProjStage() {
		return mData.getStage();
	}

	@Override
	public String getProjId() {
		return mData.getProjectId();
	}

	@Override
	public String getProjDesc() { 
		// Area 90, house type "三室", style "x" and budget 10 give "90m2 三室 x 10万".
		return mData.getDecorationArea()+"m2 "+mData.getHouseType()+" "+mData.getDecorationStyle()+" "+mData.getDecorationBudget()+"万";
	}

	@Override
	public String getProjComment() {
		// 4 comments, 7 praises and 12 images give "评论:4 赞:7 图片:12".
		return "评论:"+mData.getCommentNum()+" "+"赞:"+mData.getPraiseNum()+" "+"图片:"+mData.getImgNum();
	}

	@Override
	public String getProjDistance() {
		return mData.getDistance();
	}
}
