package com.talrizo.funnycartooncollection;

/**
 * The theme that the activities use.
 */
public class SampleList {

	public static int THEME_WITH_ACTIONBAR = R.style.Theme_Sherlock_Light_DarkActionBar;
}
