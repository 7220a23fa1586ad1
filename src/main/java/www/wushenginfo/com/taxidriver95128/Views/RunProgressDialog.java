/*
 * Builds its layout in code: a centred vertical LinearLayout on a rounded background holds the
 * animated image over the message. The show and dismiss overrides tie the frame animation to the
 * dialog's visibility, and setMessage and setContent both set the text.
 */
package www.wushenginfo.com.taxidriver95128.Views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.wushenginfo.com.taxidriver95128.R;

/**
 * Waiting dialog: a frame animation (an animation-list resource) above a line of text.
 */
public class RunProgressDialog extends Dialog {
    private ImageView mImage;
    private TextView mText;

    public RunProgressDialog(Context context, String content, int animRes) {
        super(context);
        // Must run before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Outside touches do not close it; cancelling with back is left at the Dialog default.
        setCanceledOnTouchOutside(false);

        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundResource(R.drawable.round_rectangle_dbk);

        mImage = new ImageView(context);
        mImage.setImageResource(animRes);
        root.addView(mImage);

        mText = new TextView(context);
        mText.setTextColor(context.getResources().getColor(R.color.black));
        mText.setPadding(0, pad / 2, 0, 0);
        root.addView(mText);

        setContentView(root);
        // A transparent window background lets the root's rounded corners show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContent(content);
    }

    public void setContent(String content) {
        mText.setText(content);
    }

    public void setMessage(String message) {
        setContent(message);
    }

    @Override
    public void show() {
        super.show();
        // Started only after the window is shown; if animRes is not an animation-list, the image
        // stays still.
        Drawable d = mImage.getDrawable();
        if (d instanceof AnimationDrawable)
            ((AnimationDrawable) d).start();
    }

    @Override
    public void dismiss() {
        // Stopped before the window goes away so the frames do not keep running.
        Drawable d = mImage.getDrawable();
        if (d instanceof AnimationDrawable)
            ((AnimationDrawable) d).stop();
        super.dismiss();
    }
}
