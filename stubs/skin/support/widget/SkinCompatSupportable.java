package skin.support.widget;

/**
 * Stand-in for skin-support's SkinCompatSupportable (not served by any registry reachable here):
 * SkinCompatManager calls applySkin() on such views when the skin changes.
 */
public interface SkinCompatSupportable {
    void applySkin();
}
