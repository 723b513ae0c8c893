/*
 * A focusable popup that puts a given content layout inside a shared frame, dismisses itself on
 * matching touch events, and shows a notch at its top or bottom that points at the anchor. The
 * constructor inflates the frame and swaps the caller's layout into its stub, so the content is
 * fixed from construction. showAnchored then places the window and picks the notch from where the
 * system actually put it.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.ralnenex.handsfreetime.R;

public class NotchedPopup extends PopupWindow {
    protected final Context context;

    public final void showAnchored(final View anchor, int xOff, int yOff) {
        // The gravity overload of showAsDropDown exists only from API 19, so older versions use
        // the plain call.
        if (Build.VERSION.SDK_INT >= 19) {
            this.showAsDropDown(anchor, xOff, yOff, 81);
        } else {
            this.showAsDropDown(anchor, xOff, yOff);
        }

        // show notch near the anchor view
        if (this.isAboveAnchor()) {
            ImageView notch = (ImageView) this.getContentView().findViewById(R.id.topNotchView);
            notch.setVisibility(View.GONE);
            notch = (ImageView)this.getContentView().findViewById(R.id.bottomNotchView);
            notch.setVisibility(View.VISIBLE);
        } else {
            ImageView notch = (ImageView)this.getContentView().findViewById(R.id.topNotchView);
            notch.setVisibility(View.VISIBLE);
            notch = (ImageView)this.getContentView().findViewById(R.id.bottomNotchView);
            notch.setVisibility(View.GONE);
        }
    }

    public NotchedPopup(Context context, int contentLayoutRes, int width, int height) {
        super(LayoutInflater.from(context)
                .inflate(R.layout.modal_popup, null, false), width, height, true);

        this.context = context;
        this.setOutsideTouchable(true);
        // A transparent ColorDrawable serves as the window background.
        this.setBackgroundDrawable((Drawable)(new ColorDrawable(0)));
        this.setTouchInterceptor((View.OnTouchListener)(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent event) {
                boolean consumed;
                // After dismissing, the matching event is consumed; every other touch passes
                // through unconsumed.
                if (event != null && 4 == event.getAction()) {
                    NotchedPopup.this.dismiss();
                    consumed = true;
                } else {
                    consumed = false;
                }

                return consumed;
            }
        }));
        View contentView = this.getContentView();
        // The stub must get its layout before inflate, and a ViewStub can be inflated only once.
        ViewStub stub = (ViewStub)contentView.findViewById(R.id.contentStub);
        stub.setLayoutResource(contentLayoutRes);
        contentView = this.getContentView();
        ((ViewStub)contentView.findViewById(R.id.contentStub)).inflate();
    }
}
