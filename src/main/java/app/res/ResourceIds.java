/*
 * Groups int constants into nested classes named by letters. Every field is a compile-time
 * constant, so Java copies its value into each class that uses it; a changed value reaches that
 * class only when that class is recompiled. Outside Styleable, the values in each nested class
 * rise in declaration order and are not always consecutive, so no constant can be worked out from
 * another by an offset. Styleable also holds int arrays, each followed by index constants into it.
 */
package app.res;

/**
 * Declares no members of its own besides the nested holders.
 */
public final class ResourceIds {


    /**
     * Names run a through z, then A through Z, then a0 through v0; the first 33 values, a through
     * G, are consecutive and the rest skip.
     */
    public static final class Id {
        public static final int a = 2131296271;

        public static final int b = 2131296272;

        public static final int c = 2131296273;

        public static final int d = 2131296274;

        public static final int e = 2131296275;

        public static final int f = 2131296276;

        public static final int g = 2131296277;

        public static final int h = 2131296278;

        public static final int i = 2131296279;

        public static final int j = 2131296280;

        public static final int k = 2131296281;

        public static final int l = 2131296282;

        public static final int m = 2131296283;

        public static final int n = 2131296284;

        public static final int o = 2131296285;

        public static final int p = 2131296286;

        public static final int q = 2131296287;

        public static final int r = 2131296288;

        public static final int s = 2131296289;

        public static final int t = 2131296290;

        public static final int u = 2131296291;

        public static final int v = 2131296292;

        public static final int w = 2131296293;

        public static final int x = 2131296294;

        public static final int y = 2131296295;

        public static final int z = 2131296296;

        public static final int A = 2131296297;

        public static final int B = 2131296298;

        public static final int C = 2131296299;

        public static final int D = 2131296300;

        public static final int E = 2131296301;

        public static final int F = 2131296302;

        public static final int G = 2131296303;

        public static final int H = 2131296314;

        public static final int I = 2131296316;

        public static final int J = 2131296317;

        public static final int K = 2131296324;

        public static final int L = 2131296325;

        public static final int M = 2131296358;

        public static final int N = 2131296368;

        public static final int O = 2131296369;

        public static final int P = 2131296394;

        public static final int Q = 2131296435;

        public static final int R = 2131296461;

        public static final int S = 2131296488;

        public static final int T = 2131296529;

        public static final int U = 2131296531;

        public static final int V = 2131296540;

        public static final int W = 2131296545;

        public static final int X = 2131296559;

        public static final int Y = 2131296563;

        public static final int Z = 2131296564;

        public static final int a0 = 2131296668;

        public static final int b0 = 2131296669;

        public static final int c0 = 2131296671;

        public static final int d0 = 2131296672;

        public static final int e0 = 2131296673;

        public static final int f0 = 2131296761;

        public static final int g0 = 2131296763;

        public static final int h0 = 2131296764;

        public static final int i0 = 2131296829;

        public static final int j0 = 2131296842;

        public static final int k0 = 2131296843;

        public static final int l0 = 2131296844;

        public static final int m0 = 2131296845;

        public static final int n0 = 2131296849;

        public static final int o0 = 2131296851;

        public static final int p0 = 2131296852;

        public static final int q0 = 2131296853;

        public static final int r0 = 2131296855;

        public static final int s0 = 2131296856;

        public static final int t0 = 2131296871;

        public static final int u0 = 2131296873;

        public static final int v0 = 2131296879;


    }

    /**
     * The values are consecutive except for one skipped value between h and i.
     */
    public static final class Drawable2 {
        public static final int a = 2131231021;

        public static final int b = 2131231022;

        public static final int c = 2131231023;

        public static final int d = 2131231024;

        public static final int e = 2131231025;

        public static final int f = 2131231026;

        public static final int g = 2131231027;

        public static final int h = 2131231028;

        public static final int i = 2131231030;

        public static final int j = 2131231031;

        public static final int k = 2131231032;

        public static final int l = 2131231033;

    }

    /**
     * a and b are adjacent; c and d are not.
     */
    public static final class Color2 {
        public static final int a = 2131100428;

        public static final int b = 2131100429;

        public static final int c = 2131100440;

        public static final int d = 2131100442;

    }

    /**
     * There are twenty-one values. Every one except b reappears inside at least one Styleable
     * array.
     */
    public static final class Attr {

        public static final int a = 2130968637;

        public static final int b = 2130968930;

        public static final int c = 2130969123;

        public static final int d = 2130969125;

        public static final int e = 2130969126;

        public static final int f = 2130969127;

        public static final int g = 2130969128;

        public static final int h = 2130969129;

        public static final int i = 2130969130;

        public static final int j = 2130969132;

        public static final int k = 2130969133;

        public static final int l = 2130969134;

        public static final int m = 2130969233;

        public static final int n = 2130969245;

        public static final int o = 2130969246;

        public static final int p = 2130969247;

        public static final int q = 2130969298;

        public static final int r = 2130969308;

        public static final int s = 2130969309;

        public static final int t = 2130969666;

        public static final int u = 2130969870;

    }

    /**
     * Every array here is sorted in ascending order. Each array is followed by constants that
     * count up from 0, one per element, so they are valid indexes into the array just before them:
     * b to f cover a's five elements, h and i cover g, k to q cover j, s to y cover r, A to J
     * cover z, L to W cover K, and Y and Z cover X.
     */
    public static final class Styleable {
        /**
         * Reordering elements changes what each following index constant refers to, so the array
         * and its constants must be kept in step. Attr.a is the fourth element, at index e, and
         * the last element matches no Attr constant.
         */
        public static final int[] a = new int[] {16843173,
                16843551,16844359,2130968637,2130969234};

        public static final int b = 0;


        public static final int c = 1;

        public static final int d = 2;

        public static final int e = 3;

        public static final int f = 4;

        /**
         * Its two elements equal Attr.m and Attr.t, reached through h and i.
         */
        public static final int[] g = new int[] {2130969233,
                2130969666};

        public static final int h = 0;

        public static final int i = 1;

        /**
         * After a first element found nowhere in Attr come Attr.n through Attr.s in order, so l
         * through q index those six.
         */
        public static final int[] j = new int[] {16842931,
                2130969245,2130969246,2130969247,2130969298,2130969308,
                2130969309};

        public static final int k = 0;

        public static final int l = 1;

        public static final int m = 2;

        public static final int n = 3;

        public static final int o = 4;

        public static final int p = 5;

        public static final int q = 6;

        /**
         * Holds Attr.d through Attr.i in order, indexed by s through x, then one more value with
         * no Attr constant, at y.
         */
        public static final int[] r = new int[] {
                2130969125,2130969126,2130969127,2130969128,2130969129,
                2130969130,2130969131};

        public static final int s = 0;

        public static final int t = 1;

        public static final int u = 2;

        public static final int v = 3;

        public static final int w = 4;

        public static final int x = 5;

        public static final int y = 6;

        /**
         * The first five elements match no Attr constant; from index F on come Attr.c, Attr.j,
         * Attr.k, Attr.l and Attr.u.
         */
        public static final int[] z = new int[] {16844082,
                16844083,16844095,16844143,16844144,2130969123,2130969132,
                2130969133,2130969134,2130969870};

        public static final int A = 0;

        public static final int B = 1;

        public static final int C = 2;

        public static final int D = 3;

        public static final int E = 4;

        public static final int F = 5;

        public static final int G = 6;

        public static final int H = 7;

        public static final int I = 8;

        public static final int J = 9;

        /**
         * Neither K nor X holds any value that appears in Attr.
         */
        public static final int[] K = new int[] {16843165,
                16843166,16843169,16843170,16843171,16843172,16843265,16843275,16844048,
                16844049,16844050,16844051};
        public static final int L = 0;

        public static final int M = 1;

        public static final int N = 2;

        public static final int O = 3;

        public static final int P = 4;

        public static final int Q = 5;

        public static final int R = 6;

        public static final int S = 7;

        public static final int T = 8;

        public static final int U = 9;

        public static final int V = 10;

        public static final int W = 11;

        /**
         * X shares its first element with a, so Y and b give the same value in their own arrays.
         */
        public static final int[] X = new int[] {16843173,
                16844052};
        public static final int Y = 0;

        public static final int Z = 1;

    }

    /**
     * Inside ResourceIds an unqualified String means this nested class, not java.lang.String; code
     * here must write the full name to reach the standard type.
     */
    public static final class String {
        public static final int a = 2131952106;

        public static final int b = 2131952107;

        public static final int c = 2131952108;

        public static final int d = 2131952109;

        public static final int e = 2131952110;

        public static final int f = 2131952468;

        public static final int g = 2131952469;

        public static final int h = 2131952771;

    }

    public static final class Menu2 {
        public static final int a = 2131820544;
    }

    /**
     * a stands apart; b through g are six consecutive values.
     */
    public static final class Layout {
        public static final int a = 2131492909;

        public static final int b = 2131492996;

        public static final int c = 2131492997;

        public static final int d = 2131492998;

        public static final int e = 2131492999;

        public static final int f = 2131493000;

        public static final int g = 2131493001;

    }

    /**
     * Like String, this name hides java.lang.Integer for unqualified use anywhere inside
     * ResourceIds.
     */
    public static final class Integer {
        public static final int a = 2131361802;

        public static final int b = 2131361864;

    }

    /**
     * Two consecutive runs: a through g, then h through v.
     */
    public static final class Dimen {
        public static final int a = 2131165286;

        public static final int b = 2131165287;

        public static final int c = 2131165288;

        public static final int d = 2131165289;

        public static final int e = 2131165290;

        public static final int f = 2131165291;

        public static final int g = 2131165292;

        public static final int h = 2131165982;

        public static final int i = 2131165983;

        public static final int j = 2131165984;

        public static final int k = 2131165985;

        public static final int l = 2131165986;

        public static final int m = 2131165987;

        public static final int n = 2131165988;

        public static final int o = 2131165989;

        public static final int p = 2131165990;

        public static final int q = 2131165991;

        public static final int r = 2131165992;

        public static final int s = 2131165993;

        public static final int t = 2131165994;

        public static final int u = 2131165995;

        public static final int v = 2131165996;

    }

    /**
     * Holds two values that are not adjacent.
     */
    public static final class Raw {
        public static final int a = 2131886176;

        public static final int b = 2131886401;

    }
}
