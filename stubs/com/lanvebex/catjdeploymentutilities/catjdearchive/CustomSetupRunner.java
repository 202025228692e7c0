// Stand-in for the deployment archive tool: does only its part of loading a custom setup and
// generating its files into an output folder; not the real tool.
package com.lanvebex.catjdeploymentutilities.catjdearchive;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;

public class CustomSetupRunner {

	// Arguments: the custom setup's class name, its argument string, and the output folder.
	public static void main(String[] args) throws Exception {
		ICustomSetup setup = (ICustomSetup) Class.forName(args[0]).getDeclaredConstructor().newInstance();
		setup.setArguments(args[1]);

		String names[] = setup.getParameterNames();
		String values[] = setup.getParameterValues();
		for (int i = 0; i < names.length; i++) {
			System.out.println(names[i] + "=" + values[i]);
		}

		String fileNames[] = setup.getFileNames();
		for (int i = 0; i < fileNames.length; i++) {
			File file = new File(args[2], fileNames[i]);
			file.getParentFile().mkdirs();
			Writer writer = new FileWriter(file);
			setup.generateFile(fileNames[i], writer);
			writer.close();
		}
	}
}
