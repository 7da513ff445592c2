// Stand-in for Microsoft's Java VM ASP interface com.ms.asp.IResponse, which cannot be had here.
package com.ms.asp;

import com.ms.com.Variant;

/**
 * The ASP Response object that IIS hands to a page.
 */
public interface IResponse {
	public void AddHeader(String name, String value);

	public void putCacheControl(String value);

	public void putContentType(String value);

	public void BinaryWrite(Variant data);

	public void End();
}
