package com.fensabex.core.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.core.lib.trees.TreeNode;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void copyDirectoryKeepsOrDropsTheSourceFolderAndFileTreeMirrorsIt() throws Exception {
        File src = new File(TestSupport.tempDir(), "media");
        new File(src, "clips").mkdirs();
        Files.writeString(new File(src, "clips/a.txt").toPath(), "a");
        Files.writeString(new File(src, "b.txt").toPath(), "b");

        File kept = TestSupport.tempDir();
        FileUtils.copyDirectory(src.toPath(), kept.toPath(), true);
        assertEquals("a", Files.readString(new File(kept, "media/clips/a.txt").toPath()));
        File flat = TestSupport.tempDir();
        FileUtils.copyDirectory(src.toPath(), flat.toPath(), false);
        assertEquals("b", Files.readString(new File(flat, "b.txt").toPath()));

        TreeNode<File> tree = FileUtils.iterateFileTree(src.getPath(), file -> file.getName().startsWith("a"));
        assertEquals(1, tree.getChildren().size());
        TreeNode<File> clips = tree.getChildren().get(0);
        assertEquals("clips", clips.getObject().getName());
        assertEquals("a.txt", clips.getChildren().get(0).getObject().getName());
        assertTrue(clips.getChildren().get(0).getChildren().isEmpty());
    }

    @Test
    public void lastFrameOfTheHourAt2398ReadsBack() {
        assertEquals("00:59:59:23", new Timecode(Timebase.Framerate_2398, "00:59:59:23").toString());
    }
}
