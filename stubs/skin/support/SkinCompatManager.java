package skin.support;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatSupportable;

/**
 * Stand-in for skin-support (not served by any registry reachable here): keeps the skin name in
 * {@link SkinPreference} and, on a change, calls applySkin() on every SkinCompatSupportable view
 * of the live activities. Only the build-in strategy: a skin "x" reads the resources "<name>_x".
 */
public class SkinCompatManager {

    public interface SkinLoaderListener {
    }

    private static SkinCompatManager sInstance;
    private final List<Activity> mActivities = new ArrayList<>();

    public static SkinCompatManager init(Application application) {
        sInstance = new SkinCompatManager(application);
        return sInstance;
    }

    public static SkinCompatManager getInstance() {
        return sInstance;
    }

    private SkinCompatManager(Application application) {
        SkinPreference.init(application);
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                mActivities.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                mActivities.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    public void loadSkin(String skinName, SkinLoaderListener listener, int strategy) {
        apply(skinName);
    }

    public void restoreDefaultTheme() {
        apply("");
    }

    private void apply(String skinName) {
        SkinPreference.getInstance().setSkinName(skinName);
        for (Activity activity : mActivities) {
            applySkin(activity.getWindow().getDecorView());
        }
    }

    private static void applySkin(View view) {
        if (view instanceof SkinCompatSupportable) {
            ((SkinCompatSupportable) view).applySkin();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                applySkin(group.getChildAt(i));
            }
        }
    }
}
