/*
 * Three string fields for one promotion: title, image and content.
 */
package conn.owner.yi_qizhuang.bean;

public class Promotion {
    public String content;
    public String promImg;
    public String promTitle;
}
