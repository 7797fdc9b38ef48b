package com.brilavik.model.client.xml;

import org.simpleframework.xml.Root;

/**
 * 
 * Base class of all responses.
 * 
 */
@Root(name="Response")
public class GeneralResponse {

}
