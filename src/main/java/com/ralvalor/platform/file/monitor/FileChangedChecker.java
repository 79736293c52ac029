/*
 * Detects changes to one file by comparing its last-modified time with the value seen at the
 * previous check. Each change is reported by only one call to check.
 */
package com.ralvalor.platform.file.monitor;

import java.io.File;

/**
 * 监测文件的修改
 */
class FileChangedChecker {

    private File file;
    private long lastModifyTime;

    /**
     * @param fileName
     *            文件名，对应的文件必须存在
     */
    public FileChangedChecker(String fileName) {
        file = new File(fileName);

        if (!file.exists()) {
            throw new IllegalArgumentException(
                    "文件名" + fileName + "对应的文件不存在");
        }

        // The baseline is taken at construction, so changes made before the checker exists are not
        // reported.
        lastModifyTime = file.lastModified();
    }

    /**
     * 如果检测到文件有变化，返回true
     * 
     * @return 文件修改时间是否有变化
     */
    public boolean check() {
        boolean isChanged = false;

        long curModifyTime = file.lastModified();
        // A deleted file gives lastModified 0, which differs from the stored time, so deletion
        // reports a change once.
        isChanged = (curModifyTime != lastModifyTime);

        if (isChanged) {
            lastModifyTime = curModifyTime;
        }

        return isChanged;
    }
}
