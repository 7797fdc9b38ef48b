/*
 * Simple XML root that gathers inline Prefix elements into a list and sorts that list in place by
 * each Prefix's locale-dependent order.
 */
package com.brilavik.client.utils.prefixes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Content")
public class Content
{
	@ElementList(name = "Prefixes", inline = true, entry = "Prefix")
	ArrayList<Prefix> prefixes;

	public void setPrefixes(ArrayList<Prefix> prefixes)
	{
		this.prefixes = prefixes;
	}

	public List<Prefix> getPrefixes()
	{
		return prefixes;
	}

	public void sort()
	{
		// Each Prefix needs its locale set first, because compareTo reads it.
		Collections.sort(prefixes);
	}
}
