/*
 * String fields for a shared project and task: names, images and endDate.
 */
package conn.owner.yi_qizhuang.bean;

public class ShareInfo {
    public String projectName;
    public String endDate;
    public String projectImg;
    public String taskId;
    public String taskName;
    public String taskImg;
}
