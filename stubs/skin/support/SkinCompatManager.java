package skin.support;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import skin.support.content.res.SkinCompatResources;
import skin.support.utils.SkinPreference;
import skin.support.widget.SkinCompatHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * Stand-in for skin-support's SkinCompatManager: keeps the skin name in {@link SkinPreference}.
 * Each activity's LayoutInflater (so also its dialogs and adapter rows) gets a factory that creates
 * the views and remembers the text colour, background and src resources their layouts and styles
 * give; these go through SkinCompatResources when the view is inflated and on every skin change,
 * except where the app's code has set that property since. SkinCompatSupportable views are left to
 * their own applySkin(), called on a change for the views of the live activities.
 * Only the build-in strategy: a skin "x" reads the resources "<name>_x".
 */
public class SkinCompatManager {

    public interface SkinLoaderListener {
    }

    /** android:textColor, android:background, android:src, in the ascending order obtainStyledAttributes needs */
    private static final int[] ATTRS = {android.R.attr.textColor, android.R.attr.background, android.R.attr.src};
    private static final String[] PREFIXES = {"android.widget.", "android.view.", "android.webkit."};

    private static SkinCompatManager sInstance;
    private final List<Activity> mActivities = new ArrayList<>();
    /** inflated views (weakly) with their ATTRS resource ids and what was last shown from them */
    private final Map<View, SkinAttrs> mViews = new WeakHashMap<>();

    private static class SkinAttrs {
        final int[] ids;
        final Object[] shown;

        SkinAttrs(int[] ids, Object[] shown) {
            this.ids = ids;
            this.shown = shown;
        }
    }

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
                LayoutInflater inflater = LayoutInflater.from(activity);
                inflater.setFactory2(new LayoutInflater.Factory2() {
                    @Override
                    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                        View view = createView(inflater, name, context, attrs);
                        if (view != null && !(view instanceof SkinCompatSupportable)) {
                            remember(view, context, attrs);
                        }
                        return view;
                    }

                    @Override
                    public View onCreateView(String name, Context context, AttributeSet attrs) {
                        return onCreateView(null, name, context, attrs);
                    }
                });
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

    /** null for a name no prefix makes a class of (e.g. fragment): the activity's own factory has it */
    private static View createView(LayoutInflater inflater, String name, Context context, AttributeSet attrs) {
        for (String prefix : name.indexOf('.') == -1 ? PREFIXES : new String[]{null}) {
            try {
                return inflater.createView(context, name, prefix, attrs);
            } catch (ClassNotFoundException e) {
                // try the next prefix
            }
        }
        return null;
    }

    private void remember(View view, Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        int[] ids = new int[ATTRS.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = SkinCompatHelper.checkResourceId(a.getResourceId(i, 0));
        }
        a.recycle();
        if (ids[0] != 0 || ids[1] != 0 || ids[2] != 0) {
            SkinAttrs skinAttrs = new SkinAttrs(ids, new Object[]{textColors(view), state(view.getBackground()), image(view)});
            mViews.put(view, skinAttrs);
            applyAttrs(view, skinAttrs);
        }
    }

    /** a property that no longer shows what was last set from its resource was set by the app: it keeps that */
    private static void applyAttrs(View view, SkinAttrs a) {
        Context context = view.getContext();
        if (a.ids[0] != 0 && view instanceof TextView && textColors(view) == a.shown[0]) {
            ((TextView) view).setTextColor(SkinCompatResources.getColor(context, a.ids[0]));
            a.shown[0] = textColors(view);
        }
        if (a.ids[1] != 0 && state(view.getBackground()) == a.shown[1]) {
            view.setBackground(SkinCompatResources.getDrawable(context, a.ids[1]));
            a.shown[1] = state(view.getBackground());
        }
        if (a.ids[2] != 0 && view instanceof ImageView && image(view) == a.shown[2]) {
            ((ImageView) view).setImageDrawable(SkinCompatResources.getDrawable(context, a.ids[2]));
            a.shown[2] = image(view);
        }
    }

    private static Object textColors(View view) {
        return view instanceof TextView ? ((TextView) view).getTextColors() : null;
    }

    private static Object image(View view) {
        return view instanceof ImageView ? state(((ImageView) view).getDrawable()) : null;
    }

    /** setBackgroundColor changes a ColorDrawable in place, but mutate() gives it a new state */
    private static Object state(Drawable drawable) {
        return drawable == null ? null : drawable.getConstantState();
    }

    private void apply(String skinName) {
        SkinPreference.getInstance().setSkinName(skinName);
        for (Map.Entry<View, SkinAttrs> entry : mViews.entrySet()) {
            applyAttrs(entry.getKey(), entry.getValue());
        }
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
