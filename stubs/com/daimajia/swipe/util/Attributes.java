/*
 * Stand-in for SwipeLayout's Attributes (com.daimajia.swipe.util): the open mode of a swipe
 * adapter's rows, Single (at most one row open) or Multiple; not the library.
 */
package com.daimajia.swipe.util;

public class Attributes {
    public enum Mode {
        Single,
        Multiple
    }
}
