package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

public class FCXForm
{

	/**
	 * Writes two flags, has-add (2) and has-mult (1), then one 4-bit width shared by every value.
	 * Multipliers come before adds. Alpha is counted only when bWithAlpha. The width is the
	 * largest signed size among the values written, so a default multiplier of 256 still widens
	 * the field whenever any multiplier is written.
	 */
	public void write(FOutputStream fOutputStream) throws IOException
	{
		int i = rAdd != 0 || gAdd != 0 || bAdd != 0 ? 1 : 0;
		if(bWithAlpha && i == 0)
			i |= aAdd == 0 ? 0 : 1;
		int j = rMul != 256 || gMul != 256 || bMul != 256 ? 1 : 0;
		if(bWithAlpha && j == 0)
			j |= aMul == 256 ? 0 : 1;
		int k = Math.max(Math.max(FOutputStream.getSignedBitSize(rAdd), FOutputStream.getSignedBitSize(gAdd)), FOutputStream.getSignedBitSize(bAdd));
		if(bWithAlpha)
			k = Math.max(k, FOutputStream.getSignedBitSize(aAdd));
		int l = Math.max(Math.max(FOutputStream.getSignedBitSize(rMul), FOutputStream.getSignedBitSize(gMul)), FOutputStream.getSignedBitSize(bMul));
		if(bWithAlpha)
			l = Math.max(l, FOutputStream.getSignedBitSize(aMul));
		int i1;
		if(i != 0 && j != 0)
		{
			i1 = Math.max(k, l);
			fOutputStream.writeUBits(3L, 2);
		} else
		if(i != 0)
		{
			i1 = k;
			fOutputStream.writeUBits(2L, 2);
		} else
		if(j != 0)
		{
			i1 = l;
			fOutputStream.writeUBits(1L, 2);
		} else
		{
			i1 = 0;
			fOutputStream.writeUBits(0L, 2);
		}
		// Only four bits are available, so the width must stay at or below 15.
		fOutputStream.writeUBits(i1, 4);
		if(j != 0)
		{
			fOutputStream.writeSBits(rMul, i1);
			fOutputStream.writeSBits(gMul, i1);
			fOutputStream.writeSBits(bMul, i1);
			if(bWithAlpha)
				fOutputStream.writeSBits(aMul, i1);
		}
		if(i != 0)
		{
			fOutputStream.writeSBits(rAdd, i1);
			fOutputStream.writeSBits(gAdd, i1);
			fOutputStream.writeSBits(bAdd, i1);
			if(bWithAlpha)
				fOutputStream.writeSBits(aAdd, i1);
		}
	}

	/**
	 * Adds of 0 and multipliers of 256 are the identity, so a default transform writes only the
	 * flag bits and a zero width.
	 */
	public FCXForm()
	{
		bWithAlpha = true;
		rAdd = 0;
		gAdd = 0;
		bAdd = 0;
		aAdd = 0;
		rMul = 256;
		gMul = 256;
		bMul = 256;
		aMul = 256;
	}

	/**
	 * Shared by every FButtonRecord default; changing it changes all of them.
	 */
	public static final FCXForm NULL = new FCXForm();
	public boolean bWithAlpha;
	public int rAdd;
	public int gAdd;
	public int bAdd;
	public int aAdd;
	public int rMul;
	public int gMul;
	public int bMul;
	public int aMul;

}
