/*
 * Gson data holder for one reply that carries a list of accounts and a total row count, bound to
 * the JSON keys "list" and "TotalRowCount".
 */
package com.syvitor.model.account;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AccountResponse {

    @SerializedName("list")
    @Expose
    private List<Accounts> list = null;
    @SerializedName("TotalRowCount")
    @Expose
    private Long totalRowCount;

    public List<Accounts> getList() {
        return list;
    }

    public void setList(List<Accounts> list) {
        this.list = list;
    }

    public Long getTotalRowCount() {
        return totalRowCount;
    }

    public void setTotalRowCount(Long totalRowCount) {
        this.totalRowCount = totalRowCount;
    }
}
