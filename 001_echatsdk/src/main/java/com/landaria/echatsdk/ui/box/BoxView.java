/*
 * Finds and sets up the message box's views from its activity. The chat list gets a vertical
 * layout, a divider and the adapter, and a tap on the status bar is passed to the BoxPresenter.
 * The show and hide methods switch visibility among the status bar, the list and the empty view,
 * while the title carries the unread count.
 */
package com.landaria.echatsdk.ui.box;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.landaria.echatsdk.R;
import com.landaria.echatsdk.core.base.mvp.BaseView;
import com.landaria.echatsdk.core.base.rv.BaseItemAdapter;
import com.landaria.echatsdk.core.base.rv.RecycleViewDivider;
import com.landaria.echatsdk.sdk.pro.BoxItem;
import com.landaria.echatsdk.sdk.pro.IllegalConfigWarningDialog;

/**
 * The message box's views: the connection status bar, the chat list and its empty view.
 */
public class BoxView extends BaseView<BoxView> {

    public final TextView statusView;
    public final RecyclerView listView;
    public final TextView emptyView;
    /**
     * Created here and also used by the activity, which saves and restores the adapter's state
     * through this field.
     */
    public final BoxAdapter adapter;
    /**
     * One dialog instance serves every config error that showConfigError reports.
     */
    public IllegalConfigWarningDialog configWarning = new IllegalConfigWarningDialog();

    public BoxView(MessageBoxActivity activity) {
        super(activity);
        statusView = activity.findViewById(R.id.boxStatus);
        listView = activity.findViewById(R.id.list);
        emptyView = activity.findViewById(R.id.boxEmpty);
        adapter = new BoxAdapter(activity);
        listView.setLayoutManager(new LinearLayoutManager(activity));
        listView.addItemDecoration(new RecycleViewDivider(activity, LinearLayoutManager.VERTICAL, R.drawable.echat_common_item_divider));
        listView.setAdapter(adapter);
        statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getPresenter looks the presenter up by class, so it must already be added with
                // addPresenter, which the activity does right after building this view.
                getPresenter(BoxPresenter.class).errorClickHandle();
            }
        });
    }

    public BaseItemAdapter<BoxItem> getAdapter() {
        return adapter;
    }

    public void showOfflineStatus() {
        showStatus(R.string.echat_box_offline);
    }

    public void showRetryLimitStatus() {
        showStatus(R.string.echat_box_retry_limit);
    }

    public void showReconnecting() {
        showStatus(R.string.echat_box_reconnecting);
    }

    /**
     * Every status message goes through here, so any text set also makes the bar visible;
     * hideStatusView uses GONE, so a hidden bar takes no space.
     */
    public final void showStatus(int textRes) {
        statusView.setText(textRes);
        statusView.setVisibility(View.VISIBLE);
    }

    public boolean isStatusViewShowing() {
        return statusView.getVisibility() == View.VISIBLE;
    }

    public void hideStatusView() {
        statusView.setVisibility(View.GONE);
    }

    public void updateUnreadCount(int count) {
        // Example: a count of 3 gives the title with " (3)" appended, while 0 or less shows the
        // bare title. The cast holds because the constructor only accepts a MessageBoxActivity.
        CharSequence title = getActivity().getString(R.string.title_box);
        ((MessageBoxActivity) getActivity()).getTitleView().updateTitle(count > 0 ? title + " (" + count + ")" : title);
    }

    public void showConfigError(String message) {
        configWarning.showWithMessage(getActivity(), message);
    }

    /**
     * These two methods swap the empty view and the list, so one is visible and the other gone.
     */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
    }

    public void showListView() {
        emptyView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
    }
}
