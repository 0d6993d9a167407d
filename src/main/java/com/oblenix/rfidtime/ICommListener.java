package com.oblenix.rfidtime;

/**
 * 回调接口
 */
public interface ICommListener {
    /**
     * 接收数据的回调函数
     * @param data 接收到的数据缓存
     * @param offset 数据有效偏移量
     * @param length 数据长度
     */
    void onCommDataIn(byte[] data, int offset, int length);

    /**
     * 异常函数的回调函数
     * @param errorMsg 异常错误信息
     */
    void onExceptionHappen(String errorMsg);
}
