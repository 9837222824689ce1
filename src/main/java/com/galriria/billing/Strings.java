/*
 * Holds 105 int constants, each named string_ plus the hex of its own value. Together they fill
 * 0x7f080000 through 0x7f080068 with each value used once. They are declared in no numeric order,
 * so look a value up by name, not by position. Names and values are tied only by convention: the
 * compiler never checks that a suffix matches its number.
 */
package com.galriria.billing;

public final class Strings
{
    /**
     * Declared first but not lowest: 0x7f080046 is 2131230790 in decimal, 0x46 (70) above the base
     * 0x7f080000. Because the field is static final with a constant initializer, classes that read
     * it get this number compiled in, so a changed value takes effect only after they are rebuilt.
     */
    public static final int string_7f080046   = 0x7f080046;
    public static final int string_7f080065   = 0x7f080065;
    /**
     * The highest value in the class, 0x7f080068, sits third in the list. 0x68 is 104, and with
     * the lowest value at offset 0 that gives the 105 distinct values.
     */
    public static final int string_7f080068   = 0x7f080068;
    public static final int string_7f080066   = 0x7f080066;
    public static final int string_7f080067   = 0x7f080067;
    public static final int string_7f080001   = 0x7f080001;
    public static final int string_7f080012   = 0x7f080012;
    /**
     * The lowest value, 0x7f080000 (2130706432 + 524288 = 2131230720 in decimal), appears eighth
     * rather than first.
     */
    public static final int string_7f080000   = 0x7f080000;
    public static final int string_7f080056   = 0x7f080056;
    public static final int string_7f080016   = 0x7f080016;
    public static final int string_7f08001f   = 0x7f08001f;
    public static final int string_7f08005b   = 0x7f08005b;
    public static final int string_7f08005a   = 0x7f08005a;
    public static final int string_7f080053   = 0x7f080053;
    public static final int string_7f080054   = 0x7f080054;
    public static final int string_7f080020   = 0x7f080020;
    public static final int string_7f08001e   = 0x7f08001e;
    public static final int string_7f080021   = 0x7f080021;
    public static final int string_7f080059   = 0x7f080059;
    /**
     * Neighbouring values are split up: 0x7f080006 here, 0x7f080007 four fields down, and
     * 0x7f080004 and 0x7f080005 right after that. Each value stands alone, so reordering fields
     * changes nothing a reader sees.
     */
    public static final int string_7f080006   = 0x7f080006;
    public static final int string_7f08001d   = 0x7f08001d;
    public static final int string_7f080009   = 0x7f080009;
    public static final int string_7f08000a   = 0x7f08000a;
    public static final int string_7f080007   = 0x7f080007;
    public static final int string_7f080004   = 0x7f080004;
    public static final int string_7f080005   = 0x7f080005;
    public static final int string_7f080008   = 0x7f080008;
    public static final int string_7f080050   = 0x7f080050;
    public static final int string_7f080017   = 0x7f080017;
    public static final int string_7f080052   = 0x7f080052;
    /**
     * This field and the next nine form one shuffled block: 0x7f080040 together with every value
     * from 0x7f080047 to 0x7f08004f.
     */
    public static final int string_7f080040   = 0x7f080040;
    public static final int string_7f080049   = 0x7f080049;
    public static final int string_7f08004b   = 0x7f08004b;
    public static final int string_7f08004c   = 0x7f08004c;
    public static final int string_7f080048   = 0x7f080048;
    public static final int string_7f08004d   = 0x7f08004d;
    public static final int string_7f08004e   = 0x7f08004e;
    public static final int string_7f08004f   = 0x7f08004f;
    public static final int string_7f08004a   = 0x7f08004a;
    public static final int string_7f080047   = 0x7f080047;
    public static final int string_7f080002   = 0x7f080002;
    public static final int string_7f08000c   = 0x7f08000c;
    public static final int string_7f080055   = 0x7f080055;
    public static final int string_7f080051   = 0x7f080051;
    public static final int string_7f080057   = 0x7f080057;
    public static final int string_7f08000e   = 0x7f08000e;
    public static final int string_7f080013   = 0x7f080013;
    public static final int string_7f080011   = 0x7f080011;
    public static final int string_7f080010   = 0x7f080010;
    public static final int string_7f08000f   = 0x7f08000f;
    public static final int string_7f080014   = 0x7f080014;
    public static final int string_7f080024   = 0x7f080024;
    public static final int string_7f080023   = 0x7f080023;
    public static final int string_7f08003c   = 0x7f08003c;
    public static final int string_7f080036   = 0x7f080036;
    public static final int string_7f08003a   = 0x7f08003a;
    public static final int string_7f080042   = 0x7f080042;
    public static final int string_7f080029   = 0x7f080029;
    public static final int string_7f080030   = 0x7f080030;
    public static final int string_7f08002e   = 0x7f08002e;
    public static final int string_7f08002f   = 0x7f08002f;
    public static final int string_7f08002a   = 0x7f08002a;
    public static final int string_7f080028   = 0x7f080028;
    public static final int string_7f080015   = 0x7f080015;
    public static final int string_7f080035   = 0x7f080035;
    public static final int string_7f080033   = 0x7f080033;
    public static final int string_7f08003f   = 0x7f08003f;
    public static final int string_7f080034   = 0x7f080034;
    public static final int string_7f080043   = 0x7f080043;
    public static final int string_7f080027   = 0x7f080027;
    public static final int string_7f080026   = 0x7f080026;
    public static final int string_7f080022   = 0x7f080022;
    public static final int string_7f08003b   = 0x7f08003b;
    public static final int string_7f08002b   = 0x7f08002b;
    public static final int string_7f08002c   = 0x7f08002c;
    public static final int string_7f080045   = 0x7f080045;
    public static final int string_7f080044   = 0x7f080044;
    public static final int string_7f080039   = 0x7f080039;
    public static final int string_7f080019   = 0x7f080019;
    public static final int string_7f08001c   = 0x7f08001c;
    public static final int string_7f08001b   = 0x7f08001b;
    public static final int string_7f080032   = 0x7f080032;
    public static final int string_7f08002d   = 0x7f08002d;
    public static final int string_7f08003d   = 0x7f08003d;
    public static final int string_7f08001a   = 0x7f08001a;
    /**
     * This field and the next eight are a shuffled run that covers every value from 0x7f08005c to
     * 0x7f080064.
     */
    public static final int string_7f080063   = 0x7f080063;
    public static final int string_7f08005e   = 0x7f08005e;
    public static final int string_7f080060   = 0x7f080060;
    public static final int string_7f08005d   = 0x7f08005d;
    public static final int string_7f08005c   = 0x7f08005c;
    public static final int string_7f08005f   = 0x7f08005f;
    public static final int string_7f080061   = 0x7f080061;
    public static final int string_7f080062   = 0x7f080062;
    public static final int string_7f080064   = 0x7f080064;
    public static final int string_7f08000b   = 0x7f08000b;
    public static final int string_7f080018   = 0x7f080018;
    public static final int string_7f080058   = 0x7f080058;
    public static final int string_7f080041   = 0x7f080041;
    public static final int string_7f080038   = 0x7f080038;
    public static final int string_7f080037   = 0x7f080037;
    public static final int string_7f080003   = 0x7f080003;
    public static final int string_7f08000d   = 0x7f08000d;
    public static final int string_7f08003e   = 0x7f08003e;
    public static final int string_7f080025   = 0x7f080025;
    /**
     * The last field holds a mid-range value, 0x7f080031. A new field named in the same way would
     * take 0x7f080069, the first value past the highest here, and must keep its suffix equal to
     * its value.
     */
    public static final int string_7f080031   = 0x7f080031;

}
