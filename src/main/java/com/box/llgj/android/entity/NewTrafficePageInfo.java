/*
 * Plain serializable holder for one page record of fifteen string fields, with a getter and setter
 * for each and no logic. Every value is a String, so callers must parse any number or compare flag
 * values as strings themselves.
 */
package com.box.llgj.android.entity;

import java.io.Serializable;

public class NewTrafficePageInfo implements Serializable {

    /**
     * Fixed at 1; changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    private String V_ORDERLIMIT;
    private String ISSHOP;
    /**
     * The only field with a default: a new instance reports "0" here until set, while every other
     * getter returns null.
     */
    private String V_ISTRUE = "0" ;
    private String V_ORDERCOUNT;
    private String V_SCOPE;
    private String V_ISNEW;
    private String V_TIME;
    private String V_SORT;
    private String V_SIZE;
    private String V_MARKETMODE;
    private String V_COST;
    private String V_DESC;
    private String V_SCOPEID;
    private String V_CODE;
    private String V_TYPE;
    public String getV_ORDERLIMIT() {
        return V_ORDERLIMIT;
    }
    public void setV_ORDERLIMIT(String v_ORDERLIMIT) {
        V_ORDERLIMIT = v_ORDERLIMIT;
    }
    public String getISSHOP() {
        return ISSHOP;
    }
    public void setISSHOP(String iSSHOP) {
        ISSHOP = iSSHOP;
    }
    public String getV_ISTRUE() {
        return V_ISTRUE;
    }
    /**
     * Accepts null, which replaces the "0" default.
     */
    public void setV_ISTRUE(String v_ISTRUE) {
        V_ISTRUE = v_ISTRUE;
    }
    public String getV_ORDERCOUNT() {
        return V_ORDERCOUNT;
    }
    public void setV_ORDERCOUNT(String v_ORDERCOUNT) {
        V_ORDERCOUNT = v_ORDERCOUNT;
    }
    public String getV_SCOPE() {
        return V_SCOPE;
    }
    public void setV_SCOPE(String v_SCOPE) {
        V_SCOPE = v_SCOPE;
    }
    public String getV_ISNEW() {
        return V_ISNEW;
    }
    public void setV_ISNEW(String v_ISNEW) {
        V_ISNEW = v_ISNEW;
    }
    public String getV_TIME() {
        return V_TIME;
    }
    public void setV_TIME(String v_TIME) {
        V_TIME = v_TIME;
    }
    public String getV_SORT() {
        return V_SORT;
    }
    public void setV_SORT(String v_SORT) {
        V_SORT = v_SORT;
    }
    public String getV_SIZE() {
        return V_SIZE;
    }
    public void setV_SIZE(String v_SIZE) {
        V_SIZE = v_SIZE;
    }
    public String getV_MARKETMODE() {
        return V_MARKETMODE;
    }
    public void setV_MARKETMODE(String v_MARKETMODE) {
        V_MARKETMODE = v_MARKETMODE;
    }
    public String getV_COST() {
        return V_COST;
    }
    public void setV_COST(String v_COST) {
        V_COST = v_COST;
    }
    public String getV_DESC() {
        return V_DESC;
    }
    public void setV_DESC(String v_DESC) {
        V_DESC = v_DESC;
    }
    public String getV_SCOPEID() {
        return V_SCOPEID;
    }
    public void setV_SCOPEID(String v_SCOPEID) {
        V_SCOPEID = v_SCOPEID;
    }
    public String getV_CODE() {
        return V_CODE;
    }
    public void setV_CODE(String v_CODE) {
        V_CODE = v_CODE;
    }
    public String getV_TYPE() {
        return V_TYPE;
    }
    public void setV_TYPE(String v_TYPE) {
        V_TYPE = v_TYPE;
    }
    /**
     * Static accessor returning the serialVersionUID constant, 1; it is not a bean property and
     * carries no instance state.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
    
}
