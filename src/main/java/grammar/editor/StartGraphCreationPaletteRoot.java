/*
 * Supplies the start graph palette; its control group holds the selection tool, made the default
 * entry, and a marquee tool.
 */
package grammar.editor;

import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.tools.MarqueeSelectionTool;

import vlspec.abstractsyntax.Alphabet;

public class StartGraphCreationPaletteRoot extends CreationPaletteRoot {



  public StartGraphCreationPaletteRoot(Alphabet alphabet) {
    super(alphabet);
  }

  protected PaletteGroup getDefaultPaletteGroup() {
    PaletteGroup controls = new PaletteGroup("Controls");
    ToolEntry tools = new SelectionToolEntry();
    controls.add(tools);
    setDefaultEntry(tools);
    MarqueeToolEntry marquee = new MarqueeToolEntry();
    // ORing both flags makes the marquee select nodes lying wholly inside it and connections it
    // touches.
    marquee.setToolProperty(MarqueeSelectionTool.PROPERTY_MARQUEE_BEHAVIOR, new Integer(
        MarqueeSelectionTool.BEHAVIOR_CONNECTIONS_TOUCHED | MarqueeSelectionTool.BEHAVIOR_NODES_CONTAINED));
    controls.add(marquee);
    return controls;
  }

}
