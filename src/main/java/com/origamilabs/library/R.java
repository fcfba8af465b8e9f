package com.origamilabs.library;

public final class R {
    public static final class styleable {

        /**
         * Attributes that can be used with a StaggeredGridView.
         * <p/>
         * <p>Includes the following attributes:</p>
         * <table>
         * <colgroup align="left" />
         * <colgroup align="left" />
         * <tr><th>Attribute</th><th>Description</th></tr>
         * <tr><td><code>{@link #StaggeredGridView_drawSelectorOnTop com.origamilabs.library:drawSelectorOnTop}</code></td><td></td></tr>
         * <tr><td><code>{@link #StaggeredGridView_numColumns com.origamilabs.library:numColumns}</code></td><td></td></tr>
         * <tr><td><code>{@link #StaggeredGridView_itemMargin com.origamilabs.library:itemMargin}</code></td><td></td></tr>
         * </table>
         *
         * @see #StaggeredGridView_drawSelectorOnTop
         * @see #StaggeredGridView_numColumns
         * @see #StaggeredGridView_itemMargin
         */
        public static final int[] StaggeredGridView = {
                R.attr.drawSelectorOnTop, R.attr.numColumns, R.attr.itemMargin
        };

        /**
         * <p>This symbol is the offset where the {@link com.origamilabs.library.R.attr#drawSelectorOnTop}
         * attribute's value can be found in the {@link #StaggeredGridView} array.
         *
         * @attr name com.origamilabs.library:drawSelectorOnTop
         */
        public static final int StaggeredGridView_drawSelectorOnTop = 0;
        /**
         * <p>This symbol is the offset where the {@link com.origamilabs.library.R.attr#itemMargin}
         * attribute's value can be found in the {@link #StaggeredGridView} array.
         *
         * @attr name com.origamilabs.library:itemMargin
         */
        public static final int StaggeredGridView_itemMargin = 2;
        /**
         * <p>This symbol is the offset where the {@link com.origamilabs.library.R.attr#numColumns}
         * attribute's value can be found in the {@link #StaggeredGridView} array.
         *
         * @attr name com.origamilabs.library:numColumns
         */
        public static final int StaggeredGridView_numColumns = 1;
    }

    public static final class attr {
        public static final int drawSelectorOnTop = 0x7f010071;
        public static final int itemMargin = 0x7f010073;
        public static final int numColumns = 0x7f010072;
    }
}
