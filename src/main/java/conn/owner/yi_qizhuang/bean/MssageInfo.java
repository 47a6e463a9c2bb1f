/*
 * Holds one message row as twenty String fields, each set once by the constructor. There are no
 * setters. createBy, createTime, unreadNum and updateTime are stored but have no getter. Counts
 * such as photoNum are kept as text, so callers must parse them before doing arithmetic.
 */
package conn.owner.yi_qizhuang.bean;

/**
 * One message row of the message list.
 */
public class MssageInfo {
    private String createBy;
    private String date;
    private String eventName;
    private String createTime;
    private String meTaskType;
    private String imgUrl;
    /**
     * A count kept as a String; an empty or non-numeric value fails when parsed.
     */
    private String photoNum;
    private String messageType;
    private String nickName;
    private String projectId;
    private String projectName;
    private String taskName;
    private String taskType;
    private String unreadNum;
    private String updateTime;
    private String userCompany;
    private String wxImgUrl;
    private String roleName;
    private String content;
    private String taskId;

    /**
     * The arguments are assigned to the fields in exactly this order. Because every parameter is a
     * String, passing two of them in swapped order compiles without error and silently swaps the
     * fields, so any call site must follow this order.
     */
    public MssageInfo(String createBy, String date, String eventName, String createTime, String meTaskType, String imgUrl, String photoNum, String messageType, String nickName, String projectId, String projectName, String taskName, String taskType, String unreadNum, String updateTime, String userCompany, String wxImgUrl, String roleName, String content, String taskId) {
        this.createBy = createBy;
        this.date = date;
        this.eventName = eventName;
        this.createTime = createTime;
        this.meTaskType = meTaskType;
        this.imgUrl = imgUrl;
        this.photoNum = photoNum;
        this.messageType = messageType;
        this.nickName = nickName;
        this.projectId = projectId;
        this.projectName = projectName;
        this.taskName = taskName;
        this.taskType = taskType;
        this.unreadNum = unreadNum;
        this.updateTime = updateTime;
        this.userCompany = userCompany;
        this.wxImgUrl = wxImgUrl;
        this.roleName = roleName;
        this.content = content;
        this.taskId = taskId;
    }

    public String getDate() {
        return date;
    }

    public String getEventName() {
        return eventName;
    }

    public String getMeTaskType() {
        return meTaskType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getPhotoNum() {
        return photoNum;
    }

    public String getMessageType() {
        return messageType;
    }

    public String getNickName() {
        return nickName;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getProjectName() {
        return projectName;
    }

    public String getTaskName() {
        return taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public String getUserCompany() {
        return userCompany;
    }

    public String getWxImgUrl() {
        return wxImgUrl;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getContent() {
        return content;
    }

    public String getTaskId() {
        return taskId;
    }
}
