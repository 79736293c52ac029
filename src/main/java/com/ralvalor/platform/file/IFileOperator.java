package com.ralvalor.platform.file;

import java.io.File;

/**
 * 文件操作接口
 */
public interface IFileOperator {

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
    void writeUTF8(File file, String content, boolean append)
            throws AccessDeniedException, IllegalFileException;

    /**
     * 返回文件字节数
     * 
     * @param file
     *            检测文件
     * @return 文件字节数
     * @throws AccessDeniedException
     *             当操作文件过程中出现IOException，或者创建文件失败时，抛出该异常
     * @throws IllegalFileException
     *             file为null，或者file是文件夹
     */
    long bytesOfFile(File file)
            throws AccessDeniedException, IllegalFileException;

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
    String readUTF8(File file) throws IllegalFileException, AccessDeniedException;

    /**
     * 从文件 file 读取字符串，可以通过指定开始字符串和结束字符串，从中提取指定的段落。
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
     *             如果文件为null或是文件夹
     * @throws AccessDeniedException
     *             如果文件无法访问
     */
    String readUTF8(File file, String readFromString, String readToString)
            throws IllegalFileException, AccessDeniedException;

    /**
     * 删除文件。
     * <p>
     * 
     * @param file
     *            文件 file。
     * @return boolean true：文件删除成功或文件不存在。false：删除失败，原因可能是访问失败（如文件被锁住）等。
     * 
     * @throws IllegalFileException
     *             如果文件为null或是文件夹。
     */
    boolean deleteFile(File file)
            throws IllegalFileException, AccessDeniedException;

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
    boolean renameFile(File file, String newFileName)
            throws IllegalFileException;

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
    boolean renameFile(File file, File newFile) throws IllegalFileException;

    /**
     * 查找文件目录下文件名符合正规表达式的文件。
     * <p>
     * 
     * @param folder
     *            文件夹对象。不可为null。
     * @param regex
     *            正规表达式。不可为null。
     * @return 符合正规表达式的文件，若不存在，则返回null。
     * @throws IllegalFileException
     *             如果文件夹folder为null或对应的是文件。
     */
    File[] getFilesWithinRegex(File folder, String regex)
            throws IllegalFileException;

    /**
     * 从文件中用正则表达式查找对应字符串，并替换为指定字符串。
     * <p>
     * 1.只在第一个匹配的行中替换匹配到的字符串。
     * <p>
     * 2.正则表达式不能包含\r、\n，没有CRLF的文件都可以更改。
     * <p>
     * 
     * @param file
     *            文件对象。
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
    String replaceWithourCRLF(File file, String regex, String replacement)
            throws IllegalFileException, AccessDeniedException;

}
