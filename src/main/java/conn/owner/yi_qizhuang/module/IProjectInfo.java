/*
 * Read-only view of a nearby project for display, with image URLs, label texts, coordinates, id,
 * stage and distance.
 */
package conn.owner.yi_qizhuang.module;

import java.util.List;

public interface IProjectInfo {
	public List<String> getImgs();

	public String getProjTaskDesc();

	public String getProjWorkerImg();

	public double getLat();

	public double getLng();

	public String getProjImag();

	public String getProjName();

	public String getProjStage();//阶段

	public String getProjId();

	public String getProjDesc();

	public String getProjComment();

	public String getProjDistance();
}
