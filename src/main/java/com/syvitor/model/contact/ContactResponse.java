/*
 * Gson data holder for one page of contacts: the contact list, the paging and ordering values sent
 * back with it, and the total row count. The fields are filled by deserialization or by the
 * setters, and they are read back unchanged through the getters.
 */
package com.syvitor.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ContactResponse {

    @SerializedName("list")
    @Expose
    private List<Contacts> list = null;
    @SerializedName("orderBy")
    @Expose
    private Object orderBy;
    @SerializedName("orderDirection")
    @Expose
    private Object orderDirection;
    @SerializedName("startIndex")
    @Expose
    private Object startIndex;
    @SerializedName("pageSize")
    @Expose
    private Object pageSize;
    @SerializedName("TotalRowCount")
    @Expose
    private Long totalRowCount;

    /**
     * No args constructor for use in serialization
     *
     */
    public ContactResponse() {
    }

    public List<Contacts> getList() {
        return list;
    }

    public void setList(List<Contacts> list) {
        this.list = list;
    }

    public Long getTotalRowCount() {
        return totalRowCount;
    }

    public void setTotalRowCount(Long totalRowCount) {
        this.totalRowCount = totalRowCount;
    }

    public Object getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(Object orderBy) {
        this.orderBy = orderBy;
    }

    public Object getOrderDirection() {
        return orderDirection;
    }

    public void setOrderDirection(Object orderDirection) {
        this.orderDirection = orderDirection;
    }

    public Object getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(Object startIndex) {
        this.startIndex = startIndex;
    }

    public Object getPageSize() {
        return pageSize;
    }

    public void setPageSize(Object pageSize) {
        this.pageSize = pageSize;
    }

}
