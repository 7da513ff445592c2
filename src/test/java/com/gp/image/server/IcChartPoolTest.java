/*
 * Tests IcChartPool against a webcharts.txt written into the per-test temporary folder. The first
 * test checks that the style's class picks which definition pop builds, and that rendering gives
 * one map area per value. The second test checks that pop, with no definition file present, fails
 * twice in a row with a message naming the folder, on a pool created with 1.
 */
package com.gp.image.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.gp.image.ServerRoot;
import com.gp.image.flash3.api.FArchive;
import com.gp.image.image.BDevice;
import com.gp.image.plugins.ImChartBuilder;
import com.gp.webcharts3D.ChartApplet;
import com.gp.webcharts3D.chart.ExPieChart;

import java.io.File;
import java.io.FileWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IcChartPoolTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void popFollowsStyleClassAndMapsEveryValue() throws Exception {
		FileWriter w = new FileWriter(new File(tmp.getRoot(), "webcharts.txt"));
		// The file has two definitions: BARS is marked as the default, and ROUND names the pie
		// class.
		w.write("<XML license='' connect='false'><DEFAULT><ENCODING></></>\n"
			+ "<CHARTDEF name='BARS' class='com.gp.webcharts3D.chart.Ex3DComboDiagram' default='true'></CHARTDEF>\n"
			+ "<CHARTDEF name='ROUND' class='com.gp.webcharts3D.chart.ExPieChart'></CHARTDEF></XML>");
		w.close();
		IcProperties p = ServerRoot.properties();
		BDevice.init(new FArchive(p));
		IcResourceManager rm = new IcResourceManager(p);
		// The style asks for class 'round' in lower case and the test expects a pie, so the lookup
		// matches ROUND regardless of case. The content is one row of the values 1 to 4.
		IcDescription desc = new IcDescription(p, "xstl=" + IcQueryString.escape("<CHART class='round'/>")
			+ "&xcnt=" + IcQueryString.escape("<XML><ROW a='1' b='2' c='3' d='4'>Q</></XML>"));

		ChartApplet chart = new IcChartPool(rm, tmp.getRoot().getPath(), 0).pop(desc);
		assertTrue(chart.getDiagram() instanceof ExPieChart);

		ImChartBuilder builder = rm.lockBuilder("PNG", 100);
		// The chart is rendered before its map is read.
		builder.getBytes(chart, "go?v=$value", "");
		String map = chart.getImageMap("go?v=$value", "");
		for (int v = 1; v <= 4; v++) assertTrue(map, map.indexOf("go?v=" + v + "\"") != -1);
		// The split count minus one is the number of AREA tags.
		assertEquals(4, map.split("<AREA").length - 1);
	}

	@Test(timeout = 10000)
	public void missingDefinitionsAreReported() throws Exception {
		IcProperties p = ServerRoot.properties();
		// one chart at a time: a failed pop gives its turn back
		IcChartPool pool = new IcChartPool(new IcResourceManager(p), tmp.getRoot().getPath(), 1);
		// With a limit of 1, the second pass reaches the same exception only if the first failure
		// released its turn. Otherwise the ten-second timeout fails the test.
		for (int i = 0; i < 2; i++)
			try {
				pool.pop(null);
				fail();
			} catch (RuntimeException e) {
				// Each test gets a fresh temporary folder, so this one holds no webcharts.txt.
				assertEquals("webcharts.txt was not found in " + tmp.getRoot().getPath(), e.getMessage());
			}
	}
}
