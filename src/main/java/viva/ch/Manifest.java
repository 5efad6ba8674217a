package viva.ch;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {
  /**
   * Permission names here are prefixed with the application ID viva.ch.
   */
  public static final class permission {
    public final static String JPUSH_MESSAGE="viva.ch.permission.JPUSH_MESSAGE";
    public final static String MIPUSH_RECEIVE="viva.ch.permission.MIPUSH_RECEIVE";
  }
}
