/*
 * Shows a library screen as a paginated grid inside a swipe-refresh container, in one of two
 * modes: a list of titles or the issues of one title. Callers pick the mode through the inner
 * Builder and call update(), which loads titles at once or waits until the view has a measured
 * size before loading issues. Data comes from a library controller taken from the NextGen
 * singleton, and results arrive through callbacks that turn titles or issues into adapter items.
 * Issue pages come back through the PaginatedListener methods. A static main-thread handler posts
 * list updates and stops the refresh spinner after a delay.
 */
package com.ralvavan.afdptemplatenextgen.library.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralvavan.afdptemplatemodule.utils.KioskParams;
import com.ralvavan.afdptemplatenextgen.NextGen;
import com.ralvavan.afdptemplatenextgen.R;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.LibraryControllerInterface;
import com.ralvavan.afdptemplatenextgen.controller.interfaces.TitlesControllerInterface;
import com.ralvavan.afdptemplatenextgen.data.NextGenItem;
import com.ralvavan.afdptemplatenextgen.library.view.lastread.LastReadListView;
import com.ralvavan.afdptemplatenextgen.library.view.title.LibraryTitleItemView;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.dp.kioskkit.service.readinghistory.ReadingHistoryService;
import com.ralvavan.stitch.domain.model.service.error.ConnectionError;
import com.ralvavan.stitch.presentation.view.generic.BaseListNoContentItemView;
import com.ralvavan.stitch.presentation.view.generic.NoContentDto;
import com.ralvavan.stitch.presentation.view.utils.StitchViewUtil;
import com.ralvavan.storekit.EndlessScrollListener;
import com.ralvavan.storekit.adapter.StoreKitGenericAdapter;
import com.ralvavan.storekit.data.StoreKitItem;
import com.ralvavan.storekit.util.StoreKitViewUtil;
import com.ralvavan.storekit.view.cellview.IssueCellView;
import com.ralvavan.storekit.view.generic.StoreKitListBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.collections4.CollectionUtils;

public class LibraryListView extends FrameLayout implements LibraryControllerInterface.PaginatedListener {

    /**
     * Static, so every instance shares it; it is bound to the looper of the thread that loads the
     * class.
     */
    private static final Handler sHandler = new Handler();
    private StoreKitListBuilder<StoreKitItem> _builder;
    protected List<StoreKitItem> _dataset;
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * Set from controller callbacks; onLoadMore fetches another page only while this is true.
     */
    private boolean _moreToLoad;
    private LibraryControllerInterface _controller;

    private static final int SCREENS = 2;
    /**
     * Page size for issue requests, worked out from the measured size in getLimit.
     */
    protected int _limit;
    protected float _ratio;
    private boolean _hasLastReadings;
    /**
     * Marks an issue load still waiting for a measured size; onMeasure clears it once it starts
     * the load.
     */
    private boolean _updateIssues = true;
    /**
     * Title whose issues are shown; onMeasure reads it when the load was deferred.
     */
    private String _titleId;
    /**
     * Rebuilt on each issue-grid build and re-attached or detached by onMoreToLoadChanged.
     */
    private EndlessScrollListener _endlessListener;


    /**
     * Each instance has its own runnable, so removeCallbacks in stopSpinner cancels only this
     * view's pending stop.
     */
    private final Runnable _taskStopSpinner = new Runnable() {
        @Override
        public void run() {
            if (_swipeRefreshLayout != null) {
                _swipeRefreshLayout.setRefreshing(false);
            }
        }
    };

    public LibraryListView(Context context) {
        this(context, null);
    }

    public LibraryListView(Context context, AttributeSet attrs) {
        // Passes -1 as the default style attribute; every constructor ends in buildUI.
        this(context, attrs, -1);
    }

    public LibraryListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        buildUI();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LibraryListView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        buildUI();
    }

    private void buildUI() {
        // In the layout editor the builder, dataset and controller stay null, so no other method
        // may run there.
        if (isInEditMode())
            return;

        _builder = StoreKitListBuilder.<StoreKitItem>buildUI(new StoreKitListBuilder.BaseVerticalListBuilder<StoreKitItem>(this){
            @Override
            public View inflateLayout() {
                // Inflates straight into this view (attach is true), so findViewById below can
                // find the swipe container.
                return LayoutInflater.from(getContext()).inflate(R.layout.library_issues_list_view, LibraryListView.this, true);
            }

            @Override
            public RecyclerView.Adapter buildAdapter(List<StoreKitItem> dataset) {
                return new StoreKitGenericAdapter(dataset, new StoreKitGenericAdapter.GenericAdapterFactory() {

                    @Override
                    public StoreKitGenericAdapter.GenericViewHolder onCreateGenericViewHolder(ViewGroup parent, int viewType) {
                        StoreKitGenericAdapter.GenericViewHolder holder = null;

                        switch (viewType) {
                            case 10: { // title at an even position
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>((LibraryTitleItemView) LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_left_view,
                                        parent, false));
                                break;
                            }
                            case 11: { // title at an odd position
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>((LibraryTitleItemView) LayoutInflater.from(getContext()).inflate(R.layout.library_title_item_right_view,
                                        parent, false));
                                break;
                            }
                            case 52: { // issue cell
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>((IssueCellView) LayoutInflater.from(getContext()).inflate(R.layout.sk_cellview_issue,
                                        parent, false));
                                break;
                            }
                            case 4: { // no content
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>((BaseListNoContentItemView) LayoutInflater.from(getContext()).inflate(R.layout.stitch_sk_no_content_centered,
                                        parent, false));
                                break;
                            }
                            case 3: { // last read header
                                holder = new StoreKitGenericAdapter.GenericViewHolder<>((LastReadListView) LayoutInflater.from(getContext()).inflate(R.layout.last_read_list_view,
                                        parent, false));
                                break;
                            }
                        }
                        // Any view type not handled above yields a null holder.
                        return holder;
                    }
                });
            }

            @Override
            public RecyclerView.LayoutManager buildLayoutManager() {
                // The span count comes from the same integer resource getLimit uses, so page size
                // and column count stay in step.
                GridLayoutManager layoutManager = new GridLayoutManager(getContext(), getResources().getInteger(R.integer.storekit_detailview_category_grid_span));
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        int spanCount = layoutManager.getSpanCount();
                        if (52 == _builder.getAdapter().getItemViewType(position)) {
                            spanCount = 1;
                        }

                        return spanCount;
                    }
                });
                return layoutManager;
            }
        });

        // Kept so the callbacks can check whether anything is already on screen.
        _dataset = _builder.getDataset();

        _swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container_issue);
        _swipeRefreshLayout.setColorSchemeColors(getResources().getIntArray(R.array.spinner_colors));
        _swipeRefreshLayout.setRotation(180f);
        // Pulling to refresh is turned off, so the spinner shows only when code calls
        // setRefreshing.
        _swipeRefreshLayout.setEnabled(false);
        _builder.getRecyclerView().setRotation(180f);

        _controller = NextGen.getInstance().getKioskControllerFactory().getLibraryController(getContext());
    }

    /**
     * Loading issues needs a measured size for the page limit, so before the first layout the
     * request is only stored and onMeasure starts it.
     */
    private void updateIssueList(final String titleId) {
        _moreToLoad = false;
        _updateIssues = true;
        _titleId = titleId;
        if (getMeasuredWidth() > 0 && titleId != null) {
            _updateIssues = false;
            buildUIIssueGrid(titleId);
        }
    }

    /**
     * Titles are not paginated, so the flag is cleared and the whole list is requested at once.
     */
    private void updateTitleList() {
        _moreToLoad = false;
        buildUITitleList();
    }

    private void buildUITitleList() {
        // The full-screen progress bar shows only when nothing is displayed yet; a reload over
        // existing items relies on the list alone.
        if (_builder.isEmpty()) {
            StitchViewUtil.setProgressBar(this, true);
        }

        _builder.resetNoContent();
        _controller.getAllTitles(new TitlesControllerInterface.TitleControllerListener() {
            @Override
            public void onAllTitlesGot(List<Title> titles, int flags, ConnectionError e) {
                // The progress bar is hidden when titles arrived or when bit 0x10000 of flags is
                // clear. An empty answer with that bit set keeps it showing, so a later callback
                // is expected to hide it.
                if (CollectionUtils.isNotEmpty(titles) || (flags & 0x10000) == 0) {
                    StitchViewUtil.setProgressBar(LibraryListView.this, false);
                }

                final List<StoreKitItem> list = new ArrayList<>();
                int i = 0;

                if (CollectionUtils.isNotEmpty(titles)) {
                    final int lastIndex = titles.size() - 1;
                    // Titles alternate between view types 10 and 11 by index, so with four titles
                    // the types are 10, 11, 10, 11, and only the fourth gets the last-item flag.
                    for (Title title : titles) {
                        if (i % 2 == 0) {
                            list.add(new NextGenItem(title.getId(), new LibraryTitleItemView.LibraryTitleItemDTO
                                (title, i == lastIndex), 10));
                        } else {
                            list.add(new NextGenItem(title.getId(), new LibraryTitleItemView.LibraryTitleItemDTO
                                (title, i == lastIndex), 11));
                        }
                        i++;
                    }
                }
                else if (_dataset.isEmpty() || e == null || ConnectionError.isSuccess(e)) {
                    list.add(new StoreKitItem(null, getNoContentInternal(e), 4));
                }
                // An empty list leaves the adapter untouched.
                if (!list.isEmpty()) {
                    if (_hasLastReadings) {
                        // The update waits for the history ids so the last-read header can go
                        // first, at index 0.
                        _controller.getReadingHistoryIds(new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
                            @Override
                            public void onIdsRetrieved(List<String> ids) {
                                if (ids.size() > 0) {
                                    list.addAll(0, getReadingHeader(ids));
                                }
                                _builder.updateItems(list);
                            }
                        });
                    } else
                        _builder.updateItems(list);
                }
            }
        });
    }

    /**
     * Gets the title first, since its metadata gives the cover ratio that sets the page size.
     */
    private void buildUIIssueGrid(final String titleId) {
        if (_builder.isEmpty()) {
            StitchViewUtil.setProgressBar(this, true);
        }
        _builder.resetNoContent();
        // Clears the builder's temporary dataset before a new title request.
        _builder.getTmpDataset().clear();
        _controller.getTitle(titleId, new LibraryControllerInterface.LibraryTitleListener() {
            @Override
            public void onTitleGot(Title title, ConnectionError error) {
                if (title != null) {
                    _ratio = StoreKitViewUtil.getRatioDimensions(title.getMetaDatas());
                    // getMeasuredWidth and getMeasuredHeight are called here when the callback
                    // runs, so they use the size at that moment.
                    LibraryListView.this._limit = getLimit(getMeasuredWidth(), getMeasuredHeight(), _ratio);
                    _swipeRefreshLayout.setRefreshing(true);

                    // Reload the pages already shown, otherwise fetch the first one
                    if (_dataset.size() > 0) {
                        _controller.getAllPreviousPages(title.getId(), _limit, LibraryListView.this);
                    } else {
                        _controller.getNextPage(title.getId(), _limit, LibraryListView.this);
                    }
                } else {
                    // A failed title request shows the no-content cell only if the list is empty,
                    // so items already shown are kept.
                    if (_builder.getDataset().isEmpty()) {
                        final List<StoreKitItem> list = new ArrayList<>();
                        list.add(new StoreKitItem(null, getNoContentInternal(error), 4));
                        _builder.updateItems(list);
                    }
                }
            }
        });
        // The cast holds because the layout manager is a GridLayoutManager, a subclass of
        // LinearLayoutManager.
        _endlessListener = new EndlessScrollListener((LinearLayoutManager) _builder.getLayoutManager()) {
            @Override
            public void onLoadMore() {
                if (_moreToLoad) {
                    _swipeRefreshLayout.setRefreshing(true);
                    _controller.getNextPage(titleId, LibraryListView.this._limit, LibraryListView.this);
                }
            }
        };
        // Removing all scroll listeners first keeps repeated builds from stacking several endless
        // listeners.
        _builder.getRecyclerView().clearOnScrollListeners();
        _builder.getRecyclerView().addOnScrollListener(_endlessListener);
        _builder.getRecyclerView().setOnTouchListener(_endlessListener);
    }

    @Override
    public void onIssueListGot(final List<StoreKitItem> issues, int flags, final ConnectionError error) {
        if (CollectionUtils.isNotEmpty(issues) || (flags & 0x10000) == 0) {
            StitchViewUtil.setProgressBar(LibraryListView.this, false);
        }

        final List<StoreKitItem> list = new ArrayList<>();
        if (issues != null && !issues.isEmpty()) {
            list.addAll(issues);
        }
        // With reading history on, the list is posted at once below and posted again after the ids
        // arrive, by then with the header inserted at the front of the same list object.
        if (_hasLastReadings) {
            _controller.getReadingHistoryIds(new ReadingHistoryService.OnHistoryIdsRetrieveListener() {
                @Override
                public void onIdsRetrieved(List<String> ids) {
                    if (ids.size() > 0) {
                        list.addAll(0, getReadingHeader(ids));
                    }
                    asyncUpdateList(list, error);
                }
            });
        }
        asyncUpdateList(list, error);
        // Unlike the progress bar, the refresh spinner is always stopped here, with a delay.
        stopSpinner();
    }

    /**
     * The update and the no-content refresh run on the handler's thread, so the callback thread
     * does not matter.
     */
    private void asyncUpdateList(final List<StoreKitItem> list, final ConnectionError error) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                _builder.updateItems(list);
                _builder.updateNoContentView(error);
            }
        });
    }

    /**
     * Cancels any pending stop before scheduling a new one, so after several pages arrive fast the
     * spinner stops one second after the last.
     */
    private void stopSpinner() {
        sHandler.removeCallbacks(_taskStopSpinner);
        sHandler.postDelayed(_taskStopSpinner, TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * In landscape this returns an empty list, so nothing is prepended even when history ids
     * exist.
     */
    private List<StoreKitItem> getReadingHeader(List<String> ids) {
        List<StoreKitItem> list = new ArrayList<>();
        if (!KioskParams.isLandscape(getContext()))
            list.add(new NextGenItem(null, ids, 3));
        return list;
    }

    @Override
    public void onMoreToLoadChanged(boolean moreToLoad) {
        _moreToLoad = moreToLoad;

        _builder.getRecyclerView().clearOnScrollListeners();
        _builder.getRecyclerView().setOnTouchListener(null);

        if (moreToLoad) {
            _builder.getRecyclerView().addOnScrollListener(_endlessListener);
            _builder.getRecyclerView().setOnTouchListener(_endlessListener);
        }
    }

    /**
     * Asks for two screens of items; for example 3 columns, a 1000 px height and 400 px cells give
     * Math.round(2.5) = 3 rows and a limit of 2 * 3 * 3 = 18.
     */
    private int getLimit(int availableWidth, int availableHeight, float ratio) {
        int nbColumns = getResources().getInteger(R.integer.storekit_detailview_category_grid_span);
        int nbRows = Math.round((float) availableHeight / StoreKitViewUtil
            .getGridItemSizeFromWidth(getContext(), nbColumns, availableWidth, ratio).y);
        return SCREENS * nbColumns * nbRows;
    }

    private NoContentDto getNoContentInternal(ConnectionError error) {
        // Uses the purchased-content empty message as the no-content text, with the error passed
        // in.
        NoContentDto noContentDTO = new NoContentDto(error);
        noContentDTO.setNoContentErrorText(getResources().getString(R.string.afsmt_empty_purchased_content));
        return noContentDTO;
    }

    /**
     * Empties the adapter and dataset and drops the pagination flag, so onLoadMore will not fetch
     * until the controller reports more pages.
     */
    public void clear() {
        _builder.updateItems(new ArrayList<StoreKitItem>());
        _dataset.clear();
        _moreToLoad = false;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Starts an issue load deferred by updateIssueList once the view has a width; clearing the
        // flag first stops later measure passes from reloading.
        if (_updateIssues && getMeasuredWidth() > 0 && _titleId != null) {
            _updateIssues = false;
            buildUIIssueGrid(_titleId);
        }
    }

    /**
     * An inner, not static, class, so update() writes the enclosing view's fields; options take
     * effect only when update() is called.
     */
    public class Builder {

        private boolean bHasLastReadings;
        private boolean bHasTitleList;
        private boolean bHasIssueList;
        private String bTitleId;

        public Builder enableTitleList() {
            bHasTitleList = true;
            return this;
        }

        public Builder enableIssueList(String titleId) {
            bHasIssueList = true;
            bTitleId = titleId;
            return this;
        }

        public Builder enableLastReadings() {
            bHasLastReadings = true;
            return this;
        }

        /**
         * The issue list takes precedence when both lists are enabled; with neither, only the
         * reading-history flag changes and nothing is loaded.
         */
        public void update() {
            _hasLastReadings = bHasLastReadings;
            if (bHasIssueList) {
                updateIssueList(bTitleId);
            } else if (bHasTitleList) {
                updateTitleList();
            }
        }
    }
}
