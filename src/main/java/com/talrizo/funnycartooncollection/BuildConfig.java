package com.talrizo.funnycartooncollection;

public final class BuildConfig  {
  public static final boolean DEBUG = true;
}
