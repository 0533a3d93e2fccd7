/*
 * Prints each video action response to standard output and always returns false from validate.
 */
package com.lanreza.eletube.video;

import com.lanreza.eletube.net.ContentValidator;

final class VideoActionResponseHandler
  implements ContentValidator
{
  VideoActionResponseHandler()
  {
  }

  public final boolean validate(String response)
  {
    System.out.println("videoActionRequest " + response);
    return false;
  }
}
