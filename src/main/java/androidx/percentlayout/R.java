package androidx.percentlayout;

public final class R {
  public static final class styleable {
    public static final int[] ColorStateListItem;
  
    public static final int[] FontFamily;
  
    public static final int[] FontFamilyFont;
  
    public static final int[] GradientColor;
  
    public static final int[] GradientColorItem;
  
    public static final int[] PercentLayout_Layout;
  
    /**
     * Indices 0 to 9 address PercentLayout_Layout in order; inserting or reordering entries breaks
     * every index lookup.
     */
    public static final int PercentLayout_Layout_layout_aspectRatio = 0;
  
    public static final int PercentLayout_Layout_layout_heightPercent = 1;
  
    public static final int PercentLayout_Layout_layout_marginBottomPercent = 2;
  
    public static final int PercentLayout_Layout_layout_marginEndPercent = 3;
  
    public static final int PercentLayout_Layout_layout_marginLeftPercent = 4;
  
    public static final int PercentLayout_Layout_layout_marginPercent = 5;
  
    public static final int PercentLayout_Layout_layout_marginRightPercent = 6;
  
    public static final int PercentLayout_Layout_layout_marginStartPercent = 7;
  
    public static final int PercentLayout_Layout_layout_marginTopPercent = 8;
  
    public static final int PercentLayout_Layout_layout_widthPercent = 9;
  
    static {
      // Each of these arrays keeps its attribute ids sorted ascending, as styled-attribute lookups
      // expect.
      ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968618, 2130968790 };
      FontFamily = new int[] { 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762 };
      FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968754, 2130968763, 2130968764, 2130968765, 2130968984 };
      GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
      GradientColorItem = new int[] { 16843173, 16844052 };
      // The attribute ids stay in ascending order. Index constants select by position, so
      // layout_widthPercent = 9 reads the tenth entry.
      PercentLayout_Layout = new int[] { 2130968796, 2130968801, 2130968805, 2130968807, 2130968808, 2130968810, 2130968811, 2130968814, 2130968815, 2130968817 };
    }
  }
}
