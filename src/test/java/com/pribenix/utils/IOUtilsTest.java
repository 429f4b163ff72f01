/*
 * Tests a set of I/O and object helpers. Parameters reads typed values and stores serialized
 * objects as strings. The TLS streams write and read length-prefixed vectors. StreamUtils and
 * FileUtils read, copy and delete files, and ClassZipper zips named byte arrays and classes.
 * Creator builds objects through constructors, and SystemAccess routes system property lookups
 * through a replaceable instance. Each test uses its own inputs or a temporary directory.
 */
package com.pribenix.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Stream and object utilities: Parameters, TLS streams, StreamUtils, FileUtils, ClassZipper, Creator, SystemAccess. */
class IOUtilsTest {

    @Test
    void parametersTypedAndSerialized(@TempDir Path dir) throws Exception {
        Path f = dir.resolve("p.properties");
        // A properties file keeps the trailing space of "42 " and the case of "TRUE". Passing
        // lookups mean getIntProperty tolerates the space and getBooleanProperty ignores case.
        Files.writeString(f, "n = 42 \nflag=TRUE\nbad=x\n");
        Parameters p = new Parameters(f.toString());
        assertEquals(42, p.getIntProperty("n"));
        assertTrue(p.getBooleanProperty("flag"));
        assertEquals(7L, p.getLongProperty("missing", 7L));
        // A value that is not a number throws NumberFormatException, and the message names the
        // key.
        NumberFormatException nfe = assertThrows(NumberFormatException.class, () -> p.getIntProperty("bad"));
        assertTrue(nfe.getMessage().contains("bad"));
        // A missing key with no default throws NullPointerException instead of returning null.
        assertThrows(NullPointerException.class, () -> p.getStringProperty("missing"));
        ArrayList<Object> list = new ArrayList<>();
        list.add(new Bits(new int[] { 3 }));
        // The list is stored as a string property. Loading list()'s output into q must rebuild an
        // equal list.
        p.setObjectProperty("obj", list);
        Parameters q = new Parameters();
        q.load(p.list());
        assertEquals(list, q.getObjectProperty("obj"));
        q.setProperty("junk", "AAAA");
        // A value that is not a serialized object fails with ObjectStreamException.
        assertThrows(java.io.ObjectStreamException.class, () -> q.getObjectProperty("junk"));
    }

    @Test
    void tlsVectorsRoundTrip() throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        TLSOutputStream out = new TLSOutputStream(buf);
        // Each array is written after a length of 1, 2, 3 or 4 bytes. 300 bytes need the 16-bit
        // form, and null is written as an empty vector.
        out.writeUInt8Array(new byte[] { 1 });
        out.writeUInt16Array(new byte[300]);
        out.writeUInt24Array(null);
        out.writeUInt32Array(new byte[] { 2, 3 });
        out.writeUInt32(0xFFFFFFFEL);
        // 256 bytes do not fit an 8-bit length, whose maximum is 255, so the write fails.
        assertThrows(IOException.class, () -> out.writeUInt8Array(new byte[256]));
        TLSInputStream in = new TLSInputStream(new ByteArrayInputStream(buf.toByteArray()));
        assertArrayEquals(new byte[] { 1 }, in.readUInt8Array());
        assertEquals(300, in.readUInt16Array().length);
        assertEquals(0, in.readUInt24Array().length);
        assertArrayEquals(new byte[] { 2, 3 }, in.readUInt32Array());
        // The unsigned 32-bit value comes back as a long, so 0xFFFFFFFE stays positive.
        assertEquals(0xFFFFFFFEL, in.readUInt32());
        assertThrows(EOFException.class, in::readUInt8);
        // The length prefix 5 promises five bytes but only one follows, so reading ends in
        // EOFException.
        assertThrows(EOFException.class, () -> new TLSInputStream(new ByteArrayInputStream(new byte[] { 5, 1 })).readUInt8Array());
    }

    @Test
    void streamAndFileUtils(@TempDir Path dir) throws Exception {
        byte[] data = new byte[12345];
        // The last byte is nonzero, so a read that drops the end would not compare equal.
        data[12344] = 7;
        assertArrayEquals(data, StreamUtils.readAll(new ByteArrayInputStream(data)));
        // Asking for 20000 bytes from a 12345-byte stream throws EOFException.
        assertThrows(EOFException.class, () -> StreamUtils.readFully(new ByteArrayInputStream(data), 20000));

        File src = dir.resolve("src").toFile();
        new File(src, "sub").mkdirs();
        Files.write(new File(src, "sub/a.bin").toPath(), data);
        String dst = dir.resolve("dst").toString();
        FileUtils.copyDir(src.getPath(), dst, false);
        assertArrayEquals(data, FileUtils.getBytes(dst + "/sub/a.bin"));
        // A second copy without overwrite fails because the target exists. With true it succeeds,
        // and a file source is rejected.
        assertThrows(IOException.class, () -> FileUtils.copyDir(src.getPath(), dst, false));
        FileUtils.copyDir(src.getPath(), dst, true);
        assertThrows(IOException.class, () -> FileUtils.copyDir(dst + "/sub/a.bin", dst + "/x", false));
        assertTrue(FileUtils.deleteDir(dst));
        assertFalse(FileUtils.exists(dst));
    }

    @Test
    void classZipper() throws Exception {
        Hashtable<String, byte[]> items = new Hashtable<>();
        items.put("a.txt", "hello".getBytes());
        Vector<Class<?>> classes = new Vector<>();
        classes.add(Bits.class);
        // The same checks cover both inputs. A named item is stored under its name, and a class
        // under its package path with the .class suffix.
        for (byte[] zip : new byte[][] { ClassZipper.zipIntoBuffer(items, 9), ClassZipper.zipIntoBuffer(classes, -1) }) {
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            ZipEntry e = in.getNextEntry();
            byte[] content = StreamUtils.readAll(in);
            if (e.getName().equals("a.txt")) {
                assertEquals("hello", new String(content));
            }
            else {
                assertEquals("com/pribenix/utils/Bits.class", e.getName());
                // A class file starts with the magic number 0xCAFEBABE, which shows the real class
                // bytes were stored.
                assertEquals(0xCAFEBABE, java.nio.ByteBuffer.wrap(content).getInt());
            }
        }
    }

    @Test
    void creatorAndSystemAccess() throws Exception {
        assertEquals("ab", Creator.create("java.lang.StringBuffer", new Object[] { "ab" }).toString());
        assertEquals(64, ((Bits) Creator.create(Bits.class, new Object[] { Integer.valueOf(64) })).size());
        // A missing class, arguments matching no constructor, and a constructor that throws all
        // surface as CreatorException.
        assertThrows(CreatorException.class, () -> Creator.create("no.such.Class", null));
        assertThrows(CreatorException.class, () -> Creator.create(Bits.class, new Object[] { "x" }));
        assertThrows(CreatorException.class, () -> Creator.create(Parameters.class, new Object[] { "/no/such/file" }));

        SystemAccess own = new SystemAccess() {
            public String getProperty(String key) { return "own:" + key; }
        };
        SystemAccess.setSystemAccess(own);
        try {
            assertEquals("own:k", SystemAccess.getSystemAccess().getProperty("k"));
            String[] other = new String[1];
            // Another thread still sees the real system property, so the replacement set here
            // applies only to the thread that set it.
            Thread t = new Thread(() -> other[0] = SystemAccess.getSystemAccess().getProperty("java.version"));
            t.start();
            t.join();
            assertEquals(System.getProperty("java.version"), other[0]);
        }
        finally {
            // Restoring a default SystemAccess keeps the override from reaching other tests.
            SystemAccess.setSystemAccess(new SystemAccess());
        }
    }
}
