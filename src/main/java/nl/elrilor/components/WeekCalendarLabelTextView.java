/*
 * Builds a small label placed by margins that are scaled from a 550-pixel reference width to the
 * parent's measured width. When the label has an omschrijving, it is coloured pink and a click
 * shows that text as a tooltip in the given tooltip layout, replacing any tooltip this view showed
 * before. An outside click listener is stored rather than installed, and it is called first inside
 * that internal handler.
 */
package nl.elrilor.components;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haarman.supertooltips.ToolTip;
import com.haarman.supertooltips.ToolTipRelativeLayout;
import com.haarman.supertooltips.ToolTipView;

import java.math.BigDecimal;

import nl.elrilor.R;
import nl.elrilor.domain.WeekCalendarLabel;
import nl.elrilor.utils.StringUtils;

public class WeekCalendarLabelTextView extends TextView {

	private static int temp = 0;

	private ToolTipView toolTipView;

	final int padding = 0;
	final int paddingX = 0;
	final int paddingY = 5;

	public WeekCalendarLabelTextView(Context context, final WeekCalendarLabel weekCalendarLabel, final ToolTipRelativeLayout toolTipRelativeLayout, int parentMeasuredWidth) {
		super(context);

		setText(weekCalendarLabel.getLabel());
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 8);
		setTag("light");
		setPadding(padding, padding, padding, padding);

		// Scale factor rounded to six decimals and passed to the label's position methods; e.g. a
		// parent 1100 pixels wide gives 2.0.
		double ratio = new BigDecimal (parentMeasuredWidth / 550.0).setScale(6, BigDecimal.ROUND_HALF_UP).doubleValue();

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Negative positions clamp to 0, so the label never starts left of or above the parent.
		params.leftMargin = Math.max(0,
				weekCalendarLabel.getScreenX(paddingX, ratio));
		params.topMargin = Math.max(0,
				weekCalendarLabel.getScreenY(paddingY, ratio));
		temp += (int) (50.0 * ratio);

		setLayoutParams(params);

		if (StringUtils.isNotEmpty(weekCalendarLabel.getOmschrijving())) {
			setTextColor(getResources().getColor(R.color.pink));
			super.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (customOnClickListener != null) {
						customOnClickListener.onClick(v);
					}
					if (toolTipView != null) {
						toolTipView.remove();
					}
					toolTipView = toolTipRelativeLayout.showToolTipForView( new ToolTip()
							.withText(weekCalendarLabel.getOmschrijving())
							.withColor(getResources().getColor(R.color.background_tooltip))
							.withShadow(true), WeekCalendarLabelTextView.this);
				}
			});
		}
	}

	private OnClickListener customOnClickListener = null;

	@Override
	public void setOnClickListener(OnClickListener listener) {
		// Only records the listener; it runs solely for labels with an omschrijving, whose
		// constructor installed the real handler through super.
		customOnClickListener = listener;
	}

	public void hideTooltip() {
		if (toolTipView != null) {
			toolTipView.remove();
		}
	}
}
