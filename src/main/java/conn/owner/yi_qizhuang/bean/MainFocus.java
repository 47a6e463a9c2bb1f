/*
 * Home data that Gson fills in HomePageFragment; songJiaoList feeds the ScrollBanner.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

/**
 * 主页 data 数据结构
 *
 */
public class MainFocus {

    public ArrayList<ADInfo> songJiaoList;

    public MainFocus() {
    }


}
