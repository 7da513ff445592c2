package com.gp.image.examples;

import com.gp.image.ImProfile;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Does a browser's part for the ImProfile applet: puts it in a window, calls init, then profile
 * with an image file's image. Closing the window ends it.
 *
 * ProfileViewer image-file
 */
public class ProfileViewer {
	public static void main(String[] arg) throws IOException {
		ImProfile applet = new ImProfile();
		Frame frame = new Frame("ImProfile");
		frame.add(applet);
		frame.setSize(300, 300);
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		applet.init();
		applet.profile(ImageIO.read(new File(arg[0])));
		frame.setVisible(true);
	}
}
