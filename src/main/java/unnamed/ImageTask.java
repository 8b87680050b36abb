/*
 * Names two image steps: fetching an article image and decoding it.
 */
package unnamed;

public enum ImageTask {

  ARTICLE_IMAGE_GET,

  ARTICLE_IMAGE_DECODE

}
