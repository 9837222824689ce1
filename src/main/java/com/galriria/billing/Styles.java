/*
 * Holds eighteen int constants, each named style_ plus the hex of its value. They fill 0x7f090000
 * through 0x7f090011 once each and are listed out of numeric order.
 */
package com.galriria.billing;

public final class Styles
{
    /**
     * Declared first at 0x7f090002. The lowest value, 0x7f090000 (2131296256 in decimal), is
     * third, and the highest, 0x7f090011, is fifth. Values are compiled into the classes that read
     * them, so rebuild those classes after any change.
     */
    public static final int style_7f090002   = 0x7f090002;
    public static final int style_7f090001   = 0x7f090001;
    public static final int style_7f090000   = 0x7f090000;
    public static final int style_7f090010   = 0x7f090010;
    public static final int style_7f090011   = 0x7f090011;
    public static final int style_7f09000c   = 0x7f09000c;
    public static final int style_7f09000e   = 0x7f09000e;
    public static final int style_7f09000d   = 0x7f09000d;
    public static final int style_7f090007   = 0x7f090007;
    public static final int style_7f090009   = 0x7f090009;
    public static final int style_7f09000b   = 0x7f09000b;
    public static final int style_7f090005   = 0x7f090005;
    public static final int style_7f090006   = 0x7f090006;
    public static final int style_7f09000a   = 0x7f09000a;
    public static final int style_7f090008   = 0x7f090008;
    public static final int style_7f09000f   = 0x7f09000f;
    public static final int style_7f090003   = 0x7f090003;
    public static final int style_7f090004   = 0x7f090004;

}
