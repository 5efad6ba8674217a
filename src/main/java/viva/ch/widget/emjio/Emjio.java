/*
 * One emoji: an image id, a package id and a local drawable resource id.
 */
package viva.ch.widget.emjio;

import java.io.Serializable;

public class Emjio implements Serializable
{
    public String messageImageId;
    public String messageImagePackageId;
    public int resId;
}
