package com.landaria.echatsdk.ui.box;

import android.annotation.SuppressLint;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.DiffUtil;

import com.landaria.echatsdk.connect.ConnectManager.WebsocketStatus;
import com.landaria.echatsdk.connect.IConnectManager;
import com.landaria.echatsdk.core.EChatConstants;
import com.landaria.echatsdk.core.EChatCore;
import com.landaria.echatsdk.core.base.mvp.BasePresenter;
import com.landaria.echatsdk.core.base.rv.BaseDiffCallback;
import com.landaria.echatsdk.core.base.rv.BaseItemAdapter;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UiMessageUtils;
import com.landaria.echatsdk.datalib.entity.Chat;
import com.landaria.echatsdk.sdk.pro.BoxItem;
import com.landaria.echatsdk.sdk.pro.ChatConnector;
import com.landaria.echatsdk.sdk.pro.ChatDataSource;
import com.landaria.echatsdk.sdk.pro.DebugFlags;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表页面 Presenter
 *
 */
public class BoxPresenter extends BasePresenter<BoxView>
    implements
    BoxContract.ConnectionStatusListener,
    IConnectManager.WebsocketStatusCallback,
    NetworkUtils.OnNetworkStatusChangedListener,
    UiMessageUtils.UiMessageCallback {

  public BoxViewModel viewModel;

  @Override
  public void onResume() {
    super.onResume();
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onBindView() {
    // Listeners and callbacks added here are removed in onDestroy, except the network listener.
    MessageBoxActivity activity = (MessageBoxActivity) getView().getActivity();
    UiMessageUtils.getInstance().addListener(this);
    viewModel = ViewModelProviders.of(activity).get(BoxViewModel.class);

    //数据观察
    viewModel.getChats().observe(getView().getActivity(), chatsObserver);
    viewModel.getUnreadCount().observe(getView().getActivity(), unreadObserver);

    ChatConnector.InstanceHolder.getInstance().addStatusCallback(this);
    NetworkUtils.registerNetworkStatusChangedListener(this);
    // Online: connect with handshake. Offline: only set the handshake flag and show offline
    // status.
    if (NetworkUtils.isConnected()) {
      initOrCheckConnection(true);
    } else {
      ChatConnector.InstanceHolder.getInstance().updateHandshakeAndConnect(true);
      getView().showOfflineStatus();
    }

    // One-time initial count; later changes arrive through unreadObserver.
    EChatCore.getInstance().getChatRepository().sumUnreadCount(EChatCore.getInstance().getVisitorId(), new ChatDataSource.CountCallback() {
      @Override
      public void onResult(int count) {
        getView().updateUnreadCount(count);
      }
    });
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    UiMessageUtils.getInstance().removeListener(this);
    ChatConnector.InstanceHolder.getInstance().removeStatusCallback(this);
    // disableKeepConnection runs on the IO pool, not on the main thread.
    executeTask(new ThreadUtils.SimpleTask<Object>() {
      @Override
      public Object doInBackground() throws Throwable {
        ChatConnector.InstanceHolder.getInstance().disableKeepConnection();
        return null;
      }

      @Override
      public void onSuccess(Object result) {

      }
    });
  }

  /**
   * Codes per the log labels: 0 NO_OR_END, 1 HANDSHAKING, 2 NORMAL, 3 TRY_TO_LIMIT. Code 4 hides
   * the status view. Checks are separate ifs, not else-if.
   */
  @Override
  public void status(int status) {
    if (status == WebsocketStatus.TRY_TO_LIMIT) {
      if (DebugFlags.isDebugEnabled()) {
        LogUtils.iTag("EChat_MVP", "Websocket status: TRY_TO_LIMIT");
      }
      getView().showRetryLimitStatus();
    }
    if (status == WebsocketStatus.NORMAL_NATIVE_READY) {
      //StatusView停止工作
      if (getView().isStatusViewShowing()) {
        getView().hideStatusView();
      }
    }

    if (status == WebsocketStatus.NO_OR_END) {
      if (DebugFlags.isDebugEnabled()) {
        LogUtils.iTag("EChat_MVP", "Websocket status: NO_OR_END");
      }
      // A closed connection shows offline only when the network is also down.
      if (!NetworkUtils.isConnected()) {
        ChatConnector.InstanceHolder.getInstance().updateHandshakeAndConnect(false);
        //StatusView工作
        if (!getView().isStatusViewShowing()) {
          getView().showOfflineStatus();
        }
      }
    }

    if (status == WebsocketStatus.NORMAL) {
      if (DebugFlags.isDebugEnabled()) {
        LogUtils.iTag("EChat_MVP", "Websocket status: NORMAL");
      }
    }

    if (status == WebsocketStatus.HANDSHAKING) {
      if (DebugFlags.isDebugEnabled()) {
        LogUtils.iTag("EChat_MVP", "Websocket status: HANDSHAKING");
      }
    }
  }

  /**
   * Re-attaches both observers after viewModel.reload, whose LiveData may be new; call on the main
   * thread.
   */
  @Override
  public void updateLiveDataObserver() {
    MessageBoxActivity activity = (MessageBoxActivity) getView().getActivity();

    viewModel.getChats().observe(getView().getActivity(), chatsObserver);
    viewModel.getUnreadCount().observe(getView().getActivity(), unreadObserver);
  }

  public final Observer<Integer> unreadObserver = new Observer<Integer>() {
    @Override
    public void onChanged(@Nullable Integer integer) {
      // Null values are ignored; the model copy is what clearAllUnreadCount reads.
      if (integer != null) {
        getModel(BoxModel.class).setUnreadCount(integer);
        getView().updateUnreadCount(integer);
      }
    }
  };

  public final Observer<List<Chat>> chatsObserver = new Observer<List<Chat>>() {
    @Override
    public void onChanged(@Nullable List<Chat> chats) {
      //更新视图
      updateItems(chats);

      // updateItems has already returned on null; this only logs.
      if (chats == null) {
        if (DebugFlags.isDebugEnabled()) {
          Log.i("EChat_MVP","onChanged: chats is empty");
        }
        return;
      }
      for (Chat chat :
          chats) {

        if (DebugFlags.isDebugEnabled()) {
          Log.i("EChat_MVP", "doInBackground: num: " + (chats.indexOf(chat) + 1) + ", " + ":" + GsonUtils
              .toJson(chat));
        }
      }
    }
  };

  @Override
  @SuppressLint("MissingPermission")
  public void errorClickHandle() {
    // 3 is the same retry-limit code handled in status(). Offline: show offline and clear the
    // handshake flag. Online but backend not ready: reconnect without handshake.
    if (ChatConnector.InstanceHolder.getInstance().getStatus() == WebsocketStatus.TRY_TO_LIMIT) {
      if (!NetworkUtils.isConnected()) {
        getView().showOfflineStatus();
        ChatConnector.InstanceHolder.getInstance().updateHandshakeAndConnect(false);
        return;
      }
      if (!ChatConnector.InstanceHolder.getInstance().isBackEndReady()) {
        initOrCheckConnection(false);
        getView().showReconnecting();
      }
      return;
    } else {
      if (DebugFlags.isDebugEnabled()) {
        Log.i("EChat_MVP", "DEBUG errorClickHandle: 未超出重联限制");
      }
      // Below the limit a tap reconnects only when the network is up.
      if (NetworkUtils.isConnected()) {
        initOrCheckConnection(false);
      }
    }
  }

  @Override
  public void clearAllUnreadCount() {
    BoxModel boxModel = getModel(BoxModel.class);
    // Skips the repository call when the last observed count is zero or below.
    if (boxModel.getUnreadCount() > 0) {
      EChatCore.getInstance().getChatRepository().clearPositiveUnread(EChatCore.getInstance().getVisitorId());
    }
  }

  @Override
  public void onDisconnected() {
    if (!getView().isStatusViewShowing()) {
      getView().showOfflineStatus();
    }
  }

  @Override
  public void onConnected(NetworkUtils.NetworkType networkType) {
  }

  /**
   * Runs on the IO pool. If a connect is already in progress, only keep-connection is enabled, so
   * no second initConnection starts.
   */
  public void initOrCheckConnection(final boolean handshake) {
    executeTask(new ThreadUtils.Task<Object>() {
      @Override
      public Object doInBackground() throws Throwable {
        if (!ChatConnector.InstanceHolder.getInstance().isConnecting()) {
          ChatConnector.InstanceHolder
              .getInstance()
              .initConnection()
              .connectWithHandshake(handshake)
              .enableKeepConnection();
        } else {
          ChatConnector.InstanceHolder.getInstance().enableKeepConnection();
        }
        return null;
      }

      @Override
      public void onSuccess(Object result) {
        LogUtils.iTag("EChat_MVP", "init or check run successful");
      }

      @Override
      public void onCancel() {
        LogUtils.iTag("EChat_MVP", "init or check run cancel");
      }

      @Override
      public void onFail(Throwable t) {
        LogUtils.eTag("EChat_MVP", "init or check run fail", t);
      }
    });
  }

  @Override
  public void handleMessage(@NonNull UiMessageUtils.UiMessage localMessage) {
    final int id = localMessage.getId();

    if (id == EChatConstants.HANDLE_SDK_CONFIG_ILLEGAL) {
      // A missing or non-String payload shows an empty message.
      if (localMessage.getObject() != null && localMessage.getObject() instanceof String) {
        getView().showConfigError((String) localMessage.getObject());
      } else {
        getView().showConfigError("");
      }
    } else if (id == EChatConstants.HANDLE_MESSAGE_UPDATE_VISITORID) {
      // A new visitor id means new data: reload, then re-observe.
      if (viewModel != null) {
        viewModel.reload(getView().getActivity());
      }
      updateLiveDataObserver();
    }
  }

  /**
   * Inserts 100 chats for the current visitor. i=0 gives companyId 100 and title "100公司"; i=99
   * gives 10000. i 81 to 85 are top, i 91 to 95 are hidden.
   */
  @Override
  public void insertTestData() {
    ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {

      @Override
      public String doInBackground() throws Throwable {
        List<Chat> chats = new ArrayList<>();
        final String visitorId = EChatCore.getInstance().getVisitorId();

        for (int i = 0; i < 100; i++) {
          Chat chat = new Chat();
          chat.setVisitorId(visitorId);
          chat.setCreateTime(System.currentTimeMillis());
          chat.setCompanyId((long) (100 * (i + 1)));
          chat.updateTm();
          chat.setStaffId(12312);
          chat.setTalkType(1);
          chat.setChatStatus(0);
          chat.setCanChatNow(0);
          chat.setStatus(0);
          if (i > 80 && i < 86) {
            chat.setTop(1);
          }

          if (i > 90 && i < 96) {
            chat.setHide(1);
          }
          chat.setTitle(100 * (i + 1) + "公司");
          chat.setLastMessage(100 * (i + 1) + "公司");
          chats.add(chat);
        }
        EChatCore.getInstance().getChatRepository().insertAll(chats);
        return GsonUtils.toJson(chats);
      }

      @Override
      public void onSuccess(String result) {
        ToastUtils.showShort("插入完成");
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onFail(Throwable t) {
        Log.e("EChat_MVP", "onFail: ",t );
      }
    });

  }

  @Override
  public void testDeleteAllChats() {
    ThreadUtils.executeByIo(new ThreadUtils.Task<String>() {
      @Override
      public String doInBackground() throws Throwable {
        EChatCore.getInstance().getChatRepository().deleteAll();
        return null;
      }

      @Override
      public void onSuccess(String result) {
        ToastUtils.showShort("清空成功");
      }

      @Override
      public void onCancel() {

      }

      @Override
      public void onFail(Throwable t) {
        Log.e("EChat_MVP", "onFail: ",t );
      }
    });
  }

  /**
   * Null is ignored. Empty adapter: empty view or a full refresh. Non-empty adapter: an empty
   * result clears the list; otherwise rows update through DiffUtil. index is the position in
   * chats.
   */
  public final void updateItems(List<Chat> chats) {
    if (chats == null) {
      return;
    }

    BaseItemAdapter<BoxItem> adapter = getView().getAdapter();

    // 如果目前已有列表为空，刷新即可
    if (adapter.getItems().isEmpty()) {
      if (chats.isEmpty()) {
        // 请求结果后消息列表为空，显示空视图替代
        getView().showEmptyView();
        return;
      }
      List<BoxItem> items = new ArrayList<>();

      int index = 0;
      for (Chat chat : chats) {
        BoxItem item = new BoxItem(chat);
        item.index = index++;
        items.add(item);
      }

      getView().showListView();

      adapter.setItems(items);
      adapter.notifyDataSetChanged();
      return;
    }

    // 请求结果后消息列表为空，显示空视图替代
    if (chats.isEmpty()) {
      adapter.setItems(new ArrayList<BoxItem>());
      adapter.notifyDataSetChanged();
      getView().showEmptyView();
      return;
    }

    List<BoxItem> newItems = new ArrayList<>();

    int index = 0;
    for (Chat chat : chats) {
      BoxItem item = new BoxItem(chat);
      item.index = index++;
      newItems.add(item);
    }

    // 使用 DiffUtil 的 DiffCallback 刷新 item 列表
    BaseDiffCallback<BoxItem> diffCallback = new DiffBoxCallback(newItems);

    // Snapshot old items before updateAll replaces them; the diff must compare against the old
    // contents.
    List<BoxItem> oldItems = new ArrayList<>();
    oldItems.addAll(adapter.getItems());
    diffCallback.setOldList(oldItems);

    // detectMoves is true, so reordered chats animate as moves.
    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback, true);

    adapter.updateAll(newItems);

    // Dispatch after the adapter holds newItems, so notified positions match its data.
    diffResult.dispatchUpdatesTo(adapter);

    getView().showListView();
  }

  /**
   * All presenter background work goes through this IO pool call.
   */
  public final <TH extends ThreadUtils.Task> void executeTask(TH task) {
    ThreadUtils.executeByIo(task, 10);
  }

}
