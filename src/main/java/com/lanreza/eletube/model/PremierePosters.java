/*
 * Serializable wrapper around one public raw List, listPoster, with no accessors.
 */
package com.lanreza.eletube.model;

import java.io.Serializable;
import java.util.List;

public class PremierePosters implements Serializable {
	private static final long serialVersionUID = 1L;
	public List listPoster;
}
