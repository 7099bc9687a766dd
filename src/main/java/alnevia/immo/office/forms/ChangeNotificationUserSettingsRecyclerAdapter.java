/*
 * Binds each NotificationItem to a row showing its caption and an on/off toggle. A toggle click
 * writes the new state straight into the item and sets a "notificationSettingsChanged" flag in the
 * Java user preferences. Saving the items themselves is left to whoever owns the list.
 */
package alnevia.immo.office.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import alnevia.immo.office.R;
import alnevia.immo.office.objects.NotificationItem;

public class ChangeNotificationUserSettingsRecyclerAdapter extends RecyclerView.Adapter<ChangeNotificationUserSettingsViewHolder> {
    Context context;
    public ArrayList<NotificationItem> notificationItems;
    /**
     * Only set when a list was given; with a null list getItemCount returns 0, so no row ever
     * reaches the click handler that uses it.
     */
    private Preferences prefs;

    public ChangeNotificationUserSettingsRecyclerAdapter(Context context, ArrayList<NotificationItem> notificationItems){
        this.context = context;

        //Sicherheitsabfrage

        if (notificationItems != null){
            //Setze liste und initialisiere prefs
            this.notificationItems = notificationItems;
            prefs = Preferences.userRoot();
        }
    }

    @Override
    public ChangeNotificationUserSettingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_user_settings_row_layout, parent, false);
        return new ChangeNotificationUserSettingsViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ChangeNotificationUserSettingsViewHolder holder, int position) {
        final NotificationItem type = notificationItems.get(position);

        String title = type.caption;
        // Rows without a caption fall back to the item's name.
        if (  type.caption == null) {title = type.name;}
        holder.title.setText(title);

        // A null isActivated shows as off.
        holder.onOffButton.setChecked(type.isActivated!=null ? type.isActivated : false);
        holder.onOffButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                boolean isActivated = ((ToggleButton) v).isChecked();

                type.isActivated = isActivated;

                prefs.put("notificationSettingsChanged", "true");
                try {
                    // A failed flush is caught and ignored; the item's new state is already set by
                    // then.
                    prefs.flush();
                } catch (BackingStoreException e) {

                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return notificationItems!=null? notificationItems.size() : 0;
    }
}
