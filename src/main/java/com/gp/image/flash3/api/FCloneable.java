/*
 * Lets an object return a copy of itself through copy().
 */
package com.gp.image.flash3.api;

public interface FCloneable
{
	public abstract Object copy();
}
