/*
 * An empty final class that declares no members.
 */
package com.lanreza.eletube.media.player.activity.controller;

public final class PlayerConstants {
}
