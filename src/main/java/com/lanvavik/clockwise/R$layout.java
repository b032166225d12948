package com.lanvavik.clockwise;

public final class R$layout {
  /**
   * Layout ids sit in a separate numeric range from the view ids in R$id.
   */
  public static final int educational_companion = 2131558438;
  
  public static final int permission_info = 2131558457;
}
