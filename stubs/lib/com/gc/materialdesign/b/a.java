// Stand-in for the material design library's dialog, under the name the app's code gives it (no
// registry serves that library): a title, a text and two flat buttons, a() and b(), that close it.
package com.gc.materialdesign.b;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;

public class a extends Dialog {
    private final ButtonFlat accept;
    private final ButtonFlat cancel;

    public a(Context context, String title, String text) {
        super(context);
        setTitle(title);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView message = new TextView(context);
        message.setText(text);
        layout.addView(message);
        accept = new ButtonFlat(context, null);
        cancel = new ButtonFlat(context, null);
        View.OnClickListener close = new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        };
        accept.setOnClickListener(close);
        cancel.setOnClickListener(close);
        layout.addView(accept);
        layout.addView(cancel);
        setContentView(layout);
    }

    public ButtonFlat a() {
        return accept;
    }

    public ButtonFlat b() {
        return cancel;
    }
}
