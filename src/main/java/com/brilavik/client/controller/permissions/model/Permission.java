package com.brilavik.client.controller.permissions.model;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * One entry of res/raw/app_permissions, e.g. {@code <Permission key="weather" value="1"/>}: the
 * feature key and its value, 0 for forbidden, otherwise the lowest client version that may use it.
 */
@Root(name = "Permission")
public class Permission {

	@Attribute(name = "key")
	private String key;

	@Attribute(name = "value")
	private Integer value;

	/**
	 * @return the feature key, one of PermissionController's P_ constants
	 */
	public String getKey() {
		return key;
	}

	/**
	 * @return 0 if the feature is forbidden, otherwise the lowest client version allowed to use it
	 */
	public Integer getValue() {
		return value;
	}
}
