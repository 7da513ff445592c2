/*
 * Supplies a built-in chart catalogue as an XML document held in a constant string. getInputStream
 * is the only way to read it and returns a new stream over the document's bytes on each call, so
 * callers never share a read position.
 */
package com.gp.webcharts3D.model;

import java.io.ByteArrayInputStream;

public class ExChartDefinition{
	  /**
	   * Each CHARTDEF maps a display name to the class that draws it. PIE CHART alone uses
	   * ExPieChart and has no settings; every other entry uses Ex3DComboDiagram and differs in
	   * shapeStyle, with BAR CHART marked default='true'. Most of these entries set series element
	   * 0 to DEFAULT. BAR-LINE and AREA-BAR instead give element 0 a different shape from the
	   * chart, SS_LINE over SS_BAR and SS_BAR over SS_AREA. Closing tags use the short </> form
	   * throughout, so whatever reads this stream must accept it.
	   */
	  private static final String contents= "<XML license='LICENSE_KEY_PLACEHOLDER' connect='false'"+
												    "><DEFAULT><CONTENT:FORMAT>1.0</><ENCODING></></>\n"+
												    "<CHARTDEF name='PIE CHART' class='com.gp.webcharts3D.chart.ExPieChart'></CHARTDEF>\n"+
												    "<CHARTDEF name='BAR CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram' default='true'"+
												               "><shapeStyle>SS_BAR</></CHARTDEF>\n"+
												    "<CHARTDEF name='CONE CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_CONE</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='PYRAMID CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_PYRAMID</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='CYLINDER CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_CYLINDER</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='SCATTER CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_SCATTER</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='CONE/CUT CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_CONE_CUT</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='PYRAMID/CUT CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_PYRAMID_CUT</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='LINE CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_LINE</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='STEP CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_STEP</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='CURVE CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_CURVE</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='AREA CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_AREA</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>DEFAULT</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='BAR-LINE CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_BAR</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>SS_LINE</></></></CHARTDEF>\n"+
												    "<CHARTDEF name='AREA-BAR CHART' class='com.gp.webcharts3D.chart.Ex3DComboDiagram'"+
												               "><shapeStyle>SS_AREA</><SERIES><ELEMENT index='0'"+
												               "><shapeStyle>SS_BAR</></></></CHARTDEF>\n"+
												    "</XML>";
	/**
	 * getBytes uses the platform default charset; every character in the text is ASCII, so any
	 * ASCII-compatible default gives the same bytes.
	 */
	public static ByteArrayInputStream getInputStream(){ return new ByteArrayInputStream(contents.getBytes()); }
}
