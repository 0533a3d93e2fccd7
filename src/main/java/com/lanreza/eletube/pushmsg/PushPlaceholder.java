/*
 * Declares an empty final class with no fields or methods.
 */
package com.lanreza.eletube.pushmsg;

public final class PushPlaceholder {
}
