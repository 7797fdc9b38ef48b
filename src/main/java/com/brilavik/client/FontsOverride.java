/*
 * Declares a class with no fields, constructors or methods of its own.
 */
package com.brilavik.client;

public class FontsOverride {
}
