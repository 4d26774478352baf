package com.oblarel.wed.utility;

/**
 * Only a field type in the list screens; they load their pictures with ansyimage.ImageLoader.
 */
public class AsyncImageLoader {
}
