/*
 * Provides UTF-8 file helpers through one shared instance: writing, reading a marked section,
 * deleting, renaming, listing by regex and replacing text in place. Public methods validate their
 * argument in one of two ways. checkFile rejects null, creates the file and its parent folders
 * when missing, then rejects directories. The other path only checks for null and existing
 * directories, so a missing file is left absent. Writes go through the private write method. Reads
 * decode line by line and rejoin the lines with CRLF, so original line endings are not kept. The
 * instance holds only constants, so the calls need no particular order.
 */
package com.ralvalor.platform.file;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件操作类
 */
public class FileOperator implements IFileOperator {

    /**
     * Created eagerly; the private constructor below keeps this the only instance, reached through
     * getInstance.
     */
    private static final FileOperator INSTANCE = new FileOperator();

    /**
     * 回车换行
     */
    public static final char[] CRLF = new char[] {'\r', '\n'};

    /**
     * 路径分割符
     */
    public static final char PATH_SEPERATOR = '/';

    /**
     * UTF-8字符集名称
     */
    private static final String UTF_8 = "UTF-8";

    private FileOperator() {
    }

    /**
     * @return 单例
     */
    public static FileOperator getInstance() {
        return INSTANCE;
    }

    /**
     * 写文件UTF8
     * 
     * @param file
     *            需要写入的文件，不存在时创建
     * @param content
     *            文件内容
     * @param append
     *            若为true，则文件内容以追加方式写入；若为false，则重新写入。
     * @throws AccessDeniedException
     *             当操作文件过程中出现IOException，或者创建文件失败时，抛出该异常
     * @throws IllegalFileException
     *             file为null，或者file是文件夹
     */
    @Override
    public void writeUTF8(File file, String content, boolean append)
            throws AccessDeniedException, IllegalFileException {
        // checkFile runs first, so a missing file is created empty, along with its parent folders,
        // before write opens it.
        checkFile(file);
        write(file, content, UTF_8, append);
    }

    /**
     * 返回文件字节数，文件不存在时先创建
     * 
     * @param file
     *            检测文件
     * @return 文件字节数
     * @throws AccessDeniedException
     *             当操作文件过程中出现IOException，或者创建文件失败时，抛出该异常
     * @throws IllegalFileException
     *             file为null，或者file是文件夹
     * 
     */
    @Override
    public long bytesOfFile(File file) throws AccessDeniedException,
            IllegalFileException {
        // Because checkFile creates a missing file as a side effect, an absent file ends up as a
        // new empty file and reports 0.
        checkFile(file);
        return file.length();
    }

    /**
     * 从文件读取字符串。
     * <p>
     * 
     * @param file
     *            文件对象。
     * @return 文件内容字符串，若文件不存在 则返回null。
     * @throws IllegalFileException
     *             如果文件为null或是文件夹。
     * @throws AccessDeniedException
     *             如果访问文件出现异常。
     */
    @Override
    public String readUTF8(File file) throws IllegalFileException,
            AccessDeniedException {
        // With both markers null, every line is kept. An existing but empty file still returns
        // null, because no line is read and startFound stays false.
        return readUTF8(file, null, null);
    }

    /**
     * 从文件读取字符串，可以通过指定开始字符串和结束字符串，从中提取指定的段落。
     * <p>
     * 例如，文件内容是：四大名著有《西游记》《三国演义》《水浒传》《红楼梦》， readFromString 赋值“《西游记》” ，
     * readToString赋值“《水浒传》” 。则读取结果是“《西游记》《三国演义》《水浒传》”。其逻辑是： <br/>
     * <ul>
     * <li>从头到尾扫描文件，查找 readFromString 所在的行 ，若没有该字符串，则返回结果为null；</li>
     * <li>若查找到的行含有 readToString，截取到readToString为止的字符串，加入结果后，结束扫描，返回结果；</li>
     * <li>若查找到的行不含有 readToString，加入结果，继续扫描；</li>
     * <li>若直到扫描结束都没有readToString，则返回null。</li>
     * </ul>
     * <p>
     * 
     * @param file
     *            文件对象。不可为null。
     * @param readFromString
     *            读取的匹配开始字符串。可为null，null表示从头开始匹配。
     * @param readToString
     *            读取的匹配结束字符串。可为null，null表示从开始字符串起到末尾结束。
     * @return 文件内容字符串，若文件不存在 ，或指定的开始和结束标记没有找到， 则返回null。
     * @throws IllegalFileException
     *             如果文件为null或是文件夹。
     * @throws AccessDeniedException
     *             如果访问文件出现异常。
     */
    @Override
    public String readUTF8(File file, String readFromString, String readToString)
            throws IllegalFileException, AccessDeniedException {
        // Checked here instead of through checkFile, so that reading never creates a missing file.
        if (null == file) {
            throw new IllegalFileException("传入文件非法，是null");
        }

        assertFileIsNotDirectory(file);

        if (!file.exists()) {
            return null;
        }

        StringBuffer strBuf = new StringBuffer();
        boolean startFound = false;
        boolean endFound = false;

        try {
            // readLine strips \n, \r or \r\n, and every kept line is later given CRLF. A file with
            // LF endings therefore comes back with CRLF between its lines.
            BufferedReader buf = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
            String temp = null;
            int index = -1;
            // Scanning stops on the line after the end marker is found; the rest of the file is
            // not read.
            while (!endFound && null != (temp = buf.readLine())) {
                index = -1;
                // 若还没有扫描到开始字符串所在的行
                if (!startFound) {
                    // 若没有指定开始字符串，则所有行都认为是开始行
                    if (null == readFromString) {
                        startFound = true;
                        // 若指定了开始字符串，则从开始字符串起的字符串算作合法字符串
                    } else {
                        // Text before the start marker on its own line is dropped. For example,
                        // the line "xx《西游记》yy" with the start marker "《西游记》" becomes "《西游记》yy".
                        index = temp.indexOf(readFromString);
                        if (index >= 0) {
                            temp = temp.substring(index);
                            startFound = true;
                        }
                    }
                }

                // Reset so that the index left by the start-marker search cannot trigger the end
                // branch. Without it, a null readToString would append the text "null".
                index = -1;

                if (startFound) {
                    if (null != readToString) {
                        // Searched in the already trimmed line, so on the start line an end marker
                        // that occurs before the start marker is ignored. If both markers are "A"
                        // and the line is "xAyA", the line is trimmed to "AyA", index is 0, and
                        // the result is just "A".
                        index = temp.indexOf(readToString);
                    }

                    if (index >= 0) {
                        endFound = true;
                        // The end marker itself is kept and the rest of its line is discarded.
                        temp = temp.substring(0, index) + readToString;
                    }
                    strBuf.append(temp).append(CRLF);
                }
            }

            buf.close();
        } catch (IOException e) {
            // An IOException from opening, decoding or reading is rethrown wrapped, so callers see
            // only the two checked exception types.
            throw new AccessDeniedException("访问文件出现异常。", e);
        }

        // 若没有指定结束字符串，则所有行都认为找到了结束行
        if (null == readToString) {
            // Without an end marker, reaching the end of the file counts as finding the end.
            endFound = true;
        }

        // Returns null when the start marker never appears, when the end marker never appears
        // after it, or when the file has no lines.
        if (!startFound || !endFound) {
            return null;
        }
        // Strips the CRLF after the last kept line. At least one line was appended, because
        // startFound is only set in an iteration that also appends. For lines "a" and "b" the
        // buffer "a\r\nb\r\n" has length 6 and is cut to 4, giving "a\r\nb".
        strBuf.setLength(strBuf.length() - CRLF.length);

        return strBuf.toString();
    }

    /**
     * 删除文件。
     * <p>
     * 
     * @param file
     *            文件对象。
     * @return boolean true：文件删除成功或文件不存在。false：删除失败，原因可能是访问失败（如文件被锁住）等。
     * 
     * @throws IllegalFileException
     *             如果文件为null或是文件夹。
     */
    @Override
    public boolean deleteFile(File file)
            throws IllegalFileException, AccessDeniedException {
        if (null == file) {
            throw new IllegalFileException("传入文件非法，是null");
        }

        // The existence check comes before the directory check, so a missing path reports success
        // without touching the file system.
        if (!file.exists()) {
            return true;
        }

        assertFileIsNotDirectory(file);

        // File.delete reports failure as false rather than throwing.
        return file.delete();
    }

    /**
     * 重命名文件。
     * <p>
     * 
     * @param file
     *            文件对象。
     * @param newFileName
     *            要重命名的新文件名。不是路径。
     * @return true：重命名成功；false：重命名失败。失败原因可能是访问失败（文件被占用）、文件不存在 等。
     * 
     * @throws IllegalFileException
     *             如果文件为null或是文件夹。
     */
    @Override
    public boolean renameFile(File file, String newFileName)
            throws IllegalFileException {
        if (null == file) {
            throw new IllegalFileException("传入文件非法，是null");
        }

        // getAbsoluteFile gives a bare relative name such as "a.txt" a parent folder to resolve
        // against. For example, /data/a.txt renamed to "b.txt" targets /data/b.txt.
        return renameFile(file, new File(file.getAbsoluteFile().getParentFile().getAbsolutePath()
                + PATH_SEPERATOR + newFileName));
    }

    /**
     * 重命名文件。
     * <p>
     * 
     * @param file
     *            需要改名的文件对象
     * @param newFile
     *            修改后文件对象，若已存在则被覆盖
     * @return true：重命名成功；false：重命名失败。失败原因可能是访问失败（文件被占用）、文件不存在 等。
     * 
     * @throws IllegalFileException
     *             如果文件为null或是文件夹。
     */
    @Override
    public boolean renameFile(File file, File newFile)
            throws IllegalFileException {
        if (null == file) {
            throw new IllegalFileException("传入文件非法，是null");
        }

        if (!file.exists()) {
            // A missing source file reports false rather than throwing.
            return false;
        }

        assertFileIsNotDirectory(file);

        /**
         * 如果新文件名的文件存在，则先进行删除
         */
        if (newFile.exists()) {
            // The result of deleting the existing target is ignored; whether the move then works
            // is left to renameTo.
            newFile.delete();
        } else {
            // Creates the target's parent folders so the file can move into a folder that does not
            // yet exist.
            newFile.getAbsoluteFile().getParentFile().mkdirs();
        }

        // File.renameTo reports failure as false rather than throwing.
        return file.renameTo(newFile);
    }

    /**
     * 查找文件夹下文件名符合正规表达式的文件。文件夹不存在时创建。
     * <p>
     * 
     * @param folder
     *            文件夹对象。不可为null。
     * @param regex
     *            正规表达式。不可为null。
     * @return 符合正规表达式的文件，若不存在，则返回null。
     * @throws IllegalFileException
     *             如果文件夹为null或对应的是文件。
     */
    @Override
    public File[] getFilesWithinRegex(File folder, String regex)
            throws IllegalFileException {
        // folderExists throws for null or for a plain file, and creates a missing folder. If that
        // creation fails, null is returned here. A folder that was just created is empty, so it
        // also ends in null below.
        if (!folderExists(folder)) {
            return null;
        }

        File[] files = folder.listFiles(new RegexFileFilter(regex));

        // 若长度为0，返回null
        if (null != files && files.length == 0) {
            // An empty match list becomes null, so null means no matches. listFiles itself also
            // returns null when the folder cannot be listed.
            return null;
        }

        return files;
    }

    /**
     * 从文件中用正则表达式查找对应字符串，并替换为指定字符串。
     * <p>
     * 1.只在第一个匹配的行中替换匹配到的字符串。
     * <p>
     * 2.正则表达式不能包含\r、\n，没有CRLF的文件都可以更改。
     * <p>
     * 
     * @param file
     *            文件对象，不存在时创建。
     * @param regex
     *            正规表达式。
     * @param replacement
     *            替换的目标字符串。
     * @return 被替换的字符串，若没有找到符合正规表达式的字符串，则返回null。
     * @throws IllegalFileException
     *             如果文件为null或是文件夹。
     * @throws AccessDeniedException
     *             如果访问文件出现异常。
     */
    @Override
    public String replaceWithourCRLF(File file, String regex, String replacement)
            throws IllegalFileException, AccessDeniedException {
        // checkFile has already created a missing file and rejected null and directories. A new
        // empty file is then rewritten with empty content, and the method returns null.
        checkFile(file);
        if (null == file) {
            throw new IllegalFileException("传入文件非法，是null");
        }

        assertFileIsNotDirectory(file);

        if (!file.exists()) {
            return null;
        }

        BufferedReader buf = null;
        // An invalid regex surfaces as the unchecked PatternSyntaxException from Pattern.compile,
        // before the file is opened.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = null;
        String temp = null;
        String resulting = null;
        StringBuffer strBuf = new StringBuffer();
        boolean found = false;

        try {
            buf = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF_8));
            // The whole file is buffered and rewritten even when nothing matches. Every line,
            // including the last, ends with CRLF afterwards.
            while (null != (temp = buf.readLine())) {
                // 若还没有找到匹配正则表达式的字符串，则查找并替换。
                if (!found) {
                    // Only the first match in the first matching line is replaced; later lines are
                    // copied unchanged.
                    matcher = pattern.matcher(temp);
                    // 若当前行找到了替换的字符串，则替换并结束查找。
                    if (matcher.find()) {
                        resulting = matcher.group();
                        // The replacement is spliced in literally, so "$" and "\" are not treated
                        // as group references. For example, the line "port=80" with regex "\d+"
                        // and replacement "8080" returns "80" and becomes "port=8080".
                        temp = temp.substring(0, matcher.start()) + replacement + temp.substring(matcher.end());
                        found = true;
                    }
                }

                strBuf.append(temp).append(CRLF);
            }

            // Safe to truncate and rewrite here because the complete new content is already held
            // in strBuf.
            write(file, strBuf.toString(), UTF_8, false);
        } catch (IOException e) {
            throw new AccessDeniedException("访问文件出现异常。", e);
        } finally {
            // Failures while closing the reader are ignored, so they cannot hide the result or an
            // earlier exception.
            try {
                if (null != buf) {
                    buf.close();
                }
            } catch (IOException e) {
            }
        }

        return resulting;
    }

    /**
     * 按指定字符集写文件，文件无法打开时不做任何操作。
     * 
     * @param file
     * @param content
     * @param charsetName
     * @param append
     * @throws AccessDeniedException
     *             写文件出现IO异常时抛出
     */
    private void write(File file, String content, String charsetName,
            boolean append) throws AccessDeniedException {
        FileOutputStream out = null;
        BufferedOutputStream buf = null;

        try {
            // When append is false, the file is truncated, so a previous content longer than the
            // new one leaves nothing behind.
            out = new FileOutputStream(file, append);
            buf = new BufferedOutputStream(out);
            // An unknown charset name throws UnsupportedEncodingException, an IOException, so it
            // is reported as AccessDeniedException.
            buf.write(content.getBytes(charsetName));
            buf.flush();
        } catch (FileNotFoundException e) {
            // 文件无法打开时忽略
        } catch (IOException e) {
            // This catch must follow the FileNotFoundException one, which is its subclass. An
            // unopenable file, such as one blocked by permissions, is therefore silently skipped
            // rather than reported.
            throw new AccessDeniedException(
                    file.getAbsolutePath() + "写文件失败，出现IO异常。", e);
        } finally {
            // Close failures are swallowed; buf is closed before the stream it wraps.
            try {
                if (null != buf) {
                    buf.close();
                }

                if (null != out) {
                    out.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * 查看文件夹是否存在，并判断是否为文件夹。若存在但不是文件夹，则抛异常。若不存在，则创建文件夹。
     * <p>
     * 
     * @param folder
     *            文件夹对象。
     * @return boolean true：文件夹已存在，或新创建了文件夹；false：创建文件夹失败。
     * 
     * @throws IllegalFileException
     *             如果文件夹为null或对应的是文件。
     */
    private boolean folderExists(File folder) throws IllegalFileException {
        if (null == folder) {
            throw new IllegalFileException("传入文件夹非法，是null");
        }

        if (!folder.exists()) {
            // Returns the result of mkdirs, so a failed creation makes getFilesWithinRegex return
            // null instead of throwing.
            return folder.mkdirs();
        }

        /**
         * 若存在，则判断是否是文件夹，若不是则抛异常。
         */
        if (!folder.isDirectory()) {
            // The path exists but is not a folder, so the caller's request cannot be met.
            throw new IllegalFileException(
                    folder.getAbsolutePath() + "不是文件夹。");
        }
        return true;
    }

    /**
     * 检查文件：为null或是文件夹时抛异常，不存在时创建。
     * 
     * @param file
     * @throws AccessDeniedException
     *             创建文件失败时抛出
     * @throws IllegalFileException
     *             文件为null或是文件夹时抛出
     */
    private void checkFile(File file)
            throws AccessDeniedException, IllegalFileException {
        if (null == file) {
            throw new IllegalFileException("传入文件非法，是null");
        }
        // Creation comes before the directory check. An existing directory passes createFile
        // unchanged, because it exists, and is rejected by the next call.
        createFile(file);
        assertFileIsNotDirectory(file);
    }

    /**
     * 创建文件。若已存在，则直接返回。否则创建文件，包括沿路径创建文件夹。 当创建文件过程中出现IOException，或者文件不存在但又创建失败时，抛异常。
     * <p>
     * 
     * @param file
     *            文件对象。不可为null。
     * @throws AccessDeniedException
     *             当操作文件过程中出现IOException，或者创建文件失败时，抛出该异常。
     */
    private void createFile(File file) throws AccessDeniedException {
        // exists is also true for directories, so they are left for assertFileIsNotDirectory to
        // reject.
        if (file.exists()) {
            return;
        }

        try {
            // getParentFile is null for a bare relative name, so no folders are made. The result
            // of mkdirs is not checked; a missing parent then surfaces as the IOException from
            // createNewFile.
            File parent = file.getParentFile();
            if (null != parent) {
                parent.mkdirs();
            }
            // createNewFile returns false only if something appeared at the path after the exists
            // check above.
            if (!file.createNewFile()) {
                throw new AccessDeniedException(
                        file.getAbsolutePath() + "文件创建失败。");
            }
        } catch (IOException e) {
            throw new AccessDeniedException(
                    file.getAbsolutePath() + "文件创建失败， " + "出现IO异常。", e);
        }
    }

    /**
     * 文件存在时，判断是否为文件夹，是则抛异常。
     * <p>
     * 
     * @param file
     *            文件对象。
     * 
     * @throws IllegalFileException
     *             如果文件是文件夹。
     */
    private void assertFileIsNotDirectory(File file)
            throws IllegalFileException {
        // A missing path passes, so callers may go on to create it afterwards.
        if (file.exists() && file.isDirectory()) {
            throw new IllegalFileException(file.getAbsolutePath() + "是文件夹，无法"
                    + "操作。");
        }

    }

}
