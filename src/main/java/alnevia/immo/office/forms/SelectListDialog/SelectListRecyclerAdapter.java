/*
 * Shows the rows of a key/value list in a RecyclerView and reports taps by row position to an
 * mbKeyValueBox picker. Each row shows the item's value text. When searchStrings is set, every
 * case-insensitive match of each search term gets a light green background. The adapter always
 * reads rows from filteredKeyValueList, which other code can swap because the field is public.
 */
package alnevia.immo.office.forms.SelectListDialog;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;

import alnevia.immo.office.R;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbKeyValueList;
import alnevia.immo.office.vcl.controls.mbKeyValueBox;

public class SelectListRecyclerAdapter extends RecyclerView.Adapter<SelectListViewHolder> {
    mbKeyValueList keyValueList;
    public mbKeyValueList filteredKeyValueList;
    WeakReference<mbKeyValueBox> delegate;
    public String[] searchStrings = null;

    public SelectListRecyclerAdapter(mbKeyValueList list, mbKeyValueBox objectPicker) {
        this.keyValueList = list;
        // Both fields start as the same list object, so the unfiltered and filtered views match
        // until filteredKeyValueList is reassigned.
        this.filteredKeyValueList = list;
        // A weak reference lets the picker be collected while rows still hold click listeners, so
        // every use must check it for null.
        this.delegate = new WeakReference<>(objectPicker);
    }

    @Override
    public SelectListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View v = li.inflate(R.layout.select_list_row_layout,parent,false);
        SelectListViewHolder holder = new SelectListViewHolder(v);
        v.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                if(delegate.get() != null){
                    // The position sent is the one last stored by onBindViewHolder, so it indexes
                    // filteredKeyValueList, not the full list.
                    delegate.get().onItemSelect(holder.position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(SelectListViewHolder holder, int position) {
        mbKeyValue value = this.filteredKeyValueList.get(position);
        if(this.searchStrings != null){
            Spannable spannable = new SpannableString(value.value);
            BackgroundColorSpan[] backgroundColorSpanContainer = spannable.getSpans(0, spannable.length(), BackgroundColorSpan.class);
            for(BackgroundColorSpan span : backgroundColorSpanContainer){
                spannable.removeSpan(span);
            }
            // highlight every case-insensitive occurrence of each search string
            for(String search: this.searchStrings){
                // The search runs on a lowercased copy, and the positions it finds are applied to
                // the original text, so matching ignores case.
                SpannableString spannableStringValue = new SpannableString(spannable.toString().toLowerCase());
                int index = TextUtils.indexOf(spannableStringValue,search.toLowerCase());
                while(index >= 0){
                    spannable.setSpan(new BackgroundColorSpan(Color.rgb(176, 245, 102)),index,index+search.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Searching resumes after the end of the match, so matches never overlap; for
                    // example, "ab" in "Abab" is found at 0 and then at 2.
                    int newIndex = index + search.length();
                    index = TextUtils.indexOf(spannableStringValue,search.toLowerCase(),newIndex);
                }
            }
            holder.title.setText(spannable);
        } else {
            holder.title.setText(value.value);
        }
        // The position is saved on the holder so the click listener made in onCreateViewHolder can
        // read it later.
        holder.position = position;
    }
    @Override
    public int getItemCount() {
        return this.filteredKeyValueList.size();
    }
}
