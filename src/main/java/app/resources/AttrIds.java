/*
 * Gathers integer attribute identifiers into one class of static constants with no methods. The
 * first block gives fixed literal values to names made of a letter case, a letter and an optional
 * digit suffix. The second block copies each R.attr field of the same name, so those values follow
 * whatever the generated R class holds. Nothing here links or checks the two blocks against each
 * other.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/**
 * Holds only static final int fields, which callers read directly.
 */
public final class AttrIds {
	/**
	 * Lowercase groups a through k have four constants each: no suffix, then 0, 1 and 2. Within a
	 * group the values rise with the suffix, e.g. a = 2130968824, a0 = 2130968990, a1 = 2130969133
	 * and a2 = 2130969312.
	 */
	public static final int ATTR_LOWER_a  = 2130968824;
	public static final int ATTR_LOWER_a0  = 2130968990;
	public static final int ATTR_LOWER_a1  = 2130969133;
	public static final int ATTR_LOWER_a2  = 2130969312;

	/**
	 * Unsuffixed values rise by exactly one from a = 2130968824 through h = 2130968831. This is
	 * the only run without gaps, so later values cannot be worked out from a neighbour.
	 */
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

	/**
	 * Here the steady run breaks: h is 2130968831 and i is 2130968846, a gap of 15.
	 */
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

	/**
	 * From l onward, each lowercase group has three constants; no field with suffix 2 exists for l
	 * through z or for any uppercase letter.
	 */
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

	/**
	 * Uppercase groups continue the lowercase order, e.g. z = 2130968907 is followed by A =
	 * 2130968908, and z0 = 2130969077 is followed by A0 = 2130969078.
	 */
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

	/**
	 * The literal values fall into four bands that do not overlap, ordered by suffix. Unsuffixed
	 * values run from 2130968824 to Z = 2130968986, suffix 0 from 2130968990 to Z0 = 2130969132,
	 * suffix 1 from 2130969133 to Z1 = 2130969311, and suffix 2 from a2 = 2130969312 to k2 =
	 * 2130969328. Within each band the values rise from a to z and then A to Z, so no two fields
	 * share a value.
	 */
	public static final int ATTR_UPPER_Z  = 2130968986;
	public static final int ATTR_UPPER_Z0  = 2130969132;
	public static final int ATTR_UPPER_Z1  = 2130969311;
	/**
	 * From here, each field takes the R.attr field of the same name, and the fields are listed in
	 * ASCII name order, with capitals and digits sorting before underscore and underscore before
	 * lowercase letters, e.g. downColor before down_color.
	 */
	public static final int accentColor = R.attr.accentColor;
	public static final int ad_down_color = R.attr.ad_down_color;
	public static final int ad_down_color_alt = R.attr.ad_down_color_alt;
	public static final int ad_up_color = R.attr.ad_up_color;
	public static final int ad_up_color_alt = R.attr.ad_up_color_alt;
	public static final int alarmTextColor = R.attr.alarmTextColor;
	public static final int alertBadgeBgColor = R.attr.alertBadgeBgColor;
	public static final int alertBadgeTextColor = R.attr.alertBadgeTextColor;
	public static final int alt_text_color = R.attr.alt_text_color;
	public static final int backgroundColor = R.attr.backgroundColor;
	public static final int badgeRecordDownBg = R.attr.badgeRecordDownBg;
	public static final int badgeRecordDownText = R.attr.badgeRecordDownText;
	public static final int badgeRecordUpBg = R.attr.badgeRecordUpBg;
	public static final int badgeRecordUpText = R.attr.badgeRecordUpText;
	public static final int badgeYearDownBg = R.attr.badgeYearDownBg;
	public static final int badgeYearDownText = R.attr.badgeYearDownText;
	public static final int badgeYearUpBg = R.attr.badgeYearUpBg;
	public static final int badgeYearUpText = R.attr.badgeYearUpText;
	public static final int badge_background = R.attr.badge_background;
	public static final int badge_text_color = R.attr.badge_text_color;
	public static final int blockBackground = R.attr.blockBackground;
	public static final int buyButtonBackground = R.attr.buyButtonBackground;
	public static final int cardBackground = R.attr.cardBackground;
	public static final int cardBorder = R.attr.cardBorder;
	public static final int changeIndicator = R.attr.changeIndicator;
	public static final int changeIndicatorAlt = R.attr.changeIndicatorAlt;
	public static final int changeRateColor = R.attr.changeRateColor;
	public static final int chartBackgroundColor = R.attr.chartBackgroundColor;
	public static final int chartBaseColor = R.attr.chartBaseColor;
	public static final int chartExtraColor = R.attr.chartExtraColor;
	public static final int chartGradientEndColor = R.attr.chartGradientEndColor;
	public static final int chartGradientStartColor = R.attr.chartGradientStartColor;
	public static final int chartGridColor = R.attr.chartGridColor;
	public static final int chartLineColor = R.attr.chartLineColor;
	public static final int chartMarkerColor = R.attr.chartMarkerColor;
	public static final int chartPlotBackgroundColor = R.attr.chartPlotBackgroundColor;
	public static final int chartRefLineColor = R.attr.chartRefLineColor;
	public static final int chartTextColor = R.attr.chartTextColor;
	/**
	 * color_down, downColor, down_color and quoteDownColor each read a different R.attr field, and
	 * so do color_up, upColor, up_color and quoteUpColor; changing one of these theme attributes
	 * leaves the others as they are.
	 */
	public static final int color_down = R.attr.color_down;
	public static final int color_up = R.attr.color_up;
	public static final int com_talrotia_dividend_content_background = R.attr.com_talrotia_dividend_content_background;
	public static final int com_talrotia_dividend_content_txt = R.attr.com_talrotia_dividend_content_txt;
	public static final int com_talrotia_dividend_divider = R.attr.com_talrotia_dividend_divider;
	public static final int com_talrotia_fixed_text_color = R.attr.com_talrotia_fixed_text_color;
	public static final int defaultTextColor = R.attr.defaultTextColor;
	public static final int descBadgeBgColor = R.attr.descBadgeBgColor;
	public static final int descBadgeTextColor = R.attr.descBadgeTextColor;
	public static final int dividerColor = R.attr.dividerColor;
	public static final int downColor = R.attr.downColor;
	public static final int down_color = R.attr.down_color;
	/**
	 * The fall, flat and rise sets share BgColor, BgAltColor and Color members, but the rest
	 * differ: fall has fallTextColor, flat has three flatText fields, and rise has riseIndicator
	 * and riseIndicatorAlt.
	 */
	public static final int fallBgAltColor = R.attr.fallBgAltColor;
	public static final int fallBgColor = R.attr.fallBgColor;
	public static final int fallColor = R.attr.fallColor;
	public static final int fallTextColor = R.attr.fallTextColor;
	public static final int filterOffIcon = R.attr.filterOffIcon;
	public static final int filterOnIcon = R.attr.filterOnIcon;
	public static final int firstGroupBackground = R.attr.firstGroupBackground;
	public static final int flagBadgeBgColor = R.attr.flagBadgeBgColor;
	public static final int flagBadgeTextColor = R.attr.flagBadgeTextColor;
	public static final int flash_end_color = R.attr.flash_end_color;
	public static final int flash_start_color = R.attr.flash_start_color;
	public static final int flatBgAltColor = R.attr.flatBgAltColor;
	public static final int flatBgColor = R.attr.flatBgColor;
	public static final int flatColor = R.attr.flatColor;
	public static final int flatTextAltBgColor = R.attr.flatTextAltBgColor;
	public static final int flatTextBgColor = R.attr.flatTextBgColor;
	public static final int flatTextColor = R.attr.flatTextColor;
	public static final int futureClickBackground = R.attr.futureClickBackground;
	public static final int futureClickTextColor = R.attr.futureClickTextColor;
	public static final int grid_color = R.attr.grid_color;
	public static final int headerActiveColor = R.attr.headerActiveColor;
	public static final int headerTextColor = R.attr.headerTextColor;
	public static final int header_color_ashare = R.attr.header_color_ashare;
	public static final int header_color_default = R.attr.header_color_default;
	public static final int header_color_us = R.attr.header_color_us;
	public static final int highlightColor = R.attr.highlightColor;
	public static final int limitDownColor = R.attr.limitDownColor;
	public static final int limitFillColor = R.attr.limitFillColor;
	public static final int limitLineColor = R.attr.limitLineColor;
	public static final int limitMarkerColor = R.attr.limitMarkerColor;
	public static final int limitTextColor = R.attr.limitTextColor;
	public static final int listFooterBackground = R.attr.listFooterBackground;
	public static final int listFooterTextColor = R.attr.listFooterTextColor;
	public static final int listTextColor = R.attr.listTextColor;
	public static final int listTextColorSecondary = R.attr.listTextColorSecondary;
	public static final int menuBarColor = R.attr.menuBarColor;
	public static final int menuButtonNormalIcon = R.attr.menuButtonNormalIcon;
	public static final int menuButtonSelectedIcon = R.attr.menuButtonSelectedIcon;
	public static final int menu_highlight_color = R.attr.menu_highlight_color;
	public static final int menu_normal_color = R.attr.menu_normal_color;
	/**
	 * n1, like o1 below, is a separate field from ATTR_LOWER_n1 above; nothing in this class ties
	 * their values together.
	 */
	public static final int n1 = R.attr.n1;
	public static final int negative_color = R.attr.negative_color;
	public static final int neutralColor = R.attr.neutralColor;
	public static final int neutralTextColor = R.attr.neutralTextColor;
	public static final int niceGreen = R.attr.niceGreen;
	public static final int noChangeTextColor = R.attr.noChangeTextColor;
	/**
	 * normal and selected fields come in parallel sets for BgLeft, BgLeftAlt, BgRight, BgRightAlt,
	 * DotColor, StripeLeft, StripeRight, TextColor and TextLeft. normalIconAttr and
	 * normalTextRight have no selected counterpart in this class.
	 */
	public static final int normalBgLeft = R.attr.normalBgLeft;
	public static final int normalBgLeftAlt = R.attr.normalBgLeftAlt;
	public static final int normalBgRight = R.attr.normalBgRight;
	public static final int normalBgRightAlt = R.attr.normalBgRightAlt;
	public static final int normalDotColor = R.attr.normalDotColor;
	public static final int normalIconAttr = R.attr.normalIconAttr;
	public static final int normalStripeLeft = R.attr.normalStripeLeft;
	public static final int normalStripeRight = R.attr.normalStripeRight;
	public static final int normalTextColor = R.attr.normalTextColor;
	public static final int normalTextLeft = R.attr.normalTextLeft;
	public static final int normalTextRight = R.attr.normalTextRight;
	public static final int noticeBadgeBgColor = R.attr.noticeBadgeBgColor;
	public static final int noticeBadgeTextColor = R.attr.noticeBadgeTextColor;
	public static final int o1 = R.attr.o1;
	public static final int oilIcon = R.attr.oilIcon;
	public static final int orange = R.attr.orange;
	public static final int pauseIcon = R.attr.pauseIcon;
	public static final int playIcon = R.attr.playIcon;
	public static final int popupBgColor = R.attr.popupBgColor;
	public static final int popupBorderColor = R.attr.popupBorderColor;
	public static final int popupTextColor = R.attr.popupTextColor;
	public static final int positive_color = R.attr.positive_color;
	public static final int quoteDownColor = R.attr.quoteDownColor;
	public static final int quoteUpColor = R.attr.quoteUpColor;
	public static final int riseBgAltColor = R.attr.riseBgAltColor;
	public static final int riseBgColor = R.attr.riseBgColor;
	public static final int riseColor = R.attr.riseColor;
	public static final int riseIndicator = R.attr.riseIndicator;
	public static final int riseIndicatorAlt = R.attr.riseIndicatorAlt;
	public static final int rowBackgroundColor = R.attr.rowBackgroundColor;
	public static final int rowTextColor = R.attr.rowTextColor;
	public static final int secondGroupBackground = R.attr.secondGroupBackground;
	public static final int secondaryColor = R.attr.secondaryColor;
	public static final int selectedBgLeft = R.attr.selectedBgLeft;
	public static final int selectedBgLeftAlt = R.attr.selectedBgLeftAlt;
	public static final int selectedBgRight = R.attr.selectedBgRight;
	public static final int selectedBgRightAlt = R.attr.selectedBgRightAlt;
	public static final int selectedDotColor = R.attr.selectedDotColor;
	public static final int selectedStripeLeft = R.attr.selectedStripeLeft;
	public static final int selectedStripeRight = R.attr.selectedStripeRight;
	public static final int selectedTextColor = R.attr.selectedTextColor;
	public static final int selectedTextLeft = R.attr.selectedTextLeft;
	public static final int sellButtonBackground = R.attr.sellButtonBackground;
	public static final int smallChartCrossLabelColor = R.attr.smallChartCrossLabelColor;
	public static final int smallChartDividerColor = R.attr.smallChartDividerColor;
	public static final int smallChartLineColor = R.attr.smallChartLineColor;
	public static final int smallChartPriceTextColor = R.attr.smallChartPriceTextColor;
	public static final int smallChartTiTextColor = R.attr.smallChartTiTextColor;
	public static final int smallChartVolumeFullColor = R.attr.smallChartVolumeFullColor;
	public static final int sortActiveColor = R.attr.sortActiveColor;
	public static final int sortActiveTextColor = R.attr.sortActiveTextColor;
	public static final int sortAscArrow = R.attr.sortAscArrow;
	public static final int sortAscIcon = R.attr.sortAscIcon;
	public static final int sortAscendingIcon = R.attr.sortAscendingIcon;
	public static final int sortDescArrow = R.attr.sortDescArrow;
	public static final int sortDescIcon = R.attr.sortDescIcon;
	public static final int sortDescendingIcon = R.attr.sortDescendingIcon;
	public static final int sortDownArrow = R.attr.sortDownArrow;
	public static final int sortIcon = R.attr.sortIcon;
	public static final int sortInactiveColor = R.attr.sortInactiveColor;
	public static final int sortInactiveTextColor = R.attr.sortInactiveTextColor;
	public static final int sortNeutralArrow = R.attr.sortNeutralArrow;
	public static final int sortNeutralIcon = R.attr.sortNeutralIcon;
	public static final int sortNormalArrow = R.attr.sortNormalArrow;
	public static final int sortNormalColor = R.attr.sortNormalColor;
	/**
	 * sortSelectedColor, sort_selected_color and sortActiveColor are three distinct fields, each
	 * bound to its own R.attr entry.
	 */
	public static final int sortSelectedColor = R.attr.sortSelectedColor;
	public static final int sortUpArrow = R.attr.sortUpArrow;
	public static final int sort_selected_color = R.attr.sort_selected_color;
	public static final int sort_unselected_color = R.attr.sort_unselected_color;
	public static final int specialBadgeBgColor = R.attr.specialBadgeBgColor;
	public static final int specialBadgeTextColor = R.attr.specialBadgeTextColor;
	public static final int spinner_item_colors = R.attr.spinner_item_colors;
	public static final int subtitleColor = R.attr.subtitleColor;
	public static final int suspendBadgeBgColor = R.attr.suspendBadgeBgColor;
	public static final int suspendBadgeTextColor = R.attr.suspendBadgeTextColor;
	public static final int tabBgColor = R.attr.tabBgColor;
	/**
	 * tabBgSelectColor, tabSelectBgColor and tabSelectedBackground are likewise separate R.attr
	 * fields despite their similar names.
	 */
	public static final int tabBgSelectColor = R.attr.tabBgSelectColor;
	public static final int tabIndicator = R.attr.tabIndicator;
	public static final int tabSelectBgColor = R.attr.tabSelectBgColor;
	public static final int tabSelectedBackground = R.attr.tabSelectedBackground;
	public static final int tabSelectedTextColor = R.attr.tabSelectedTextColor;
	public static final int tabTextColor = R.attr.tabTextColor;
	public static final int tabTextSelectColor = R.attr.tabTextSelectColor;
	public static final int tabTextUnselectColor = R.attr.tabTextUnselectColor;
	public static final int tabThirdColor = R.attr.tabThirdColor;
	public static final int tabUnselectBgColor = R.attr.tabUnselectBgColor;
	public static final int tagBgColor = R.attr.tagBgColor;
	public static final int tagTextColor = R.attr.tagTextColor;
	/**
	 * textColor, textColorAttr, text_color and defaultTextColor each come from their own R.attr
	 * field.
	 */
	public static final int textColor = R.attr.textColor;
	public static final int textColorAttr = R.attr.textColorAttr;
	public static final int textHighlightColor = R.attr.textHighlightColor;
	public static final int text_color = R.attr.text_color;
	public static final int titleColor = R.attr.titleColor;
	public static final int toggledIconAttr = R.attr.toggledIconAttr;
	public static final int totalColor = R.attr.totalColor;
	public static final int turnover_color = R.attr.turnover_color;
	public static final int typeBadgeBgColor = R.attr.typeBadgeBgColor;
	public static final int typeBadgeTextColor = R.attr.typeBadgeTextColor;
	public static final int upColor = R.attr.upColor;
	public static final int up_color = R.attr.up_color;
	public static final int usInactiveColor = R.attr.usInactiveColor;
	public static final int usPairColor = R.attr.usPairColor;
	public static final int warningBadgeBgColor = R.attr.warningBadgeBgColor;
	/**
	 * Badge colours come in BgColor and TextColor pairs, here and for the alert, desc, flag,
	 * notice, special, suspend and type badges, and each half reads its own R.attr field.
	 */
	public static final int warningBadgeTextColor = R.attr.warningBadgeTextColor;
}
