package cn.com.elrotor.cs.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import cn.com.elrotor.cs4android.R;

/**
 * The smiley panel of the post editor: a ViewFlipper of 3 pages of smileys (codes 81-120, shown
 * as smile_4_N) with page dots under it. Each smiley view's tag is its Integer code; the owner
 * pages it with ShowNextPage/ShowPreviousPage.
 */
public class SmilesFlipperView extends LinearLayout {

	private static final int FIRST_CODE = 81;
	private static final int PER_PAGE = 14;
	private static final int PER_ROW = 7;
	private static final int[] SMILES = { R.drawable.smile_4_81, R.drawable.smile_4_82,
			R.drawable.smile_4_83, R.drawable.smile_4_84, R.drawable.smile_4_85, R.drawable.smile_4_86,
			R.drawable.smile_4_87, R.drawable.smile_4_88, R.drawable.smile_4_89, R.drawable.smile_4_90,
			R.drawable.smile_4_91, R.drawable.smile_4_92, R.drawable.smile_4_93, R.drawable.smile_4_94,
			R.drawable.smile_4_95, R.drawable.smile_4_96, R.drawable.smile_4_97, R.drawable.smile_4_98,
			R.drawable.smile_4_99, R.drawable.smile_4_100, R.drawable.smile_4_101, R.drawable.smile_4_102,
			R.drawable.smile_4_103, R.drawable.smile_4_104, R.drawable.smile_4_105, R.drawable.smile_4_106,
			R.drawable.smile_4_107, R.drawable.smile_4_108, R.drawable.smile_4_109, R.drawable.smile_4_110,
			R.drawable.smile_4_111, R.drawable.smile_4_112, R.drawable.smile_4_113, R.drawable.smile_4_114,
			R.drawable.smile_4_115, R.drawable.smile_4_116, R.drawable.smile_4_117, R.drawable.smile_4_118,
			R.drawable.smile_4_119, R.drawable.smile_4_120 };

	public int mDatePageIndex = 0;
	public int mDatePageCount = 0;

	private ViewFlipper mFlipper;
	private ImageView[] mPagePoints;
	private View.OnClickListener mItemOCL;
	private View.OnTouchListener mItemOTL;

	public SmilesFlipperView(Context context) {
		super(context);
		init(context);
	}

	public SmilesFlipperView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.widget_smiles_flipper_view, this, true);
		mFlipper = (ViewFlipper) findViewById(R.id.ViewFlipper);
		mPagePoints = new ImageView[] { (ImageView) findViewById(R.id.page0),
				(ImageView) findViewById(R.id.page1), (ImageView) findViewById(R.id.page2) };
	}

	/** Click listener of every smiley; set before ViewFlipperInit. */
	public void setmItemOCL(View.OnClickListener l) {
		mItemOCL = l;
	}

	/** Touch listener of every smiley (passes swipes on to the owner); set before ViewFlipperInit. */
	public void setmItemOTL(View.OnTouchListener l) {
		mItemOTL = l;
	}

	/** Builds the pages: 14 smileys a page in rows of 7. */
	public void ViewFlipperInit(Context ctx) {
		mDatePageCount = mPagePoints.length;
		mDatePageIndex = 0;
		for (int page = 0; page < mDatePageCount; page++) {
			LinearLayout pageView = new LinearLayout(ctx);
			pageView.setOrientation(VERTICAL);
			LinearLayout row = null;
			for (int n = 0; n < PER_PAGE; n++) {
				if (n % PER_ROW == 0) {
					row = new LinearLayout(ctx);
					pageView.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
				}
				int i = page * PER_PAGE + n;
				ImageView item = new ImageView(ctx);
				item.setPadding(8, 8, 8, 8);
				if (i < SMILES.length) {
					item.setImageResource(SMILES[i]);
					item.setTag(Integer.valueOf(FIRST_CODE + i));
					item.setOnClickListener(mItemOCL);
					item.setOnTouchListener(mItemOTL);
				}
				row.addView(item, new LinearLayout.LayoutParams(0, 80, 1));
			}
			mFlipper.addView(pageView);
		}
		updatePagePoints();
	}

	public void ShowNextPage() {
		mFlipper.setInAnimation(getContext(), R.anim.animation_right_in);
		mFlipper.setOutAnimation(getContext(), R.anim.animation_left_out);
		mFlipper.showNext();
		mDatePageIndex++;
		updatePagePoints();
	}

	public void ShowPreviousPage() {
		mFlipper.setInAnimation(getContext(), R.anim.animation_left_in);
		mFlipper.setOutAnimation(getContext(), R.anim.animation_right_out);
		mFlipper.showPrevious();
		mDatePageIndex--;
		updatePagePoints();
	}

	private void updatePagePoints() {
		for (int i = 0; i < mPagePoints.length; i++) {
			mPagePoints[i].setImageResource(i == mDatePageIndex ? R.drawable.pagepoint_select
					: R.drawable.pagepoint_normal);
		}
	}
}
