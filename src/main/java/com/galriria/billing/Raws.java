/*
 * Holds thirty-eight int constants, each named raw_ followed by the hex of its value, running in
 * declared order from 0x7f040000 to 0x7f040025 without gaps or repeats. The class has no methods
 * or instance state; only these fields are read.
 */
package com.galriria.billing;

public final class Raws
{
    /**
     * First and lowest value, 0x7f040000, which is 2130968576 in decimal. Each following field
     * adds one, so the field at position n, counting from zero, equals 0x7f040000 + n. For
     * example, the eleventh field, raw_7f04000a, is 0x7f040000 + 10.
     */
    public static final int raw_7f040000        = 0x7f040000;
    public static final int raw_7f040001        = 0x7f040001;
    public static final int raw_7f040002        = 0x7f040002;
    public static final int raw_7f040003        = 0x7f040003;
    public static final int raw_7f040004        = 0x7f040004;
    public static final int raw_7f040005        = 0x7f040005;
    public static final int raw_7f040006        = 0x7f040006;
    public static final int raw_7f040007        = 0x7f040007;
    public static final int raw_7f040008        = 0x7f040008;
    public static final int raw_7f040009        = 0x7f040009;
    public static final int raw_7f04000a        = 0x7f04000a;
    public static final int raw_7f04000b        = 0x7f04000b;
    public static final int raw_7f04000c        = 0x7f04000c;
    public static final int raw_7f04000d        = 0x7f04000d;
    public static final int raw_7f04000e        = 0x7f04000e;
    public static final int raw_7f04000f        = 0x7f04000f;
    public static final int raw_7f040010        = 0x7f040010;
    public static final int raw_7f040011        = 0x7f040011;
    public static final int raw_7f040012        = 0x7f040012;
    public static final int raw_7f040013        = 0x7f040013;
    public static final int raw_7f040014        = 0x7f040014;
    public static final int raw_7f040015        = 0x7f040015;
    public static final int raw_7f040016        = 0x7f040016;
    public static final int raw_7f040017        = 0x7f040017;
    public static final int raw_7f040018        = 0x7f040018;
    public static final int raw_7f040019        = 0x7f040019;
    public static final int raw_7f04001a        = 0x7f04001a;
    public static final int raw_7f04001b        = 0x7f04001b;
    public static final int raw_7f04001c        = 0x7f04001c;
    public static final int raw_7f04001d        = 0x7f04001d;
    public static final int raw_7f04001e        = 0x7f04001e;
    public static final int raw_7f04001f        = 0x7f04001f;
    public static final int raw_7f040020        = 0x7f040020;
    public static final int raw_7f040021        = 0x7f040021;
    public static final int raw_7f040022        = 0x7f040022;
    public static final int raw_7f040023        = 0x7f040023;
    public static final int raw_7f040024        = 0x7f040024;
    /**
     * Last and highest value, so a new field added after it in the same pattern would be
     * 0x7f040026. As constant variables these fields can serve as switch case labels, and since no
     * two share a value, such a switch has no clashing cases.
     */
    public static final int raw_7f040025        = 0x7f040025;

}
