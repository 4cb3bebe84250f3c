/*
 * Describes one jar to download, built from a JSON object holding name, url and size. It also
 * tracks the total and downloaded lengths that callers set while fetching.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.json.JSONObject;

/**
 * 一个待下载的jar: 更新站点给出的名字、地址和大小, 以及下载时的总长度和已下载长度
 */
public class DownloadItem {

    private String name;
    private String url;
    private long size;
    /**
     * Starts at 0 and is kept apart from size, the figure the site reports, until a caller sets it
     * during the download.
     */
    private long totalLength;
    /**
     * Bytes received so far; against totalLength it gives the download's share done.
     */
    private long downloadLength;

    public DownloadItem(String name, String url, long size) {
        this.name = name;
        this.url = url;
        this.size = size;
    }

    public DownloadItem(JSONObject jo) {
        this(jo.optString("name"), jo.optString("url"), jo.optLong("size"));
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setTotalLength(long totalLength) {
        this.totalLength = totalLength;
    }

    public long getDownloadLength() {
        return downloadLength;
    }

    public void setDownloadLength(long downloadLength) {
        this.downloadLength = downloadLength;
    }
}
