/*
 * Fields of a fileupload request. Unlike the socket parameter classes in this package, it
 * implements HttpParams, whose cmd() gives the command name. It carries no user key or id, only
 * the file's extension, type, thumbnail flag and description.
 */
package com.obdevex.kids.network.request;

/**
 * 文件上传（头像），filetype "2" 图片，narrow "1" 同时生成缩略图
 */
public class FileUploadParams implements HttpParams {
    private String cmd = "fileupload";
    private String channel;
    private String fileextraname;
    private String filetype;
    private String narrow;
    private String description;

    public FileUploadParams(String fileextraname, String filetype, String narrow, String description){
        channel = "颐养通";
        this.fileextraname = fileextraname;
        this.filetype = filetype;
        this.narrow = narrow;
        this.description = description;
    }

    @Override
    public String cmd() {
        return cmd;
    }
}
