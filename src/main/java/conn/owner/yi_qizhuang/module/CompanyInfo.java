/*
 * Adapts a NearbyCompanyInfo bean to ICompanyInfo for display. It builds image URLs by appending a
 * photo id and a fixed size to Constant.IMG_URL, composes label strings from the bean's fields,
 * and parses the coordinate strings into doubles. Every getter reads the wrapped bean on each
 * call, so later changes to the bean show up in the results.
 */
package conn.owner.yi_qizhuang.module;

import conn.owner.yi_qizhuang.bean.NearbyCompanyInfo;
import conn.owner.yi_qizhuang.util.Constant;

import java.util.ArrayList;

public class CompanyInfo implements ICompanyInfo { 
	NearbyCompanyInfo mNearbyCompanyInfo;

	public CompanyInfo(NearbyCompanyInfo nearbyCompanyInfo) {
		this.mNearbyCompanyInfo=nearbyCompanyInfo;
	}

	@Override
	public String getCompanyLogo() {
		// With a logo id "abc", this returns IMG_URL + "photoId=abc&width=200&height=200".
		return Constant.IMG_URL+"photoId="+mNearbyCompanyInfo.getLogo()+"&width=200&height=200";
	}

	@Override
	public String getCompanyName() {
		return mNearbyCompanyInfo.getCompanyName();
	}

	@Override
	public String getCompanyDesc() {
		// A project count of "3" gives "3个在建工地 快去围观吧！".
		return mNearbyCompanyInfo.getProjectNum()+"个在建工地 快去围观吧！";
	}

	@Override
	public String getNewProjectStage() {
		return mNearbyCompanyInfo.getStage();
	}

	@Override
	public String getNewProjectName() {
		// Project name and house type are joined with no separator, and the decoration style
		// follows after one space.
		return mNearbyCompanyInfo.getProjectName()+mNearbyCompanyInfo.getHouseType()+" "+mNearbyCompanyInfo.getDecorationStyle();
	}
	
	@Override
	public String getNewProjectStyle() {
		return mNearbyCompanyInfo.getDecorationStyle();
	}

	@Override
	public ArrayList<String> getNewProjectImages() { 
		// Returns a new list on each call, which is empty rather than null when the bean has no
		// photos, and each entry is a 300x300 image URL.
		ArrayList<String>images=new ArrayList<String>();
		ArrayList<String>sourceData=mNearbyCompanyInfo.getPhotoList();
		if(sourceData!=null&&sourceData.size()!=0){
			for (String item : sourceData) {
				images.add(Constant.IMG_URL+"photoId="+item+"&width=300&height=300");
			}
		}
		return images;
	}

	@Override
	public String getCompanyDistance() {
		return "距离你"+mNearbyCompanyInfo.getDistance();
	}

	@Override
	public double getLat() {
		// Text that Double.parseDouble rejects with NumberFormatException makes the result 0.
		double parseDouble=0;
		try {
			parseDouble = Double.parseDouble(mNearbyCompanyInfo.getLatitude());
		} catch (NumberFormatException e) {
			 
		}
		return parseDouble;
	}
 
	@Override
	public double getLng() {
		// Same 0 fallback as getLat, applied to the longitude string.
		double parseDouble=0;
		try {
			parseDouble = Double.parseDouble(mNearbyCompanyInfo.getLongitude());
		} catch (NumberFormatException e) {
			 
		}
		return parseDouble;
	}

	@Override
	public String getProjectNum() {
		return mNearbyCompanyInfo.getProjectNum();
	}

	@Override
	public String getCompanyId() {
		return mNearbyCompanyInfo.getCompanyId();
	}
}
