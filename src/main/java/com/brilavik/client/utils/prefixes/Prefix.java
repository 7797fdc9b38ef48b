/*
 * One dialing prefix read from XML, with German and English country names and two sort keys; a
 * transient locale, set after parsing, picks the name and the key that are used.
 */
package com.brilavik.client.utils.prefixes;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Transient;

@Element(name = "Prefix")
public class Prefix implements Comparable<Prefix>
{
	@Element
	int prefix;
	@Element
	String countryNameDE;
	@Element
	String countryNameEN;
	@Element
	int sortOrderDE;
	@Element
	int sortOrderDefault;

	/**
	 * Not serialized, so it is null until setLocale runs; getName, toString and compareTo all read
	 * it.
	 */
	@Transient
	private String locale;

	public int getPrefix()
	{
		return prefix;
	}

	public void setPrefix(int prefix)
	{
		this.prefix = prefix;
	}

	public String getCountryNameDE()
	{
		return countryNameDE;
	}

	public void setCountryNameDE(String countryNameDE)
	{
		this.countryNameDE = countryNameDE;
	}

	public String getCountryNameEN()
	{
		return countryNameEN;
	}

	public void setCountryNameEN(String countryNameEN)
	{
		this.countryNameEN = countryNameEN;
	}

	public int getSortOrderDE()
	{
		return sortOrderDE;
	}

	public void setSortOrderDE(int sortOrderDE)
	{
		this.sortOrderDE = sortOrderDE;
	}

	public int getSortOrderDefault()
	{
		return sortOrderDefault;
	}

	public void setSortOrderDefault(int sortOrderDefault)
	{
		this.sortOrderDefault = sortOrderDefault;
	}

	public void setLocale(String locale)
	{
		this.locale = locale;
	}

	public String getLocale()
	{
		return locale;
	}
	
	public String getName()
	{
		// Any locale other than "de", matched case-insensitively, gets the English name.
		if (locale.equalsIgnoreCase("de"))
		{
			return countryNameDE;
		}
		return countryNameEN;
	}

	@Override
	public String toString()
	{
		return "(+" + prefix + ") " + getName();
	}

	@Override
	public int compareTo(Prefix another)
	{
		int myOrder, anotherOrder;
		// Only this object's locale picks the key for both sides, so a list sorts consistently
		// only when every entry has the same locale; in "de", entries with sortOrderDE 3 and 1
		// sort as 1, then 3.
		if (locale.equalsIgnoreCase("de"))
		{
			myOrder = sortOrderDE;
			anotherOrder = another.getSortOrderDE();
		}
		else
		{
			myOrder = sortOrderDefault;
			anotherOrder = another.getSortOrderDefault();
		}
		// Compares explicitly instead of subtracting, so extreme int values cannot overflow the
		// result.
		return myOrder < anotherOrder ? -1 : (myOrder == anotherOrder ? 0 : 1);
	}
}
