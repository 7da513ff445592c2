package com.gp.image.examples;

import com.gp.image.ASPServerComponent;
import com.gp.image.ExHttpRequest;
import com.gp.image.server.IcDescription;
import com.ms.asp.IResponse;
import com.ms.com.Variant;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Does an ASP page's part with the ASP component: a chart tag, then the image written to the
 * response (here a file holding the headers and the bytes), and a URL fetched with ExHttpRequest.
 *
 * AspPage wcis.ini response-file chart-query [url]
 */
public class AspPage {
	public static void main(String[] arg) throws IOException {
		ASPServerComponent asp = new ASPServerComponent();
		asp.load(arg[0]);
		asp.init();

		IcDescription chart = asp.newImageSpec();
		chart.fromString(arg[2]);
		String tag = asp.getImageTag(chart, "getimage.asp?image=");
		System.out.print(tag);

		final OutputStream file = new FileOutputStream(arg[1]);
		String id = tag.substring(tag.indexOf("image=") + 6, tag.indexOf('"', tag.indexOf("image=")));
		asp.writeCachedBytesTo(id, new IResponse() {
			public void AddHeader(String name, String value) { header(name, value); }
			public void putCacheControl(String value) { header("Cache-Control", value); }
			public void putContentType(String value) { header("Content-Type", value); }
			public void BinaryWrite(Variant data) { write("\r\n".getBytes()); write(data.toSafeArray().toByteArray()); }
			public void End() {
				try {
					file.close();
				} catch (IOException e) {
					throw new RuntimeException(e.toString());
				}
			}
			private void header(String name, String value) { write((name + ": " + value + "\r\n").getBytes()); }
			private void write(byte[] bytes) {
				try {
					file.write(bytes);
				} catch (IOException e) {
					throw new RuntimeException(e.toString());
				}
			}
		});
		asp.destroy();

		if (arg.length > 3) {
			ExHttpRequest http = new ExHttpRequest();
			if (!http.Open(arg[3], null))
				System.out.println(http.GetErrorMessage());
			else
				while (!http.AtEndOfStream)
					System.out.println(http.ReadLine());
		}
	}
}
