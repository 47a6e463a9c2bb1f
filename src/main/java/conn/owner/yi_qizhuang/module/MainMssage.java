/*
 * Pairs a times string with a list of MssageInfo items. Both fields are mutable through setters,
 * and the list reference is stored as given, so changes made by its owner show through.
 */
package conn.owner.yi_qizhuang.module;

import conn.owner.yi_qizhuang.bean.MssageInfo;

import java.util.List;

public class MainMssage {
    private String times;
    /**
     * Not copied on set or get, and the constructor may leave it null.
     */
    private List<MssageInfo> mainInfoArrayList;

    public MainMssage(String times, List<MssageInfo> mainInfoArrayList) {
        this.times = times;
        this.mainInfoArrayList = mainInfoArrayList;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public List<MssageInfo> getMainInfoArrayList() {
        return mainInfoArrayList;
    }

    public void setMainInfoArrayList(List<MssageInfo> mainInfoArrayList) {
        this.mainInfoArrayList = mainInfoArrayList;
    }
}
