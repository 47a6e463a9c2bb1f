/*
 * One message record with type, project, task, event and user fields, all kept as strings, so
 * numeric ones such as unreadNum must be parsed before comparing or adding.
 */
package conn.owner.yi_qizhuang.bean;

/**
 *接受信息结构
 *
 */
public class MsgInfo {

    public String messageType;// 消息类型编号
    public String projectName;
    public String projectId;
    public String taskId;
    public String unreadNum;// 未读消息数
    public String updateBy;
    public String date;// 更新日期
    public String createBy;
    public String taskName;
    public String createTime;
    public String eventName;
    public String taskType;
    public String userCompany;// 用户公司
    public String content;
    public String nickName;
    public String eventId;
    public String wxImgUrl;// 图片
    public String meTaskType;
}
