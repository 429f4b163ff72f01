/*
 * Tests for the logging layer drive the global StaticLog. Each test installs a Log that writes to
 * a StringWriter or to a rolling file, then sets levels and a format. It writes messages by
 * resource key through the Utilities facility and checks the text produced. Because StaticLog
 * state is shared, restore() runs after every test and puts back a fresh Log, level 2, the default
 * format and no level property, so no test's settings leak into the next.
 */
package com.pribenix.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Log/StaticLog levels and format, LogFacilityString, FileLogOutputStream. */
class LogTest {

    /**
     * Default format restored after each test; it uses the %T, %t, %L, %F and %m tags, where the
     * tests show %L is the level label, %F the facility name and %m the message.
     */
    private static final String DEF_FORMAT = "{%T} [%t] (%L) <%F> %m";

    @AfterEach
    void restore() {
        // Clears the level property so that a later call to setCustomProperties does not pick up
        // the range set by levelPropertyGivesRangePerFacility.
        System.clearProperty(StaticLog.PRIBENIX_LOGLEVEL);
        StaticLog.setLog(new Log());
        StaticLog.setLevel(2);
        StaticLog.setLogFormat(DEF_FORMAT);
    }

    @Test
    void messageFromBundleWrittenInFormat() {
        StringWriter out = new StringWriter();
        StaticLog.setLog(new Log(out));
        StaticLog.setLevel("Utilities", 5);
        StaticLog.setLogFormat("%F|%L|%m");
        // Creating a Scheduler is itself logged: with Utilities at level 5, its start message
        // comes out at the level labelled DBG1, which shows that the message text comes from the
        // Utilities resource bundle.
        new Scheduler("log").stop(true);
        assertTrue(out.toString().startsWith("Utilities|DBG1|Scheduler log started" + StringUtils.NL), out.toString());
    }

    @Test
    void levelPropertyGivesRangePerFacility() {
        // The first entry is the default level and the others are facility:range pairs. Utilities
        // gets range 4-5, and getLevel reports its upper end, 5. The unreadable "Other:x" entry
        // must not make setCustomProperties fail.
        System.setProperty(StaticLog.PRIBENIX_LOGLEVEL, "3,Utilities:4-5,Other:x");
        StringWriter out = new StringWriter();
        StaticLog.setLog(new Log(out));
        StaticLog.setLogFormat("%L %m");
        StaticLog.setCustomProperties();
        assertEquals(3, StaticLog.getLevel());
        assertEquals(5, StaticLog.getLevel("Utilities"));
        LogFacility fac = UtilsLogFacility.getFacility();
        // Of the three writes only the level 4 one may appear, labelled INFO. Level 3 is below the
        // Utilities range 4-5 even though the default level is 3, and level 6 is above it.
        StaticLog.write(fac, 3, "Utils_TaskNull");
        StaticLog.write(fac, 4, "Utils_ScheduleTask", new Object[] { "a" });
        StaticLog.write(fac, 6, "Utils_ScheduleTask", new Object[] { "b" });
        assertEquals("INFO Running task a" + StringUtils.NL, out.toString());
    }

    @Test
    void formatTagsAndMissingKey() {
        StringWriter out = new StringWriter();
        StaticLog.setLog(new Log(out));
        StaticLog.setLevel(7);
        // The format is normalised: "%%" becomes a literal "%", the unknown tag "%x" is dropped,
        // and "%m" is appended because the format lacks it, giving "100% <%F>%m".
        StaticLog.setLogFormat("100%% %x<%F>");
        assertEquals("100% <%F>%m", StaticLog.getLogFormat());
        // A Throwable may be written in place of a key; its toString() is the message text.
        StaticLog.write(UtilsLogFacility.getFacility(), 2, new IllegalStateException("boom"));
        assertTrue(out.toString().startsWith("100% <Utilities>java.lang.IllegalStateException: boom"), out.toString());
        // A missing resource key throws even at level 9, which is above the current level 7.
        assertThrows(java.util.MissingResourceException.class,
                () -> StaticLog.write(UtilsLogFacility.getFacility(), 9, "Utils_NoSuchKey"));
    }

    @Test
    void fileLogRollsOver(@TempDir Path dir) throws Exception {
        File f = dir.resolve("x.log").toFile();
        // Small size limits make six short messages roll the file over. The test expects backups
        // .1 and .2 to exist and no .3, so the oldest backups are dropped rather than numbered on.
        Log log = new Log(new FileLogOutputStream(f, 40, 16, 2, false));
        StaticLog.setLog(log);
        StaticLog.setLevel(4);
        StaticLog.setLogFormat("%m");
        for (int i = 0; i < 6; i++) {
            StaticLog.write(UtilsLogFacility.getFacility(), 4, "Utils_ScheduleTask", new Object[] { "task-number-" + i });
        }
        // close() flushes the stream before the files are checked.
        log.close();
        assertTrue(new File(f + ".2").exists());
        assertFalse(new File(f + ".3").exists());
        assertTrue(Files.readString(new File(f + ".1").toPath()).contains("task-number-"));
    }
}
