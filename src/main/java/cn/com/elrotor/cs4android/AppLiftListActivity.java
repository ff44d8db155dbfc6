/*
 * Filterable venue list for one life category. Three spinners (area, main type, sub-type) turn the
 * selected positions into numeric codes stored in selectedCat1, selectedCat2 and selectedCat3.
 * LifeListView loads venues once in ensureUi and again each time search is pressed. Changing a
 * spinner only updates the codes and does not reload the list. The main type comes from the intent
 * extra, and the sub-type spinner's adapter is swapped to match it.
 */
package cn.com.elrotor.cs4android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;

import cn.com.elrotor.cs.utils.LifeListView;
import cn.com.elrotor.cs.utils.Preferences;

public class AppLiftListActivity extends Activity {
	private final String TAG = "AppLiftListActivity";
	Context mContext;
	Spinner mLifeArea;
	Spinner mLifeType;
	Spinner mChildType;
	LifeListView life_llv;

	ListView mLife_listview;

	ArrayAdapter<String> areaAdapter;
	ArrayAdapter<String> typeAdapter;
	ArrayAdapter<String> msTypeAdapter;
	ArrayAdapter<String> gwTypeAdapter;
	ArrayAdapter<String> ylTypeAdapter;

	MainApplication mMAPP;

	private Button btn_back;
	private Button btn_search;

	/**
	 * Defaults to 0 when the extra is missing. It must stay within 0..2 because it indexes
	 * cate2codeArr, which has three entries.
	 */
	int mType;
	/**
	 * These code tables map spinner positions to filter codes and must stay the same length as
	 * their label arrays: Areas 7, MSTypes 12, GWTypes 15, YLTypes 15. In every sub-type table
	 * position 0 ("all") maps to 0, and the other positions carry on one numbering across groups.
	 * For example, position 1 is 1 for food, 12 for shopping and 26 for leisure.
	 */
	private static final int[] cate1codeArr = { 0, 1, 2, 3, 4, 5, 6 };
	private static final int[] cate2codeArr = { 1, 2, 3 };
	private static final int[] cate31codeArr = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9,
			10, 11 };
	private static final int[] cate32codeArr = { 0, 12, 13, 14, 15, 16, 17, 18,
			19, 20, 21, 22, 23, 24, 25 };
	private static final int[] cate33codeArr = { 0, 26, 27, 28, 29, 30, 31, 32,
			33, 34, 35, 36, 37, 38, 39 };

	int selectedCat1;
	int selectedCat2;
	int selectedCat3;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_life_list);
		mContext = this;
		mMAPP = (MainApplication) this.getApplication();
		if (this.getIntent().hasExtra("intent_extra_type")) {
			mType = this.getIntent().getIntExtra("intent_extra_type", 0);
		}
		// For example, mType 1 gives main type code 2. Area and sub-type start at 0, which is the
		// "all" entry.
		selectedCat2 = cate2codeArr[mType];
		selectedCat3 = 0;
		selectedCat1 = 0;
		linkUiVar();
		bindListener();
		ensureUi();
	}
	/**
	 * The main type code is passed first, ahead of the area and sub-type codes.
	 */
	private void getVenues(){
		life_llv.getVenues(selectedCat2, selectedCat1, selectedCat3, null);
	}

	private void linkUiVar() {
		mLifeArea = (Spinner) findViewById(R.id.LifeArea);
		mLifeType = (Spinner) findViewById(R.id.LifeType);
		mChildType = (Spinner) findViewById(R.id.ChildType);
		mLife_listview = (ListView) findViewById(R.id.Life_listview);
		btn_back = (Button) findViewById(R.id.toolbar_back);
		btn_search = (Button) findViewById(R.id.toolbar_search);
	}

	private void bindListener() {
		mLifeArea.setOnItemSelectedListener(new AreaListener());
		mLifeType.setOnItemSelectedListener(new TypeListener());
		mChildType.setOnItemSelectedListener(new ChildTypeListener());
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (Preferences.ISPAD) {
					mMAPP.PopDetailView("AppLiftListActivity");
				} else {
					finish();
				}
			}
		});
		btn_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reloads the list using whatever codes the spinners last set.
				getVenues();
			}
		});
	}

	private static final String[] Areas = { "全部地区", "芙蓉区", "天心区", "开福区", "雨花区",
			"岳麓区", "近郊" };
	private static final String[] LifeTypes = { "餐饮美食", "商场购物", "休闲娱乐" };
	private static final String[] MSTypes = { "全部美食", "湘菜", "川菜", "粤菜", "海鲜",
			"火锅", "烧烤", "小吃快餐", "日韩料理", "西餐", "面包甜点", "其它" };
	private static final String[] GWTypes = { "全部购物", "综合商场", "食品茶酒", "服饰鞋包",
			"化妆品", "珠宝饰品", "运动户外", "母婴儿童", "数码家电", "家具家居", "书店", "眼镜店", "药店",
			"超市", "其它" };
	private static final String[] YLTypes = { "全部休闲", "咖啡厅", "酒吧", "茶馆", "KTV",
			"电影院", "文化艺术", "景点", "公园", "足疗按摩", "洗浴", "游乐游艺", "桌球馆", "桌面游戏",
			"其它" };

	private void ensureUi() {

		areaAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, Areas);
		areaAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		typeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, LifeTypes);
		typeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		msTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, MSTypes);
		msTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		gwTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, GWTypes);
		gwTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		ylTypeAdapter = new ArrayAdapter<String>(this,
				R.layout.spinner_text_style, YLTypes);
		ylTypeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLifeArea.setAdapter(areaAdapter);
		mLifeType.setAdapter(typeAdapter);
		// The sub-type spinner starts with the food list. When TypeListener runs for the selection
		// made next, it puts in the adapter that matches mType.
		mChildType.setAdapter(msTypeAdapter);
		mLifeType.setSelection(mType);
		// Must be created before getVenues is called, since getVenues calls it directly.
		life_llv = new LifeListView(mLife_listview, this, 1);
		getVenues();
	}

	private class AreaListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The area codes are the positions themselves, e.g. position 3 gives 3.
			selectedCat1 = cate1codeArr[position];
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private class TypeListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Swaps the sub-type choices to match the main type. Position 0..2 becomes code 1..3,
			// and that code is what ChildTypeListener switches on. The default branch cannot be
			// reached with the three-item type adapter.
			switch (position) {
			case 0:
				mChildType.setAdapter(msTypeAdapter);
				break;
			case 1:
				mChildType.setAdapter(gwTypeAdapter);
				break;
			case 2:
				mChildType.setAdapter(ylTypeAdapter);
				break;
			default:
				break;
			}
			selectedCat2 = cate2codeArr[position];

		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	private class ChildTypeListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Depends on selectedCat2 already holding the current main type, which TypeListener
			// sets. selectedCat3 keeps its previous value until this runs. For example, with
			// selectedCat2 3 and position 4 (KTV), cate33codeArr[4] gives 29.
			switch (selectedCat2) {
			case 1:
				selectedCat3 = cate31codeArr[position];
				break;
			case 2:
				selectedCat3 = cate32codeArr[position];
				break;
			case 3:
				selectedCat3 = cate33codeArr[position];
				break;
			default:
				break;
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}
}
