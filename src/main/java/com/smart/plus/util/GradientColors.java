/*
 * Fixed two-stop colour pairs, as strings that Color.parseColor and ColorEvaluator accept; index 0
 * is the top colour and index 1 the bottom one.
 */
package com.smart.plus.util;

/**
 * Background colour pairs, top colour first: NORMAL, MEDIUM and HIGH tell the load levels apart.
 */
public class GradientColors {

    /**
     * NORMAL, MEDIUM and HIGH run from blue through orange to red.
     */
    public static final String[] NORMAL = {"#3da5e0", "#2180d5"};
    public static final String[] MEDIUM = {"#f5a623", "#e8830c"};
    public static final String[] HIGH = {"#f25b4b", "#d9342b"};
    /**
     * RAM_NORMAL and BLUE hold the same two colours.
     */
    public static final String[] RAM_NORMAL = {"#4592ea", "#1a75de"};
    public static final String[] CPU_NORMAL = {"#35b5d7", "#258bcc"};
    public static final String[] STORAGE = {"#6a77e0", "#4354c8"};
    public static final String[] GREEN = {"#3fc984", "#27a866"};
    public static final String[] BLUE = {"#4592ea", "#1a75de"};
    public static final String[] WHITE = {"#a7b4bd", "#7e8c96"};
}
