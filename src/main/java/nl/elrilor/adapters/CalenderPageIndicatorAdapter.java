/*
 * Renders each WeekListItem as a week-number cell in a header/footer list. The selected week is
 * drawn white on the selected background, and every other week pink on the unselected one. The
 * first time a cell is laid out, the adapter records its measured width, which getViewWidth hands
 * out, with 100 as the fallback before any measurement. Passing 1 as additionalViewTypes gives the
 * week class a view type next to header and footer.
 */
package nl.elrilor.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.androidquery.AQuery;

import java.util.List;

import nl.elrilor.R;
import nl.elrilor.utils.FontUtils;

public class CalenderPageIndicatorAdapter extends HeaderFooterListAdapter<WeekListItem> {


    /**
     * -1 means not measured yet; the pre-draw listener added in getItemView replaces it.
     */
    private int viewWidth = -1;
    private final int selectedWeek;

    public CalenderPageIndicatorAdapter(Context context, View header, View footer, List<WeekListItem> elements, int selectedWeek) {
        super(context, header, footer, elements, 1);
        this.selectedWeek = selectedWeek;
    }

    @Override
    public View getItemView(final int position, View convertView, final ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.calendar_indicator, null);
            FontUtils.setCustomFont(convertView, parent.getContext().getAssets());
        }

        // The position counts the header too, because the parent adapter keeps header, elements
        // and footer in one list.
        final WeekListItem item = (WeekListItem)getItem(position);

        AQuery aq = new AQuery(convertView);

        aq.id(R.id.title).text("" + item.getWeek());
        aq.checked(item.isSelected());

        if (item.isSelected()) {
            aq.id(R.id.title).textColor(parent.getContext().getResources().getColor(R.color.white));
            aq.id(R.id.title).background(R.drawable.weeknumber_selected);
        } else {
            aq.id(R.id.title).textColor(parent.getContext().getResources().getColor(R.color.pink));
            aq.id(R.id.title).background(R.drawable.weeknumber_unselected);
        }

        // Until the width is known, each bind adds a listener. Each listener removes itself after
        // its first pre-draw, so later frames skip it, and returning true lets that draw go ahead.
        if (viewWidth == -1) {
            final View finalConvertView = convertView;
            ViewTreeObserver vto = convertView.getViewTreeObserver();
            vto.addOnPreDrawListener(
                    new ViewTreeObserver.OnPreDrawListener() {
                        public boolean onPreDraw() {
                            viewWidth = finalConvertView.getMeasuredWidth();
                            finalConvertView.getViewTreeObserver().removeOnPreDrawListener(this);

                            return true;
                        }
                    });
        }

        FontUtils.setCustomFont(convertView, parent.getContext().getAssets());

        return convertView;
    }

    /**
     * Before any cell is drawn this returns 100; once a 72-pixel cell is measured it returns 72.
     */
    public int getViewWidth() {
        return viewWidth == -1 ? 100 : viewWidth;
    }
}
