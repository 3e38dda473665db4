package com.mivetec.es.communicate.framework;

/**
 * @ClassName: ResultHandler
 * @Description: 异步调用结果的回调
 */
public interface ResultHandler {
    /**
     * @param succeed 是否成功
     * @param tag     调用时传入的自定义数据
     */
    void onResult(boolean succeed, Object tag);
}
