/*
 * Plugs into a deployment-archive setup as an ICustomSetup. setArguments parses a comma-separated
 * argument string into parameter pairs, file names and settings, and the getters and generateFile
 * read those fields afterwards, so setArguments must run first. generateFile writes a small SDM
 * descriptor to the given writer. As a side effect it also rewrites two properties files under the
 * install path so they point at local directories and at the local host name. Each setArguments
 * call replaces the arrays, while a setting whose key is absent keeps its earlier value.
 */
package com.lanvebex.ENOVSDMServerSync.SDMSetupJ;

import com.lanvebex.catjdeploymentutilities.catjdearchive.ICustomSetup;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

public class SDMCustom implements ICustomSetup {

	/**
	 * These are parallel arrays: index i of parameterNames pairs with index i of parameterValues,
	 * and both are filled in the same step, so their lengths always match.
	 */
	private String parameterNames[];
	private String parameterValues[];
	private String fileNames[];
	private String jndiName;
	private String sdmHome;
	private String CATInstallPath;
	private String protocolName;
	private String initialHeapSize;
	private String maxHeapSize;
	private String oracleHome;

	public void setArguments(String p_strArgs) {
		List vecParameterNames = new ArrayList();
		List vecParameterValues = new ArrayList();
		List vecFileNames = new ArrayList();

		// StringTokenizer skips the empty tokens left by consecutive commas, so no value can
		// contain a comma.
		StringTokenizer st = new StringTokenizer(p_strArgs, ",");
		while (st.hasMoreTokens()) {
			String strArg = st.nextToken();

			// The token is split at the first colon only, so "CATInstallPath:C:\cat" gives key
			// "CATInstallPath" and value "C:\cat". Tokens without a colon, and keys not matched
			// below, are ignored.
			int posColon = strArg.indexOf(':');
			if (posColon == -1) {
				continue;
			}

			String strKey = strArg.substring(0, posColon);
			String strValue = strArg.substring(posColon + 1);

			// Process the parameter argument
			if ("parameter".equals(strKey)) {
				// "parameter:a=b=c" gives name "a" and value "b=c", and duplicate names are kept
				// as separate entries.
				int posEqual = strValue.indexOf('=');
				if (posEqual == -1) {
					continue;
				}
				vecParameterNames.add(strValue.substring(0, posEqual));
				vecParameterValues.add(strValue.substring(posEqual + 1));
			} else if ("filename".equals(strKey)) {
				vecFileNames.add(strValue);
			} else if ("jndiName".equals(strKey)) {
				// A repeated key overwrites the earlier value, so the last one given wins.
				jndiName = strValue;
				continue;
			} else if ("CATInstallPath".equals(strKey)) {
				CATInstallPath = strValue;
				continue;
			} else if ("protocolName".equals(strKey)) {
				protocolName = strValue;
				continue;
			}
			else if ("oracleHome".equals(strKey)) {
				oracleHome = strValue;
				continue;
			}
		}
		// The arrays are rebuilt on every call, so each call fully replaces the earlier parameter
		// and file lists.
		parameterNames = new String[vecParameterNames.size()];
		vecParameterNames.toArray(parameterNames);
		parameterValues = new String[vecParameterValues.size()];
		vecParameterValues.toArray(parameterValues);
		fileNames = new String[vecFileNames.size()];
		vecFileNames.toArray(fileNames);
	}

	public String[] getParameterNames() {
		return parameterNames;
	}

	public String[] getParameterValues() {
		return parameterValues;
	}

	public String[] getFileNames() {
		return fileNames;
	}

	public void generateFile(String fileName, Writer writer) throws IOException {
		String strFs = System.getProperty("file.separator");

		// Only this one file name is produced, and any other name raises IOException. The
		// descriptor reaches the writer before the install files are touched, so it has already
		// been written even if the updates below fail.
		if ("META-INF/SDM.xml".equals(fileName)) {
			StringBuffer sb = new StringBuffer();

			sb.append("<?xml version='1.0' encoding='UTF-8'?>\n");
			sb.append("<SDM>\n");
			sb.append("\t<JNDIname>").append(jndiName).append("</JNDIname>\n");
			sb.append("</SDM>\n");
			writer.write(sb.toString());

			try
			{
				System.out.println("Updating the UIProperties.properties");
				// With CATInstallPath "/opt/cat" and "/" as the separator, this yields
				// "/opt/cat/resources/sdm/excalibur/config/i2/UIProperties.properties".
				String caFilesUIProperties =  (new StringBuffer()
						.append(CATInstallPath) .append(strFs)
						.append("resources").append(strFs)
						.append("sdm").append(strFs)
						.append("excalibur").append(strFs)
						.append("config").append(strFs)
						.append("i2").append(strFs)
						.append("UIProperties.properties")
						).toString();

								
				String caFilesPageConfigFile =  (new StringBuffer()
						.append(CATInstallPath) .append(strFs)
						.append("resources").append(strFs)
						.append("sdm").append(strFs)
						.append("excalibur").append(strFs)
						.append("PageConfig.xml")
						).toString();

				String caExcaliburHome = (new StringBuffer()
						.append(CATInstallPath) .append(strFs)
						.append("resources").append(strFs)
						.append("sdm").append(strFs)
						.append("excalibur")
						).toString();
				
				Properties uiProperties = new Properties();
				try {
					InputStream is = new FileInputStream(caFilesUIProperties);
					uiProperties.load(is);
					is.close();

			        // UnknownHostException is an IOException, so a failed host lookup lands in the
			        // handler below: UIProperties.properties stays unchanged and xjs.properties is
			        // still processed.
			        String urlHostname = InetAddress.getLocalHost().getHostName();
			        // Update the properties as per given variables

					uiProperties.setProperty("PageController.PageDataFile", caFilesPageConfigFile);
					uiProperties.setProperty("SRM.ApplicationRoot", caExcaliburHome);

					// setProperty throws NullPointerException on a null value. If protocolName was
					// never given, this passes the IOException handler, reaches the outer catch,
					// skips xjs.properties and makes generateFile throw.
					uiProperties.setProperty("ExploreJavaServer.PROTOCOL_NAME", protocolName);
					uiProperties.setProperty("ExploreJavaServer.HOST", urlHostname);
					uiProperties.setProperty("ExploreJavaServer.ADMIN_HOST", urlHostname);
					uiProperties.setProperty("ExploreJavaServer.IMAGE_SERVER_PROTOCOL_NAME", protocolName);
					uiProperties.setProperty("ExploreJavaServer.IMAGE_SERVER_HOST", urlHostname);
					uiProperties.setProperty("ExploreJavaServer.J2EE_SERVER", "WAS50");

					// Open for writing only once all values are known, so a failure leaves the file intact
					OutputStream os = new FileOutputStream(caFilesUIProperties);
					// store rewrites the whole file from the map, so the original comments and key
					// order are not kept. Keys not set here keep their loaded values.
					uiProperties.store(os, null);
					os.close();
				} catch (IOException e) {
					System.out.println("Unable to write to UIProperties.properties file");
				}

				System.out.println("Updating the xjs.properties");
				String caFileXJS = (new StringBuffer()
						.append(CATInstallPath).append(strFs)
						.append("resources").append(strFs)
						.append("sdm").append(strFs)
						.append("exploreJS").append(strFs)
						.append("admin").append(strFs)
						.append("configs").append(strFs)
						.append("xjs.properties")
						).toString();

				String caFileExploreJSPath = (new StringBuffer()
						.append(CATInstallPath).append(strFs)
						.append("resources").append(strFs)
						.append("sdm").append(strFs)
						.append("exploreJS")
						).toString();

				Properties xjsProperties = new Properties();
				// This is the same read-modify-write as above. Only SERVER_ROOT changes, set to
				// the exploreJS directory under the install path.
				try {
					InputStream is = new FileInputStream(caFileXJS);
					xjsProperties.load(is);
					is.close();

					xjsProperties.setProperty("SERVER_ROOT", caFileExploreJSPath);

					// Write back the file
					OutputStream os = new FileOutputStream(caFileXJS);
					xjsProperties.store(os, null);
					os.close();
				} catch (IOException e) {
					System.out.println("Unable to write to xjs.properties file");
				}
			}
			catch (Exception ex)
			{
				throw new IOException("unable to update the install files", ex);
			}
		}
		else {
			throw new IOException("unable to generate file " + fileName);
		}
	}
}
