package com.solrevel;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command's entry (see README): runs MarblesActivity on a Device with the script named
 * by the system property "script", then ends the activity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void run() throws Exception {
		Device device = new Device(System.out);
		device.frame();
		File script = new File(System.getProperty("script"));
		device.run(Files.readAllLines(script.toPath()), script.getParentFile());
		device.finish();
	}
}
