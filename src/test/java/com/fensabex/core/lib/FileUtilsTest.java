/*
 * Unit tests for assorted helpers: directory copying and filtered file trees, timecode round
 * trips, home-folder expansion, string quoting, a pausable timer, and the codec list's fallback
 * when its configuration file is absent. Each test builds its input in a fresh temp folder or in
 * memory, and the test that changes a system property restores it in a finally block.
 */
package com.fensabex.core.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fensabex.core.TestSupport;
import com.fensabex.core.lib.trees.TreeNode;
import com.fensabex.core.workflow.model.port.index.IndexPort;

import java.io.File;
import java.nio.file.Files;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class FileUtilsTest {

    @Test
    public void copyDirectoryKeepsOrDropsTheSourceFolderAndFileTreeMirrorsIt() throws Exception {
        File src = new File(TestSupport.tempDir(), "media");
        new File(src, "clips").mkdirs();
        Files.writeString(new File(src, "clips/a.txt").toPath(), "a");
        Files.writeString(new File(src, "b.txt").toPath(), "b");

        File kept = TestSupport.tempDir();
        // With true, the source folder itself is recreated under the target, so a.txt lands at
        // media/clips/a.txt; with false, only its contents are copied, so b.txt sits directly in
        // the target.
        FileUtils.copyDirectory(src.toPath(), kept.toPath(), true);
        assertEquals("a", Files.readString(new File(kept, "media/clips/a.txt").toPath()));
        File flat = TestSupport.tempDir();
        FileUtils.copyDirectory(src.toPath(), flat.toPath(), false);
        assertEquals("b", Files.readString(new File(flat, "b.txt").toPath()));

        TreeNode<File> tree = FileUtils.iterateFileTree(src.getPath(), file -> file.getName().startsWith("a"));
        // b.txt fails the name filter and is left out, while clips stays even though its own name
        // fails, since it holds a.txt; the root therefore has exactly one child.
        assertEquals(1, tree.getChildren().size());
        TreeNode<File> clips = tree.getChildren().get(0);
        assertEquals("clips", clips.getObject().getName());
        assertEquals("a.txt", clips.getChildren().get(0).getObject().getName());
        assertTrue(clips.getChildren().get(0).getChildren().isEmpty());
    }

    @Test
    public void lastFrameOfTheHourAt2398ReadsBack() {
        // Frame 23 is the last frame of the second at this rate, so parsing and printing must keep
        // it unchanged.
        assertEquals("00:59:59:23", new Timecode(Timebase.Framerate_2398, "00:59:59:23").toString());
    }

    @Test
    public void lastFrameOfTheHourAt5994DropFrameReadsBack() {
        assertEquals("00:59:59:59", new Timecode(Timebase.Framerate_5994, "00:59:59:59").toString());
    }

    @Test
    public void tildeTakesAHomeFolderWithBackslashesAsItIs() {
        String home = System.getProperty("user.home");
        try {
            System.setProperty("user.home", "C:\\Users\\me");
            // The home folder is put in front exactly as given, backslashes included, and only the
            // part after the tilde keeps its forward slashes.
            assertEquals("C:\\Users\\me/clips/a.mov", FileUtils.checkPath("~/clips/a.mov", null));
        } finally {
            // Restored so that later tests in the same JVM see the real home folder.
            System.setProperty("user.home", home);
        }
    }

    @Test
    public void textWithBothQuoteKindsIsQuotedWithEscapedDoubleQuotes() {
        // The inner double quotes are escaped with backslashes and the apostrophe is left as it
        // is, all inside one pair of outer double quotes.
        assertEquals("\"it's \\\"on\\\"\"", StringUtils.quotate("it's \"on\""));
    }

    @Test
    public void rescheduledWhilePausedRunsOneTaskAfterResume() {
        AtomicInteger tasks = new AtomicInteger();
        // Delay and period are both one minute, so no task runs during the test; the counter only
        // records how often createTimerTask is called.
        TimedTask timer = new TimedTask(60000, 60000) {
            @Override
            public TimerTask createTimerTask() {
                tasks.incrementAndGet();
                return new TimerTask() {
                    @Override
                    public void run() {
                    }
                };
            }
        };
        try {
            timer.pause();
            timer.reschedule(60000, 60000);
            assertFalse(timer.isPaused());
            timer.resume();
            // Exactly two task creations in all, across construction, the paused reschedule and
            // resume; the check above shows that reschedule also clears the paused state.
            assertEquals(2, tasks.get());
        } finally {
            // Shuts the timer down even when an assertion fails.
            timer.shutDown();
        }
    }

    @Test
    public void missingCodecFileFallsBackToTheBuiltInCodecs() throws Exception {
        IndexPort codecs = new IndexPort(null, "codec", new String[0], 1L);
        IndexPort names = new IndexPort(null, "name", new String[0], 2L);
        // The file does not exist, so both ports must be filled from the built-in arrays: the
        // codec list gets one entry per built-in codec, and the names follow the built-in order,
        // as checked at index 1.
        FFmpegUtils.loadCodecConfigurationFile(codecs, names, new File(TestSupport.tempDir(), "missing.txt").getPath());
        assertEquals(FFmpegUtils.ffmpegCodec.length, codecs.getModel().getSize());
        assertEquals(FFmpegUtils.ffmpegCodecNames[1], names.getModel().getElementNameAt(1));
    }
}
