/*
 * Wraps one page of feed results: a list of FeedsModel items plus next and totalContentCount, both
 * kept as strings with no parsing.
 */
package in.weldalix.cconnect.model_beans;

import java.util.ArrayList;

public class FeedsResponseModel {

    /**
     * Null until set, and getData returns the stored list itself rather than a copy.
     */
    private ArrayList<FeedsModel> data;
    private String next;
    private String totalContentCount;

    public ArrayList<FeedsModel> getData() {
        return data;
    }

    public String getNext() {
        return next;
    }

    public String getTotalContentCount() {
        return totalContentCount;
    }

    public void setData(ArrayList<FeedsModel> mData) {
        this.data = mData;
    }

    public void setNext(String mNext) {
        this.next = mNext;
    }

    public void setTotalContentCount(String mTotalContentCount) {
        this.totalContentCount = mTotalContentCount;
    }

}
