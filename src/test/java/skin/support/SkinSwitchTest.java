package skin.support;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.welnoto.gate.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import skin.support.content.res.SkinCompatResources;
import skin.support.widget.SkinCompatSupportable;

@RunWith(RobolectricTestRunner.class)
public class SkinSwitchTest {

    static class SkinnedView extends View implements SkinCompatSupportable {
        int color;

        SkinnedView(Context context) {
            super(context);
        }

        @Override
        public void applySkin() {
            color = SkinCompatResources.getColor(getContext(), R.color.color_alarm_item_name_text);
        }
    }

    /** the skin dialog's switch: live skinned views re-read their colours, "white" takes <name>_white */
    @Test
    public void whiteSkinResolvesWhiteVariants() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SkinnedView view = new SkinnedView(activity);
        activity.setContentView(view);

        SkinCompatManager.getInstance().loadSkin("white", null, 1);
        assertEquals(activity.getColor(R.color.color_alarm_item_name_text_white), view.color);
        // no "_white" variant: the colour itself
        assertEquals(activity.getColor(R.color.alarm_text_color_red),
                SkinCompatResources.getColor(activity, R.color.alarm_text_color_red));

        SkinCompatManager.getInstance().restoreDefaultTheme();
        assertEquals(activity.getColor(R.color.color_alarm_item_name_text), view.color);
    }
}
