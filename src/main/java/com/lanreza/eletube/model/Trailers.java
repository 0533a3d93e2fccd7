/*
 * Holds a raw trailer list plus an int total that is stored separately, not computed from the
 * list.
 */
package com.lanreza.eletube.model;

import java.util.List;

public class Trailers {
	private List listTrailer;
	private int total;

	public List getListTrailer() {
		return listTrailer;
	}

	public int getTotal() {
		return total;
	}

	public void setListTrailer(List listTrailer) {
		this.listTrailer = listTrailer;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
