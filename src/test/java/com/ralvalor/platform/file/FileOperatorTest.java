/*
 * Tests the FileOperator singleton in a fresh temporary folder for each test. It covers UTF-8
 * writes that overwrite or append and create missing parent folders, whole-file reads and reads
 * bounded by markers, replacing the first match, renaming, deleting and listing by regex. It also
 * checks that a folder is rejected where a file is expected. One rename works on a relative path
 * in the current working directory.
 */
package com.ralvalor.platform.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileOperatorTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();

    private final FileOperator operator = FileOperator.getInstance();

    @Test
    public void writeNewFileAppendAndRead() throws Exception {
        File file = new File(folder.getRoot(), "sub/books.txt");
        // The folder "sub" does not exist yet, so this write also has to create it.
        operator.writeUTF8(file, "四大名著有", false);
        operator.writeUTF8(file, "《西游记》", true);
        assertEquals("四大名著有《西游记》", operator.readUTF8(file));
        // With append set to false, the earlier content is replaced entirely.
        operator.writeUTF8(file, "重写", false);
        assertEquals("重写", operator.readUTF8(file));
    }

    @Test
    public void readBetweenFromAndToMarkers() throws Exception {
        File file = new File(folder.getRoot(), "books.txt");
        operator.writeUTF8(file, "序\r\n四大名著有《西游记》\r\n《三国演义》《水浒传》《红楼梦》", false);
        // The result includes both markers and runs across the CRLF between them.
        assertEquals("《西游记》\r\n《三国演义》《水浒传》", operator.readUTF8(file, "《西游记》", "《水浒传》"));
        // A null end marker reads from the start marker to the end of the file.
        assertEquals("《水浒传》《红楼梦》", operator.readUTF8(file, "《水浒传》", null));
        // If either marker is missing, the read returns null rather than a partial string.
        assertNull(operator.readUTF8(file, "《金瓶梅》", null));
        assertNull(operator.readUTF8(file, "《西游记》", "《金瓶梅》"));
        // A file that does not exist reads as null and does not throw.
        assertNull(operator.readUTF8(new File(folder.getRoot(), "none.txt")));
    }

    @Test
    public void replaceWithourCRLFReplacesTheFirstMatchOnly() throws Exception {
        File file = new File(folder.getRoot(), "replace.txt");
        operator.writeUTF8(file, "ab1 cd1\r\nef2", false);
        // Only the first "1" is replaced, and the matched text is returned; "cd1" and "ef2" stay
        // as they are.
        assertEquals("1", operator.replaceWithourCRLF(file, "\\d", "#"));
        assertEquals("ab# cd1\r\nef2", operator.readUTF8(file));
        // When there is no match, the method returns null.
        assertNull(operator.replaceWithourCRLF(file, "x", "#"));
    }

    @Test
    public void renameDeleteAndList() throws Exception {
        File file = new File(folder.getRoot(), "a.txt");
        operator.writeUTF8(file, "a", false);
        assertTrue(operator.renameFile(file, "b.txt"));
        File renamed = new File(folder.getRoot(), "b.txt");
        assertFalse(file.exists());
        assertEquals("a", operator.readUTF8(renamed));
        // The source file no longer exists after the first rename, so this rename returns false
        // instead of throwing.
        assertFalse(operator.renameFile(file, "c.txt"));
        assertThrows(IllegalFileException.class, () -> operator.renameFile(null, "c.txt"));

        // 没有上级目录的相对路径，即当前目录下的文件
        File relative = new File("renameTest.txt");
        operator.writeUTF8(relative, "r", false);
        // This overload takes the target as a File rather than a name; the next line renames the
        // file back before it is deleted.
        assertTrue(operator.renameFile(relative, new File("renameTest2.txt")));
        assertTrue(operator.renameFile(new File("renameTest2.txt"), "renameTest.txt"));
        assertTrue(operator.deleteFile(relative));

        operator.writeUTF8(new File(folder.getRoot(), "c.log"), "c", false);
        // The regex is matched against names: only "b.txt" matches, and "c.log" is left out.
        assertArrayEquals(new File[] { renamed }, operator.getFilesWithinRegex(folder.getRoot(), ".*\\.txt"));
        // With no match the method returns null, not an empty array.
        assertNull(operator.getFilesWithinRegex(folder.getRoot(), ".*\\.xml"));

        assertTrue(operator.deleteFile(renamed));
        assertFalse(renamed.exists());
        // Deleting a file that is already gone still reports true.
        assertTrue(operator.deleteFile(renamed));
    }

    @Test
    public void folderWhereAFileIsWantedIsIllegal() throws Exception {
        final File dir = folder.newFolder("dir");
        // A folder passed where a file is expected is rejected for writing and for reading alike.
        assertThrows(IllegalFileException.class, () -> operator.writeUTF8(dir, "a", false));
        assertThrows(IllegalFileException.class, () -> operator.readUTF8(dir));
    }

}
