/*
 * Builds a ready server component for a web application. It loads the properties file from a
 * context path, maps a relative server root onto the application's real directory, then calls
 * init.
 */
package com.gp.image;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletContext;

public class ExJSPSupport {
	public static ExServerComponent newServer(
		ServletContext ctx,
		String base) {
		JSPServerComponent server = new JSPServerComponent();
		try {
			server.load(ctx.getRealPath(base));
		} catch (IOException e) {
			throw new RuntimeException(
				"wcis.ini not found in: " + e.toString());
		}
		if (!new File(server.vdTable.getServerRoot()).isAbsolute()) {
			server.vdTable.define(
				"Root",
				ctx.getRealPath(server.vdTable.getServerRoot()));
		}
		// init runs after the root is redefined, so the image directory check inside init sees the
		// mapped root.
		server.init();
		return server;
	}
	public static ExServerComponent newServer(ServletContext ctx) {
		return newServer(ctx, "/WebCharts3D/wcis.ini");
	}
}
