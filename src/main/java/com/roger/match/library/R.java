package com.roger.match.library;

public final class R {
	public static final class styleable {
		public static final int[] match = new int[]{R.attr.text, R.attr.textColor, R.attr.textSize};
		public static final int match_text = 0;
		public static final int match_textColor = 1;
		public static final int match_textSize = 2;
	}

	public static final class attr {
		public static final int text = 2130772390;
		public static final int textColor = 2130772391;
		public static final int textSize = 2130772392;
	}
}
