/*
 * Holds shared static constants: a five-value float weight table and three coordinate-type name
 * strings.
 */
package viva.ch.service;

public class ChUtils {
	
    public static float[] EARTH_WEIGHT = {0.1f, 0.2f, 0.4f, 0.6f, 0.8f};
    
    public final static String CoorType_BD09LL = "bd09ll";
    public final static String CoorType_BD09MC = "bd09";
    public final static String CoorType_GCJ02 = "gcj02";
    
   
}
