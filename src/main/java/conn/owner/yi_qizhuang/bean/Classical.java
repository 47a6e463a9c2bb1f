/*
 * Public string fields for a project: faceImg, name, house type, area, style.
 */
package conn.owner.yi_qizhuang.bean;

public class Classical {
    public String faceImg;
    public String projectName;
    public String houseType;
    public String area;
    public String decorationStyle;
}
