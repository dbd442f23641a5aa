/*
 * Integer codes for the two visit kinds: scheduled and ad hoc.
 */
package com.syvitor.ui;

public class VisitType {
    public static final int SCHEDULED = 1;
    public static final int AD_HOC = 2;
}
