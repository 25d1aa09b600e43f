/*
 * Accepts a file name only when it starts with the cache_ prefix, and ignores the directory
 * argument.
 */
package com.cyvaza.date.activity.photoalbum.b;

import java.io.File;
import java.io.FilenameFilter;

final class CacheFileFilter
  implements FilenameFilter
{
  @Override
  public boolean accept(File dir, String name)
  {
    return name.startsWith("cache_");
  }
}
