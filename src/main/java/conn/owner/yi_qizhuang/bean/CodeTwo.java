/*
 * Public fields for a person's names, a roleName array and a project name.
 */
package conn.owner.yi_qizhuang.bean;

public class CodeTwo {
    public String personName;
    public String nickName;
    public String[] roleName;
    public String projectName;
}
