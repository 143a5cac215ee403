/*
 * T is the type of the whole data value, so a page of a list is PageData<List<X>>, not
 * PageData<X>.
 */
package com.talvidex.lenwave.entities;

import java.io.Serializable;

/**
 * 分页数据：{"data":[...],"has_more":true}
 */
public class PageData<T> implements Serializable {

	private T data;

	private boolean has_more;

	public T getData() {
		return data;
	}

	public boolean isHas_more() {
		return has_more;
	}
}
