package com.lanreza.eletube.model;

import java.io.Serializable;

/**
 * One name/value pair of a NameValueList. Serializable because DomainMapper reads a stored list of
 * them back with ObjectInputStream.
 */
public class NameValue implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String value;

	public NameValue(String name, String value) {
		this.name = name;
		this.value = value;
	}
}
