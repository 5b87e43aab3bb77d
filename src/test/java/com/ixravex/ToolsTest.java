/*
 * Runs four command-line tools end to end through their main methods and checks what they leave
 * behind. TimeShift, ResultProcessor and SimpleParse work on files in a JUnit temporary folder.
 * SQLProfiler runs against an in-memory HSQLDB table.
 */
package com.ixravex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ixravex.transform.ResultProcessor;

/** The command-line tools, run through their main methods. */
public class ToolsTest {

	/**
	 * JUnit creates this folder before each test and removes it afterwards, so files from one test
	 * never reach another.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void timeShiftShiftsListedFilesByHours() throws Exception {
		File a = tmp.newFile("a.txt"), b = tmp.newFile("b.txt");
		// A fixed time in milliseconds. Both files start with it, so only a shifted file can
		// differ.
		long t = 1500000000000L;
		a.setLastModified(t);
		b.setLastModified(t);
		File list = tmp.newFile("list.txt");
		// The list names a.txt, a blank line and a file that does not exist, but not b.txt. The
		// test therefore requires the tool to get past the blank and missing entries without
		// throwing.
		FileUtils.writeStringToFile(list, "a.txt\n\nmissing.txt\n");
		// Arguments are the list file, the hour shift -3, and the folder that holds the files.
		TimeShift.main(new String[] {list.getPath(), "-3", tmp.getRoot().getPath()});
		// A shift of -3 hours is 3 * 3600 * 1000 = 10,800,000 ms earlier. b.txt is not listed, so
		// it keeps t.
		assertEquals(t - 3 * 3600 * 1000L, a.lastModified());
		assertEquals(t, b.lastModified());
	}

	@Test
	public void resultProcessorWritesFileAndReplacesBlock() throws Exception {
		File target = tmp.newFile("target.txt");
		// The markers //B and //E enclose the text " old " on the middle line.
		FileUtils.writeStringToFile(target, "head\n//B old //E\ntail\n");
		File created = new File(tmp.getRoot(), "new.txt");
		File xml = tmp.newFile("result.xml");
		// The file element names a file to create and gives its text. The block element names the
		// target file and its start and end markers, and gives the replacement text, spaces
		// included.
		FileUtils.writeStringToFile(xml, "<result><file filename='" + created.getPath() + "'>made</file>"
				+ "<block filename='" + target.getPath() + "' block-start='//B' block-end='//E'> new </block></result>");
		ResultProcessor.main(new String[] {xml.getPath()});
		assertEquals("made", FileUtils.readFileToString(created));
		// Only the text between the markers changes: " old " becomes " new ", while the markers
		// and the other lines stay as they were.
		assertEquals("head\n//B new //E\ntail\n", FileUtils.readFileToString(target));
	}

	@Test
	public void simpleParseWritesSortedKeysWithLocations() throws Exception {
		File in = tmp.newFile("grep.txt");
		// Two grep-style lines of the form file:line:code. The second translate call on B.java:7
		// has escaped quotes inside its string.
		FileUtils.writeStringToFile(in, "B.java:7:  t.translate(\"zeta\") + t.translate(\"say \\\"hi\\\"\")\n"
				+ "A.java:3:  t.translate(\"zeta\")\n");
		File out = new File(tmp.getRoot(), "keys.xml");
		// Called by reflection because SimpleParse is in the default package, which a class in a
		// named package cannot import.
		Class.forName("SimpleParse").getMethod("main", String[].class)
				.invoke(null, new Object[] {new String[] {in.getPath(), out.getPath()}});
		// Stripping all whitespace makes layout irrelevant, which is why the header reads
		// xmlversion.
		String xml = FileUtils.readFileToString(out).replaceAll("\\s+", "");
		// Keys come out sorted, with say before zeta. The escaped quotes become &quot;, and zeta
		// keeps its locations in input order, B.java:7 before A.java:3.
		assertEquals("<?xmlversion=\"1.0\"?><translation>"
				+ "<entry><key>say&quot;hi&quot;</key><locations><location>B.java:7</location></locations></entry>"
				+ "<entry><key>zeta</key><locations><location>B.java:7</location><location>A.java:3</location></locations></entry>"
				+ "</translation>", xml);
	}

	@Test
	public void sqlProfilerReturnsTheResultSet() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:profiler", "sa", "");
		try {
			c.createStatement().execute("CREATE TABLE t (n INT)");
			c.createStatement().execute("INSERT INTO t VALUES (42)");
			String sql = "SELECT n FROM t WHERE n > ?";
			java.sql.PreparedStatement ps = c.prepareStatement(sql);
			ps.setInt(1, 1);
			// The profiler must hand back a usable result set: one row holding 42, since 42 > 1.
			ResultSet rs = SQLProfiler.executeQuery(ps, sql);
			assertTrue(rs.next());
			assertEquals(42, rs.getInt(1));
		} finally {
			c.close();
		}
	}
}
