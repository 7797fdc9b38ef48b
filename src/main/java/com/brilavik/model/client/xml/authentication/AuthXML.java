package com.brilavik.model.client.xml.authentication;

/**
 * The Auth element of AuthenticationRequestXML. It is the same credential holder as the JSON
 * {@link Auth}; only user, password and token carry Simple XML annotations, so the XML reads
 * {@code <Auth><user/><password/><token/></Auth>}.
 */
public class AuthXML extends Auth {
}
