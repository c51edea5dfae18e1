/*
 * Holds fixed int arrays of attribute ids, one array per styling group: card, icon, padding, tint,
 * gradient, button and text.
 */
package com.TalviMex.android.examprep;

/**
 * Final class with only static constant members; it has no state or methods.
 */
public final class StyleableAttrs {

    public static final int[] cardAttrs = {2130969001, 2130969341, 2130969344, 2130969348};
    public static final int[] iconAttrs = {2130969526};
    public static final int[] paddingAttrs = {16842904, 16843296, 2130969247, 2130969460};
    public static final int[] tintAttrs = {2130968613, 2130968899, 2130968900, 2130969481};
    public static final int[] gradientAttrs = {2130969513, 2130969514, 2130969515, 2130969516, 2130969517};
    public static final int[] buttonAttrs = {16842804, 16842927, 2130969528, 2130969529, 2130969530, 2130969533, 2130969534,
            2130969535, 2130969536, 2130969538, 2130969539};
    public static final int[] textAttrs = {16842998, 16843173, 16843551, 2130969532, 2130969537};

}
