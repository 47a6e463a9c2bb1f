/*
 * One songJiaoList item for the home banner: a url, two images and an id.
 */
package conn.owner.yi_qizhuang.bean;

/**
 * 主页data->songjiaoList的单个数据结构
 *
 */
public class ADInfo {
    public String url;
    public String beImg;// 主图
    public String afImg;// 副图
    public String songjiaoId;// id

    public ADInfo() {
    }

}
