// Stand-in for the MaterialShowcaseView library (not served on Maven Central): a plain overlay
// over the activity with the content text and the dismiss text, shown once per singleUse id.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends LinearLayout {

    public MaterialShowcaseView(Context context) {
        super(context);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;
        private final TextView contentText;
        private final TextView dismissText;
        private String singleUseId;
        private int delay;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
            view.setOrientation(VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.argb(220, 0, 0, 0));
            view.setClickable(true);
            contentText = new TextView(activity);
            contentText.setTextColor(Color.WHITE);
            dismissText = new TextView(activity);
            dismissText.setTextColor(Color.YELLOW);
            view.addView(contentText);
            view.addView(dismissText);
            dismissText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
            });
        }

        /**
         * The target is ignored in this stub, so the overlay only dims the whole screen, unlike
         * the library, which leaves a highlighted cut-out around the target view.
         */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setDismissText(String text) {
            dismissText.setText(text);
            return this;
        }

        public Builder setContentText(String text) {
            contentText.setText(text);
            return this;
        }

        public Builder setDelay(int delay) {
            this.delay = delay;
            return this;
        }

        public Builder singleUse(String id) {
            singleUseId = id;
            return this;
        }

        public MaterialShowcaseView show() {
            SharedPreferences shown = activity.getSharedPreferences("material_showcaseview_prefs", Context.MODE_PRIVATE);
            if (singleUseId != null && shown.getBoolean(singleUseId, false)) {
                return view;
            }
            if (singleUseId != null) {
                shown.edit().putBoolean(singleUseId, true).apply();
            }
            final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            content.postDelayed(new Runnable() {
                @Override
                public void run() {
                    content.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }, delay);
            return view;
        }
    }
}
