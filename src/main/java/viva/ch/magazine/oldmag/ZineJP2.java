/*
 * Simple object type used for JP2 tile page backgrounds.
 */
package viva.ch.magazine.oldmag;

public class ZineJP2 extends ZineObjectSimple {

}
