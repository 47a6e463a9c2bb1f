/*
 * Company profile strings: logo, name, id and project counts kept as text.
 */
package conn.owner.yi_qizhuang.bean;

public class ProfileInfo {
    public String logo;
    public String projectNum;
    public String workingProNum;
    public String finishProNum;
    public String companyName;
    public String companyId;
}
