package net.fentalio.vsfa.v121v.ai.lanz;

/**
 * One element of image_err in a Lanz result: the photo's id and whether it is blurred or looks
 * like a photo of a photo (1 = yes).
 */
public class LanzOcrRequestResultImageError {
    public String id;
    public int isBlur;
    public int isRemake;
}
