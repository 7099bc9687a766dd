/*
 * Text view that shows one chosen entry of a key/value list and, when its context is an Activity,
 * opens a popup dialog with a searchable RecyclerView for picking it. The entries reach keyValues
 * through loadFromFile or generateValuesFromList; setValues points the dialog at a list,
 * filterSelectionListBy narrows it by primary key, and filterSelectListByName narrows the shown
 * rows further by typed words. onItemSelect stores the chosen pKey in keyValue, shows its value as
 * text, closes the dialog and reports the choice to the form builder. The label and the builder
 * are held through weak references.
 */
package alnevia.immo.office.vcl.controls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import alnevia.immo.office.R;
import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;
import alnevia.immo.office.forms.SelectListDialog.SelectListRecyclerAdapter;
import alnevia.immo.office.objects.mbKeyValue;
import alnevia.immo.office.objects.mbKeyValueList;
import alnevia.immo.office.vcl.mbFormBuilder;

public class mbKeyValueBox extends TextView {

    /**
     * Held weakly so the box does not keep the label alive; set once in the constructor.
     */
    public WeakReference<TextView> boxLabel;

    /**
     * Told of each selection in onItemSelect; held weakly and checked for null before that call.
     */
    private WeakReference<mbFormBuilder> formBuilder;

    public LinearLayout layer;

    public  WeakReference<LinearLayout> mainPanel;

    //standard getted values
    public mbKeyValueList keyValues;
    public Context context;
    /**
     * Lists with fewer entries than this hide the search field; -1 means no threshold, and it
     * stays -1 when the constructor gets zero or less.
     */
    private int minimumSearchFieldCount = -1;

    //fields for popup layer
    private AlertDialog dialog;
    private RecyclerView recyclerView;
    /**
     * List the dialog currently offers; setValues replaces it, and onItemSelect and
     * getItemIndexByKey index into it.
     */
    private mbKeyValueList currentlySelectedSubList;
    private EditText searchTextField;
    private LinearLayout searchTextFieldLayout;
    /**
     * Result of the last non-empty search, or null when no search is active; while it is set,
     * onItemSelect reads from it instead of currentlySelectedSubList, because the adapter then
     * shows this shorter list and row positions refer to it.
     */
    private mbKeyValueList currentFilterSearchedSubList;

    public mbKeyValueBox(Context _context,TextView _boxLabel,mbFormBuilder _formBuilder,int _minimumSearchTextBoxLength)
    {

        super(_context);
        try
        {
            formBuilder = new WeakReference<>(_formBuilder);
            boxLabel = new  WeakReference<>(_boxLabel);
            context = _context;
            keyValues = new mbKeyValueList();
            if(_minimumSearchTextBoxLength > 0)
                minimumSearchFieldCount = _minimumSearchTextBoxLength;

            setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

            // The dialog, recycler view and search field are built only for an Activity context;
            // otherwise they stay null and showDialog does nothing.
            if (_context instanceof Activity)
            {
                // create the popup
                activity = (Activity) _context;
                AlertDialog.Builder builder = new AlertDialog.Builder(_context);

                LayoutInflater inflater = activity.getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.select_list_dialog, null);

                Button cancelButton =  dialogView.findViewById(R.id.cancelButton);

                recyclerView = dialogView.findViewById(R.id.keyValueValuesRecyclerView);
                recyclerView.setLayoutManager(new LinearLayoutManager(_context));

                builder.setView(dialogView);

                searchTextField =  dialogView.findViewById(R.id.searchTextfield);
                searchTextField.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void afterTextChanged(Editable s) {
                        // filter recycler view when text is changed
                        filterSelectListByName(s.toString());
                    }
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count,
                                                  int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before,
                                              int count) {

                    }

                });

                searchTextFieldLayout = dialogView.findViewById(R.id.searchTextfieldLayout);
                // Starts out as the same instance as keyValues, so entries added to keyValues
                // later also reach this adapter until setValues swaps in another list.
                currentlySelectedSubList = keyValues;

                recyclerView.setAdapter(new SelectListRecyclerAdapter(currentlySelectedSubList, this));
                dialog = builder.create();

                // Setting the soft input mode is guarded on its own so that a failure there does
                // not skip the text color and cancel button setup below.
                try
                {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }catch (Exception ee)
                {}


                setTextColor(Color.BLACK);
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.cancel();
                    }
                });

            }



        }catch (Exception e)
        {
            mbApi.logException("keyvalue constructor",e);
        }
    }

    /**
     * Splits the trimmed text at single spaces and keeps an entry only if its value contains every
     * word, ignoring case; for the text "main str" the value "Main Street 5" matches while "Main
     * Road" does not. Each search starts again from currentlySelectedSubList, not from the
     * previous result, so deleting characters widens the list again; an empty piece from a double
     * space matches every value.
     */
    public void filterSelectListByName(String text)
    {

        String keyWords = text.trim();
        if (!keyWords.isEmpty())
        {
            String[] searchStrings = keyWords.split(" ");

            mbKeyValueList result = new mbKeyValueList();
            for (mbKeyValue keyValue:currentlySelectedSubList)
            {
                boolean  conditionFullfilld = true;
                for (String key:searchStrings)
                {
                    if(!keyValue.value.toLowerCase().contains(key.toLowerCase()))
                    {
                        conditionFullfilld = false;
                    }
                }
                if (conditionFullfilld)
                {
                    result.add(keyValue);
                }
            }

            ((SelectListRecyclerAdapter)recyclerView.getAdapter()).filteredKeyValueList = result;
            currentFilterSearchedSubList = result;
            ((SelectListRecyclerAdapter)recyclerView.getAdapter()).searchStrings = searchStrings;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
        else
        {
            // Empty or blank text restores the full current list and clears the highlight words,
            // and onItemSelect goes back to indexing currentlySelectedSubList.
            currentFilterSearchedSubList = null;
            ((SelectListRecyclerAdapter)recyclerView.getAdapter()).filteredKeyValueList = currentlySelectedSubList;
            ((SelectListRecyclerAdapter)recyclerView.getAdapter()).searchStrings = null;
            recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Works only with the Activity-built dialog; clearing the search text before showing fires the
     * text watcher with empty text when there was text, which resets any earlier filter.
     */
    public void showDialog()
    {
        if (dialog != null && recyclerView != null)
        {
            dialog.getWindow().setGravity(Gravity.TOP);
            searchTextField.getText().clear(); //clear search text field
            dialog.show();
        }

    }

    private Activity activity;

    /**
     * Returns true only when keyValues.loadFormFile reports success; then the dialog is pointed at
     * keyValues and the search field is hidden if the list is shorter than
     * minimumSearchFieldCount. A null file returns false without touching anything.
     */
    public boolean loadFromFile(File _file)
    {
        boolean result = false;
        if(_file != null)
        {
            try
            {
                if(keyValues == null)
                    keyValues = new mbKeyValueList();

               boolean loadingSuccess =  keyValues.loadFormFile(_file);
                if(loadingSuccess)
                {
                    result = true;
                    setValues(keyValues);
                    // With a threshold of 10 and 7 loaded entries, 10 > 7 hides the search field;
                    // with 10 or more entries it stays visible.
                    if (minimumSearchFieldCount != -1 && minimumSearchFieldCount > keyValues.size())
                    {
                        searchTextField.setEnabled(false);
                        searchTextField.setVisibility(View.GONE);
                    }
                }
                else
                {
                    // On failure a single message entry with "-" keys is appended so the list is
                    // not blank, and searching is turned off.
                    mbKeyValue keyValue = new mbKeyValue();
                    keyValue.value = "Liste konnte nicht geladen werden.";
                    keyValue.longValue = keyValue.value;
                    keyValue.pKey ="-";
                    keyValue.fKey = "-";
                    keyValues.add(keyValue);
                    searchTextField.setEnabled(false);
                    searchTextField.setVisibility(View.GONE);
                }
            }catch (Exception e)
            {
                mbApi.logException( " keyvalue loadFromFile", e);
            }
        }
      return  result;
    }

    /**
     * Appends one entry per value to keyValues, taking pKey and fKey from the same position in
     * pKeys and fKeys when those lists are given, so they must be at least as long as values. With
     * addEmptyField a "-" entry comes first. A null or empty values list adds nothing and returns
     * false. setValues is not called, so the dialog shows the new entries only when the list it
     * offers is the keyValues instance itself.
     */
    public boolean generateValuesFromList(ArrayList<String> values, ArrayList<String> pKeys,ArrayList<String> fKeys,boolean addEmptyField )
    {
        boolean result = false;

        if(keyValues == null)
            keyValues = new mbKeyValueList();

        if (values != null && values.size() > 0)
        {

            int index = 0;
            if (addEmptyField)
            {
                mbKeyValue keyValue = new mbKeyValue();
                keyValue.pKey = "-";
                keyValue.value = "-";
                keyValue.fKey = "-";
                keyValues.add(keyValue);

            }


            for (String value : values)
            {
                mbKeyValue keyValue = new mbKeyValue();
                keyValue.value = value;
                if (pKeys != null)
                    keyValue.pKey = pKeys.get(index);
                if (fKeys != null)
                    keyValue.fKey = fKeys.get(index);
                keyValues.add(keyValue);
                index++;
            }
            // The count here includes the optional "-" entry, so 4 values plus the empty field
            // give 5 against the threshold.
            if (minimumSearchFieldCount != -1 && minimumSearchFieldCount > keyValues.size())
            {
                searchTextField.setEnabled(false);
                searchTextField.setVisibility(View.GONE);
            }
            result = true;
        }


      return  result;
    }


    /**
     * pKey of the selected entry; set by onItemSelect or directly through setKeyValue, and used by
     * getSelectedValue and filterSelectionListBy to find the selection again.
     */
    public String keyValue;

    public void setKeyValue(String _keyValue)
    {
        keyValue = _keyValue;
    }

    public mbKeyValueBoxAdapter adapter;

    /**
     * A null list becomes an empty one. Any active search result is dropped and a new adapter is
     * installed, so the dialog starts unfiltered on the new list.
     */
    private void setValues(mbKeyValueList _values)
    {
        if (_values == null)
            _values = new mbKeyValueList();

        currentlySelectedSubList = _values;
        currentFilterSearchedSubList = null;

        if (context != null && recyclerView != null)
        {
            SelectListRecyclerAdapter adapter = new SelectListRecyclerAdapter(_values, this);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Replaces the offered list with the sublist keyValues returns for filterKey. If a key is
     * already selected, the entry with that pKey is selected again, or the first entry when the
     * sublist has none with it; with no selection, nothing is selected.
     */
    public void filterSelectionListBy(String filterKey)
    {
        if(filterKey != null && keyValues != null)
        {
            mbKeyValueList subList = keyValues.getValuesByPrimaryKey(filterKey);

            if (subList != null)
            {
                setValues(subList);
                if (mbUtilis.hasContent(keyValue))
                {
                    boolean selected = false;
                    for (int i = 0; i < subList.size(); i++)
                    {
                        mbKeyValue item = subList.get(i);

                        if (item != null && mbUtilis.isEqual(item.pKey, keyValue))
                        {
                            selected = true;
                            onItemSelect(i);
                            break;
                        }

                    }
                    if (!selected)
                        onItemSelect(0);
                }
            }
        }
    }


    /**
     * The index refers to the list the adapter currently shows: the search result while one is
     * active, otherwise currentlySelectedSubList. After keyValue and the text are updated, the
     * dialog is closed if it is showing and the form builder gets the new key.
     */
    public void onItemSelect(int index)
    {
        if (index > -1 && currentlySelectedSubList.size() > 0)
        {
            mbKeyValue item;
            if (currentFilterSearchedSubList != null)
            {
                item = currentFilterSearchedSubList.get(index);
            }
            else
            {
                item = currentlySelectedSubList.get(index);
            }

            if (item != null)
            {
                setKeyValue(item.pKey);
                setText(item.value);
                if (dialog.isShowing())
                    dialog.cancel();
                if (formBuilder.get() != null)
                    formBuilder.get().selectListOnKeyValueBox(this,keyValue);
            }
        }
    }


    /**
     * Looks up keyValue in currentlySelectedSubList and returns that entry, or null when no entry
     * there has that pKey.
     */
    public mbKeyValue getSelectedValue()
    {
        mbKeyValue result = null;

        int index = getItemIndexByKey(keyValue);
        if(index > -1)
        {
            result = currentlySelectedSubList.get(index);
        }
      return  result;
    }

    /**
     * Gives the position of the first entry whose pKey equals _key by mbUtilis.isEqual, or -1 when
     * none matches, the list is null or the scan fails.
     */
    public int getItemIndexByKey(String _key)
    {
        int index = -1;

        try
        {
            if (currentlySelectedSubList != null)
            {
                for (int i = 0; i < currentlySelectedSubList.size(); i++)
                {
                    Object data = currentlySelectedSubList.get(i);
                    if (data != null && data instanceof mbKeyValue )
                    {
                        mbKeyValue value = (mbKeyValue)data;
                        if (mbUtilis.isEqual(value.pKey, _key))
                        {
                            index = i;
                            break;
                        }
                    }
                }
            }
        }catch(Exception e)
        {
            mbApi.logException( " keyvalue getItemIndexByKey", e);
        }
        return index;
    }
}
