/*
 * Mutable pair of a string key and a value, both set by the constructor.
 */
package com.talvidex.lenwave.upload;

public class KeyValue {
	public KeyValue(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String key;
	public String value;
}
