/*
 * Integer ids for data-binding variable names; DataBinderMapperImpl maps the same numbers back to
 * these names.
 */
package arl.terminal.marinelogger;

public class BR {
  public static final int _all = 0;

  public static final int arlAboutViewModel = 1;

  public static final int arlInitialSyncViewModel = 2;

  public static final int arlPairViewModel = 3;

  public static final int arlUserProfileScreenViewModel = 4;
}
