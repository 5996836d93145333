/*
 * Holds one package record of seven fields and moves lists of them between JSON and objects. Gson
 * writes the fields under their @SerializedName keys, the same keys jsonToObjectFromDataBase
 * reads, so the resultSet array built by listToJson can be fed back through convertPackageInfo.
 * ComparatoFlowPackageInfo orders records by flow3gSize.
 */
package com.box.llgj.android.entity;

import com.box.util.Logger;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FlowPackageInfo implements Serializable {
    /**
     * Static, so Gson leaves TAG out of the JSON it writes.
     */
    private static final String TAG = "FlowPackageInfo";
    @SerializedName("SETID")
    private String discountId;
    @SerializedName("SETNUMBER")
    private String discountCoding;
    /**
     * 优惠套餐名称
     */
    @SerializedName("SETDESC")
    private String discountName;
    /*
     * 套餐3G流量大小
     */
    @SerializedName("SETSIZE")
    private double flow3gSize;
    /*
     * 套餐价格
     */
    @SerializedName("SETPRICE")
    private String discountPrice;
    /*
     * 套餐类别
     */
    @SerializedName("SETTYPE")
    private int discountType;

    @SerializedName("SETUSERNUMBER")
    private int buyNumber;

    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public String getDiscountCoding() {
        return discountCoding;
    }

    public void setDiscountCoding(String discountCoding) {
        this.discountCoding = discountCoding;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public double getFlow3gSize() {
        return flow3gSize;
    }

    public void setFlow3gSize(double flow3gSize) {
        this.flow3gSize = flow3gSize;
    }

    public int getDiscountType() {
        return discountType;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public int getBuyNumber() {
        return buyNumber;
    }

    public void setBuyNumber(int buyNumber) {
        this.buyNumber = buyNumber;
    }

    /**
     * Missing keys give defaults rather than errors: empty strings, 0 for type, size and user
     * number, and "0" for the price, which is kept as a string. A null jsObject throws
     * NullPointerException.
     */
    public static FlowPackageInfo jsonToObjectFromDataBase(final JSONObject jsObject) throws JSONException {
        FlowPackageInfo bean = new FlowPackageInfo();
        bean.setDiscountCoding(jsObject.optString("SETNUMBER", ""));
        bean.setDiscountName(jsObject.optString("SETDESC", ""));
        bean.setDiscountType(jsObject.optInt("SETTYPE", 0));
        bean.setFlow3gSize(jsObject.optDouble("SETSIZE", 0));
        bean.setDiscountPrice(jsObject.optString("SETPRICE", "0"));
        bean.setDiscountId(jsObject.optString("SETID", ""));
        bean.setBuyNumber(jsObject.optInt("SETUSERNUMBER", 0));
        return bean;
    }

    /**
     * Null or empty lists give an empty string; otherwise the Gson array is wrapped as
     * {"code":0,"resultSet":[...],"updateCount":0}, the same keys
     * CheckVersionResult.getCheckVersionResult reads.
     */
    public static String listToJson(List<FlowPackageInfo> flowList) {
        if (flowList == null || flowList.size() <= 0 ) {
            return "";
        }
        StringBuffer sb = new StringBuffer("{\"code\":0,\"resultSet\":");
        try {
            Gson g = new Gson();
            sb.append(g.toJson(flowList));
        } catch (Exception e) {
        }
        sb.append(",\"updateCount\":0}");
        return sb.toString();
    }

    /**
     * Returns an empty list for null or empty arrays. Each element is cast to JSONObject; an
     * element that is not an object throws, the error is logged, and the loop stops, keeping the
     * records converted before it.
     */
    public static List<FlowPackageInfo> convertPackageInfo(final JSONArray resultJS) {
        List<FlowPackageInfo> orderList = new ArrayList<FlowPackageInfo>();
        if (resultJS == null) {
            return orderList;
        } else if (resultJS != null && resultJS.length() > 0) {
            try {
                int length = resultJS.length();
                JSONObject jsObject;
                FlowPackageInfo info;
                for (int i = 0; i < length; i++) {
                    jsObject = (JSONObject) resultJS.opt(i);
                    info = jsonToObjectFromDataBase(jsObject);
                    if (info != null) {
                        orderList.add(info);
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, e.getMessage(), e);
            }
        }

        return orderList;
    }

    public static class ComparatoFlowPackageInfo implements Comparator {
        @Override
        public int compare(Object c1, Object c2) {
            FlowPackageInfo packageInfo1 = (FlowPackageInfo) c1;
            FlowPackageInfo packageInfo2 = (FlowPackageInfo) c2;
            double size1 = packageInfo1.getFlow3gSize();
            double size2 = packageInfo2.getFlow3gSize();
            // Subtracts sizes and truncates to int: sizes 100 and 30 give 70, so in an ascending
            // sort the larger size comes later. Passing anything other than FlowPackageInfo throws
            // ClassCastException.
            return Double.valueOf(size1 - size2).intValue();
        }
    }
}
