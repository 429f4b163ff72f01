/*
 * Checks the OID lookup tables from several sides: the shipped oid.map resource read through
 * AsnIdentifierMap, rows added at run time from a properties stream, the raw
 * AsnIdentifierMapParser, and AsnAlgorithmMap's mapping from a signature algorithm name to a
 * digest name. All lookups go through static methods, so the tables are shared by every test, and
 * the run-time test removes its TestTable at the end to leave only the shipped tables for the
 * others. Table and name lookups are expected to ignore case. A miss gives null from the lookups
 * but an OIdNotFoundException from AsnObject.create.
 */
package com.pribenix.asn;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

/** OID tables (oid.map, AsnIdentifierMap, AsnObject.create) and AsnAlgorithmMap. */
class AsnIdentifierMapTest {

    /**
     * The OID that the shipped map lists in DigestAlgorithms under the name SHA1, shared by the
     * lookups below.
     */
    static final AsnObjectId SHA1 = new AsnObjectId("1.3.14.3.2.26");

    @Test
    void namesOidsAndClassesOfTheOidMap() throws Exception {
        // A lower-case table name still finds DigestAlgorithms, and the reverse lookup gives the
        // name as the map writes it, although the next line looks it up as sha1.
        assertEquals("SHA1", AsnIdentifierMap.getName("digestalgorithms", SHA1));
        assertEquals(SHA1, AsnIdentifierMap.getObjectIdentifier("DigestAlgorithms", "sha1"));
        // getClass gives a fully qualified class name as a string, and AsnObject.create
        // instantiates that class, so the SHA1 row yields an AsnNull parameter.
        assertEquals("com.pribenix.asn.AsnNull", AsnIdentifierMap.getClass("DigestAlgorithms", SHA1));
        assertTrue(AsnIdentifierMap.isParameterMandatory("DigestAlgorithms", SHA1));
        assertTrue(AsnObject.create(SHA1, "DigestAlgorithms") instanceof AsnNull);
        // An OID that is absent from the table makes create throw, while the plain lookups below
        // return null for an unknown table or an unknown name.
        assertThrows(OIdNotFoundException.class, () -> AsnObject.create(new AsnObjectId("1.2.3"), "DigestAlgorithms"));
        assertNull(AsnIdentifierMap.getClass("NoSuchTable", SHA1));
        assertNull(AsnIdentifierMap.getName("DigestAlgorithms", "NoSuchName"));
    }

    /** The OID of every row of the shipped oid.map is found, and its primary name leads back to it. */
    @Test
    void everyRowOfTheShippedMapIsLoaded() throws Exception {
        // Reads the resource in the map's own field layout: table, names, class, OID and an
        // optional mandatory flag, separated by pipes.
        BufferedReader r = new BufferedReader(new InputStreamReader(
            getClass().getClassLoader().getResourceAsStream("com/pribenix/config/asn/oid.map"), StandardCharsets.UTF_8));
        String line;
        int rows = 0;
        while ((line = r.readLine()) != null) {
            // Blank lines and lines starting with # carry no row, as in the parser test below.
            if (line.trim().isEmpty() || line.trim().startsWith("#"))
                continue;
            String[] f = line.split("\\|");
            AsnObjectId oid = new AsnObjectId(f[3].trim());
            // A row the loader dropped, for example because its name or OID was already taken,
            // makes getNames return null and fails here; names[0] is the primary name and must
            // lead back to the same OID.
            String[] names = AsnIdentifierMap.getNames(f[0].trim(), oid);
            assertNotNull(names, line);
            assertEquals(oid, AsnIdentifierMap.getObjectIdentifier(f[0].trim(), names[0]), line);
            rows++;
        }
        // Keeps an empty resource from passing with no row checked.
        assertTrue(rows >= 3);
    }

    @Test
    void rowsAddedAtRunTime() throws Exception {
        // Keys are read as add_oid.N counted from 0, and reading stops at the first missing
        // number, so add_oid.7 after the gap at 6 is never loaded; rows with a duplicate name, a
        // duplicate OID or too few fields are skipped without stopping the count.
        String props = "add_oid.0 = TestTable | Foo Bar,fb | com.pribenix.asn.AsnInteger | 1.2.3.4.5 | false\n"
                     + "add_oid.1 = TestTable | Named | | 1.2.3.4.6\n"
                     + "add_oid.2 = TestTable | fb | com.pribenix.asn.AsnInteger | 1.2.3.4.7\n"    // duplicate name: skipped
                     + "add_oid.3 = TestTable | Other | com.pribenix.asn.AsnInteger | 1.2.3.4.5\n" // duplicate OID: skipped
                     + "add_oid.4 = TestTable | Bad | com.pribenix.asn.AsnInteger\n"               // too few fields: skipped
                     + "add_oid.5 = TestTable | Last | com.pribenix.asn.AsnNull | 1.2.3.4.8\n"
                     + "add_oid.7 = TestTable | AfterGap | com.pribenix.asn.AsnNull | 1.2.3.4.9\n";
        AsnIdentifierMap.addOIDs(new ByteArrayInputStream(props.getBytes(StandardCharsets.ISO_8859_1)));
        AsnObjectId oid = new AsnObjectId("1.2.3.4.5");
        // Comma-separated names keep their order and lose the spaces around them; the first one is
        // the primary name.
        assertArrayEquals(new String[] {"Foo Bar", "fb"}, AsnIdentifierMap.getNames("TestTable", oid));
        // The explicit false in the fifth field turns off the mandatory flag that the shipped SHA1
        // row has.
        assertFalse(AsnIdentifierMap.isParameterMandatory("TestTable", oid));
        assertTrue(AsnObject.create(oid, "TestTable") instanceof AsnInteger);
        // An empty class field gives a null class name.
        assertNull(AsnIdentifierMap.getClass("TestTable", "Named"));
        // Neither duplicate row was added: the OID of the duplicate-name row is unknown, and so is
        // the name of the duplicate-OID row.
        assertNull(AsnIdentifierMap.getName("TestTable", new AsnObjectId("1.2.3.4.7")));
        assertNull(AsnIdentifierMap.getName("TestTable", "Other"));
        assertEquals("Last", AsnIdentifierMap.getName("TestTable", new AsnObjectId("1.2.3.4.8")));
        assertNull(AsnIdentifierMap.getName("TestTable", "AfterGap"));
        // Removal takes the table out of the shared static maps, so later tests see only the
        // shipped tables; the check afterwards also shows that table names are matched without
        // case.
        AsnIdentifierMap.removeTable(AsnIdentifierMap.getTable("TestTable"));
        assertNull(AsnIdentifierMap.getTable("testtable"));
    }

    @Test
    void parserGroupsTablesAndSkipsBadRows() throws Exception {
        // Rows for T1 and t1 fall into one table although they are not adjacent. The exact repeat
        // of the first row is dropped silently, and the other bad rows are rejected for a name
        // already taken (compared without case), an OID already taken, too few fields or an OID
        // that does not parse.
        String map = "# comment\n\n"
                   + "T1 | a,alias | com.pribenix.asn.AsnNull | 1.2.1\n"
                   + "T2 | b | | 1.2.2 | false\n"
                   + "t1 | c | com.pribenix.asn.AsnInteger | 1.2.3\n"
                   + "T1 | a , alias | com.pribenix.asn.AsnNull | 1.2.1 | true\n"   // the same row again: dropped
                   + "T1 | ALIAS | com.pribenix.asn.AsnNull | 1.2.4\n"             // name taken: skipped
                   + "T1 | d | com.pribenix.asn.AsnNull | 1.2.3\n"                 // OID taken: skipped
                   + "T1 | e | com.pribenix.asn.AsnNull\n"                         // too few fields: skipped
                   + "T1 | f | com.pribenix.asn.AsnNull | x.y\n";                  // not an OID: skipped
        AsnIdentifierMapParser p = new AsnIdentifierMapParser(new ByteArrayInputStream(map.getBytes(StandardCharsets.UTF_8)));
        // TableList returns one table per call, in order of first appearance, and null once the
        // input is used up.
        AsnTable t1 = p.TableList();
        AsnTable t2 = p.TableList();
        assertNull(p.TableList());
        assertEquals("T1", t1.getName());
        // Only the rows for 1.2.1 and 1.2.3 survive, in input order, so index 1 is the row that
        // came from the lower-case t1.
        assertEquals(2, t1.getRows().length);
        assertEquals("com.pribenix.asn.AsnInteger", t1.getRows()[1].getClassName());
        // The T2 row keeps its empty class field as null and its explicit false flag.
        assertNull(t2.getRows()[0].getClassName());
        assertFalse(t2.getRows()[0].isMandatory());
    }

    @Test
    void algorithmMapPlainAndRegularExpressionKeys() {
        // Both plain and regular-expression keys of the algorithm map are exercised here, and the
        // signature name is matched without regard to case.
        assertEquals("SHA1", AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", "sha1withrsa"));
        assertEquals("MD5", AsnAlgorithmMap.getName("signaturealgorithms", "digestalgorithms", "MD5withRSA"));
        assertEquals("SHA1", AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", "SHA1withECDSA"));
        // An unknown algorithm gives null from getName, but an unknown table gives an empty array,
        // not null, from getNames.
        assertNull(AsnAlgorithmMap.getName("SignatureAlgorithms", "DigestAlgorithms", "NoSuchAlg"));
        assertEquals(0, AsnAlgorithmMap.getNames("SignatureAlgorithms", "NoSuchTable", "SHA1withRSA").length);
    }
}
