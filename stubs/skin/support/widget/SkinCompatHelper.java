package skin.support.widget;

/**
 * Stand-in for skin-support's SkinCompatHelper:
 * framework resources (package 0x01) are not skinned, so their ids check out as 0.
 */
public class SkinCompatHelper {

    public static int checkResourceId(int resId) {
        return (resId >>> 24) == 0x01 ? 0 : resId;
    }
}
