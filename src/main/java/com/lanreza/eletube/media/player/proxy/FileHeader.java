/*
 * Holds the version and payload length read from an encrypted media file's first 12 bytes.
 */
package com.lanreza.eletube.media.player.proxy;

final class FileHeader
{
  public int version;
  public long length;
  final MediaRequestHandler handler;
  
  FileHeader(MediaRequestHandler handler)
  {
    this.handler = handler;
  }
}
