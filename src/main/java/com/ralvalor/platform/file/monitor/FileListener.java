package com.ralvalor.platform.file.monitor;

/**
 * 文件通知监听器接口
 */
public interface FileListener {
    /**
     * 文件改变时调用的回调接口
     * 
     * @param fileName
     *            发生变化的文件名
     */
    public void onChanged(String fileName);
}
