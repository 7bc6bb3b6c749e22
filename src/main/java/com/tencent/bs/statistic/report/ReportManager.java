/*
 * Queues statistic records, stores them, and uploads them in batches. report() saves each record
 * on a worker thread, adds it to cachedRecords and posts message 3 to the report looper. The
 * message goes at once when 10 records wait and the network is up, otherwise after 3 seconds, and
 * realReport drains the list into one request. pendingIdsByRequest ties request ids to row ids so
 * that onFinished deletes rows only on success. reportCachedData resends stored rows when the
 * singleton is built, and network events post or cancel the flush.
 */
package com.tencent.bs.statistic.report;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tencent.bs.SdkContext;
import com.tencent.bs.concurrent.HandlerThreads;
import com.tencent.bs.concurrent.TaskExecutor;
import com.tencent.bs.monitor.MonitorEvent;
import com.tencent.bs.monitor.NetworkMonitor.MonitorListener;
import com.tencent.bs.monitor.SystemEventManager;
import com.tencent.bs.statistic.jce.ReportLogReq;
import com.tencent.bs.statistic.jce.ReportLogRsp;
import com.tencent.bs.statistic.jce.StatItem;
import com.tencent.bs.statistic.storage.ReportDao;
import com.tencent.bs.util.Logger2;
import com.tencent.bs.util.NetworkInfoProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 上报数据管理类.
 */

public class ReportManager implements MonitorListener, ReportCallback {
  private Handler handler; //消息处理
  /**
   * Maps each request id from the engine to the row ids that request carried.
   */
  private Map<Integer, List<Long>> pendingIdsByRequest =
          new ConcurrentHashMap<Integer, List<Long>>(); //请求表Id记录
  private ReportEngine engine;  //发送请求引擎
  /**
   * Saved records waiting for a flush; adds and the drain in realReport are locked on this
   * manager, while the size checks read the list without the lock.
   */
  private List<ReportRecord> cachedRecords = new CopyOnWriteArrayList<ReportRecord>(); //待请求上报记录
  private static volatile ReportManager instance; // 单例

  //初始化模块
  static {
    SdkContext.getInstance().registerModule("statistic", "1.0.2.3899");
  }

  /**
   * 构造方法
   */
  private ReportManager() {
    //初始化数据，并上报
    engine = new ReportEngine();
    engine.setCallback(this);
    // The handler is built before the network listener is registered, because connect and
    // disconnect events post to it.
    initHandler();
    initNetwork();
    registerMonitor();
    reportCachedData();
  }

  /**
   * 获取上报的单例
   *
   * @return ReportManager instance
   */
  public static ReportManager getInstance() {
    if (instance == null) {
      synchronized (ReportManager.class) {
        if (instance == null) {
          instance = new ReportManager();
        }
      }
    }
    return instance;
  }

  /**
   * app启动 上报缓存的log
   */
  public void reportCachedData() {
    Logger2.log("ReportManager_", ">reportCacheData NetworkUtil.checkEnable()=" + NetworkInfoProvider.isNetworkAvailable());
    if (!NetworkInfoProvider.isNetworkAvailable()) {
      return;
    }
    // At most 200 rows come back, highest ids first; the DAO deletes any extra older rows.
    List<ReportRecord> cachedRecords = ReportDao.getInstance().getCacheReports();
    if (cachedRecords != null && cachedRecords.size() > 0) {
      ArrayList<StatItem> items = buildItems(cachedRecords);
      // The reply waits for this lock, so it finds the ids even when it beats the put.
      synchronized (this) {
        int requestId = engine.sendReports(items);
        // Only a positive request id is tracked; otherwise nothing was sent and the rows stay
        // stored for a later attempt.
        if (requestId > 0) {
          List<Long> recordIds = new ArrayList<Long>();
          for (ReportRecord record : cachedRecords) {
            recordIds.add(Long.valueOf(record.recordId));
          }
          pendingIdsByRequest.put(requestId, recordIds);
        }
      }
    }
  }

  /**
   * 校验上报数据，保存到数据库，并安排上报网络
   */
  public void report(final int type, final int subType, final String data) {
    Logger2.log("ReportManager_", ">>ReportManager report type = " + type + " subType = "
            + subType + " data = " + data);
    // A negative type or subtype, or empty data, is dropped before anything is saved.
    if (type < 0 || subType < 0 || TextUtils.isEmpty(data)) {
      return;
    }
    TaskExecutor.getInstance().submit(new Runnable() {
      @Override
      public void run() {
        final ReportRecord record = new ReportRecord();
        record.type = type;
        record.subType = subType;
        record.data = data;
        long recordId = ReportDao.getInstance().saveReport(record);
        // If the insert fails, the record keeps recordId -1 but is still queued and sent.
        if (recordId != -1) {
          record.recordId = recordId;
        }
        synchronized (ReportManager.this) {
          // The record goes into memory only once saved, so a flush never takes it without its
          // recordId and its row is deleted on success.
          cachedRecords.add(record);
        }
        // Example: the tenth queued record replaces any delayed flush with an immediate one. Below
        // ten, one flush 3 seconds out is posted only if none is pending, so records arriving in
        // that window share one request.
        if (cachedRecords.size() >= 10
                && NetworkInfoProvider.isNetworkAvailable()) {
          Logger2.log("ReportManager_",
                  ">>ReportManager report 上报条数达到 10 直接上报");
          handler.removeMessages(3);
          handler.sendEmptyMessage(3);
        } else {
          if (!handler.hasMessages(3)) {
            handler.sendEmptyMessageDelayed(3,
                    3000L);
          }

        }
      }
    });

  }

  private void initNetwork() {
  }

  /**
   * 网络变化监听
   */
  private void registerMonitor() {
    SystemEventManager.getInstance().addListener(this);
  }

  /**
   * 初始化handler对象
   */
  private void initHandler() {
    handler = new Handler(HandlerThreads.getLooper(HandlerThreads.HandlerType.REPORT)) {
      public void handleMessage(Message msg) {
        Logger2.log("ReportManager_", ">>mPostHandler handleMessage enter");
        switch (msg.what) {
          case 3:
            realReport();
            break;
        }

      }
    };
  }

  /**
   * 上报内存中缓存的上报数据
   */
  private void realReport() {
    Logger2.log("ReportManager_", ">>ReportManager realReport enter");
    if (cachedRecords.size() > 0) {
      synchronized (this) {
        // Copying, id capture and clearing share the lock used for adds, so a record added
        // meanwhile lands in this batch or the next, never between them.
        ArrayList<StatItem> items = buildItems(cachedRecords);
        List<Long> recordIds = new ArrayList<Long>();
        for (ReportRecord record : cachedRecords) {
          recordIds.add(Long.valueOf(record.recordId));
        }
        cachedRecords.clear();
        int requestId = engine.sendReports(items);
        pendingIdsByRequest.put(requestId, recordIds);
      }
    }
  }

  /**
   * 按类型和子类型合并缓存信息
   */
  private ArrayList<StatItem> buildItems(List<ReportRecord> cachedRecords) {
    // Example: records (1,2,a), (1,3,b), (1,2,c) give two items, (1,2) with [a, c] and (1,3) with
    // [b]; groups keep first-seen order and records keep arrival order.
    ArrayList<StatItem> items = new ArrayList<StatItem>();
    for (int i = 0; i < cachedRecords.size(); i++) {
      ReportRecord record = cachedRecords.get(i);
      StatItem findItem = null;
      for (StatItem item : items) {
        if (item.type == record.type && item.subType == record.subType) {
          findItem = item;
        }
      }
      if (findItem == null) {
        StatItem item = new StatItem();
        item.type = record.type;
        item.subType = record.subType;
        item.records = new ArrayList<String>();
        item.records.add(record.data);
        items.add(item);
      } else {
        findItem.records.add(record.data);
      }
    }
    return items;
  }

  @Override
  public void onFinished(int seq, ReportLogReq request, ReportLogRsp response, int errorCode) {
    List<Long> ids;
    synchronized (this) {
      // The entry is removed whatever the error code, so a failed batch is not retried from
      // memory; its rows stay in the database for reportCachedData.
      ids = pendingIdsByRequest.remove(seq);
    }
    if (errorCode == 0) {
      if (ids != null && ids.size() > 0) {
        ReportDao.getInstance().deleteReports(ids);
      }
    }
  }

  @Override
  public void onConnected(MonitorEvent oldState) {
    TaskExecutor.getInstance().submit(new Runnable() {
      @Override
      public void run() {
        if (handler != null && !handler.hasMessages(3)) {
          handler.sendEmptyMessage(3);
        }
      }
    });
  }

  @Override
  public void onDisconnected(MonitorEvent oldState) {
    TaskExecutor.getInstance().submit(new Runnable() {
      @Override
      public void run() {
        // With the flush dropped, records wait in memory and in the database until a connect or a
        // later report() posts one.
        if (handler != null && handler.hasMessages(3)) {
          handler.removeMessages(3);
        }
      }
    });

  }

  @Override
  public void onChanged(MonitorEvent oldState, MonitorEvent newState) {

  }

}
