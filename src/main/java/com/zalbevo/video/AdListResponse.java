/*
 * Carries one parsed list reply; items is only set when parsing got that far, so read it only
 * after checking that code is 1.
 */
package com.zalbevo.video;

import java.util.List;

/**
 * 广告服务器返回的广告列表，code 为 1 时成功
 */
class AdListResponse {
    int code;
    String message;
    String trackId;
    //请求间隔，秒
    int interval;
    List<AdItem> items;

    int getCode() {
        return code;
    }

    String getMessage() {
        return message;
    }

    List<AdItem> getItems() {
        return items;
    }
}
