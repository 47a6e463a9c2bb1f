/*
 * Read-only holder for a project's name and image URL; fields that are not filled read as null.
 */
package conn.owner.yi_qizhuang.bean;

/**
 * A completed project's share data.
 */
public class ShowProject {
    private String projectName;
    private String imgUrl;

    public String getProjectName() {
        return projectName;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
