package com.lanvavik.clockwise;

public final class R {
  public static final class id {
    /**
     * The values are not contiguous: 2131361896 is skipped, so never derive one id from another.
     */
    public static final int educational_companion_image = 2131361894;
  
    public static final int educational_companion_image_background = 2131361895;
  
    public static final int educational_companion_negative_button = 2131361897;
  
    public static final int educational_companion_positive_button = 2131361898;
  
    public static final int educational_companion_primary_text = 2131361899;
  
    public static final int educational_companion_secondary_text = 2131361900;
  
    public static final int educational_companion_text_background = 2131361901;
  
    /**
     * The permission info ids form a consecutive run from 2131361951 to 2131361955.
     */
    public static final int permission_info_imagebutton_confirm = 2131361951;
  
    public static final int permission_info_layout_root = 2131361952;
  
    public static final int permission_info_stub = 2131361953;
  
    public static final int permission_info_textview_confirm = 2131361954;
  
    public static final int permission_info_textview_message = 2131361955;
  }
  
  public static final class layout {
    /**
     * Layout ids sit in a separate numeric range from the view ids in R.id.
     */
    public static final int educational_companion = 2131558438;
  
    public static final int permission_info = 2131558457;
  }
}
