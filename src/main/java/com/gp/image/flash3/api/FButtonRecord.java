/*
 * One button character entry: a state mask combining Up, Over, Down and HitTest, the character id,
 * the layer, then a matrix and a color transform, written in that order.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

public class FButtonRecord
{

	public void writeTo(FOutputStream fOutputStream) throws IOException
	{
		fOutputStream.writeUI8(states);
		fOutputStream.writeUI16(id);
		fOutputStream.writeUI16(layer);
		matrix.write(fOutputStream);
		cxform.write(fOutputStream);
	}

	/**
	 * Starts with the shared identity matrix and color transform. Because these objects are
	 * shared, give a record its own objects instead of editing their fields.
	 */
	public FButtonRecord(int states, int id, int layer)
	{
		matrix = FMatrix.NULL;
		cxform = FCXForm.NULL;
		this.states = states;
		this.id = id;
		this.layer = layer;
	}

	public static final int Up = 1;
	public static final int Over = 2;
	public static final int Down = 4;
	public static final int HitTest = 8;
	public int states;
	public int id;
	public int layer;
	public FMatrix matrix;
	public FCXForm cxform;
}
