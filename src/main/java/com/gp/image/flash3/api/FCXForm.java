/*
 * Color transform with per-channel multiply terms, where 256 means unchanged, and add terms. It is
 * written as a bit-packed record: two flags, a 4-bit field size, then the multiply terms and the
 * add terms at that size. Alpha terms take part only when bWithAlpha is set.
 */
package com.gp.image.flash3.api;

import com.gp.image.flash3.io.FOutputStream;

import java.io.IOException;

public class FCXForm
{

	public void write(FOutputStream fOutputStream) throws IOException
	{
		// Alpha is checked only when it can still change the flag from 0, since the OR cannot
		// clear a set flag.
		int hasAdd = rAdd != 0 || gAdd != 0 || bAdd != 0 ? 1 : 0;
		if(bWithAlpha && hasAdd == 0)
			hasAdd |= aAdd == 0 ? 0 : 1;
		int hasMul = rMul != 256 || gMul != 256 || bMul != 256 ? 1 : 0;
		if(bWithAlpha && hasMul == 0)
			hasMul |= aMul == 256 ? 0 : 1;
		// The field size is the largest signed size needed by any term, so every value fits in one
		// shared width.
		int addBits = Math.max(Math.max(FOutputStream.getSignedBitSize(rAdd), FOutputStream.getSignedBitSize(gAdd)), FOutputStream.getSignedBitSize(bAdd));
		if(bWithAlpha)
			addBits = Math.max(addBits, FOutputStream.getSignedBitSize(aAdd));
		int mulBits = Math.max(Math.max(FOutputStream.getSignedBitSize(rMul), FOutputStream.getSignedBitSize(gMul)), FOutputStream.getSignedBitSize(bMul));
		if(bWithAlpha)
			mulBits = Math.max(mulBits, FOutputStream.getSignedBitSize(aMul));
		int bits;
		// The flag bits are 3 for both parts, 2 for add only, 1 for multiply only and 0 for
		// neither. For example, rAdd = 10 with all multiply terms at 256 writes 2 and uses only
		// addBits.
		if(hasAdd != 0 && hasMul != 0)
		{
			bits = Math.max(addBits, mulBits);
			fOutputStream.writeUBits(3, 2);
		} else
		if(hasAdd != 0)
		{
			bits = addBits;
			fOutputStream.writeUBits(2, 2);
		} else
		if(hasMul != 0)
		{
			bits = mulBits;
			fOutputStream.writeUBits(1, 2);
		} else
		{
			bits = 0;
			fOutputStream.writeUBits(0, 2);
		}
		// Four bits limit the field size to 15. With neither part present, the size is 0 and no
		// terms follow.
		fOutputStream.writeUBits(bits, 4);
		if(hasMul != 0)
		{
			fOutputStream.writeSBits(rMul, bits);
			fOutputStream.writeSBits(gMul, bits);
			fOutputStream.writeSBits(bMul, bits);
			if(bWithAlpha)
				fOutputStream.writeSBits(aMul, bits);
		}
		if(hasAdd != 0)
		{
			fOutputStream.writeSBits(rAdd, bits);
			fOutputStream.writeSBits(gAdd, bits);
			fOutputStream.writeSBits(bAdd, bits);
			if(bWithAlpha)
				fOutputStream.writeSBits(aAdd, bits);
		}
	}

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
	 * Shared identity transform that FButtonRecord uses by default; editing its fields changes
	 * every user.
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
