/*
 * Pairs one Premiere with one Trailer. Both start null and are set independently, with no link
 * checked between them.
 */
package com.lanreza.eletube.model;

public class TrailerInfo {
	private Premiere premiere_info;
	private Trailer trailer_info;

	public Premiere getPremiere_info() {
		return premiere_info;
	}

	public Trailer getTrailer_info() {
		return trailer_info;
	}

	public void setPremiere_info(Premiere premiere) {
		premiere_info = premiere;
	}

	public void setTrailer_info(Trailer trailer_info) {
		this.trailer_info = trailer_info;
	}
}
