package com.obrerex.perchangpaid;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.obrerex.perchangpaid";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 106;
  public static final String VERSION_NAME = "1.06";
  public static final int cancel_button = com.obrerex.perchangpaid.R.anim.cancel_button;
  public static final int confirm_button = com.obrerex.perchangpaid.R.anim.confirm_button;
  public static final int genera_dialog_layout_prompt_text = com.obrerex.perchangpaid.R.anim.genera_dialog_layout_prompt_text;
  public static final int image_xx = com.obrerex.perchangpaid.R.anim.image_xx;
  public static final int img_icon = com.obrerex.perchangpaid.R.anim.img_icon;
  public static final int tv_more = com.obrerex.perchangpaid.R.anim.tv_more;
  public static final int tv_name = com.obrerex.perchangpaid.R.anim.tv_name;
  public static final int tv_updata = com.obrerex.perchangpaid.R.anim.tv_updata;
  public static final int tv_vision = com.obrerex.perchangpaid.R.anim.tv_vision;
  public static final int vqs_background_iv = com.obrerex.perchangpaid.R.anim.vqs_background_iv;
}
