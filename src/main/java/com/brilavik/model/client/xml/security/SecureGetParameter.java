/*
 * Holds one name/value pair that Simple XML writes and reads as attributes of a
 * SecureXMLGetParameter element.
 */
package com.brilavik.model.client.xml.security;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

@Root(name = "SecureXMLGetParameter")
public class SecureGetParameter {
	
	@Attribute
	public String name;
	
	@Attribute
	public String value;
	
	public SecureGetParameter() {
		
	}
	
}
