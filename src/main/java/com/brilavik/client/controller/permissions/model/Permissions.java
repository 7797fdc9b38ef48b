package com.brilavik.client.controller.permissions.model;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * Root of res/raw/app_permissions: a {@code <Permissions>} element holding one
 * {@code <Permission key="…" value="…"/>} per feature.
 */
@Root(name = "Permissions")
public class Permissions {

	@ElementList(entry = "Permission", inline = true, required = false)
	private List<Permission> permissions = new ArrayList<Permission>();

	/**
	 * @return the entries in file order, empty if there are none
	 */
	public List<Permission> getPermissions() {
		return permissions;
	}
}
