package com.oblarel.wed.ansyimage;

/**
 * Only a field type in the list adapters; ImageLoader holds the picture cache.
 */
public class BitmapCache1 {
}
