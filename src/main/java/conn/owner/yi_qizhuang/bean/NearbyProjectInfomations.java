/*
 * Holds NearbyProjectInfo items in a package-private list, read and replaced through
 * getProjectList and setProjectList.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

public class NearbyProjectInfomations {
    ArrayList<NearbyProjectInfo> projectList;

    public ArrayList<NearbyProjectInfo> getProjectList() {
        return projectList;
    }

    public void setProjectList(ArrayList<NearbyProjectInfo> projectList) {
        this.projectList = projectList;
    }
}
