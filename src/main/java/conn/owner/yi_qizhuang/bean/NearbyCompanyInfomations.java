/*
 * Holds NearbyCompanyInfo items in companyList, which is read and replaced through getProjectList
 * and setProjectList; the field is package-private.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

public class NearbyCompanyInfomations {

    ArrayList<NearbyCompanyInfo> companyList;

    public ArrayList<NearbyCompanyInfo> getProjectList() {
        return companyList;
    }

    public void setProjectList(ArrayList<NearbyCompanyInfo> companyList) {
        this.companyList = companyList;
    }
}
