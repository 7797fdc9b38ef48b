/*
 * Collects SecureGetParameter entries under a Parameters element of a SecureXMLGetRequest
 * document, which Simple XML writes and reads.
 */
package com.brilavik.model.client.xml.security;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "SecureXMLGetRequest")
public class SecureGetRequest {

	/**
	 * The element is optional, so a document without Parameters still reads, and the field keeps
	 * its initial empty list.
	 */
	@ElementList(name = "Parameters", required = false)
	private List<SecureGetParameter> parameters = new ArrayList<SecureGetParameter>();
	
	public void addParameter(SecureGetParameter param) {
		parameters.add(param);
	}
	
	public List<SecureGetParameter> getParameters() {
		return parameters;
	}

	/**
	 * The passed list is kept as is and not copied, so later changes made through either reference
	 * are shared.
	 */
	public void setParameters(List<SecureGetParameter> parameters) {
		this.parameters = parameters;
	}
	
}
