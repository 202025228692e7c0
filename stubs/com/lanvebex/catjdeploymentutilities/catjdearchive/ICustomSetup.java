// Stand-in for the deployment archive tool's interface that custom setups implement; not the real one.
package com.lanvebex.catjdeploymentutilities.catjdearchive;

import java.io.IOException;
import java.io.Writer;

public interface ICustomSetup {

	public void setArguments(String p_strArgs);

	public String[] getParameterNames();

	public String[] getParameterValues();

	public String[] getFileNames();

	public void generateFile(String fileName, Writer writer) throws IOException;
}
