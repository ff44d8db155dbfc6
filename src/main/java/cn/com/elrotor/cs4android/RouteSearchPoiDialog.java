package cn.com.elrotor.cs4android;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mapabc.mapapi.core.PoiItem;

import java.util.List;

/**
 * Lists the places a POI search found (name and address). Tapping one passes it to the listener and
 * closes the dialog.
 */
public class RouteSearchPoiDialog extends Dialog {

	public interface OnListItemClick {
		void onListItemClick(RouteSearchPoiDialog dialog, PoiItem item);
	}

	private List<PoiItem> mItems;
	private OnListItemClick mListener;

	public RouteSearchPoiDialog(Context context, List<PoiItem> items) {
		super(context);
		mItems = items;
		setContentView(R.layout.navsearch_list_poi);
		ListView listView = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		listView.setAdapter(new PoiAdapter(context));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mListener != null) {
					mListener.onListItemClick(RouteSearchPoiDialog.this, mItems.get(position));
				}
				dismiss();
			}
		});
	}

	public void setOnListClickListener(OnListItemClick listener) {
		mListener = listener;
	}

	private class PoiAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		PoiAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mItems.size();
		}

		public Object getItem(int position) {
			return mItems.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.poi_result_list, parent, false);
			}
			PoiItem item = mItems.get(position);
			((TextView) convertView.findViewById(R.id.poiName)).setText(item.getTitle());
			((TextView) convertView.findViewById(R.id.poiAddress)).setText(item.getSnippet());
			return convertView;
		}
	}
}
