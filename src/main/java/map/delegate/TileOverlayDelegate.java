/*
 * A tile layer's z-index, visibility, id, removal, cache clearing, tile size and identity check;
 * it repeats several OverlayDelegate members but extends nothing and declares no RemoteException.
 */
package map.delegate;

public interface TileOverlayDelegate {
    void setZIndex(float zIndex);

    void setVisible(boolean visible);

    boolean isVisible();

    String getId();

    void remove();

    void clearTileCache();

    boolean equalsOverlay(TileOverlayDelegate overlay);

    float getZIndex();

    int getTileSize();

}
