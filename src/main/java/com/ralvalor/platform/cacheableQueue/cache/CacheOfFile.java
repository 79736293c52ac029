/*
 * Keeps each queue's elements as text lines on disk, in one directory per queue key under the
 * configured path. Ids 1 to 1000 go in the first numbered file, 1001 to 2000 in the second, and so
 * on. init must succeed first: it tests the directory by creating, renaming and deleting a probe
 * file, and until then every other public method throws UninitializedException. add and setElement
 * write one encoded line into the file for the id, and getElements walks the requested range file
 * by file, decoding lines back into a list. saveLastDoneId records progress in liod and moves the
 * previous file to unused when the done id is a file's first id, while recover reads liod and the
 * highest stored id back into a queue.
 */
package com.ralvalor.platform.cacheableQueue.cache;

import com.ralvalor.platform.cacheableQueue.CacheableQueue;
import com.ralvalor.platform.cacheableQueue.exception.QueueCacheAccessFailureException;
import com.ralvalor.platform.cacheableQueue.exception.UninitializedException;
import com.ralvalor.platform.cacheableQueue.exception.UnknownElementClassException;
import com.ralvalor.platform.file.AccessDeniedException;
import com.ralvalor.platform.file.FileOperator;
import com.ralvalor.platform.file.IllegalFileException;
import com.ralvalor.platform.util.json.JSONException;
import com.ralvalor.platform.util.json.JSONUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 文件方式存储的具体实现。
 * <p>每SUM_OF_ELEMENTS_PER_FILE（1000）个元素保存在一个文件中，文件名为ELEMENTS_FILE_NAME（elements.）加文件序号，即id为1-1000的元素在elements.1中，1001-2000的在elements.2中，以此类推。
 * <p>每个元素占一行，格式为^^^id^^^JSON$$$id$$$。已完成的最后一个id保存在liod文件中，已处理完的缓存文件会被移入unused目录。
 * 目录结构：
 * <pre>
 * -{path}
 *      -{key}
 *          liod
 *          elements.2
 *          elements.3
 *          -unused
 *              elements.1
 * </pre>
 */
public class CacheOfFile extends AbstractCache {

    /**
     * The only key read from the constructor map; its value is the root directory.
     */
    public static final String PATH_KEY = "path";

    private Map<String, String> parameters;
    /**
     * Volatile, so the true that init writes in one thread is seen by callers in other threads. It
     * is set only after the probe file round trip succeeds.
     */
    private volatile boolean isInited;
    private String path;
    
    private static final String CACHE_ACCESS_FAILURE_DESC = "文件缓存访问失败，无权限。";
    private static final String UNINITIALIZED = "文件缓存还未初始化。";
    private static final String IO_EXCEPTION_DESC = "文件缓存访问IO异常。";
    private static final String ILLEGAL_FILE_DESC = "文件缓存访问失败，不是文件或文件夹。";
    private static final String BAD_CACHE = "缓存的文件被破坏。";
    
    /**
     * Names of the probe file that init creates in the root directory, renames, and then deletes.
     */
    private static final String TEST_FILE1 = "config.test1";
    private static final String TEST_FILE2 = "config.test2";
    
    private static final String ELEMENTS_FILE_NAME = "elements.";
    private static final String KEY_LAST_ID_OF_DONE = "liod";
    /**
     * Ids per file. getFileNameOfCache, calculateIdTo and moveUnusedCacheFileBeforeId all take
     * file boundaries from this value.
     */
    private static final int SUM_OF_ELEMENTS_PER_FILE = 1000;

    private static final char BEGIN_OF_REGEX = '^';
    private static final char END_OF_REGEX = '$';
    private static final char ASTERISK = '*';
    private static final char DOT = '.';
    
    /**
     * 构造参数为{PATH_KEY:value(value为文件缓存的路径)}
     * @param parameters 构造参数，为{PATH_KEY:value(value为文件缓存的路径)}
     */
    public CacheOfFile(Map<String, String> parameters) {
        this.parameters = parameters;
    }
    
    @Override
    public void init() throws QueueCacheAccessFailureException {
        // A missing path entry fails here and leaves isInited false.
        path = parameters.get(PATH_KEY);
        if (path == null) {
            throw new QueueCacheAccessFailureException("参数异常，未传入缓存文件夹路径。");
        }
        
        // 测试“创建-重命名-删除”
        try {
            // The probe sits directly under path, not under a queue key folder. It uses the same
            // write, rename and delete calls that the cache uses later.
            File file1 = new File(path + '/' + TEST_FILE1);
            FileOperator.getInstance().writeUTF8(file1, TEST_FILE1, true);
            FileOperator.getInstance().renameFile(file1, TEST_FILE2);
            FileOperator.getInstance().deleteFile(new File(path + '/' + TEST_FILE2));
        } catch (AccessDeniedException e) {
            throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
        }
        
        isInited = true;
    }
    
    @Override
    public void add(String key, Object element, long id) throws UninitializedException, JSONException, QueueCacheAccessFailureException {
        isInited();
        checkId(id);
        
        try {
            // The encoded line plus the CRLF built in the static block goes to the file chosen by
            // the id; for example, id 1500 goes to {path}/{key}/elements.2.
            FileOperator.getInstance().writeUTF8(
                    new File(getFileNameOfCache(key, false, id)), 
                    getSerializableStringOfElement4Saving(element, id) + CRLF, 
                    true);
        } catch (AccessDeniedException e) {
            throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
        }
    }
    
    @Override
    public void setElement(String key, long id, Object element) throws UninitializedException, JSONException, QueueCacheAccessFailureException {
        isInited();
        checkId(id);

        // 根据id确定元素所在的文件，匹配该元素所在的行，然后替换；未找到时追加。
        String resulting = null;
        try {
            // The markers are escaped so they match literally. For id 12 the pattern becomes
            // \^\^\^12\^\^\^.*\$\$\$12\$\$\$, which matches the line that add wrote for id 12.
            resulting = FileOperator.getInstance().replaceWithourCRLF(
                    new File(getFileNameOfCache(key, false, id)), 
                    new StringBuilder()
                        .append(TRIPLE_ESC_CARAT).append(id).append(TRIPLE_ESC_CARAT)
                        .append(DOT).append(ASTERISK)
                        .append(TRIPLE_ESC_DOLLAR_SIGN).append(id).append(TRIPLE_ESC_DOLLAR_SIGN)
                        .toString(),
                    getSerializableStringOfElement4Saving(element, id));
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
        } catch (AccessDeniedException e) {
            throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
        }

        // A null result from the replace call falls back to add, which writes a new line for the
        // id.
        if (resulting == null) {
            add(key, element, id);
        }
    }

    @Override
    public <T> List<T> getElements(String key, long idFrom, long idTo, Class<T> clazz) throws UnknownElementClassException, UninitializedException, JSONException, QueueCacheAccessFailureException {
        isInited();
        
        // Both ends must be positive, but their order is free: a descending request is swapped
        // below, and isAsc remembers the order.
        checkId(idFrom);
        checkId(idTo);
        
        long thisIdTo = 0;
        boolean isAsc = idFrom <= idTo;
        if (!isAsc) {
            long temp = idFrom;
            idFrom = idTo;
            idTo = temp;
        }
        
        int length = calculateElementsLength(idFrom, idTo);
        List<T> elements = new ArrayList<T>(length);
        
        // Filling with nulls first lets putElementInList set values by index. Any id with no
        // stored line, including ids whose file was moved to unused, stays null in the result.
        for (int i = 0; i < length; ++i) {
            elements.add(null);
        }
        
        // 按缓存文件分段读取。
        for (long thisIdFrom = idFrom; (thisIdTo = calculateIdTo(thisIdFrom, idTo)) != -1; thisIdFrom = thisIdTo + 1) {
            queryElements(key, isAsc, thisIdFrom, thisIdTo, length, elements, clazz, idFrom, idTo);
        }
        
        return elements;
    }

    @Override
    public void saveLastDoneId(String key, long id) throws UninitializedException, QueueCacheAccessFailureException {
        isInited();
        checkId(id);

        try {
            // liod holds only the latest done id as text; the move that follows is decided from
            // this same id.
            FileOperator.getInstance().writeUTF8(new File(getFileNameOfTheLastIdOfDone(key)), String.valueOf(id), false);
        } catch (AccessDeniedException e) {
            throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
        }
        
        moveUnusedCacheFileBeforeId(key, id);
    }
    
    @Override
    public <T> void recover(String key, CacheableQueue<T> cacheableQueue) throws UninitializedException, QueueCacheAccessFailureException {
        isInited();
        
        // The done id is -1 when liod yields no content. The queue end is the highest id found in
        // the highest-numbered elements file of the active folder.
        cacheableQueue.setLastIdOfDone(queryLastIdOfDone(key));
        cacheableQueue.setLastIdOfQueue(queryLastIdOfQueue(key));

        return;
    }
    
    @Override
    public void clear(String key) throws UninitializedException {
        isInited();
        
        File[] files = null;
        // 删除队列目录及其unused目录下的所有文件，出错时忽略。
        try {
            // Listing errors for either folder are ignored, and deleteFiles also ignores failures
            // per file, so a clear that only partly succeeds is not reported to the caller.
            files = FileOperator.getInstance().getFilesWithinRegex(new File(getCacheFolderName(key, false)), ".*");
            deleteFiles(key, files);
        } catch (IllegalFileException e) { /* 忽略此错误 */ }
        try {
            files = FileOperator.getInstance().getFilesWithinRegex(new File(getCacheFolderName(key, true)), ".*");
            deleteFiles(key, files);
        } catch (IllegalFileException e) { /* 忽略此错误 */ }
    }
    
    /**
     * 检查缓存是否已初始化。
     * @throws UninitializedException 未初始化时抛出。
     */
    private void isInited() throws UninitializedException {
        // Every public method except init calls this first.
        if (!isInited) {
            throw new UninitializedException(UNINITIALIZED);
        }
    }
    
    /**
     * 删除文件，删除失败时忽略。
     * @param key 队列主键
     * @param files 要删除的文件
     */
    private void deleteFiles(String key, File[] files) {
        // A null listing is treated as nothing to delete.
        if (files == null) {
            return;
        }
        
        for (File file : files) {
            try {
                FileOperator.getInstance().deleteFile(file);
            } catch (IllegalFileException e) {
                // 忽略此错误
            } catch (AccessDeniedException e) {
                // 忽略此错误
            }
        }
    }
    
    /**
     * 当id是某个缓存文件的第一个元素时，将前一个缓存文件移入unused目录。
     * @param key 队列主键
     * @param id 已完成的最后一个id
     */
    private void moveUnusedCacheFileBeforeId(String key, long id) {
        // Only the first id of a file triggers a move. For example, done id 1001 moves elements.1,
        // the file of id 1000, into unused, while done ids such as 1000 or 1500 move nothing. An
        // IllegalFileException from the rename is ignored.
        if (id % SUM_OF_ELEMENTS_PER_FILE != 1) {
            return;
        }
        
        try {
            FileOperator.getInstance().renameFile(
                    new File(getFileNameOfCache(key, false, id - 1)),
                    new File(getFileNameOfCache(key, true, id - 1)));
        } catch (IllegalFileException e) { /* 前一个文件不存在时忽略 */ }
    }
    
    /**
     * 查询已完成序列id。
     * @param key 队列主键。
     * @return 已完成序列id，没有记录时返回-1。
     * @throws QueueCacheAccessFailureException 文件缓存读写失败时抛出。
     */
    private long queryLastIdOfDone(String key) throws QueueCacheAccessFailureException {
        String lastIdOfDoneStr = null;
        try {
            lastIdOfDoneStr = FileOperator.getInstance().readUTF8(new File(getFileNameOfTheLastIdOfDone(key)));
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
        } catch (AccessDeniedException e) {
            throw new QueueCacheAccessFailureException(CACHE_ACCESS_FAILURE_DESC, e);
        }
        
        // No content in liod means nothing is done yet, reported as -1.
        if (lastIdOfDoneStr == null) {
            return -1L;
        }
        
        try {
            // Text that is not a decimal long is reported as a damaged cache.
            return Long.valueOf(lastIdOfDoneStr);
        } catch (NumberFormatException e) {
            throw new QueueCacheAccessFailureException(BAD_CACHE, e);
        }
    }
    
    /**
     * 查询待处理序列末尾id。
     * @param key 队列主键。
     * @return 待处理序列末尾id。
     * @throws QueueCacheAccessFailureException 文件缓存读写失败时抛出。
     */
    private long queryLastIdOfQueue(String key) throws QueueCacheAccessFailureException {
        File[] files = null;
        // 查询所有以“elements.”开头的缓存文件。
        try {
            // Only the active key folder is listed, not unused. Names must start with elements,
            // and the file number is taken later with NUMBER_FIND_PATTERN.
            files = FileOperator.getInstance().getFilesWithinRegex(
                    new File(getCacheFolderName(key, false)),
                    "^elements..*$");
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
        }
        
        // A null file list returns the fixed constant below. This is distinct from the 0 returned
        // when files exist but none has a numeric suffix.
        if (files == null) {
            return 2305843009213693951L;
        }
        
        // 查询序号最大的文件
        long cacheNumber = -1;
        File fileOfLastId = null;
        Matcher matcher;
        
        // Keeps the file with the largest numeric suffix, so elements.3 wins over elements.2. A
        // name with no trailing number is skipped.
        for (File file : files) {
            matcher = NUMBER_FIND_PATTERN.matcher(file.getName());
            if (matcher.find()) {
                long temp = Long.valueOf(matcher.group(NUMBER_GROUP_NUM_IN_PATTREN));
                if (temp > cacheNumber) {
                    cacheNumber = temp;
                    fileOfLastId = file;
                }
            }
        }
        
        // Files were found but none has a numeric suffix, so the queue end is reported as 0.
        if (cacheNumber == -1) {
            return 0L;
        }
        
        // 查询最大的id。
        return queryMaxIdInCacheFile(fileOfLastId);
    }
    
    /**
     * 查询缓存的文件中的最大的元素id。
     * @param file 缓存的文件。
     * @return 该文件的最大元素id，没有有效元素时返回0。
     * @throws QueueCacheAccessFailureException 文件缓存读写失败时抛出。
     */
    private long queryMaxIdInCacheFile(File file) throws QueueCacheAccessFailureException {
        String str = null;
        try {
            str = FileOperator.getInstance().readUTF8(file);
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(BAD_CACHE, e);
        } catch (AccessDeniedException e) {
            throw new QueueCacheAccessFailureException(BAD_CACHE, e);
        }
        
        // A null read of the newest file counts as damage here, whereas queryElements just skips a
        // file that reads as null.
        if (str == null) {
            throw new QueueCacheAccessFailureException(BAD_CACHE);
        }
        
        String[] strs = str.split(CRLF);

        long lastId = -1L;
        Matcher matcher;
        
        // Takes the largest leading id over all matching lines, so the lines need not be in order;
        // for example, lines for 2001 to 2005 give 2005. Lines without markers are skipped, and a
        // file with no matching line gives 0.
        for (String rawStr : strs) {
            matcher = ID_FIND_PATTERN.matcher(rawStr);
            if (matcher.find()) {
                long temp = Long.valueOf(matcher.group(ID_GROUP_NUM_IN_PATTERN_BEGIN));
                lastId = temp > lastId ? temp : lastId;
            }
        }
        
        if (lastId == -1L) {
            return 0L;
        }
        
        return lastId;
    }
    
    /**
     * 获取要保存到缓存中的元素的可序列化串。
     * <p>用^^^id^^^作为前缀，$$$id$$$作为后缀，中间为元素的JSON串。
     * @param element 要保存到缓存中的元素。
     * @param id 该元素在实际队列中的id。
     * @return 该元素的可序列化字符串，格式为【^^^id^^^JSONString$$$id$$$】。
     * @throws JSONException 序列化失败时抛出。
     */
    private String getSerializableStringOfElement4Saving(Object element, long id) throws JSONException {
        StringBuffer serializableString = new StringBuffer();
        
        // Example: id 7 with an element whose JSON is {"a":1} becomes ^^^7^^^{"a":1}$$$7$$$, the
        // form that ID_FIND_PATTERN and setElement's pattern match.
        serializableString
                .append('^').append('^').append('^')
                .append(id)
                .append('^').append('^').append('^')
                .append(JSONUtil.toJSONString(element))
                .append('$').append('$').append('$')
                .append(id)
                .append('$').append('$').append('$');
        
        return serializableString.toString();
    }
    
    /**
     * 获取文件夹名称。
     * @param key 队列主键。
     * @param isUnusedFolder 是不是unused目录
     * @return 文件夹名称。
     */
    private String getCacheFolderName(String key, boolean isUnusedFolder) {
        // Gives {path}/{key}, or {path}/{key}/unused when isUnusedFolder is true.
        return path + '/' + key + (isUnusedFolder ? "/" + UNUSED_CACHE_FOLDER : "");
    }
    
    /**
     * 获取已完成队列末尾id文件的名称。
     * @param key 队列主键。
     * @return 已完成队列末尾id文件的名称。
     */
    private String getFileNameOfTheLastIdOfDone(String key) {
        return getCacheFolderName(key, false) + '/' + KEY_LAST_ID_OF_DONE;
    }
    
    /**
     * 获取缓存的文件的名称。
     * @param key 队列主键。
     * @param isUnusedFolder 是不是unused目录。
     * @param id 该元素在实际队列中的id。
     * @return 缓存的文件的名称。
     */
    private String getFileNameOfCache(String key, boolean isUnusedFolder, long id) {
        // Example: id 1500 gives {path}/{key}/elements.2, and the same id with isUnusedFolder
        // gives {path}/{key}/unused/elements.2.
        return getCacheFolderName(key, isUnusedFolder) + '/' + ELEMENTS_FILE_NAME + calculateFileIdNameById(id);
    }
    
    /**
     * 计算idFrom所在文件中本次要读取的最后一个id。
     * @param idFrom 待计算的id。
     * @param idTo 要获取的最后一个元素的ID标记。
     * @return 该文件最后一个id（1000的整数倍）与idTo中较小的值；若返回-1，代表传入的idFrom大于idTo。
     */
    private long calculateIdTo(long idFrom, long idTo) {
        if (idFrom > idTo) {
            return -1;
        }
        
        // The last id of idFrom's file, capped at idTo. idFrom 950 with idTo 2100 gives 1000, and
        // idFrom 2001 gives min(3000, 2100) = 2100.
        long thisIdTo = calculateFileIdNameById(idFrom) * SUM_OF_ELEMENTS_PER_FILE;
        return idTo <= thisIdTo ? idTo : thisIdTo; 
    }
    
    /**
     * 根据Id计算缓存文件的序号。即1-1000为1、1001-2000为2、...
     * @param id 实际队列中的Id。
     * @return 缓存文件的序号。
     */
    private long calculateFileIdNameById(long id) {
        // Integer division groups ids in blocks of 1000: id 1000 gives 999/1000+1 = 1, and id 1001
        // gives 1000/1000+1 = 2.
        return ((id - 1) / SUM_OF_ELEMENTS_PER_FILE) + 1;
    }
    
    /**
     * 查询元素。
     * @param key 队列主键。
     * @param isAsc 集合是顺序还是逆序的，true代表顺序，false为逆序。
     * @param thisIdFrom 获取时范围的第一个id。
     * @param thisIdTo 获取时范围的最后一个id。
     * @param length 传入的参数最终反序列化集合的长度。
     * @param elements 反序列化的集合。
     * @param clazz 序列化元素的类对象。
     * @param idFrom 要获取的第一个元素的ID标记。
     * @param idTo 要获取的最后一个元素的ID标记。
     * @throws JSONException 当缓存返回的元素反序列化失败时抛出。
     * @throws QueueCacheAccessFailureException 当从缓存读取时失败时抛出。
     */
    private <T> void queryElements(String key, boolean isAsc, long thisIdFrom, long thisIdTo, int length, List<T> elements, Class<T> clazz, long idFrom, long idTo)
            throws JSONException, QueueCacheAccessFailureException {
        String str = null;
        try {
            // Reads the whole file for thisIdFrom. Lines outside the requested range are decoded
            // too and then dropped by the index check in putElementInList.
            str = FileOperator.getInstance().readUTF8(new File(getFileNameOfCache(key, false, thisIdFrom)));
        } catch (IllegalFileException e) {
            throw new QueueCacheAccessFailureException(ILLEGAL_FILE_DESC, e);
        } catch (AccessDeniedException e) {
            throw new QueueCacheAccessFailureException(IO_EXCEPTION_DESC, e);
        }
        
        // No content, so the ids of this slice stay null.
        if (str == null) {
            return;
        }
        
        String[] strs = str.split(CRLF);
        
        for (String rawStr : strs) {
            putElementInList(isAsc, decodeFromRawString(rawStr, clazz), elements, idFrom, idTo);
        }
    }
    
    /**
     * 根据缓存的原始串，将其反序列化成java对象。
     * @param rawStr 从缓存中读取的元素的序列化字符串，格式为^^^id^^^JSONString$$$id$$$。
     * @param clazz 序列化元素的类对象。
     * @return 反序列化后的对象，格式不匹配时返回null。
     * @throws JSONException 当缓存返回的元素反序列化失败时抛出。
     */
    private <T> BeanInCache<T> decodeFromRawString(String rawStr, Class<T> clazz) throws JSONException {
        // find is not anchored and the middle group is greedy. Group 1 gives the id and group 2
        // the JSON; the trailing id in group 3 is not read.
        Matcher matcher = ID_FIND_PATTERN.matcher(rawStr);
        if (!matcher.find()) {
            return null;
        }
        
        BeanInCache<T> beanInCache = new BeanInCache<T>();
        beanInCache.setId(Long.valueOf(matcher.group(ID_GROUP_NUM_IN_PATTERN_BEGIN)));
        beanInCache.setElement(JSONUtil.toObjecFromJSONString(matcher.group(JSON_GROUP_NUM_IN_PATTERN), clazz));
        
        return beanInCache;
    }
    
    /**
     * Group 1 is the leading id, group 2 the JSON text and group 3 the trailing id.
     */
    private static final Pattern ID_FIND_PATTERN = Pattern.compile("\\^\\^\\^(\\d+)\\^\\^\\^(.*)\\$\\$\\$(\\d+)\\$\\$\\$");
    private static final byte ID_GROUP_NUM_IN_PATTERN_BEGIN = 1;
    private static final byte JSON_GROUP_NUM_IN_PATTERN = 2;
    
    /**
     * Captures the digits after the last dot of a file name, so elements.3 yields 3.
     */
    private static final Pattern NUMBER_FIND_PATTERN = Pattern.compile("^.*\\.(\\d+)$");
    private static final byte NUMBER_GROUP_NUM_IN_PATTREN = 1;
    
    private static final String UNUSED_CACHE_FOLDER = "unused";
    
    /**
     * Regex-escaped markers used to build setElement's line pattern.
     */
    private static final String TRIPLE_ESC_CARAT = "\\^\\^\\^";
    private static final String TRIPLE_ESC_DOLLAR_SIGN = "\\$\\$\\$";
    private static final String CRLF;
    
    static {
        // Joins the characters of FileOperator.CRLF into the separator that ends each line in add
        // and splits file content when reading.
        StringBuffer temp = new StringBuffer();

        for (char c : FileOperator.CRLF) {
            temp.append(c);
        }

        CRLF = temp.toString();
    }

}
