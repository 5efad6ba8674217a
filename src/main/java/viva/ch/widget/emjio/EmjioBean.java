/*
 * One page of emojis: a type number and the emoji entries it holds.
 */
package viva.ch.widget.emjio;

import java.io.Serializable;
import java.util.ArrayList;

public class EmjioBean implements Serializable
{
    public int type;
    public ArrayList<Emjio> list;
}
