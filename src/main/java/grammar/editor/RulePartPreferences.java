package grammar.editor;

/**
 * Widths of the palette, RHS and NAC panes of a rule page, in whole percent.
 */
public interface RulePartPreferences {
   public int getPaletteWidth();
   public void setPaletteWidth(int width);
   public int getRHSWidth();
   public void setRHSWidth(int width);
   public int getNACWidth();
   public void setNACWidth(int width);
}
