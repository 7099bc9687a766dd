/*
 * Adapts a flat list of userbox entries to a RecyclerView with two row kinds: entries carrying a
 * userboxGroup become title rows, all others become rows with a toggle. Pressing a toggle writes
 * the new state into that entry's itemData and records a "userboxSettingsChanged" flag in the
 * java.util.prefs user root, flushing it at once. The list is indexed directly by adapter
 * position.
 */
package alnevia.immo.office.forms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import alnevia.immo.office.R;

public class ChangeUserboxSettingsRecyclerAdapter extends RecyclerView.Adapter<UserboxViewHolder> {
    /**
     * May stay null when the constructor gets null; getItemCount then reports zero, so nothing
     * reads from it.
     */
    public ArrayList<UserboxListItem> userboxItems;
    Context context;
    private Preferences prefs;


    public ChangeUserboxSettingsRecyclerAdapter(Context context, ArrayList<UserboxListItem> userboxItems) {
        this.context = context;
        if (userboxItems != null) {
            this.userboxItems = userboxItems;

            // Set only together with the list; with a null list no rows bind, so the toggle
            // listener never reaches a null prefs.
            prefs = Preferences.userRoot();
        }
    }

    @NonNull
    @Override
    public UserboxViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        UserboxViewHolder holder;
        View view;

        // Type 1 gets the title layout; any other value gets the settings row layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.userbox_application_title_row_layout, parent, false);
            holder = new UserboxApplicationTitleRowViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.userbox_settings_row_layout, parent, false);
            holder = new UserboxSettingsViewHolder(view);
        }
        return holder;
    }

    @Override
    public int getItemViewType(int position) {
        int itemViewType;
        // An entry with a group is a header; toggle entries are expected to have a null group and
        // non-null itemData.
        if (userboxItems.get(position).userboxGroup != null) {
            itemViewType = 1;
        } else {
            itemViewType = 2;
        }
        return itemViewType;
    }

    @Override
    public void onBindViewHolder(@NonNull UserboxViewHolder holder, final int position) {
        if (holder instanceof UserboxApplicationTitleRowViewHolder) {
            UserboxApplicationTitleRowViewHolder titleRowHolder = (UserboxApplicationTitleRowViewHolder) holder;
            String caption = userboxItems.get(position).userboxGroup.caption;
            titleRowHolder.title.setText(caption);
        }
        if (holder instanceof UserboxSettingsViewHolder) {

            UserboxSettingsViewHolder userboxSettingsViewHolder = (UserboxSettingsViewHolder) holder;
            final UserboxListItem item = userboxItems.get(position);
            String queueName = item.itemData.queueName;
            userboxSettingsViewHolder.title.setText(queueName);
            // A null isActivated is shown as off.
            boolean isActivated = false;
            if (item.itemData.isActivated != null) {
                isActivated = item.itemData.isActivated;
            }

            // The state comes from the data on each bind, so a recycled row does not keep the
            // previous entry's toggle state.
            userboxSettingsViewHolder.onOffButton.setChecked(isActivated);

            // A fresh listener per bind captures this position's item, replacing the one from the
            // row's earlier use.
            userboxSettingsViewHolder.onOffButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.itemData.isActivated = ((ToggleButton)v).isChecked();

                    // The flag is stored as the string "true" and flushed immediately so it
                    // reaches the backing store.
                    prefs.put("userboxSettingsChanged", "true");
                    try {
                        prefs.flush();
                    } catch (BackingStoreException e) {

                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return userboxItems != null ? userboxItems.size() : 0;
    }

}
