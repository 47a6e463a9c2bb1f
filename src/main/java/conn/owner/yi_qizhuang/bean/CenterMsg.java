/*
 * Groups four MsgInfo records: task, praise, at and comment.
 */
package conn.owner.yi_qizhuang.bean;

public class CenterMsg {

    public MsgInfo task;
    public MsgInfo praise;
    public MsgInfo at;
    public MsgInfo comment;
}
