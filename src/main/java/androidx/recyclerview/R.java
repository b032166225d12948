package androidx.recyclerview;

public final class R {
  public static final class styleable {
    public static final int[] ColorStateListItem;
  
    public static final int[] FontFamily;
  
    public static final int[] FontFamilyFont;
  
    public static final int[] GradientColor;
  
    public static final int[] GradientColorItem;
  
    public static final int[] RecyclerView;
  
    public static final int RecyclerView_android_orientation = 0;
  
    /**
     * Indices 1 to 8 have no named constants here, but those entries must stay so positions 9 to 11
     * hold.
     */
    public static final int RecyclerView_reverseLayout = 9;
  
    public static final int RecyclerView_spanCount = 10;
  
    public static final int RecyclerView_stackFromEnd = 11;
  
    static {
      ColorStateListItem = new int[] { 16843173, 16843551, 16844359, 2130968618, 2130968790 };
      FontFamily = new int[] { 2130968756, 2130968757, 2130968758, 2130968759, 2130968760, 2130968761, 2130968762 };
      FontFamilyFont = new int[] { 16844082, 16844083, 16844095, 16844143, 16844144, 2130968754, 2130968763, 2130968764, 2130968765, 2130968984 };
      GradientColor = new int[] { 16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051 };
      GradientColorItem = new int[] { 16843173, 16844052 };
      // Sorted ascending. spanCount = 10 reads the eleventh entry, and stackFromEnd = 11 reads the
      // last.
      RecyclerView = new int[] { 16842948, 16842987, 16842993, 2130968748, 2130968749, 2130968750, 2130968751, 2130968752, 2130968793, 2130968895, 2130968917, 2130968924 };
    }
  }
}
