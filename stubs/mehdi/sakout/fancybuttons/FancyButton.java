// Stand-in for the FancyButtons library's FancyButton (not served on Maven Central): a plain
// button that shows its text and takes clicks.
package mehdi.sakout.fancybuttons;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class FancyButton extends Button {
    public FancyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
