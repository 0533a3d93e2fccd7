/*
 * Empty interface; the client holds an instance in its marker field.
 */
package com.lanreza.eletube.download;

public interface TaskMarker {

}
