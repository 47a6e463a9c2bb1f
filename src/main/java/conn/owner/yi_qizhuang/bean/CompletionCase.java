/*
 * Holds one finished project: its id, description, distance, owning company and photo ids, all
 * read-only. No constructor or setter assigns the fields, so any field left unfilled reads as
 * null.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

/**
 * One completed project of CompletionCaseList.
 */
public class CompletionCase {
    private String projectId;
    private String projectDesc;
    private String distance;
    private String companyName;
    private String companyId;
    /**
     * Returned as the same list object, not a copy.
     */
    private ArrayList<String> photoIds;

    public String getProjectId() {
        return projectId;
    }

    public String getProjectDesc() {
        return projectDesc;
    }

    public String getDistance() {
        return distance;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public ArrayList<String> getPhotoIds() {
        return photoIds;
    }
}
