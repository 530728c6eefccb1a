/*
 * Renders each chat entry into a reused row layout, which must have a LinearLayout root holding
 * txt_user, txt_message, img_message and txt_time. Each branch sets every visibility, gravity,
 * colour and text it uses, because recycled rows would otherwise keep settings from a previous
 * entry. An entry counts as the user's own when its username equals the user of
 * Constantes.afiliado, so that object must be set before the list is shown.
 */
package com.eldenia.c2pVenezolano.Views;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eldenia.c2pVenezolano.Model.Constantes;
import com.eldenia.c2pVenezolano.R;

import java.util.ArrayList;

/**
 * Help chat list. Messages whose username is the affiliate's user sit on the right in the app's
 * colour, the others on the left in grey; notices (null message) are centred without a bubble.
 */
public class MessageAdapter extends ArrayAdapter<MessageFormat> {

    /**
     * The layout id given by the caller, inflated for each new row.
     */
    private int resource;

    public MessageAdapter(Context context, int resource, ArrayList<MessageFormat> messages) {
        super(context, resource, messages);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list adds the row itself.
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }
        MessageFormat message = getItem(position);
        LinearLayout ly_message = (LinearLayout) convertView;
        TextView txt_user = (TextView) convertView.findViewById(R.id.txt_user);
        TextView txt_message = (TextView) convertView.findViewById(R.id.txt_message);
        ImageView img_message = (ImageView) convertView.findViewById(R.id.img_message);
        TextView txt_time = (TextView) convertView.findViewById(R.id.txt_time);
        txt_time.setText(message.getTime());

        // A notice takes its text from username and has no bubble colour. The early return skips
        // the ownership check, so a notice needs no matching user.
        if (message.getType().equals("message") && message.getMessage() == null) {
            ly_message.setGravity(Gravity.CENTER_HORIZONTAL);
            txt_user.setVisibility(View.GONE);
            img_message.setVisibility(View.GONE);
            txt_message.setVisibility(View.VISIBLE);
            txt_message.setText(message.getUsername());
            txt_message.setTextColor(Color.parseColor("#616161"));
            txt_message.setBackgroundColor(Color.TRANSPARENT);
            return convertView;
        }

        // Throws NullPointerException if an entry that is not a notice has a null username.
        boolean own = message.getUsername().equals(Constantes.afiliado.getAfiliado_user());
        int bubble = own ? Color.parseColor("#045e68") : Color.parseColor("#e0e0e0");
        ly_message.setGravity(own ? Gravity.END : Gravity.START);
        txt_user.setVisibility(View.VISIBLE);
        txt_user.setText(message.getUsername());
        // Any type other than "message", such as "image" or "imageS", shows the bitmap instead of
        // text.
        if (message.getType().equals("message")) {
            img_message.setVisibility(View.GONE);
            txt_message.setVisibility(View.VISIBLE);
            txt_message.setText(message.getMessage());
            txt_message.setTextColor(own ? Color.WHITE : Color.parseColor("#212121"));
            txt_message.setBackgroundColor(bubble);
        } else {
            txt_message.setVisibility(View.GONE);
            img_message.setVisibility(View.VISIBLE);
            img_message.setImageBitmap(message.getImage());
            img_message.setBackgroundColor(bubble);
        }
        return convertView;
    }
}
