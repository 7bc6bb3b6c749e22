/*
 * Base for report types: subclasses give a type, subtype and payload, and report() passes them to
 * the ReportManager singleton for saving and upload.
 */
package com.tencent.bs.statistic.report;

import android.text.TextUtils;

/**
 * @describe: 上报数据抽象类.
 */

public abstract class AbstractReporter {
  /**
   * 获取上报类型号
   */
  protected abstract int getType();

  /**
   * 获取上报类型下的子类型号
   */
  protected abstract int getSubType();

  /**
   * 获取上报数据
   */
  public abstract String getData();

  /**
   * 去掉上报数据中的 "|" 字符
   */
  protected String removeSeparator(String string) {
    // Null or empty input gives an empty string, never null.
    if (TextUtils.isEmpty(string)) {
      return "";
    }
    string = string.replace("|", "");
    return string;
  }

  /**
   * 在需要上报的地方调用
   */
  public void report() {
    ReportManager.getInstance().report(getType(), getSubType(), getData());
  }
}
