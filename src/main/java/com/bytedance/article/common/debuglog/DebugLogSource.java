package com.bytedance.article.common.debuglog;

import java.util.List;

/**
 * debug log在上传时，各个日志的数据源统一接口
 */
public interface DebugLogSource {

    /**
     * 获取待上传的log文件名集合
     * @return 文件名集合
     */
    List<String> getPendingFiles();

    /**
     * 开始上传文件的一些准备工作
     */
    void beginUpload(String fileName);

    /**
     * 文件一次上传的收尾工作，这里的status主要是标记log上传状态，数据源可以根据实际情况来处理
     */
    void finishUpload(String fileName, boolean status);


}
