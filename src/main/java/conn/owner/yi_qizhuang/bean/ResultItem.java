package conn.owner.yi_qizhuang.bean;

public class ResultItem {
    /**
     * Every field, including decorationArea, is a string, so numeric use needs parsing first.
     */
    public String projectImg;//IMG
    public String projectName;//NAME
    public String houseType;//HOUSETYPE
    public String stage;//STAGE
    public String decorationArea;//DECORATIONAREA
    public String projectId;//ID
    public String taskPhoto;//TASKPHOTO
}
