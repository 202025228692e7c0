/*
 * Tests SDMCustom through the ICustomSetup interface: it parses a comma-separated argument string,
 * writes SDM.xml holding the JNDI name, and rewrites two property files under the install path.
 * Before each test, layOutInstall builds a fresh install tree with known file contents, so a test
 * can compare exact text or check which keys changed. The generate helper makes the calls in the
 * order the interface expects: setArguments, then generateFile.
 */
package com.lanvebex.ENOVSDMServerSync.SDMSetupJ;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvebex.catjdeploymentutilities.catjdearchive.ICustomSetup;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SDMCustomTest {

	/**
	 * TemporaryFolder removes the folder after each test, so files rewritten by one test never
	 * reach the next.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private String fs = File.separator;
	private File install;
	private File uiFile;
	private File xjsFile;
	private String exploreJS;
	/**
	 * Each seed file has an unrelated key, which must survive, and a key set to "old", which must
	 * be overwritten.
	 */
	private String uiText = "Other.KEY=ui\nExploreJavaServer.HOST=old\n";
	private String xjsText = "OTHER=xjs\nSERVER_ROOT=old\n";

	@Before
	public void layOutInstall() throws IOException {
		install = tmp.newFolder("cat");
		uiFile = new File(install, "resources/sdm/excalibur/config/i2/UIProperties.properties");
		xjsFile = new File(install, "resources/sdm/exploreJS/admin/configs/xjs.properties");
		uiFile.getParentFile().mkdirs();
		xjsFile.getParentFile().mkdirs();
		Files.writeString(uiFile.toPath(), uiText);
		Files.writeString(xjsFile.toPath(), xjsText);
		// The path is built with File.separator, so the expected SERVER_ROOT matches on any
		// platform.
		exploreJS = install + fs + "resources" + fs + "sdm" + fs + "exploreJS";
	}

	private String generate(String args) throws IOException {
		ICustomSetup setup = new SDMCustom();
		setup.setArguments(args);
		StringWriter writer = new StringWriter();
		setup.generateFile("META-INF/SDM.xml", writer);
		return writer.toString();
	}

	private Properties load(File file) throws IOException {
		Properties properties = new Properties();
		InputStream is = new FileInputStream(file);
		properties.load(is);
		is.close();
		return properties;
	}

	@Test
	public void argumentsGiveAlignedParametersAndFileNamesInOrder() {
		ICustomSetup setup = new SDMCustom();
		// Only "parameter:name=value" entries become parameters, per the assertions. "parameter:x"
		// has no "=" and "noColon" has no colon, so both are dropped. "a=b=c" splits at the first
		// "=" into "a" and "b=c". "d=" keeps an empty value. Order is kept in all three arrays.
		setup.setArguments("parameter:a=b=c,parameter:x,noColon,filename:META-INF/SDM.xml,parameter:d=,filename:other");
		assertArrayEquals(new String[] {"a", "d"}, setup.getParameterNames());
		assertArrayEquals(new String[] {"b=c", ""}, setup.getParameterValues());
		assertArrayEquals(new String[] {"META-INF/SDM.xml", "other"}, setup.getFileNames());
	}

	@Test
	public void sdmXmlCarriesJndiNameAndPointsInstallAtThisHost() throws IOException {
		String xml = generate("jndiName:jdbc/sdm,CATInstallPath:" + install + ",protocolName:https");
		// The whole document is compared exactly, including the declaration, tab indent and
		// trailing newline.
		assertEquals("<?xml version='1.0' encoding='UTF-8'?>\n<SDM>\n\t<JNDIname>jdbc/sdm</JNDIname>\n</SDM>\n", xml);

		// The expected host comes from the same local-host lookup, not a fixed name, so the test
		// passes on any machine.
		String host = InetAddress.getLocalHost().getHostName();
		String excalibur = install + fs + "resources" + fs + "sdm" + fs + "excalibur";
		Properties ui = load(uiFile);
		assertEquals(excalibur + fs + "PageConfig.xml", ui.getProperty("PageController.PageDataFile"));
		assertEquals(excalibur, ui.getProperty("SRM.ApplicationRoot"));
		assertEquals("https", ui.getProperty("ExploreJavaServer.PROTOCOL_NAME"));
		assertEquals("https", ui.getProperty("ExploreJavaServer.IMAGE_SERVER_PROTOCOL_NAME"));
		assertEquals(host, ui.getProperty("ExploreJavaServer.HOST"));
		assertEquals(host, ui.getProperty("ExploreJavaServer.ADMIN_HOST"));
		assertEquals(host, ui.getProperty("ExploreJavaServer.IMAGE_SERVER_HOST"));
		// This value is asserted fixed; no argument supplies it.
		assertEquals("WAS50", ui.getProperty("ExploreJavaServer.J2EE_SERVER"));
		assertEquals("ui", ui.getProperty("Other.KEY"));

		Properties xjs = load(xjsFile);
		assertEquals(exploreJS, xjs.getProperty("SERVER_ROOT"));
		assertEquals("xjs", xjs.getProperty("OTHER"));
	}

	@Test
	public void otherFileNameThrows() {
		ICustomSetup setup = new SDMCustom();
		setup.setArguments("CATInstallPath:" + install);
		try {
			setup.generateFile("META-INF/other.xml", new StringWriter());
			fail("expected IOException");
		} catch (IOException e) {
			// The failure message must name the rejected file.
			assertTrue(e.getMessage().contains("META-INF/other.xml"));
		}
	}

	@Test
	public void withoutProtocolXmlIsWrittenInstallFilesStayAsTheyWereAndGenerateFileThrows() throws IOException {
		ICustomSetup setup = new SDMCustom();
		setup.setArguments("jndiName:jdbc/sdm,CATInstallPath:" + install);
		StringWriter writer = new StringWriter();
		try {
			setup.generateFile("META-INF/SDM.xml", writer);
			fail("expected IOException");
		} catch (IOException e) {
			// The XML is already in the writer when the exception is thrown without protocolName.
			assertTrue(writer.toString().contains("<JNDIname>jdbc/sdm</JNDIname>"));
		}
		// Exact text comparison shows that neither property file was touched, not even reordered.
		assertEquals(uiText, Files.readString(uiFile.toPath()));
		assertEquals(xjsText, Files.readString(xjsFile.toPath()));
	}

	@Test
	public void withoutUIPropertiesXjsIsStillUpdated() throws IOException {
		uiFile.delete();
		generate("jndiName:jdbc/sdm,CATInstallPath:" + install + ",protocolName:https");
		// A missing UI file is not recreated, and its absence does not stop the xjs update.
		assertFalse(uiFile.exists());
		assertEquals(exploreJS, load(xjsFile).getProperty("SERVER_ROOT"));
	}
}
