/*
 * Supplies autocomplete suggestions by prefix matching. setItems stores the source list, and the
 * Filter returned by getFilter runs findItems on each typed constraint. publishResults then moves
 * the matches into resultList, which getCount and getItem read. Until the first filter result is
 * published, resultList is null and the adapter reports zero rows.
 */
package alnevia.immo.office.vcl.controls;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;

import alnevia.immo.office.api.mbApi;
import alnevia.immo.office.api.mbUtilis;

public class mbTextboxAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

	private ArrayList<String> items = new ArrayList<>();
	/**
	 * Holds the current matches. Only publishResults replaces it.
	 */
	private ArrayList<String> resultList;

	public mbTextboxAutoCompleteAdapter(Context context, int resource) {
		super(context, resource);
	}

	private String getClassName() {
		String result = "";
		try {
			result = this.getClass().getSimpleName() + ".";
		} catch (Exception e) {
			mbApi.logException("mbTextboxAutocompleteAdapter.getClassName", e);
		}
		return result;
	}

	@Override
	public int getCount() {
		int result = 0;
		try {
			if (resultList != null) {
				result = resultList.size();
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "getCount", e);
		}
		return result;
	}

	@Override
	public String getItem(int index) {
		String result = "";
		try {
			if (resultList != null) {
				// An index outside resultList throws inside the try, is logged, and returns an
				// empty string.
				result = resultList.get(index);
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "getItem", e);
		}
		return result;
	}

	@Override
	public Filter getFilter() {
		Filter result = null;
		try {
			// A new Filter object is created on every call. Each one reads the adapter's items and
			// writes the adapter's resultList.
			result = new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults filterResults = new FilterResults();
					// A null constraint leaves values null and count 0. publishResults then keeps
					// the old resultList but calls notifyDataSetInvalidated.
					if (constraint != null) {
						ArrayList<String> found = findItems(constraint);
						filterResults.values = found;
						filterResults.count = found.size();
					}
					return filterResults;
				}

				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// A non-null values list, even an empty one, replaces resultList. When count
					// is 0, notifyDataSetInvalidated is called instead of notifyDataSetChanged.
					if (results != null && results.values != null) {
						resultList = (ArrayList<String>) results.values;
					}
					if (results != null && results.count > 0) {
						notifyDataSetChanged();
					} else {
						notifyDataSetInvalidated();
					}
				}};

		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "getFilter", e);
		}
		return result;
	}

	private ArrayList<String> findItems(CharSequence constraint) {
		ArrayList<String> result = new ArrayList<>();
		try {
			if (items != null && constraint != null) {
				String term = constraint.toString();
				// Matching ignores case and checks only the start of each item: the term "ber"
				// matches "Berlin" but not "Oberhausen". Terms and items for which hasContent is
				// false yield no matches.
				if (mbUtilis.hasContent(term)) {
					term = term.toLowerCase();
					for (int i = 0; i < items.size(); i++) {
						String item = items.get(i);
						if (mbUtilis.hasContent(item) && item.toLowerCase().startsWith(term)) {
							// The item is added in its original casing, not lowercased.
							result.add(items.get(i));
						}
					}
				}
			}

		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "findItems", e);
		}
		return result;
	}

	public void setItems(ArrayList<String> items) {
		try {
			if (items != null) {
				// The caller's list is stored as a reference, not a copy. A null list becomes an
				// empty list, so findItems always has something to iterate.
				this.items = items;
			} else {
				this.items = new ArrayList<>();
			}
		} catch (Exception e) {
			mbApi.logException(this.getClassName() + "setItems", e);
		}
	}

}
