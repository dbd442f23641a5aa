/*
 * Assigns each bindable property name a fixed integer id, 0 for _all through 10;
 * DataBinderMapperImpl's InnerBrLookup maps these same ids back to their names.
 */
package com.syvitor;

public class BR {
  public static final int _all = 0;

  public static final int errorTextButton = 1;

  public static final int errorTextLabel = 2;

  public static final int isEditable = 3;

  public static final int showDeleteButton = 4;

  public static final int showDeleteButtonFirstTimeset = 5;

  public static final int showDeleteButtonSecondTimeset = 6;

  public static final int showDeleteButtonThirdTimeset = 7;

  public static final int title = 8;

  public static final int toolBarTitle = 9;

  public static final int workingHoursTitle = 10;
}
