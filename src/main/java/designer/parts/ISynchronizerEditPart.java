package designer.parts;

import designer.viewers.ITViewer;

import java.util.List;

/**
 * An edit part that registers itself in its viewer's reference map under its keys, so that
 * selections can be carried between viewers by key.
 */
public interface ISynchronizerEditPart {

  /**
   * The viewer holding the reference map, or null when the part has none.
   */
  ITViewer getITViewer();

  /**
   * Puts the part into getITViewer().getRefrencesEditParts() under its keys (called on activate).
   */
  void registerEditPart();

  /**
   * Removes the part's keys from the reference map again (called on deactivate).
   */
  void unregisterEditPart();

  /**
   * The keys the part registers under, as a new list.
   */
  List<Object> getKeys();

  /**
   * The object that stands for this part in the given viewer: by default its first key, null
   * when it has none.
   */
  default Object getSynchronizerObject(ITViewer viewer) {
    List<Object> keys = getKeys();
    return keys.isEmpty() ? null : keys.get(0);
  }

  /**
   * A further object standing for this part in the given viewer; by default there is none.
   */
  default Object getSecondSynchronizerObject(ITViewer viewer) {
    return null;
  }
}
