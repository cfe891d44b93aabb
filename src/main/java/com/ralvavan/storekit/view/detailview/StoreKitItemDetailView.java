/*
 * Fills a detail screen from model objects. showTitle and showCategory put one inflated cell into
 * the item container. Each list method turns its models into cell DTOs and hands them to a
 * RecyclerView in its own section. Titles and categories use the same two converters whether they
 * are the item or list cells, while issues go through StoreKitCellViewDTOBuilder. Each call
 * replaces what its container or section showed before.
 */
package com.ralvavan.storekit.view.detailview;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskwidgets.model.IssueKiosk;
import com.ralvavan.kiosk.R;
import com.ralvavan.storekit.data.cellviewDTO.CategoryCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.StoreKitCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.TitleCellViewDTO;
import com.ralvavan.storekit.data.cellviewDTO.builder.StoreKitCellViewDTOBuilder;
import com.ralvavan.storekit.view.cellview.StoreKitCellView;

import java.util.ArrayList;
import java.util.List;

/**
 * The detail of a title or a category: the item as its store cell shows it (cover and name), then
 * the store's cells of its issues, titles and sub-categories, each opening its own detail.
 */
public class StoreKitItemDetailView extends LinearLayout {

    public StoreKitItemDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showTitle(Title title) {
        showItem(R.layout.sk_cellview_title, titleItem(title));
    }

    public void showCategory(Category category) {
        showItem(R.layout.sk_cellview_category, categoryItem(category));
    }

    public void showIssues(List<IssueKiosk> issues) {
        // Issue DTOs come from the builder, while title and category DTOs are built directly by
        // the converters below.
        StoreKitCellViewDTOBuilder builder = new StoreKitCellViewDTOBuilder(getContext());
        List<StoreKitCellViewDTO> items = new ArrayList<>();
        // List order is kept, so cell i shows issues.get(i). A null list throws here, in the
        // for-each.
        for (IssueKiosk issue : issues) {
            items.add(builder.buildIssueDTO(issue));
        }
        showCells(R.id.sk_detail_issues, R.layout.sk_cellview_issue, items);
    }

    public void showTitles(List<Title> titles) {
        List<StoreKitCellViewDTO> items = new ArrayList<>();
        for (Title title : titles) {
            items.add(titleItem(title));
        }
        showCells(R.id.sk_detail_titles, R.layout.sk_cellview_title, items);
    }

    public void showSubCategories(List<Category> categories) {
        List<StoreKitCellViewDTO> items = new ArrayList<>();
        for (Category category : categories) {
            items.add(categoryItem(category));
        }
        showCells(R.id.sk_detail_sub_categories, R.layout.sk_cellview_category, items);
    }

    private static StoreKitCellViewDTO titleItem(Title title) {
        // Titles get a fixed 0.75 width to height ratio, and no metadata is read. For a 300 pixel
        // wide cover that gives 300 / 0.75 = 400 pixels high.
        return new TitleCellViewDTO(title.getId(), title.getName(), title.getCreationDate(), title.getCoverIdList(), 0.75F);
    }

    private static StoreKitCellViewDTO categoryItem(Category category) {
        // Categories are square: ratio 1 makes the image as high as it is wide.
        return new CategoryCellViewDTO(category.getId(), category.getName(), category.getImageIdList(), 1F);
    }

    /**
     * The item's cell, which opens nothing here: the screen is its detail.
     */
    @SuppressWarnings("unchecked")
    private void showItem(@LayoutRes int cellLayout, StoreKitCellViewDTO item) {
        ViewGroup container = (ViewGroup) findViewById(R.id.sk_detail_item);
        // Clearing first keeps a second showTitle or showCategory call from stacking cells.
        container.removeAllViews();
        // Inflated against the container for its layout params but not attached, so addView below
        // attaches it exactly once.
        StoreKitCellView<StoreKitCellViewDTO> cell = (StoreKitCellView<StoreKitCellViewDTO>) LayoutInflater.from(getContext())
                .inflate(cellLayout, container, false);
        cell.setOnClickListener(null);
        container.addView(cell);
        cell.updateModel(item);
    }

    /**
     * The cells in the section's list (its second child); a section without cells is hidden.
     */
    private void showCells(@IdRes int section, @LayoutRes int cellLayout, List<StoreKitCellViewDTO> items) {
        ViewGroup sectionView = (ViewGroup) findViewById(section);
        // An empty list hides the section, but its list still gets a new adapter, so the old cells
        // are dropped either way.
        sectionView.setVisibility(items.isEmpty() ? GONE : VISIBLE);
        ((RecyclerView) sectionView.getChildAt(1)).setAdapter(new CellAdapter(cellLayout, items));
    }

    /**
     * Binds a fixed list of DTOs to cells all inflated from one layout. The list is kept by
     * reference and no change is ever notified, so it must not change while shown.
     */
    private static class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int _cellLayout;
        private final List<StoreKitCellViewDTO> _items;

        CellAdapter(@LayoutRes int cellLayout, List<StoreKitCellViewDTO> items) {
            _cellLayout = cellLayout;
            _items = items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous holder is enough, because binding reaches the cell through
            // itemView. The cell is inflated without attaching, as RecyclerView requires.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(_cellLayout, parent, false)) {
            };
        }

        /**
         * Recycled cells get updateModel again with the new position's DTO, so a cell must show
         * only what its last DTO says. The cast requires the layout's root to be a
         * StoreKitCellView.
         */
        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((StoreKitCellView<StoreKitCellViewDTO>) holder.itemView).updateModel(_items.get(position));
        }

        @Override
        public int getItemCount() {
            return _items.size();
        }
    }
}
