package grammar.editor;

import designer.figures.ConnectionProvider;
import designer.figures.ShapeProvider;

import grammar.tools.ConnectionInstanceCreationTool;
import grammar.tools.MappingCreationToolEntry;
import grammar.tools.ShapeCreationTool;
import grammar.tools.UnmappingCreationToolEntry;

import java.util.ArrayList;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.IFigure;
import org.eclipse.draw2d.PolylineConnection;
import org.eclipse.draw2d.SWTGraphics;
import org.eclipse.draw2d.ScaledGraphics;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.palette.CombinedTemplateCreationEntry;
import org.eclipse.gef.palette.ConnectionCreationToolEntry;
import org.eclipse.gef.palette.MarqueeToolEntry;
import org.eclipse.gef.palette.PaletteDrawer;
import org.eclipse.gef.palette.PaletteEntry;
import org.eclipse.gef.palette.PaletteGroup;
import org.eclipse.gef.palette.PaletteRoot;
import org.eclipse.gef.palette.SelectionToolEntry;
import org.eclipse.gef.palette.ToolEntry;
import org.eclipse.gef.requests.CreationFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;

import vlspec.abstractsyntax.Alphabet;
import vlspec.abstractsyntax.SymbolRole;
import vlspec.abstractsyntax.SymbolType;
import vlspec.layout.CompartmentFigure;
import vlspec.layout.Connection;
import vlspec.layout.Shape;
import vlspec.layout.ShapeState;
import vlspec.rules.RulesFactory;
import vlspec.rules.SymbolMapping;

/**
 * Palette built from the alphabet: the tool group, then a creation entry per node type and a
 * connection entry per edge type, each with an icon drawn from the type's primary figure.
 */
public class CreationPaletteRoot extends PaletteRoot {

  private static final int ICON_SIZE = 16;

  private Alphabet alphabet;
  private PaletteGroup controls;

  public CreationPaletteRoot(Alphabet alphabet) {
    this.alphabet = alphabet;
  }

  /**
   * Fills the palette. Called once, after construction.
   */
  public void createPaletteRoot() {
    this.controls = getDefaultPaletteGroup();
    add(this.controls);
    addSymbolEntries();
  }

  /**
   * Rebuilds the symbol entries after an alphabet change. The tool group and its default entry
   * stay.
   */
  public void refreshChildren() {
    for (Object child : new ArrayList<Object>(getChildren())) {
      if (child != this.controls)
        remove((PaletteEntry) child);
    }
    addSymbolEntries();
  }

  /**
   * Selection tool (the default entry), marquee, and the mapping and unmapping tools of a rule.
   * A mapping tool's factory makes a new SymbolMapping on every call.
   */
  protected PaletteGroup getDefaultPaletteGroup() {
    PaletteGroup group = new PaletteGroup("Controls");
    ToolEntry selection = new SelectionToolEntry();
    group.add(selection);
    setDefaultEntry(selection);
    group.add(new MarqueeToolEntry());
    group.add(new MappingCreationToolEntry("Mapping", new CreationFactory() {
      public Object getNewObject() {
        return RulesFactory.eINSTANCE.createSymbolMapping();
      }

      public Object getObjectType() {
        return SymbolMapping.class;
      }
    }));
    group.add(new UnmappingCreationToolEntry("Unmapping"));
    return group;
  }

  /**
   * Node types get a ShapeCreationTool whose new object is the type's primary Shape, edge types a
   * ConnectionInstanceCreationTool whose new object is the type's Connection. Types without a
   * figure get no entry.
   */
  private void addSymbolEntries() {
    PaletteDrawer nodes = new PaletteDrawer("Nodes");
    PaletteDrawer edges = new PaletteDrawer("Edges");
    for (SymbolType type : this.alphabet.getSymbolType()) {
      CompartmentFigure figure = getPrimaryFigure(type);
      if (figure == null)
        continue;
      if (type.getRole() == SymbolRole.NODE) {
        CreationFactory factory = new FigureFactory(figure, Shape.class);
        ImageDescriptor icon = createIcon(new ShapeProvider((Shape) figure).getFigure());
        ToolEntry entry = new CombinedTemplateCreationEntry(type.getName(), type.getName(),
            factory, factory, icon, icon);
        entry.setToolClass(ShapeCreationTool.class);
        nodes.add(entry);
      } else {
        CreationFactory factory = new FigureFactory(figure, Connection.class);
        PolylineConnection line = new ConnectionProvider((Connection) figure).getFigure();
        line.setPoints(new PointList(new int[] { 1, ICON_SIZE - 2, ICON_SIZE - 2, 1 }));
        line.getLayoutManager().layout(line);
        ImageDescriptor icon = createIcon(line);
        ToolEntry entry = new ConnectionCreationToolEntry(type.getName(), type.getName(), factory,
            icon, icon);
        entry.setToolClass(ConnectionInstanceCreationTool.class);
        edges.add(entry);
      }
    }
    add(nodes);
    add(edges);
  }

  /**
   * The figure in state PRIMARY, else the first figure; null when the type has none.
   */
  private CompartmentFigure getPrimaryFigure(SymbolType type) {
    for (CompartmentFigure figure : type.getFigure()) {
      if (figure.getState() == ShapeState.PRIMARY)
        return figure;
    }
    return type.getFigure().isEmpty() ? null : type.getFigure().get(0);
  }

  /**
   * Paints the figure, shrunk to fit, into an icon with a transparent white background. Painted
   * at once, because the palette copies the image as soon as it shows the entry.
   */
  private ImageDescriptor createIcon(IFigure figure) {
    Rectangle bounds = figure.getBounds();
    Image image = new Image(null, ICON_SIZE, ICON_SIZE);
    GC gc = new GC(image);
    gc.setBackground(ColorConstants.white);
    gc.fillRectangle(0, 0, ICON_SIZE, ICON_SIZE);
    SWTGraphics swtGraphics = new SWTGraphics(gc);
    ScaledGraphics graphics = new ScaledGraphics(swtGraphics);
    graphics.scale(Math.min(1, (ICON_SIZE - 1) / (double) Math.max(1, Math.max(bounds.width,
        bounds.height))));
    graphics.translate(-bounds.x, -bounds.y);
    figure.paint(graphics);
    graphics.dispose();
    swtGraphics.dispose();
    gc.dispose();
    ImageData data = image.getImageData();
    image.dispose();
    data.transparentPixel = data.palette.getPixel(new RGB(255, 255, 255));
    return ImageDescriptor.createFromImageDataProvider(zoom -> zoom == 100 ? data : null);
  }

  /**
   * Hands out the same layout figure of a symbol type for every creation.
   */
  private static class FigureFactory implements CreationFactory {
    private Object figure;
    private Object type;

    FigureFactory(Object figure, Object type) {
      this.figure = figure;
      this.type = type;
    }

    public Object getNewObject() {
      return this.figure;
    }

    public Object getObjectType() {
      return this.type;
    }
  }
}
