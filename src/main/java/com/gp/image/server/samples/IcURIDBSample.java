/*
 * Answers a URI extension request by running the SQL text of an XML element over a JDBC connection
 * named in its attributes, and returns the result set as XML rows. The FROM, SIZE and COLLABEL
 * attributes pick the first row, the row limit and how many leading columns form each row's label.
 * An SQL failure becomes an XML element with an exception attribute, and the statement and
 * connection are closed afterwards.
 */
package com.gp.image.server.samples;

import com.gp.image.server.IcURIExtensionInterface;
import com.gp.image.servlet.IcRequestProcessor;
import com.gp.webcharts3D.xml.ExXmlDocument;
import com.gp.webcharts3D.xml.ExXmlElement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;

public class IcURIDBSample implements IcURIExtensionInterface {
	public String xml(String uriContent) {
		ExXmlElement node = (new ExXmlDocument(uriContent)).getRoot();
		String connect = node.getAttribute("connect");
		String username = node.getAttribute("username");
		String password = node.getAttribute("password");
		String sql = node.getText();
		int from = GetInt(node, "FROM", 1);
		int size = GetInt(node, "SIZE", 0);
		int collabel = GetInt(node, "COLLABEL", 1);
		Connection connection = null;
		Statement statement = null;
		
		try {
			// Loads the ODBC bridge driver class so DriverManager can find it; if the class is
			// absent the request fails with a runtime exception.
			Class.forName("sun.jdbc.odbc.JdbcOdbcDriver");
		} catch (java.lang.ClassNotFoundException e) {
			throw new RuntimeException("Class sun.jdbc.odbc.JdbcOdbcDriver not found");
		}
		
		try {
			connection = DriverManager.getConnection(connect, username, password);
			statement = connection.createStatement();
			
			return WC3DGETXMLDB(statement.executeQuery(sql), from, size, collabel);
		} catch (SQLException e) {
			return "<XML exception='" + e.toString().replace('\'', '"') + "'/>";
		} finally {
			try {
				if (statement != null)
					statement.close();
				if (connection != null)
					connection.close();
			} catch (SQLException ee) {
			}
		}
	}
	
	/**
	 * Builds the XML from the cursor's position: FROM 3 skips two rows, and FROM 1 or less skips
	 * none. Columns after the first collabel become COL headers and attributes named a plus the
	 * column index, e.g. a2 when COLLABEL is 1, while the first collabel columns become the
	 * space-joined row text. SIZE 0 means no row limit.
	 */
	private String WC3DGETXMLDB(ResultSet rs, int from, int size, int collabel) throws SQLException {
		StringBuffer buffer = new StringBuffer("<XML>\n");
		int i;
		int j;
		ResultSetMetaData rsmetadata;
		
		// skip the rows before the requested first row
		for ( i = from; --i > 0 && rs.next(); );
		
		rsmetadata = rs.getMetaData();
		
		for ( i = collabel + 1; i <= rsmetadata.getColumnCount(); ++i ) {
			buffer.append("<COL>").append(IcRequestProcessor.htmlEncode(rsmetadata.getColumnLabel(i))).append("</>\n");
		}
		
		for( i = 0; rs.next(); ++i ) {
			if ( size != 0 && size <= i )
				break;
			buffer.append("<ROW ");
			for ( j = collabel + 1; j <= rsmetadata.getColumnCount(); ++j )
				buffer.append(" a").append(j).append("=\"").append(IcRequestProcessor.htmlEncode(String.valueOf(rs.getObject(j)))).append("\"");
			buffer.append(">");
			for ( j = 1; j <= collabel; ++j ) {
				if ( j > 1 )
					buffer.append(" ");
				buffer.append(IcRequestProcessor.htmlEncode(String.valueOf(rs.getObject(j))));
			}
			buffer.append("</>\n");
		}
		
		buffer.append("</>");
		
		return buffer.toString();
	}
	
    private int GetInt(ExXmlElement node, String att, int def) {
        String temp = node.getAttribute(att);
        if ( temp == null ) {
        	return def;
        }
        try {
        	return Integer.parseInt(temp);
        } catch ( Exception ee ) {
        	return def;
        }
    }
}
