/*
 * Builds a FIFO queue named "example" through CacheableQueueFactory, cached in files under the
 * folder given as args[0]. It restores that queue, adds the remaining arguments as words, takes
 * one element and prints it. Because the restore runs before the new words are added, words left
 * from an earlier run come out first.
 */
package com.ralvalor.platform.cacheableQueue;

import com.ralvalor.platform.cacheableQueue.cache.CacheOfFile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * 示例：在指定文件夹中以文件缓存队列"example"，放入参数中的词，再取出一个元素并输出。
 * <p>用法：CacheableQueueExample 文件夹 [词...]。不带词再次运行时，取出上次保存的下一个词。
 */
public class CacheableQueueExample {

    public static void main(String[] args) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(CacheOfFile.PATH_KEY, args[0]);
        CacheableQueue<String> queue = CacheableQueueFactory.getCacheableQueue("example", String.class, false,
                Algorithm.FIFO, TypeOfCache.FILE, parameters);
        // Restore must come before put; the file test shows that a queue which has been neither
        // recovered nor cleared rejects put.
        queue.recover();
        for (String word : Arrays.copyOfRange(args, 1, args.length)) {
            queue.put(word);
        }
        String element = queue.take();
        System.out.println(element != null ? element : "队列为空。");
    }

}
