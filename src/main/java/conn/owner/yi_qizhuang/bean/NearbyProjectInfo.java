/*
 * Holds one project entry with twenty-two fields: identity, decoration details, counters, a dated
 * event with its person and role, location, owning company and photos. Every field has a getter
 * and no setter, so the values stay as received. Numbers and coordinates arrive as Strings, and a
 * field the reply omits reads as null.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

/**
 * One project as the server sends it in projectList, and as the project detail reply.
 */
public class NearbyProjectInfo {
    private String projectId;
    private String projectName;
    private String projectImg;
    private String stage;
    /**
     * Area and budget are kept as text; callers parse them and must handle null or empty values.
     */
    private String decorationArea;
    private String houseType;
    private String decorationStyle;
    private String decorationBudget;
    /**
     * The comment, praise and image counters are Strings, so they need parsing before comparing or
     * adding.
     */
    private String commentNum;
    private String praiseNum;
    private String imgNum;
    /**
     * The event date, role, person and event name together describe one event on this project.
     */
    private String eventDate;
    private String roleName;
    private String personName;
    private String eventName;
    private String imgUrl;
    /**
     * Coordinates and distance are text, parsed by callers when they place or sort projects.
     */
    private String latitude;
    private String longitude;
    private String distance;
    private String companyName;
    private String companyId;
    /**
     * Returned as the same list object, not a copy.
     */
    private ArrayList<String> photoList;

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getProjectImg() {
        return projectImg;
    }

    public String getStage() {
        return stage;
    }

    public String getDecorationArea() {
        return decorationArea;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getDecorationStyle() {
        return decorationStyle;
    }

    public String getDecorationBudget() {
        return decorationBudget;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public String getPraiseNum() {
        return praiseNum;
    }

    public String getImgNum() {
        return imgNum;
    }

    public String getEventDate() {
        return eventDate;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getPersonName() {
        return personName;
    }

    public String getEventName() {
        return eventName;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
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

    public ArrayList<String> getPhotoList() {
        return photoList;
    }
}
