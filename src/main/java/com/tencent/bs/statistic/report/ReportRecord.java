/*
 * Holds one statistic entry as stored in the database; recordId stays -1 until a saved insert
 * result is assigned to it.
 */
package com.tencent.bs.statistic.report;

/**
 * 上报数据记录，对应数据库操作用实体类.
 */
public class ReportRecord {
  public long recordId = -1; //表id
  public int type;           // 类型
  public int subType;        // 子类型
  public String data;        // 内容

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("id = ").append(recordId).append("\n");
    sb.append("type=").append(type).append("\n");
    sb.append("subType=").append(subType).append("\n");
    sb.append("data=").append(data);
    return sb.toString();
  }
}
