/*
 * Runs the Importer from end to end against a local MariaDB server. The test builds a source
 * database with two old tables and an empty destination, writes an XML mapping under WEB-INF,
 * imports, and checks the copied rows. The mapping copies old_org into org and records each old
 * org_id under the mapping 'org' against the new id. It then copies old_user into usr, translating
 * org_id through that mapping, and runs an SQL statement that uppercases logins. Users can only
 * get their new org ids if the org mapping is already filled, and the file lists the tables in
 * that order.
 */
package com.selsarel.dataImport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.selsarel.util.Params;

/** The old-version import on MariaDB (user helpdesk/helpdesk, as .ci/mariadb sets up). */
public class ImporterTest {

	/**
	 * This server URL has no database name, so the admin connection can drop and create both
	 * databases.
	 */
	private static final String SERVER = "jdbc:mysql://localhost/";
	private static final String OPTS = "?useSSL=false";
	private static final String DRIVER = "com.mysql.jdbc.Driver";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * map-value stores the source org_id under the mapping 'org', keyed by the destination id. The
	 * src-field with mappingName='org' looks that key up to get the new id. The run-sql statement
	 * runs on the destination, and the JOE check shows it runs after the users are copied.
	 */
	private static final String MAPPING = "<root>"
			+ "<mapping name='org'><key-field-name>id</key-field-name></mapping>"
			+ "<table name='old_org'><map-data dst='org'>"
			+ "<field><dst-field>name</dst-field><src-field>org_name</src-field></field>"
			+ "<map-value mappingName='org'><key><field keyFieldName='id'>org_id</field></key></map-value>"
			+ "</map-data></table>"
			+ "<table name='old_user'><map-data dst='usr'>"
			+ "<field><dst-field>login</dst-field><src-field>login</src-field></field>"
			+ "<field><dst-field>org_id</dst-field><src-field mappingName='org'><key-field name='id'>org_id</key-field></src-field></field>"
			+ "</map-data><run-sql>UPDATE usr SET login=UPPER(login)</run-sql></table>"
			+ "</root>";

	@Test
	public void copiesTwoTablesRemappingTheForeignKey() throws Exception {
		Class.forName(DRIVER);
		Connection admin = DriverManager.getConnection(SERVER + OPTS, "helpdesk", "helpdesk");
		Statement st = admin.createStatement();
		st.execute("DROP DATABASE IF EXISTS import_src");
		st.execute("DROP DATABASE IF EXISTS import_dst");
		st.execute("CREATE DATABASE import_src");
		st.execute("CREATE DATABASE import_dst");
		st.execute("CREATE TABLE import_src.old_org (org_id INT PRIMARY KEY, org_name VARCHAR(50))");
		st.execute("CREATE TABLE import_src.old_user (user_id INT PRIMARY KEY, org_id INT, login VARCHAR(50))");
		// Destination ids start at 100, so an org_id that was copied unchanged (7 or 9) could
		// never match a new org.
		st.execute("CREATE TABLE import_dst.org (id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(50)) AUTO_INCREMENT=100");
		st.execute("CREATE TABLE import_dst.usr (id INT AUTO_INCREMENT PRIMARY KEY, org_id INT, login VARCHAR(50))");
		PreparedStatement ps = admin.prepareStatement("INSERT INTO import_src.old_org VALUES (?, ?)");
		ps.setInt(1, 7); ps.setString(2, "Acme"); ps.execute();
		// A name holding a quote and a backslash checks that values reach the destination
		// unchanged and do not break the generated SQL.
		ps.setInt(1, 9); ps.setString(2, "O'Brien \\ Co"); ps.execute();
		ps = admin.prepareStatement("INSERT INTO import_src.old_user VALUES (?, ?, ?)");
		// The only user points to org 9, so the join below must find the second org under its new
		// id.
		ps.setInt(1, 3); ps.setInt(2, 9); ps.setString(3, "joe"); ps.execute();

		// the mapping file is named relative to WEB-INF: the running webapp's, or a temporary one
		Params params = Params.getInstance();
		// If no running webapp has set the WEB-INF path, the temporary folder becomes that path,
		// so the mapping file can be written and then found by its name.
		if (params.getWebInfPath() == null) params.setWebInfPath(tmp.getRoot().getPath());
		File mapping = new File(params.getWebInfPath(), "import-test-mapping.xml");
		FileUtils.writeStringToFile(mapping, MAPPING);
		DBConnector connector = new DBConnector();
		connector.setSrcConnectionOptions(SERVER + "import_src" + OPTS, "helpdesk", "helpdesk", DRIVER);
		connector.setDstConnectionOptions(SERVER + "import_dst" + OPTS, "helpdesk", "helpdesk", DRIVER);
		connector.configureConnections();
		try {
			// Importer is given only the file name and looks for it under WEB-INF, which is why
			// the file was written there.
			new Importer(mapping.getName(), connector).startImport();
		} finally {
			mapping.delete();
			connector.getSrcCon().close();
			connector.getDstCon().close();
		}

		// The join works only if usr.org_id was rewritten to the new org id; the old value 9
		// matches no org, because new ids are 100 or more.
		ResultSet rs = st.executeQuery("SELECT u.login, o.name, o.id FROM import_dst.usr u JOIN import_dst.org o ON o.id = u.org_id");
		assertTrue(rs.next());
		assertEquals("JOE", rs.getString(1));
		assertEquals("O'Brien \\ Co", rs.getString(2));
		assertTrue(rs.getInt(3) >= 100);
		// Exactly one user row was copied.
		assertFalse(rs.next());
		rs = st.executeQuery("SELECT COUNT(*) FROM import_dst.org");
		rs.next();
		// Both orgs are copied, even though only one of them is referenced.
		assertEquals(2, rs.getInt(1));
		admin.close();
	}
}
