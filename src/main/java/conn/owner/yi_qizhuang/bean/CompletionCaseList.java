/*
 * Wraps an ArrayList of CompletionCase behind a getter and setter. Nothing here creates the list,
 * so it is null until something sets it.
 */
package conn.owner.yi_qizhuang.bean;

import java.util.ArrayList;

public class CompletionCaseList {
    private ArrayList<CompletionCase> completionCaseList;

    public ArrayList<CompletionCase> getCompletionCaseList() {
        return completionCaseList;
    }

    public void setCompletionCaseList(ArrayList<CompletionCase> completionCaseList) {
        this.completionCaseList = completionCaseList;
    }
}
