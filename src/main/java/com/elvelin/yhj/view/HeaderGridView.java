/*
 * GridView that wraps any adapter it is given in an inner adapter that inserts header rows before
 * the data and footer rows after it, padding the last data row with blank cells. Each header or
 * footer fills the first cell of its row inside a container measured to the grid's full inner
 * width, and the row's other cells are invisible placeholders. onMeasure feeds the current column
 * count into the wrapper, and the click listener is wrapped to turn grid positions back into data
 * positions.
 */
package com.elvelin.yhj.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可以加头部和尾部的 GridView。头部和尾部各占满一整行，和网格一起滚动。
 * 点击监听收到的 position 是数据在原 adapter 里的位置（不含头部），点头部、尾部和补位的空格不回调。
 */
public class HeaderGridView extends GridView {

    private final List<View> headerViews = new ArrayList<View>();
    private final List<View> footerViews = new ArrayList<View>();
    private HeaderFooterAdapter headerFooterAdapter;

    public HeaderGridView(Context context) {
        super(context);
    }

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View v) {
        headerViews.add(v);
        // Only needed once an adapter is set; before that the wrapper does not exist and reads the
        // lists when it is created.
        if (headerFooterAdapter != null) {
            headerFooterAdapter.notifyDataSetChanged();
        }
    }

    public void addFooterView(View v) {
        footerViews.add(v);
        if (headerFooterAdapter != null) {
            headerFooterAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (headerFooterAdapter != null) {
            // Unregisters the old wrapper from its adapter so changes to that adapter stop
            // refreshing this grid.
            headerFooterAdapter.setAdapter(null);
        }
        headerFooterAdapter = new HeaderFooterAdapter();
        headerFooterAdapter.setAdapter(adapter);
        super.setAdapter(headerFooterAdapter);
    }

    @Override
    public void setOnItemClickListener(final OnItemClickListener listener) {
        if (listener == null) {
            super.setOnItemClickListener(null);
            return;
        }
        super.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on header, footer or blank cells map to -1 and are dropped; the id passed
                // on comes from the wrapper, which for data cells is the wrapped adapter's id.
                int dataPosition = headerFooterAdapter.toDataPosition(position);
                if (dataPosition >= 0) {
                    listener.onItemClick(parent, view, dataPosition, id);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The column count, possibly from auto_fit, is only settled after GridView has measured,
        // so it is pushed into the wrapper here.
        if (headerFooterAdapter != null) {
            headerFooterAdapter.setNumColumns(getNumColumns());
        }
    }

    /**
     * 占满整行宽度的容器，放头部或尾部
     */
    private class FullWidthLayout extends FrameLayout {
        FullWidthLayout(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec the grid passes covers one column; it is replaced by the grid width
            // minus padding so the header or footer spans the whole row.
            int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                    - HeaderGridView.this.getPaddingRight();
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
        }
    }

    /**
     * 位置依次是：头部行（每行 numColumns 格，第一格放头部，其余空着）、数据、补满最后一行的空格、尾部行
     */
    private class HeaderFooterAdapter extends BaseAdapter {
        private ListAdapter adapter;
        private int numColumns = 1;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }
        };

        void setAdapter(ListAdapter adapter) {
            if (this.adapter != null) {
                this.adapter.unregisterDataSetObserver(observer);
            }
            this.adapter = adapter;
            if (adapter != null) {
                adapter.registerDataSetObserver(observer);
            }
        }

        void setNumColumns(int numColumns) {
            // Values below 1 are ignored, and an unchanged count skips the notify that would
            // otherwise fire on every measure pass.
            if (numColumns >= 1 && numColumns != this.numColumns) {
                this.numColumns = numColumns;
                notifyDataSetChanged();
            }
        }

        private int dataCount() {
            return adapter == null ? 0 : adapter.getCount();
        }

        private int headerCells() {
            return headerViews.size() * numColumns;
        }

        private int dataCells() {
            int count = dataCount();
            // Rounds the data count up to whole rows: 5 items in 3 columns give 6 cells, the sixth
            // one blank.
            return (count + numColumns - 1) / numColumns * numColumns;
        }

        /**
         * 数据的位置，不是数据（头部、尾部、空格）时为 -1
         */
        int toDataPosition(int position) {
            // With 3 columns, 1 header and 5 items, headerCells is 3: position 3 maps to item 0,
            // position 7 to item 4, and the padding cell at 8 gives 5, which is rejected.
            int dataPosition = position - headerCells();
            return dataPosition >= 0 && dataPosition < dataCount() ? dataPosition : -1;
        }

        @Override
        public int getCount() {
            // Same example: 3 header cells + 6 data cells + 3 footer cells = 12 positions.
            return headerCells() + dataCells() + footerViews.size() * numColumns;
        }

        @Override
        public Object getItem(int position) {
            int dataPosition = toDataPosition(position);
            return dataPosition >= 0 ? adapter.getItem(dataPosition) : null;
        }

        @Override
        public long getItemId(int position) {
            int dataPosition = toDataPosition(position);
            return dataPosition >= 0 ? adapter.getItemId(dataPosition) : -1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int dataPosition = toDataPosition(position);
            return dataPosition >= 0 && adapter.isEnabled(dataPosition);
        }

        @Override
        public int getViewTypeCount() {
            return (adapter == null ? 1 : adapter.getViewTypeCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            int dataPosition = toDataPosition(position);
            if (dataPosition >= 0) {
                return adapter.getItemViewType(dataPosition);
            }
            // 头部、尾部一直用同一个 View；空格每次新建，不复用
            return isFixedViewPosition(position) ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : AdapterView.ITEM_VIEW_TYPE_IGNORE;
        }

        private boolean isFixedViewPosition(int position) {
            int headerCells = headerCells();
            if (position < headerCells) {
                // In header rows only the first column holds the header: with 3 columns, positions
                // 0 and 3 are headers and 1, 2, 4, 5 are blanks.
                return position % numColumns == 0;
            }
            int footerPosition = position - headerCells - dataCells();
            // Footer positions are counted from the first cell after the padded data; a negative
            // value means a data or padding cell.
            return footerPosition >= 0 && footerPosition % numColumns == 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int dataPosition = toDataPosition(position);
            if (dataPosition >= 0) {
                return adapter.getView(dataPosition, convertView, parent);
            }
            if (!isFixedViewPosition(position)) {
                // 同一行里头部、尾部后面的空格，或补满最后一行数据的空格
                View empty = new View(parent.getContext());
                empty.setVisibility(View.INVISIBLE);
                return empty;
            }
            int headerCells = headerCells();
            // The row index, position divided by numColumns, picks which header or footer view
            // this is.
            View fixedView = position < headerCells ? headerViews.get(position / numColumns)
                    : footerViews.get((position - headerCells - dataCells()) / numColumns);
            // A View can have only one parent and addView throws if it already has one, so a view
            // that is already wrapped is returned in its existing container.
            ViewGroup container = (ViewGroup) fixedView.getParent();
            if (container instanceof FullWidthLayout) {
                return container;
            }
            FullWidthLayout layout = new FullWidthLayout(parent.getContext());
            layout.addView(fixedView);
            return layout;
        }
    }
}
