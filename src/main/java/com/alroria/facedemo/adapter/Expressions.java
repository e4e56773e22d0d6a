/*
 * Holds the emoji set as three pages of 24, each page being a pair of parallel arrays: drawable
 * ids and the matching bracketed names. Index i in a page's image array pairs with index i in the
 * same page's name array. The entry at page p, index i is number 24·p+i; for example, page 1 index
 * 5 is f029, "[f029]".
 */
package com.alroria.facedemo.adapter;

import com.veltatec.R;

/** 表情: 三页各 24 个, 图片 R.drawable.fNNN, 名称 "[fNNN]" (聊天文本中去掉方括号, 即 fNNN) */
public class Expressions {
	/**
	 * Page 0 covers f000 to f023. It must keep the same length and order as expressionImgNames.
	 */
	public static int[] expressionImgs = { R.drawable.f000, R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008, R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016, R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020, R.drawable.f021, R.drawable.f022, R.drawable.f023 };
	/**
	 * The bracketed name for each page-0 image, at the same index.
	 */
	public static String[] expressionImgNames = { "[f000]", "[f001]", "[f002]", "[f003]", "[f004]", "[f005]", "[f006]", "[f007]", "[f008]", "[f009]", "[f010]", "[f011]", "[f012]", "[f013]", "[f014]", "[f015]", "[f016]", "[f017]", "[f018]", "[f019]", "[f020]", "[f021]", "[f022]", "[f023]" };
	/**
	 * Page 1 covers f024 to f047 and pairs by index with expressionImgNames1.
	 */
	public static int[] expressionImgs1 = { R.drawable.f024, R.drawable.f025, R.drawable.f026, R.drawable.f027, R.drawable.f028, R.drawable.f029, R.drawable.f030, R.drawable.f031, R.drawable.f032, R.drawable.f033, R.drawable.f034, R.drawable.f035, R.drawable.f036, R.drawable.f037, R.drawable.f038, R.drawable.f039, R.drawable.f040, R.drawable.f041, R.drawable.f042, R.drawable.f043, R.drawable.f044, R.drawable.f045, R.drawable.f046, R.drawable.f047 };
	public static String[] expressionImgNames1 = { "[f024]", "[f025]", "[f026]", "[f027]", "[f028]", "[f029]", "[f030]", "[f031]", "[f032]", "[f033]", "[f034]", "[f035]", "[f036]", "[f037]", "[f038]", "[f039]", "[f040]", "[f041]", "[f042]", "[f043]", "[f044]", "[f045]", "[f046]", "[f047]" };
	/**
	 * Page 2 covers f048 to f071 and pairs by index with expressionImgNames2.
	 */
	public static int[] expressionImgs2 = { R.drawable.f048, R.drawable.f049, R.drawable.f050, R.drawable.f051, R.drawable.f052, R.drawable.f053, R.drawable.f054, R.drawable.f055, R.drawable.f056, R.drawable.f057, R.drawable.f058, R.drawable.f059, R.drawable.f060, R.drawable.f061, R.drawable.f062, R.drawable.f063, R.drawable.f064, R.drawable.f065, R.drawable.f066, R.drawable.f067, R.drawable.f068, R.drawable.f069, R.drawable.f070, R.drawable.f071 };
	public static String[] expressionImgNames2 = { "[f048]", "[f049]", "[f050]", "[f051]", "[f052]", "[f053]", "[f054]", "[f055]", "[f056]", "[f057]", "[f058]", "[f059]", "[f060]", "[f061]", "[f062]", "[f063]", "[f064]", "[f065]", "[f066]", "[f067]", "[f068]", "[f069]", "[f070]", "[f071]" };
}
