/*
 * Wraps a public list of ResultItem entries under the field projectList.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

public class ResultList {
    public ArrayList<ResultItem> projectList;
}
