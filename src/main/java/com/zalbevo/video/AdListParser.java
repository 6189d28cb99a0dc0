/*
 * Turns the ad server's JSON reply into an AdListResponse; code and both URLs of every item are
 * required, and all other fields are optional.
 */
package com.zalbevo.video;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

class AdListParser {

    //不返回 null，空串或错误的 JSON 得到 code -1
    static AdListResponse parse(String json) {
        AdListResponse response = new AdListResponse();
        try {
            JSONObject obj = new JSONObject(json);
            // code is required, while a missing message or trackId becomes an empty string and a
            // missing interval becomes 0.
            response.code = obj.getInt("code");
            response.message = obj.optString("message");
            response.trackId = obj.optString("trackId");
            response.interval = obj.optInt("interval");
            response.items = new ArrayList<AdItem>();
            JSONArray items = obj.optJSONArray("items");
            for (int i = 0; items != null && i < items.length(); i++) {
                JSONObject o = items.getJSONObject(i);
                AdItem item = new AdItem();
                item.landscapeUrl = o.getString("landscapeUrl");
                item.portraitUrl = o.getString("portraitUrl");
                response.items.add(item);
            }
        } catch (JSONException e) {
            // Any JSON error marks the whole reply as failed, even when the server code was 1; for
            // example, one item without portraitUrl gives code -1.
            response.code = -1;
            response.message = "Bad ad list: " + e.getMessage();
        }
        return response;
    }
}
