package com.lanreza.eletube.model;

/**
 * One home screen tab from the url_hometab reply: the code picks the fragment, the name is the
 * tab title.
 */
public class HomeTab {
	private String id;
	private String code;
	private String name;

	public HomeTab(String id, String code, String name) {
		this.id = id;
		this.code = code;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}
}
