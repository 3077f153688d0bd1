/*
 * Parses one product's JSON description into fields in the constructor and keeps the raw text for
 * toString.
 */
package com.elvato.game.stockmarket.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String itemType;
    String json;

    String productId;
    String type;
    String price;
    String title;
    String description;

    /**
     * itemType is stored as passed in, separately from the "type" value read from the JSON.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;
        // optString returns an empty string for a missing key, so only malformed JSON makes this
        // constructor throw JSONException.
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() { return productId; }
    public String getPrice() { return price; }
    public String getTitle() { return title; }
    public String getDescription() { return description; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
