package net.fentalio.vsfa.v030v.main;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import net.fentalio.vsfa.v001v.common.VSfaConfig;
import net.fentalio.vsfa.v100v.message.MS40_Entity;
import net.fentalio.vsfa.v100v.message.MessageDetailActivity;

/**
 * The unread-message ticker of the main screen: shows the titles of the account's unread
 * messages in one scrolling line; tapping it opens the first of them. Hidden when all are read.
 */
public class UnReadMessageViewUtils {

    public static void showUnReadMessageInfo(final TextView textView) {
        if (textView == null) return;
        if (VSfaConfig.getLastLoginEntity() == null) {
            textView.setVisibility(View.GONE);
            return;
        }
        final Context context = textView.getContext();
        final List<MS40_Entity> list = new MS40_Entity.Dao(context).getNoReadNews();
        if (list == null || list.isEmpty()) {
            textView.setVisibility(View.GONE);
            textView.setOnClickListener(null);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (MS40_Entity entity : list) {
            if (text.length() > 0) text.append("    ");
            text.append(entity.getTitle());
        }
        textView.setText(text);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setVisibility(View.VISIBLE);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MS40_Entity first = list.get(0);
                Intent intent = new Intent(context, MessageDetailActivity.class);
                intent.putExtra("TID", first.getTID());
                intent.putExtra("typeKey", first.getTypeKey());
                context.startActivity(intent);
            }
        });
    }
}
