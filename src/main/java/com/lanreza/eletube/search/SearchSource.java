package com.lanreza.eletube.search;

/**
 * The name is passed to search as a string and logged as the "from" value.
 */
public enum SearchSource {
	// edit : the user typed from keyboard
	// history: the search term was selected from the search history list 
	edit,
	history
}
