/*
 * Tests three command-line entry points and two small utilities. runMain captures what a main
 * method prints by swapping System.out for a buffer. Regexp is checked for match position, group
 * offsets, back-reference substitution, whole-string matching and syntax errors, and RandomSeed
 * for length and variation between calls.
 */
package com.pribenix.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Regexp and its main, RandomSeed, Version's main. */
class MainsTest {

    /**
     * System.out is put back in the finally block, so a main that throws still leaves the real
     * console in place for later tests. Auto-flush makes every println reach the buffer before it
     * is read.
     */
    private static String runMain(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        }
        finally {
            System.setOut(old);
        }
        return buf.toString();
    }

    @Test
    void regexpMainPrintsGroupsAndSubstitution() {
        // The arguments are a pattern, an input and a substitution template. "abbd" matches at 2,
        // and group 1 "bb" is reported as start 3 and end 5, so the end is exclusive. The template
        // "[\2\1]" swaps the groups, giving "xx[dbb]yy".
        String out = runMain(() -> Regexp.main(new String[] { "a(b+)(c|d)", "xxabbdyy", "[\\2\\1]" }));
        assertTrue(out.contains("Match position: 2"), out);
        assertTrue(out.contains("[1]: 3, 5, bb"), out);
        assertTrue(out.contains("Substitution: xx[dbb]yy"), out);
    }

    @Test
    void regexpRules() throws Exception {
        Regexp r = new Regexp("[a-c]*x?\\.(y|z)");
        // exactMatch needs the whole string to match, so "abd.y" fails on the 'd', which lies
        // outside [a-c].
        assertTrue(r.exactMatch("abca.z"));
        assertTrue(r.exactMatch("x.y"));
        assertFalse(r.exactMatch("abd.y"));
        assertEquals(-1, new Regexp("q").match("abc"));
        // An unclosed group, an unclosed class and a trailing backslash each throw ParseException
        // from the constructor.
        assertThrows(ParseException.class, () -> new Regexp("a(b"));
        assertThrows(ParseException.class, () -> new Regexp("[ab"));
        assertThrows(ParseException.class, () -> new Regexp("ab\\"));
    }

    @Test
    void versionMainPrintsProductAndVersion() {
        assertEquals("Pribenix Toolkit 2.0.2" + System.lineSeparator(), runMain(() -> Version.main(new String[0])));
    }

    @Test
    void randomSeed() {
        byte[] a = RandomSeed.getSeed(24);
        assertEquals(24, a.length);
        // Two seeds of the same length must differ.
        assertFalse(java.util.Arrays.equals(a, RandomSeed.getSeed(24)));
    }
}
