/*
 * Accepts files whose bare name, not the path, fully matches a regular expression compiled once at
 * construction.
 */
package com.ralvalor.platform.file;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

/**
 * 按正规表达式过滤文件名的文件过滤器
 */
public class RegexFileFilter implements FileFilter {

    private final Pattern pattern;

    /**
     * @param regex
     *            文件名需匹配的正规表达式
     */
    public RegexFileFilter(String regex) {
        // An invalid regex fails here with PatternSyntaxException rather than on each accept.
        pattern = Pattern.compile(regex);
    }

    @Override
    public boolean accept(File file) {
        // matches needs the whole name to match, so the pattern "txt" rejects "a.txt".
        return pattern.matcher(file.getName()).matches();
    }

}
