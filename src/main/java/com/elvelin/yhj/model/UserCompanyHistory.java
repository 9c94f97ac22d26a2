/*
 * Holds one row of USER_COMPANY_HISTORY: an id that may be auto-assigned, the buyer and company
 * ids as strings, and a date. UserCompanyHistoryDao reads and writes these fields by column
 * position.
 */
package com.elvelin.yhj.model;

import java.util.Date;

/**
 * 用户浏览过的商家：每个买家和商家一条，date 为最后一次浏览的时间
 */
public class UserCompanyHistory {

    /**
     * A boxed Long lets a new entity have no id. The DAO then lets SQLite assign one and writes it
     * back after the insert.
     */
    private Long id;
    private String buyerId;
    private String companyId;
    /**
     * Stored as epoch milliseconds in the DATE column; a null date stays null.
     */
    private Date date;

    public UserCompanyHistory() {
    }

    public UserCompanyHistory(Long id, String buyerId, String companyId, Date date) {
        this.id = id;
        this.buyerId = buyerId;
        this.companyId = companyId;
        this.date = date;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getBuyerId() {
        return buyerId;
    }

    public void setBuyerId(String buyerId) {
        this.buyerId = buyerId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
