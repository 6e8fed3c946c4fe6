/*
 * Declares one call that uploads a log message string to the server.
 */
package com.ralnebex.redpacketsdk.api;

/**
 * 将日志上传服务器接口
 */

public interface LogApi {

    void log(String msg);
}
