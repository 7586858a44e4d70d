package com.valvalio.ec.unitdesk.utils;

/** 下载文件信息 */
public class FileDownloadInfo {
    /** 下载状态：下载中 */
    public static final int STATE_LOADING = 0;
    /** 下载状态：下载完成 */
    public static final int STATE_COMPLETED = 1;
    /** 下载状态：下载中断 */
    public static final int STATE_INTERRUPTED = 2;
    /** 下载状态：下载失败 */
    public static final int STATE_DOWNLOAD_FAIL = 3;

    /** 下载信息修改：刷新进度 */
    public static final int ACTION_REFRESH = 1;

    /** 下载Key：下载的URL */
    public String url;
    /** 下载的文件名 */
    public String name;
    /** 下载文件本地保存地址 */
    public String filePath;

    /** 是否可用 */
    public boolean enable;

    /** 文件总大小 */
    public long size;
    /** 已经下载大小 */
    public long loadedSize;
    /** 下载状态 */
    public int state;

}
