/*
 * Parses the remote config's data object once, in the constructor, into fields read through
 * getters. inform_type and compliance_review are required and throw JSONException when absent; the
 * other keys fall back to null or an empty array.
 */
package com.syvitia.sdk.bean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 远端主配置（/config 返回的 data）：
 * inform_type、app_rating_status、compliance_review、items（[{id,title,price}]）、event_collection
 */
public class IGGPrimaryAppConfig {
    private final String informType;
    private final String appRatingStatus;
    private final boolean complianceReview;
    private final JSONArray items;
    private final JSONObject eventCollection;

    /**
     * @throws JSONException 缺少 inform_type 或 compliance_review
     */
    public IGGPrimaryAppConfig(JSONObject data) throws JSONException {
        informType = data.getString("inform_type");
        // isNull is true both for a missing key and for JSON null, so either leaves the status
        // null.
        appRatingStatus = data.isNull("app_rating_status") ? null : data.getString("app_rating_status");
        complianceReview = data.getBoolean("compliance_review");
        JSONArray itemArray = data.optJSONArray("items");
        // optJSONArray also returns null when items is not an array, so that case becomes empty
        // too and getItems never returns null.
        items = itemArray != null ? itemArray : new JSONArray();
        eventCollection = data.optJSONObject("event_collection");
    }

    public String getInformType() {
        return informType;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public boolean isComplianceReview() {
        return complianceReview;
    }

    /**
     * 商品列表，每项 {"id":int,"title":String,"price":double(美元),"rmb_price":double(人民币)}
     */
    public JSONArray getItems() {
        return items;
    }

    /**
     * 事件采集配置，没有时为 null
     */
    public JSONObject getEventCollection() {
        return eventCollection;
    }
}
