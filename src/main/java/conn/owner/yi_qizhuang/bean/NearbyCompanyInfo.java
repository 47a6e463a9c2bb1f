/*
 * Holds one company entry: name, logo, project count, a project's stage, house type and style,
 * distance, coordinates and photos. Every value is a String exposed only by a getter. Callers
 * parse latitude, longitude and distance themselves, and any field the reply lacks reads as null.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

/**
 * One company with its newest project, as the server sends it in companyList and as the company detail reply.
 */
public class NearbyCompanyInfo {
    private String companyId;
    private String companyName;
    private String logo;
    private String projectNum;
    private String stage;
    private String projectName;
    private String houseType;
    private String decorationStyle;
    private String distance;
    /**
     * Coordinates are text and must be parsed before use on a map; null when absent.
     */
    private String latitude;
    private String longitude;
    /**
     * Returned as the same list object, so changes made by a caller show in this entry.
     */
    private ArrayList<String> photoList;

    public String getCompanyId() {
        return companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getLogo() {
        return logo;
    }

    public String getProjectNum() {
        return projectNum;
    }

    public String getStage() {
        return stage;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getHouseType() {
        return houseType;
    }

    public String getDecorationStyle() {
        return decorationStyle;
    }

    public String getDistance() {
        return distance;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public ArrayList<String> getPhotoList() {
        return photoList;
    }
}
