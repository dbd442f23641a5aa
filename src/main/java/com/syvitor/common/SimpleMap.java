/*
 * A string-to-string map whose fixed keys "id", "title", "details", "storeId" and "uniqueID" are
 * read and written through typed accessors, and whose instances sort by their "title" entries.
 */
package com.syvitor.common;

import java.util.HashMap;

public class SimpleMap extends HashMap<String, String>
    implements Comparable<SimpleMap> {

  private static final long serialVersionUID = 1L;

  /**
   * Compares by "title" only when both maps hold that key, and otherwise reports 0, so a map
   * without a title counts as equal to any other map.
   */
  @Override
  public int compareTo(SimpleMap another) {
    int compareResult = 0;
    if(containsKey("title") && another.containsKey("title"))
      compareResult = get("title").compareTo(another.get("title")); 
    return compareResult;
  }

  public String getId() {
    return get("id");
  }

  public String getTitle() {
    return get("title");
  }

  public String getDetails() {
    return get("details");
  }

  /**
   * Integer.parseInt throws NumberFormatException when "storeId" is absent (null) or not a whole
   * number.
   */
  public int getStoreId() {
    String storeId = get("storeId");
    return Integer.parseInt(storeId);
  }

  public String setDetails(String value) {
    return put("details", value);
  }

  public String setUniqueID(String uniqueID) {
    return put("uniqueID", uniqueID);
  }
  
}
