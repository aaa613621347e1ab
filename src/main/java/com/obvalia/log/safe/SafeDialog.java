/*
 * Alert dialog that loads its own layout once shown, hides one view and sets a fixed message. Back
 * presses and outside touches cannot dismiss it, and callers attach click handlers to its two
 * buttons.
 */
package com.obvalia.log.safe;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.obvalia.log.R;

public class SafeDialog extends AlertDialog {

    private TextView positiveButton;
    private TextView negativeButton;

    public SafeDialog(Context context) {
        super(context);
    }

    /**
     * Valid only after show(), which looks up the buttons; before that both button fields are
     * null.
     */
    public void setPositiveListener(View.OnClickListener onClickListener){
        positiveButton.setOnClickListener(onClickListener);
    }

    public void setNegativeListener(View.OnClickListener onClickListener){
        negativeButton.setOnClickListener(onClickListener);
    }

    @Override
    public void show() {
        super.show();
        setContentView(R.layout.a);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView textMsg = findViewById(R.id.g);
        positiveButton = findViewById(R.id.d);
        negativeButton = findViewById(R.id.e);
        findViewById(R.id.f).setVisibility(View.GONE);
        textMsg.setText(R.string.a);
    }
}
