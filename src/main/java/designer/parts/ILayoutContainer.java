package designer.parts;

import model.LayoutContainer;

/**
 * An edit part that draws from the layout model. Narrows the grammar interface to the layout
 * container of the editor, which is a model.abstractsyntaxlayout.Container.
 */
public interface ILayoutContainer extends grammar.parts.ILayoutContainer {

  /**
   * The layout container the part was built with.
   */
  public LayoutContainer getLayoutContainer();
}
