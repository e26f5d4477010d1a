/*
 * Integer ids of data-binding variables; the binding classes' setVariable compares a given id
 * against these to choose a setter.
 */
package com.zaldalor.shipping.general.uicontrols;

public class BR {
  public static final int _all = 0;

  public static final int arlAboutViewModel = 1;

  public static final int arlInitialSyncViewModel = 2;

  public static final int arlPairViewModel = 3;

  public static final int arlUserProfileScreenViewModel = 4;
}
