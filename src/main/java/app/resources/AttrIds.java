package app.resources;

/**
 * These values are compile-time constants, so the compiler copies them into every class that uses
 * them. Changing a value here takes effect only after those classes are rebuilt as well.
 */
public final class AttrIds {
	/**
	 * Each base name has numbered variants with separate values. The lowercase l through z and
	 * uppercase groups stop at suffix 1, while a through k also have suffix 2.
	 */
	public static final int ATTR_LOWER_a  = 2130968824;
	public static final int ATTR_LOWER_a0  = 2130968990;
	public static final int ATTR_LOWER_a1  = 2130969133;
	public static final int ATTR_LOWER_a2  = 2130969312;

	public static final int ATTR_LOWER_b  = 2130968825;
	public static final int ATTR_LOWER_b0  = 2130968991;
	public static final int ATTR_LOWER_b1  = 2130969136;
	public static final int ATTR_LOWER_b2  = 2130969314;

	public static final int ATTR_LOWER_c  = 2130968826;
	public static final int ATTR_LOWER_c0  = 2130968992;
	public static final int ATTR_LOWER_c1  = 2130969143;
	public static final int ATTR_LOWER_c2  = 2130969315;

	public static final int ATTR_LOWER_d  = 2130968827;
	public static final int ATTR_LOWER_d0  = 2130968993;
	public static final int ATTR_LOWER_d1  = 2130969144;
	public static final int ATTR_LOWER_d2  = 2130969320;

	public static final int ATTR_LOWER_e  = 2130968828;
	public static final int ATTR_LOWER_e0  = 2130968994;
	public static final int ATTR_LOWER_e1  = 2130969145;
	public static final int ATTR_LOWER_e2  = 2130969321;

	public static final int ATTR_LOWER_f  = 2130968829;
	public static final int ATTR_LOWER_f0  = 2130968995;
	public static final int ATTR_LOWER_f1  = 2130969146;
	public static final int ATTR_LOWER_f2  = 2130969322;

	public static final int ATTR_LOWER_g  = 2130968830;
	public static final int ATTR_LOWER_g0  = 2130968996;
	public static final int ATTR_LOWER_g1  = 2130969147;
	public static final int ATTR_LOWER_g2  = 2130969323;

	public static final int ATTR_LOWER_h  = 2130968831;
	public static final int ATTR_LOWER_h0  = 2130969013;
	public static final int ATTR_LOWER_h1  = 2130969154;
	public static final int ATTR_LOWER_h2  = 2130969324;

	public static final int ATTR_LOWER_i  = 2130968846;
	public static final int ATTR_LOWER_i0  = 2130969014;
	public static final int ATTR_LOWER_i1  = 2130969156;
	public static final int ATTR_LOWER_i2  = 2130969326;

	public static final int ATTR_LOWER_j  = 2130968847;
	public static final int ATTR_LOWER_j0  = 2130969015;
	public static final int ATTR_LOWER_j1  = 2130969157;
	public static final int ATTR_LOWER_j2  = 2130969327;

	public static final int ATTR_LOWER_k  = 2130968848;
	public static final int ATTR_LOWER_k0  = 2130969016;
	public static final int ATTR_LOWER_k1  = 2130969158;
	public static final int ATTR_LOWER_k2  = 2130969328;

	public static final int ATTR_LOWER_l  = 2130968850;
	public static final int ATTR_LOWER_l0  = 2130969018;
	public static final int ATTR_LOWER_l1  = 2130969159;

	public static final int ATTR_LOWER_m  = 2130968860;
	public static final int ATTR_LOWER_m0  = 2130969021;
	public static final int ATTR_LOWER_m1  = 2130969160;

	public static final int ATTR_LOWER_n  = 2130968861;
	public static final int ATTR_LOWER_n0  = 2130969022;
	public static final int ATTR_LOWER_n1  = 2130969162;

	public static final int ATTR_LOWER_o  = 2130968883;
	public static final int ATTR_LOWER_o0  = 2130969029;
	public static final int ATTR_LOWER_o1  = 2130969164;

	public static final int ATTR_LOWER_p  = 2130968884;
	public static final int ATTR_LOWER_p0  = 2130969031;
	public static final int ATTR_LOWER_p1  = 2130969166;

	public static final int ATTR_LOWER_q  = 2130968885;
	public static final int ATTR_LOWER_q0  = 2130969032;
	public static final int ATTR_LOWER_q1  = 2130969168;

	public static final int ATTR_LOWER_r  = 2130968887;
	public static final int ATTR_LOWER_r0  = 2130969053;
	public static final int ATTR_LOWER_r1  = 2130969169;

	public static final int ATTR_LOWER_s  = 2130968890;
	public static final int ATTR_LOWER_s0  = 2130969054;
	public static final int ATTR_LOWER_s1  = 2130969170;

	public static final int ATTR_LOWER_t  = 2130968891;
	public static final int ATTR_LOWER_t0  = 2130969056;
	public static final int ATTR_LOWER_t1  = 2130969171;

	public static final int ATTR_LOWER_u  = 2130968892;
	public static final int ATTR_LOWER_u0  = 2130969057;
	public static final int ATTR_LOWER_u1  = 2130969184;

	public static final int ATTR_LOWER_v  = 2130968897;
	public static final int ATTR_LOWER_v0  = 2130969061;
	public static final int ATTR_LOWER_v1  = 2130969188;

	public static final int ATTR_LOWER_w  = 2130968900;
	public static final int ATTR_LOWER_w0  = 2130969063;
	public static final int ATTR_LOWER_w1  = 2130969189;

	public static final int ATTR_LOWER_x  = 2130968901;
	public static final int ATTR_LOWER_x0  = 2130969066;
	public static final int ATTR_LOWER_x1  = 2130969190;

	public static final int ATTR_LOWER_y  = 2130968902;
	public static final int ATTR_LOWER_y0  = 2130969076;
	public static final int ATTR_LOWER_y1  = 2130969191;

	public static final int ATTR_LOWER_z  = 2130968907;
	public static final int ATTR_LOWER_z0  = 2130969077;
	public static final int ATTR_LOWER_z1  = 2130969192;

	public static final int ATTR_UPPER_A  = 2130968908;
	public static final int ATTR_UPPER_A0  = 2130969078;
	public static final int ATTR_UPPER_A1  = 2130969193;

	public static final int ATTR_UPPER_B  = 2130968910;
	public static final int ATTR_UPPER_B0  = 2130969079;
	public static final int ATTR_UPPER_B1  = 2130969194;

	public static final int ATTR_UPPER_C  = 2130968911;
	public static final int ATTR_UPPER_C0  = 2130969083;
	public static final int ATTR_UPPER_C1  = 2130969196;

	public static final int ATTR_UPPER_D  = 2130968918;
	public static final int ATTR_UPPER_D0  = 2130969084;
	public static final int ATTR_UPPER_D1  = 2130969197;

	public static final int ATTR_UPPER_E  = 2130968919;
	public static final int ATTR_UPPER_E0  = 2130969085;
	public static final int ATTR_UPPER_E1  = 2130969203;

	public static final int ATTR_UPPER_F  = 2130968923;
	public static final int ATTR_UPPER_F0  = 2130969086;
	public static final int ATTR_UPPER_F1  = 2130969205;

	public static final int ATTR_UPPER_G  = 2130968924;
	public static final int ATTR_UPPER_G0  = 2130969087;
	public static final int ATTR_UPPER_G1  = 2130969206;

	public static final int ATTR_UPPER_H  = 2130968926;
	public static final int ATTR_UPPER_H0  = 2130969089;
	public static final int ATTR_UPPER_H1  = 2130969207;

	public static final int ATTR_UPPER_I  = 2130968928;
	public static final int ATTR_UPPER_I0  = 2130969090;
	public static final int ATTR_UPPER_I1  = 2130969208;

	public static final int ATTR_UPPER_J  = 2130968938;
	public static final int ATTR_UPPER_J0  = 2130969091;
	public static final int ATTR_UPPER_J1  = 2130969210;

	public static final int ATTR_UPPER_K  = 2130968939;
	public static final int ATTR_UPPER_K0  = 2130969101;
	public static final int ATTR_UPPER_K1  = 2130969211;

	public static final int ATTR_UPPER_L  = 2130968948;
	public static final int ATTR_UPPER_L0  = 2130969102;
	public static final int ATTR_UPPER_L1  = 2130969213;

	public static final int ATTR_UPPER_M  = 2130968949;
	public static final int ATTR_UPPER_M0  = 2130969103;
	public static final int ATTR_UPPER_M1  = 2130969220;

	public static final int ATTR_UPPER_N  = 2130968961;
	public static final int ATTR_UPPER_N0  = 2130969104;
	public static final int ATTR_UPPER_N1  = 2130969224;

	public static final int ATTR_UPPER_O  = 2130968962;
	public static final int ATTR_UPPER_O0  = 2130969105;
	public static final int ATTR_UPPER_O1  = 2130969225;

	public static final int ATTR_UPPER_P  = 2130968964;
	public static final int ATTR_UPPER_P0  = 2130969106;
	public static final int ATTR_UPPER_P1  = 2130969229;

	public static final int ATTR_UPPER_Q  = 2130968965;
	public static final int ATTR_UPPER_Q0  = 2130969107;
	public static final int ATTR_UPPER_Q1  = 2130969250;

	public static final int ATTR_UPPER_R  = 2130968966;
	public static final int ATTR_UPPER_R0  = 2130969108;
	public static final int ATTR_UPPER_R1  = 2130969251;

	public static final int ATTR_UPPER_S  = 2130968967;
	public static final int ATTR_UPPER_S0  = 2130969111;
	public static final int ATTR_UPPER_S1  = 2130969252;

	public static final int ATTR_UPPER_T  = 2130968976;
	public static final int ATTR_UPPER_T0  = 2130969114;
	public static final int ATTR_UPPER_T1  = 2130969253;

	public static final int ATTR_UPPER_U  = 2130968977;
	public static final int ATTR_UPPER_U0  = 2130969115;
	public static final int ATTR_UPPER_U1  = 2130969256;

	public static final int ATTR_UPPER_V  = 2130968978;
	public static final int ATTR_UPPER_V0  = 2130969120;
	public static final int ATTR_UPPER_V1  = 2130969257;

	public static final int ATTR_UPPER_W = 2130968979;
	public static final int ATTR_UPPER_W0 = 2130969123;
	public static final int ATTR_UPPER_W1 = 2130969306;

	public static final int ATTR_UPPER_X  = 2130968980;
	public static final int ATTR_UPPER_X0  = 2130969130;
	public static final int ATTR_UPPER_X1  = 2130969308;

	public static final int ATTR_UPPER_Y  = 2130968981;
	public static final int ATTR_UPPER_Y0  = 2130969131;
	public static final int ATTR_UPPER_Y1  = 2130969309;

	public static final int ATTR_UPPER_Z  = 2130968986;
	public static final int ATTR_UPPER_Z0  = 2130969132;
	public static final int ATTR_UPPER_Z1  = 2130969311;
}
