package skin.support.widget;

/**
 * Stand-in for skin-support's SkinCompatSupportable:
 * SkinCompatManager calls applySkin() on such views when the skin changes.
 */
public interface SkinCompatSupportable {
    void applySkin();
}
