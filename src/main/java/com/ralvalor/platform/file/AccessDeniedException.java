package com.ralvalor.platform.file;

/**
 * 文件访问异常类
 */
public class AccessDeniedException extends Exception {

    private static final long serialVersionUID = 2926868852379614504L;

    public AccessDeniedException() {
        super();
    }

    public AccessDeniedException(String arg0, Throwable arg1) {
        super(arg0, arg1);
    }

    public AccessDeniedException(String arg0) {
        super(arg0);
    }

    public AccessDeniedException(Throwable arg0) {
        super(arg0);
    }

}
