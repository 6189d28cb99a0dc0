/*
 * Holds the two video paths of one ad, one for each screen orientation.
 */
package com.zalbevo.video;

/**
 * 一条广告：横竖屏两个视频在广告服务器上的路径，也是在下载目录下的路径
 */
public class AdItem {
    public String landscapeUrl;
    public String portraitUrl;
}
