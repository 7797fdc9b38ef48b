package com.brilavik.model.client.xml.authentication;

import com.brilavik.model.client.xml.requests.XMLRegister;

/**
 * Registration data of an AuthenticationRequest (JSON, keys = field names). It is the XML
 * registration data {@link XMLRegister} plus the customer token, which the XML request carries
 * next to its Register element instead.
 */
class Register extends XMLRegister {

	private String customer;

	/**
	 * @param email login and contact address
	 * @param password upper-case MD5 hex of the password
	 * @param phoneNumber number the TAN is sent to
	 * @param firstName first name
	 * @param lastName last name
	 * @param department department, may be null
	 * @param customer owner or office token, or the app's customer string
	 */
	Register(String email, String password, String phoneNumber, String firstName, String lastName, String department,
			String customer) {
		this.email = email;
		this.password = password;
		this.phoneNumber = phoneNumber;
		this.firstName = firstName;
		this.lastName = lastName;
		this.department = department;
		this.customer = customer;
	}
}
