/*
 * Holds the user details sent in a registration request's Register element; each field is an
 * optional text element that Simple leaves out when null.
 */
package com.brilavik.model.client.xml.requests;

import org.simpleframework.xml.Element;

public class XMLRegister {

	@Element(name = "firstName", required = false)
	public String firstName;

	@Element(name = "lastName", required = false)
	public String lastName;

	@Element(name = "email", required = false)
	public String email;

	@Element(name = "password", required = false)
	public String password;

	@Element(name = "phoneNumber", required = false)
	public String phoneNumber;

	@Element(name = "department", required = false)
	public String department;
}
