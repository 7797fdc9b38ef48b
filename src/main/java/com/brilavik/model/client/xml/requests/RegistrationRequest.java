/*
 * Registration request that Simple writes as RegisterRequestXML: the header fields
 * GeneralRequest's constructor fills, plus an optional customer, Register block and public key,
 * each left out when null.
 */
package com.brilavik.model.client.xml.requests;

import android.content.Context;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "RegisterRequestXML")
public class RegistrationRequest extends GeneralRequest {
	@Element(name="customer", required = false)
	public String customer;

	@Element(name="Register",required = false)
	public XMLRegister register;
	
	@Element(name="publicKey", required = false)
	public String publicKey = null;
	
	public RegistrationRequest(Context cxt) {
		super(cxt);
	}
}
