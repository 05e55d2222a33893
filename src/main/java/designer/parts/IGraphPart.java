package designer.parts;

/**
 * Marks the edit part that shows a whole graph (a rule side, a NAC or the start graph), as
 * opposed to the parts of its symbols.
 */
public interface IGraphPart {
}
