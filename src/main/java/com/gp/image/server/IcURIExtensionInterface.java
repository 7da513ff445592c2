package com.gp.image.server;

/**
 * A content source registered with the "Protocol" directive. It turns the part of a
 * ucnt/ustl URI after the scheme into chart XML.
 */
public interface IcURIExtensionInterface {
	public String xml(String uriContent);
}
