/*
 * Builds a modal confirmation dialog entirely in code from plain views, with no layout resources.
 * The constructor stores both click listeners, then lays out a vertical column: the optional
 * title, the message, and a right-aligned row holding the optional negative button before the
 * positive one. Both buttons send their clicks to this dialog's own onClick, which chooses the
 * stored listener by checking which button was pressed.
 */
package rm.com.android.sdk.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog built in code: an optional title, a message and one or two buttons. A button
 * dismisses the dialog before its listener runs; back cancels it, which only the cancel listener
 * hears.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

    /**
     * Spacing in dp. It is converted to pixels once per dialog, so at density 2.0 it becomes 32
     * px, which is used around the content and above and below the message.
     */
    private final int padding = 16;

    private Button positiveButton;
    private Button negativeButton;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    /**
     * A null title or negative label leaves that part out; a null listener only dismisses.
     */
    public ConfirmDialog(Activity activity, String title, String message, String positiveLabel, String negativeLabel,
                         View.OnClickListener positiveListener, View.OnClickListener negativeListener,
                         DialogInterface.OnCancelListener cancelListener) {
        super(activity);
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
        // Must come before setContentView, because Android's Dialog throws if a window feature is
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(true);
        setOnCancelListener(cancelListener);

        int pad = StringUtils.dpToPx(activity, padding);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);

        if (title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(title);
            titleView.setTextSize(20);
            content.addView(titleView);
        }
        TextView messageView = new TextView(activity);
        messageView.setText(message);
        messageView.setTextSize(16);
        messageView.setPadding(0, pad, 0, pad);
        content.addView(messageView);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity.END pushes the buttons to the trailing edge. The negative button is added first,
        // so it sits before the positive one.
        buttons.setGravity(Gravity.END);
        if (negativeLabel != null) {
            negativeButton = new Button(activity);
            negativeButton.setText(negativeLabel);
            negativeButton.setOnClickListener(this);
            buttons.addView(negativeButton);
        }
        positiveButton = new Button(activity);
        positiveButton.setText(positiveLabel);
        positiveButton.setOnClickListener(this);
        buttons.addView(positiveButton);
        content.addView(buttons);

        setContentView(content);
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed before the listener is called, so it closes even if the listener
        // throws.
        dismiss();
        // Only the two buttons are registered with this listener, so any view that is not the
        // positive button is the negative one.
        View.OnClickListener listener = (v == positiveButton) ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
