/*
 * Read-only view of a nearby company and its newest project for display, with a logo URL, label
 * texts, image URLs, coordinates, project count and company id.
 */
package conn.owner.yi_qizhuang.module;

import java.util.ArrayList;

public interface ICompanyInfo {
	public String getCompanyLogo();
	public String getCompanyName();
	public String getCompanyDesc();
	public String getNewProjectStage();//最新工地阶段
	public String getNewProjectName();//最新工地名字
	public String getNewProjectStyle();//风格
	public ArrayList<String>getNewProjectImages();//图片
	public String getCompanyDistance();//距离
	public double getLat();//纬度
	public double getLng();//经度
	public String getProjectNum();//在建工地
	public String getCompanyId();//公司id
}
